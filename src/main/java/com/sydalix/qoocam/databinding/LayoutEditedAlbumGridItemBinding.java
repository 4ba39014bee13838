/*
 * Holds typed references to the views of one inflated layout_edited_album_grid_item tree, so
 * callers use fields instead of repeated id lookups. Either inflate overload builds the tree and
 * hands its root to bind. bind finds all fifteen required child views by id, casts the root to
 * LinearLayout and returns a binding whose fields stay fixed for its lifetime. If any required
 * child is absent, bind throws instead of returning a partly filled binding.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.ArcProgressBar;

public final class LayoutEditedAlbumGridItemBinding implements ViewBinding {
  /**
   * The inflated layout's top view, returned by getRoot; bind requires it to be a LinearLayout,
   * and its cast fails otherwise.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDuration;

  @NonNull
  public final ImageView iconLabel;

  @NonNull
  public final ImageView imageDownloaded;

  @NonNull
  public final ImageView img3D;

  @NonNull
  public final ImageView imgChoose;

  @NonNull
  public final ImageView imgCorrection;

  @NonNull
  public final ImageView imgMask;

  @NonNull
  public final ImageView imgMasking;

  @NonNull
  public final ImageView imgProxy;

  @NonNull
  public final ImageView imgResolution;

  @NonNull
  public final ImageView imgStabilization;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final LinearLayout layoutState;

  @NonNull
  public final ArcProgressBar progressDownloading;

  @NonNull
  public final TextView tvPhotoIndex;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument was
   * found; the constructor only stores them.
   */
  private LayoutEditedAlbumGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDuration, @NonNull ImageView iconLabel, @NonNull ImageView imageDownloaded,
      @NonNull ImageView img3D, @NonNull ImageView imgChoose, @NonNull ImageView imgCorrection,
      @NonNull ImageView imgMask, @NonNull ImageView imgMasking, @NonNull ImageView imgProxy,
      @NonNull ImageView imgResolution, @NonNull ImageView imgStabilization,
      @NonNull ImageView imgThumbnail, @NonNull LinearLayout layoutState,
      @NonNull ArcProgressBar progressDownloading, @NonNull TextView tvPhotoIndex) {
    this.rootView = rootView;
    this.btnDuration = btnDuration;
    this.iconLabel = iconLabel;
    this.imageDownloaded = imageDownloaded;
    this.img3D = img3D;
    this.imgChoose = imgChoose;
    this.imgCorrection = imgCorrection;
    this.imgMask = imgMask;
    this.imgMasking = imgMasking;
    this.imgProxy = imgProxy;
    this.imgResolution = imgResolution;
    this.imgStabilization = imgStabilization;
    this.imgThumbnail = imgThumbnail;
    this.layoutState = layoutState;
    this.progressDownloading = progressDownloading;
    this.tvPhotoIndex = tvPhotoIndex;
  }

  /**
   * Returns the same root that bind received, typed as LinearLayout rather than View so callers
   * need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params are ignored and the view is not
   * attached; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static LayoutEditedAlbumGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true, parent.addView is called on
   * it directly.
   */
  @NonNull
  public static LayoutEditedAlbumGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for parent's
    // type without adding the view. With true, the inflater would return parent instead, so
    // attaching is done on the next lines to make sure bind always receives this layout's own
    // root.
    View root = inflater.inflate(R.layout.layout_edited_album_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree of this layout, whether it came from inflate or was
   * inflated elsewhere; lookups run in a fixed order and stop at the first missing view.
   */
  @NonNull
  public static LayoutEditedAlbumGridItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Example: if the tree has btn_duration, icon_label and image_downloaded but lacks img_3D, the
    // fourth check breaks out with id equal to R.id.img_3D. The remaining eleven lookups never
    // run, and the exception names img_3D.
    missingId: {
      id = R.id.btn_duration;
      Button btnDuration = ViewBindings.findChildViewById(rootView, id);
      if (btnDuration == null) {
        break missingId;
      }

      id = R.id.icon_label;
      ImageView iconLabel = ViewBindings.findChildViewById(rootView, id);
      if (iconLabel == null) {
        break missingId;
      }

      id = R.id.image_downloaded;
      ImageView imageDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (imageDownloaded == null) {
        break missingId;
      }

      id = R.id.img_3D;
      ImageView img3D = ViewBindings.findChildViewById(rootView, id);
      if (img3D == null) {
        break missingId;
      }

      id = R.id.img_choose;
      ImageView imgChoose = ViewBindings.findChildViewById(rootView, id);
      if (imgChoose == null) {
        break missingId;
      }

      id = R.id.img_correction;
      ImageView imgCorrection = ViewBindings.findChildViewById(rootView, id);
      if (imgCorrection == null) {
        break missingId;
      }

      id = R.id.img_mask;
      ImageView imgMask = ViewBindings.findChildViewById(rootView, id);
      if (imgMask == null) {
        break missingId;
      }

      id = R.id.img_masking;
      ImageView imgMasking = ViewBindings.findChildViewById(rootView, id);
      if (imgMasking == null) {
        break missingId;
      }

      id = R.id.img_proxy;
      ImageView imgProxy = ViewBindings.findChildViewById(rootView, id);
      if (imgProxy == null) {
        break missingId;
      }

      id = R.id.img_resolution;
      ImageView imgResolution = ViewBindings.findChildViewById(rootView, id);
      if (imgResolution == null) {
        break missingId;
      }

      id = R.id.img_stabilization;
      ImageView imgStabilization = ViewBindings.findChildViewById(rootView, id);
      if (imgStabilization == null) {
        break missingId;
      }

      id = R.id.img_thumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.layout_state;
      LinearLayout layoutState = ViewBindings.findChildViewById(rootView, id);
      if (layoutState == null) {
        break missingId;
      }

      id = R.id.progress_downloading;
      ArcProgressBar progressDownloading = ViewBindings.findChildViewById(rootView, id);
      if (progressDownloading == null) {
        break missingId;
      }

      id = R.id.tv_photo_index;
      TextView tvPhotoIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoIndex == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new LayoutEditedAlbumGridItemBinding((LinearLayout) rootView, btnDuration, iconLabel,
          imageDownloaded, img3D, imgChoose, imgCorrection, imgMask, imgMasking, imgProxy,
          imgResolution, imgStabilization, imgThumbnail, layoutState, progressDownloading,
          tvPhotoIndex);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is ever returned with a null field; a layout missing any required id fails here
    // instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
