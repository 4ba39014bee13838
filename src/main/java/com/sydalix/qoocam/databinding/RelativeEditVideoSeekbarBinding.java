/*
 * Binds the views of the relative_edit_video_seekbar layout to typed fields so callers reach them
 * without their own lookups. Callers either inflate the layout through one of the inflate methods,
 * which always finish in bind, or hand an already inflated root straight to bind. bind looks up
 * thirteen children by id in a fixed order and builds the binding only when all of them are found.
 * Otherwise it throws, naming the first missing id. Every field is final and points at a view
 * inside the tree whose root getRoot returns.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CustomHorizontalScrollView;
import com.sydalix.qoocam.ui.view.customview.ShadowView;

public final class RelativeEditVideoSeekbarBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot; bind casts it to
   * RelativeLayout, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView gryLeft;

  @NonNull
  public final ImageView gryRight;

  @NonNull
  public final ImageView imgEnd;

  @NonNull
  public final ImageView imgStart;

  @NonNull
  public final View leftFiller;

  @NonNull
  public final RelativeLayout pointContainer;

  @NonNull
  public final LinearLayout relativeContent;

  @NonNull
  public final RelativeLayout relativeTrim;

  @NonNull
  public final View rightFiller;

  @NonNull
  public final CustomHorizontalScrollView scrollview;

  @NonNull
  public final LinearLayout seekbarBg;

  @NonNull
  public final ShadowView shadowPrograss;

  @NonNull
  public final RelativeLayout trimSelected;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private RelativeEditVideoSeekbarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView gryLeft, @NonNull ImageView gryRight, @NonNull ImageView imgEnd,
      @NonNull ImageView imgStart, @NonNull View leftFiller,
      @NonNull RelativeLayout pointContainer, @NonNull LinearLayout relativeContent,
      @NonNull RelativeLayout relativeTrim, @NonNull View rightFiller,
      @NonNull CustomHorizontalScrollView scrollview, @NonNull LinearLayout seekbarBg,
      @NonNull ShadowView shadowPrograss, @NonNull RelativeLayout trimSelected) {
    this.rootView = rootView;
    this.gryLeft = gryLeft;
    this.gryRight = gryRight;
    this.imgEnd = imgEnd;
    this.imgStart = imgStart;
    this.leftFiller = leftFiller;
    this.pointContainer = pointContainer;
    this.relativeContent = relativeContent;
    this.relativeTrim = relativeTrim;
    this.rightFiller = rightFiller;
    this.scrollview = scrollview;
    this.seekbarBg = seekbarBg;
    this.shadowPrograss = shadowPrograss;
    this.trimSelected = trimSelected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeEditVideoSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeEditVideoSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with attachToRoot false so the inflater can build layout params from it
    // without adding the view; attaching is done by hand below so that root stays the layout's own
    // top view rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.relative_edit_video_seekbar, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeEditVideoSeekbarBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the view that failed;
    // checks run in this order, so when several views are missing only the first is reported, e.g.
    // with both gry_left and scrollview absent the error names gry_left.
    missingId: {
      id = R.id.gry_left;
      ImageView gryLeft = ViewBindings.findChildViewById(rootView, id);
      if (gryLeft == null) {
        break missingId;
      }

      id = R.id.gry_right;
      ImageView gryRight = ViewBindings.findChildViewById(rootView, id);
      if (gryRight == null) {
        break missingId;
      }

      id = R.id.img_end;
      ImageView imgEnd = ViewBindings.findChildViewById(rootView, id);
      if (imgEnd == null) {
        break missingId;
      }

      id = R.id.img_start;
      ImageView imgStart = ViewBindings.findChildViewById(rootView, id);
      if (imgStart == null) {
        break missingId;
      }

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

      id = R.id.relative_content;
      LinearLayout relativeContent = ViewBindings.findChildViewById(rootView, id);
      if (relativeContent == null) {
        break missingId;
      }

      id = R.id.relative_trim;
      RelativeLayout relativeTrim = ViewBindings.findChildViewById(rootView, id);
      if (relativeTrim == null) {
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

      id = R.id.trim_selected;
      RelativeLayout trimSelected = ViewBindings.findChildViewById(rootView, id);
      if (trimSelected == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded.
      return new RelativeEditVideoSeekbarBinding((RelativeLayout) rootView, gryLeft, gryRight,
          imgEnd, imgStart, leftFiller, pointContainer, relativeContent, relativeTrim, rightFiller,
          scrollview, seekbarBg, shadowPrograss, trimSelected);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable; it throws Resources.NotFoundException if the id is unknown to rootView's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A required view absent from the layout ends in this exception, so callers never get a
    // partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
