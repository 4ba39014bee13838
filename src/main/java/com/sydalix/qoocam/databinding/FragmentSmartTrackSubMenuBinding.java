/*
 * Binds the fragment_smart_track_sub_menu layout: a RelativeLayout root holding two required
 * Buttons, smart_track_back and smart_track_switch. inflate builds the tree and passes it to bind.
 * bind finds both buttons in that order and builds the binding only when both exist, otherwise
 * throwing with the missing id's name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentSmartTrackSubMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button smartTrackBack;

  @NonNull
  public final Button smartTrackSwitch;

  private FragmentSmartTrackSubMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull Button smartTrackBack, @NonNull Button smartTrackSwitch) {
    this.rootView = rootView;
    this.smartTrackBack = smartTrackBack;
    this.smartTrackSwitch = smartTrackSwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSmartTrackSubMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params until a container
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSmartTrackSubMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to generate layout params here. The addView below does the attaching and
    // fails if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_smart_track_sub_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSmartTrackSubMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.smart_track_back;
      // A non-Button view under this id throws ClassCastException at the assignment; only a
      // missing view reaches the break.
      Button smartTrackBack = ViewBindings.findChildViewById(rootView, id);
      if (smartTrackBack == null) {
        break missingId;
      }

      id = R.id.smart_track_switch;
      Button smartTrackSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smartTrackSwitch == null) {
        break missingId;
      }

      // Both buttons are known to be non-null here. The root cast to RelativeLayout is the last
      // check.
      return new FragmentSmartTrackSubMenuBinding((RelativeLayout) rootView, smartTrackBack,
          smartTrackSwitch);
    }
    // Example: if smart_track_back is missing, the break happens before smart_track_switch is
    // tried, so only smart_track_back is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
