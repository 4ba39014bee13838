/*
 * Binds the fragment_timer_photo layout: a LinearLayout root with six required Buttons under the
 * btn_timer_ ids. inflate builds the tree and passes it to bind. bind resolves the ids in the
 * order 10s, 2s, 30s, 5s, 60s, off. That order decides which id the error names when several are
 * missing. The fields are final and fixed once bind returns.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentTimerPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnTimer10s;

  @NonNull
  public final Button btnTimer2s;

  @NonNull
  public final Button btnTimer30s;

  @NonNull
  public final Button btnTimer5s;

  @NonNull
  public final Button btnTimer60s;

  @NonNull
  public final Button btnTimerOff;

  /**
   * Private, so each instance comes from bind with all six buttons already checked for null.
   */
  private FragmentTimerPhotoBinding(@NonNull LinearLayout rootView, @NonNull Button btnTimer10s,
      @NonNull Button btnTimer2s, @NonNull Button btnTimer30s, @NonNull Button btnTimer5s,
      @NonNull Button btnTimer60s, @NonNull Button btnTimerOff) {
    this.rootView = rootView;
    this.btnTimer10s = btnTimer10s;
    this.btnTimer2s = btnTimer2s;
    this.btnTimer30s = btnTimer30s;
    this.btnTimer5s = btnTimer5s;
    this.btnTimer60s = btnTimer60s;
    this.btnTimerOff = btnTimerOff;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimerPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no generated layout params from its layout_ attributes
    // until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimerPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params without attaching it.
    // The addView below attaches it, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_timer_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimerPhotoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups follow this fixed order, not the numeric order of the names. For example,
      // btn_timer_30s is checked before btn_timer_5s.
      id = R.id.btn_timer_10s;
      Button btnTimer10s = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer10s == null) {
        break missingId;
      }

      id = R.id.btn_timer_2s;
      Button btnTimer2s = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer2s == null) {
        break missingId;
      }

      id = R.id.btn_timer_30s;
      Button btnTimer30s = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer30s == null) {
        break missingId;
      }

      id = R.id.btn_timer_5s;
      Button btnTimer5s = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer5s == null) {
        break missingId;
      }

      id = R.id.btn_timer_60s;
      Button btnTimer60s = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer60s == null) {
        break missingId;
      }

      id = R.id.btn_timer_off;
      Button btnTimerOff = ViewBindings.findChildViewById(rootView, id);
      if (btnTimerOff == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The cast to LinearLayout is the final check
      // and throws ClassCastException for any other root type.
      return new FragmentTimerPhotoBinding((LinearLayout) rootView, btnTimer10s, btnTimer2s,
          btnTimer30s, btnTimer5s, btnTimer60s, btnTimerOff);
    }
    // Example: if both btn_timer_2s and btn_timer_60s are missing, the break happens at
    // btn_timer_2s first, so only that id's name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
