/*
 * Binds the video thumbnail layout, giving callers typed access to its image view and its duration
 * text. inflate builds the view from the layout resource and passes it to bind. bind looks up both
 * children by ID and constructs the binding only when both exist; otherwise it throws, naming the
 * first ID that is missing.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutVideoThumbnailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgVideoThumbnail;

  @NonNull
  public final TextView videoDuration;

  private LayoutVideoThumbnailBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgVideoThumbnail, @NonNull TextView videoDuration) {
    this.rootView = rootView;
    this.imgVideoThumbnail = imgVideoThumbnail;
    this.videoDuration = videoDuration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be derived; attaching happens below, and
    // requesting it with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.layout_video_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVideoThumbnailBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, image first and then duration, so the code after this
    // block reports whichever view was missing.
    missingId: {
      id = R.id.img_video_thumbnail;
      ImageView imgVideoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgVideoThumbnail == null) {
        break missingId;
      }

      id = R.id.video_duration;
      TextView videoDuration = ViewBindings.findChildViewById(rootView, id);
      if (videoDuration == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout at the top of the layout.
      return new LayoutVideoThumbnailBinding((RelativeLayout) rootView, imgVideoThumbnail,
          videoDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
