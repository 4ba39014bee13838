/*
 * Binds the layout_video_2d_seek_bar layout: a RelativeLayout root with a
 * CustomHorizontalScrollView, a LinearLayout and a TimePointer. The last two view types are
 * defined in the app's customview package. Each inflate overload ends in bind, which resolves the
 * three children by id in field order and constructs the binding only when all are present. A
 * missing child produces a NullPointerException naming its id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CustomHorizontalScrollView;
import com.sydalix.qoocam.ui.view.customview.TimePointer;

public final class LayoutVideo2dSeekBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomHorizontalScrollView scrollview2d;

  @NonNull
  public final LinearLayout seekBar2dBg;

  @NonNull
  public final TimePointer time2dPointer;

  private LayoutVideo2dSeekBarBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomHorizontalScrollView scrollview2d, @NonNull LinearLayout seekBar2dBg,
      @NonNull TimePointer time2dPointer) {
    this.rootView = rootView;
    this.scrollview2d = scrollview2d;
    this.seekBar2dBg = seekBar2dBg;
    this.time2dPointer = time2dPointer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideo2dSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideo2dSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters; the view is attached below
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_video_2d_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVideo2dSeekBarBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // The lookups assign to custom view types, so a view with the right id but another class
      // throws ClassCastException instead of taking the missing-view path.
      id = R.id.scrollview_2d;
      CustomHorizontalScrollView scrollview2d = ViewBindings.findChildViewById(rootView, id);
      if (scrollview2d == null) {
        break missingId;
      }

      id = R.id.seek_bar_2d_bg;
      LinearLayout seekBar2dBg = ViewBindings.findChildViewById(rootView, id);
      if (seekBar2dBg == null) {
        break missingId;
      }

      id = R.id.time_2d_pointer;
      TimePointer time2dPointer = ViewBindings.findChildViewById(rootView, id);
      if (time2dPointer == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here, and getRoot returns it with that type.
      return new LayoutVideo2dSeekBarBinding((RelativeLayout) rootView, scrollview2d, seekBar2dBg,
          time2dPointer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
