/*
 * Binds the activity_local_player layout. inflate creates the view tree, and bind resolves nine
 * required children by ID into final fields; it throws a NullPointerException naming the first
 * child it cannot find. One child, layout_next, is an included layout, so bind wraps it in a
 * PlayControlNextBinding and the field exposes that nested binding rather than a plain View.
 * Callers reach every view through these fields, and the object holds no other state.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

import uk.co.senab.photoview.PhotoView;

public final class ActivityLocalPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView blurBackground;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final FrameLayout fragmentLocalOperation;

  @NonNull
  public final PhotoView imgPhotoView;

  /**
   * Nested binding for the included layout; the included layout's views are reached through this
   * object's own fields.
   */
  @NonNull
  public final PlayControlNextBinding layoutNext;

  @NonNull
  public final RelativeLayout localTitle;

  @NonNull
  public final VideoView playVideoView;

  @NonNull
  public final Button titleBack;

  @NonNull
  public final TextView tvTitle;

  private ActivityLocalPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView blurBackground, @NonNull ImageButton btnShare,
      @NonNull FrameLayout fragmentLocalOperation, @NonNull PhotoView imgPhotoView,
      @NonNull PlayControlNextBinding layoutNext, @NonNull RelativeLayout localTitle,
      @NonNull VideoView playVideoView, @NonNull Button titleBack, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.blurBackground = blurBackground;
    this.btnShare = btnShare;
    this.fragmentLocalOperation = fragmentLocalOperation;
    this.imgPhotoView = imgPhotoView;
    this.layoutNext = layoutNext;
    this.localTitle = localTitle;
    this.playVideoView = playVideoView;
    this.titleBack = titleBack;
    this.tvTitle = tvTitle;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root gets no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument makes the inflater return the layout root itself; when attachToParent is
    // true the root is added by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_local_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalPlayerBinding bind(@NonNull View rootView) {
    // The label lets each failed lookup jump past the constructor call straight to the throw, with
    // id still holding the ID that failed.
    int id;
    missingId: {
      id = R.id.blur_background;
      ImageView blurBackground = ViewBindings.findChildViewById(rootView, id);
      if (blurBackground == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.fragment_local_operation;
      FrameLayout fragmentLocalOperation = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLocalOperation == null) {
        break missingId;
      }

      id = R.id.img_photo_view;
      PhotoView imgPhotoView = ViewBindings.findChildViewById(rootView, id);
      if (imgPhotoView == null) {
        break missingId;
      }

      id = R.id.layout_next;
      // Looked up as a plain View because it is the root of an included layout; only its presence
      // is checked before the nested bind.
      View layoutNext = ViewBindings.findChildViewById(rootView, id);
      if (layoutNext == null) {
        break missingId;
      }
      // Delegates to PlayControlNextBinding.bind to resolve the included layout's own children;
      // the lookups below run only after it returns.
      PlayControlNextBinding binding_layoutNext = PlayControlNextBinding.bind(layoutNext);

      id = R.id.local_title;
      RelativeLayout localTitle = ViewBindings.findChildViewById(rootView, id);
      if (localTitle == null) {
        break missingId;
      }

      id = R.id.play_video_view;
      VideoView playVideoView = ViewBindings.findChildViewById(rootView, id);
      if (playVideoView == null) {
        break missingId;
      }

      id = R.id.title_back;
      Button titleBack = ViewBindings.findChildViewById(rootView, id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast succeeds only if the layout root is a RelativeLayout; otherwise a
      // ClassCastException is raised instead of the missing-view error.
      return new ActivityLocalPlayerBinding((RelativeLayout) rootView, blurBackground, btnShare,
          fragmentLocalOperation, imgPhotoView, binding_layoutNext, localTitle, playVideoView,
          titleBack, tvTitle);
    }
    // The resource name of the failing ID goes into the message, so the log shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
