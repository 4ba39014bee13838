/*
 * Holds typed references to the fragment_beauty_setting layout's SeekBar, ImageButton, two
 * VerticalImageTextView views and a TextView, under a LinearLayout root. Instances come from
 * inflate, which inflates the layout and calls bind, or from bind called directly on an existing
 * root. bind checks the five ids in a fixed order and throws for the first one missing, so it
 * never returns a partial binding.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

public final class FragmentBeautySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar beautyStrengthBar;

  @NonNull
  public final ImageButton btnBeautyBack;

  /**
   * btnMicrodermabrasion and btnWhitening are VerticalImageTextView, so the views with those ids
   * must be that class, or bind fails with a ClassCastException when it assigns the lookup.
   */
  @NonNull
  public final VerticalImageTextView btnMicrodermabrasion;

  @NonNull
  public final VerticalImageTextView btnWhitening;

  @NonNull
  public final TextView tvStrengthProgress;

  private FragmentBeautySettingBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar beautyStrengthBar, @NonNull ImageButton btnBeautyBack,
      @NonNull VerticalImageTextView btnMicrodermabrasion,
      @NonNull VerticalImageTextView btnWhitening, @NonNull TextView tvStrengthProgress) {
    this.rootView = rootView;
    this.beautyStrengthBar = beautyStrengthBar;
    this.btnBeautyBack = btnBeautyBack;
    this.btnMicrodermabrasion = btnMicrodermabrasion;
    this.btnWhitening = btnWhitening;
    this.tvStrengthProgress = tvStrengthProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and gets no LayoutParams from a
   * container; whoever adds it later supplies them.
   */
  @NonNull
  public static FragmentBeautySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBeautySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_beauty_setting, parent, false);
    // Added by hand after inflating with attachToRoot false, so the inflater still returns the
    // root view that bind must receive. A true attachToParent with a null parent throws at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBeautySettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.beauty_strength_bar;
      SeekBar beautyStrengthBar = ViewBindings.findChildViewById(rootView, id);
      if (beautyStrengthBar == null) {
        break missingId;
      }

      id = R.id.btn_beauty_back;
      ImageButton btnBeautyBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBeautyBack == null) {
        break missingId;
      }

      id = R.id.btn_microdermabrasion;
      VerticalImageTextView btnMicrodermabrasion = ViewBindings.findChildViewById(rootView, id);
      if (btnMicrodermabrasion == null) {
        break missingId;
      }

      id = R.id.btn_whitening;
      VerticalImageTextView btnWhitening = ViewBindings.findChildViewById(rootView, id);
      if (btnWhitening == null) {
        break missingId;
      }

      id = R.id.tv_strength_progress;
      TextView tvStrengthProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvStrengthProgress == null) {
        break missingId;
      }

      return new FragmentBeautySettingBinding((LinearLayout) rootView, beautyStrengthBar,
          btnBeautyBack, btnMicrodermabrasion, btnWhitening, tvStrengthProgress);
    }
    // id still holds the value set just before the failed lookup, for example R.id.btn_whitening
    // when that view is absent, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
