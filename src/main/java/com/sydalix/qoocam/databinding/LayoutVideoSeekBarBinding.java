/*
 * Wraps an inflated seek bar layout so callers reach its seven child views through typed final
 * fields instead of repeated lookups. Both inflate overloads end in bind, and bind can also be
 * handed a view that was inflated elsewhere. bind looks up each child by resource ID in a fixed
 * order and calls the private constructor only when all seven are found, so every public field is
 * non-null once an instance exists. The root must be a RelativeLayout, because bind casts it to
 * one.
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
import com.sydalix.qoocam.ui.view.customview.ShadowView;
import com.sydalix.qoocam.ui.view.customview.TimePointer;

public final class LayoutVideoSeekBarBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot as the ViewBinding contract requires; it is the same view
   * that was passed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View leftFiller;

  @NonNull
  public final RelativeLayout pointContainer;

  @NonNull
  public final View rightFiller;

  @NonNull
  public final CustomHorizontalScrollView scrollview;

  @NonNull
  public final LinearLayout seekbarBg;

  @NonNull
  public final ShadowView shadowPrograss;

  @NonNull
  public final TimePointer timePointer;

  private LayoutVideoSeekBarBinding(@NonNull RelativeLayout rootView, @NonNull View leftFiller,
      @NonNull RelativeLayout pointContainer, @NonNull View rightFiller,
      @NonNull CustomHorizontalScrollView scrollview, @NonNull LinearLayout seekbarBg,
      @NonNull ShadowView shadowPrograss, @NonNull TimePointer timePointer) {
    this.rootView = rootView;
    this.leftFiller = leftFiller;
    this.pointContainer = pointContainer;
    this.rightFiller = rightFiller;
    this.scrollview = scrollview;
    this.seekbarBg = seekbarBg;
    this.shadowPrograss = shadowPrograss;
    this.timePointer = timePointer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root is left detached and gets no layout
    // params from a parent; the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the layout root itself rather than the
    // parent, which bind needs; passing the parent still lets the root's layout params be built.
    // If attachToParent is true while parent is null, the addView call below throws.
    View root = inflater.inflate(R.layout.layout_video_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVideoSeekBarBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching, so when a break leaves this labeled block,
    // id names the first view that was not found. Example: if left_filler is found but
    // pointContainer is not, id holds R.id.pointContainer and the exception names that resource.
    missingId: {
      id = R.id.left_filler;
      View leftFiller = ViewBindings.findChildViewById(rootView, id);
      if (leftFiller == null) {
        break missingId;
      }

      id = R.id.pointContainer;
      RelativeLayout pointContainer = ViewBindings.findChildViewById(rootView, id);
      if (pointContainer == null) {
        break missingId;
      }

      id = R.id.right_filler;
      View rightFiller = ViewBindings.findChildViewById(rootView, id);
      if (rightFiller == null) {
        break missingId;
      }

      id = R.id.scrollview;
      CustomHorizontalScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.seekbar_bg;
      LinearLayout seekbarBg = ViewBindings.findChildViewById(rootView, id);
      if (seekbarBg == null) {
        break missingId;
      }

      id = R.id.shadow_prograss;
      ShadowView shadowPrograss = ViewBindings.findChildViewById(rootView, id);
      if (shadowPrograss == null) {
        break missingId;
      }

      id = R.id.time_pointer;
      TimePointer timePointer = ViewBindings.findChildViewById(rootView, id);
      if (timePointer == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new LayoutVideoSeekBarBinding((RelativeLayout) rootView, leftFiller, pointContainer,
          rightFiller, scrollview, seekbarBg, shadowPrograss, timePointer);
    }
    // Turns the integer ID into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
