/*
 * Binds the video-edit action bar layout, which holds one plain FrameLayout and four containers
 * whose contents are wrapped by their own binding classes. Inflation and direct binding both end
 * in bind. bind finds each container by id and right away hands it to the matching nested
 * binding's bind, so the whole tree is checked in one pass. The root must be a LinearLayout. An
 * absent id here, or any exception raised by a nested bind, stops construction rather than leaving
 * null fields.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentVideoEditActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout layoutBeautySet;

  /**
   * Holds a nested binding object, not a view; the views inside the smart track container are
   * reached through that object's own fields.
   */
  @NonNull
  public final LayoutSmartTrackBinding layoutSmartTractSet;

  @NonNull
  public final LayoutSpeedSetBinding layoutSpeedSet;

  @NonNull
  public final LayoutTirmEditBinding lineControlTrim;

  @NonNull
  public final LinearVideoEditSettingsBinding videoEditSet;

  private FragmentVideoEditActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout layoutBeautySet,
      @NonNull LayoutSmartTrackBinding layoutSmartTractSet,
      @NonNull LayoutSpeedSetBinding layoutSpeedSet,
      @NonNull LayoutTirmEditBinding lineControlTrim,
      @NonNull LinearVideoEditSettingsBinding videoEditSet) {
    this.rootView = rootView;
    this.layoutBeautySet = layoutBeautySet;
    this.layoutSmartTractSet = layoutSmartTractSet;
    this.layoutSpeedSet = layoutSpeedSet;
    this.lineControlTrim = lineControlTrim;
    this.videoEditSet = videoEditSet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoEditActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoEditActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens by hand on the next line, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_video_edit_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoEditActionBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in a fixed order and id always carries the id being tried, which lets the
      // error path name exactly the one that failed.
      id = R.id.layout_beauty_set;
      FrameLayout layoutBeautySet = ViewBindings.findChildViewById(rootView, id);
      if (layoutBeautySet == null) {
        break missingId;
      }

      id = R.id.layout_smart_tract_set;
      // Typed as plain View because only LayoutSmartTrackBinding.bind needs the container's
      // contents; the checks inside it happen there.
      View layoutSmartTractSet = ViewBindings.findChildViewById(rootView, id);
      if (layoutSmartTractSet == null) {
        break missingId;
      }
      // Runs before the speed, trim and settings lookups. Any exception from
      // LayoutSmartTrackBinding.bind therefore propagates from here, and the containers after it
      // are not examined.
      LayoutSmartTrackBinding binding_layoutSmartTractSet = LayoutSmartTrackBinding.bind(layoutSmartTractSet);

      id = R.id.layout_speed_set;
      View layoutSpeedSet = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpeedSet == null) {
        break missingId;
      }
      LayoutSpeedSetBinding binding_layoutSpeedSet = LayoutSpeedSetBinding.bind(layoutSpeedSet);

      id = R.id.line_control_trim;
      View lineControlTrim = ViewBindings.findChildViewById(rootView, id);
      if (lineControlTrim == null) {
        break missingId;
      }
      // The same pattern holds for the trim container: its nested binding is built immediately, so
      // LayoutTirmEditBinding.bind decides whether that part is complete.
      LayoutTirmEditBinding binding_lineControlTrim = LayoutTirmEditBinding.bind(lineControlTrim);

      id = R.id.video_edit_set;
      View videoEditSet = ViewBindings.findChildViewById(rootView, id);
      if (videoEditSet == null) {
        break missingId;
      }
      LinearVideoEditSettingsBinding binding_videoEditSet = LinearVideoEditSettingsBinding.bind(videoEditSet);

      // The cast throws ClassCastException if the layout's root is not a LinearLayout; every
      // nested binding has already been built by this point.
      return new FragmentVideoEditActionBarBinding((LinearLayout) rootView, layoutBeautySet,
          binding_layoutSmartTractSet, binding_layoutSpeedSet, binding_lineControlTrim,
          binding_videoEditSet);
    }
    // Reached only through a break. It reports the missing outer container by resource name, while
    // failures inside a nested layout surface from that layout's own bind instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
