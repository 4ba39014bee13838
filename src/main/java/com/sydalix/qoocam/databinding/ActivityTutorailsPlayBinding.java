/*
 * Binds the activity_tutorails_play layout: an image view, a back button, a VideoImageView and an
 * included control bar under a RelativeLayout root. bind finds each id in turn; the control bar's
 * view is wrapped in its own VideoPlayControlBarBinding, so callers reach its children through
 * videoControlBar rather than a raw View. A missing id ends in a NullPointerException naming it.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VideoImageView;

public final class ActivityTutorailsPlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView tutorailsPlay;

  @NonNull
  public final Button tutorailsTitleBack;

  @NonNull
  public final VideoImageView tutorailsVideoview;

  /**
   * Holds the nested binding for the included control bar, not the bar's view itself.
   */
  @NonNull
  public final VideoPlayControlBarBinding videoControlBar;

  private ActivityTutorailsPlayBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView tutorailsPlay, @NonNull Button tutorailsTitleBack,
      @NonNull VideoImageView tutorailsVideoview,
      @NonNull VideoPlayControlBarBinding videoControlBar) {
    this.rootView = rootView;
    this.tutorailsPlay = tutorailsPlay;
    this.tutorailsTitleBack = tutorailsTitleBack;
    this.tutorailsVideoview = tutorailsVideoview;
    this.videoControlBar = videoControlBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorailsPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorailsPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the RelativeLayout root itself; attachToParent true
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_tutorails_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorailsPlayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each break leaves id at the failed lookup, e.g. a missing tutorails_videoview reports that
    // id and skips the control bar lookup.
    missingId: {
      id = R.id.tutorails_play;
      ImageView tutorailsPlay = ViewBindings.findChildViewById(rootView, id);
      if (tutorailsPlay == null) {
        break missingId;
      }

      id = R.id.tutorails_title_back;
      Button tutorailsTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tutorailsTitleBack == null) {
        break missingId;
      }

      id = R.id.tutorails_videoview;
      VideoImageView tutorailsVideoview = ViewBindings.findChildViewById(rootView, id);
      if (tutorailsVideoview == null) {
        break missingId;
      }

      id = R.id.video_control_bar;
      // Looked up as a plain View because it is only used to build the nested binding.
      View videoControlBar = ViewBindings.findChildViewById(rootView, id);
      if (videoControlBar == null) {
        break missingId;
      }
      // The nested bind runs only after the null check above, so it always receives a found view.
      VideoPlayControlBarBinding binding_videoControlBar = VideoPlayControlBarBinding.bind(videoControlBar);

      return new ActivityTutorailsPlayBinding((RelativeLayout) rootView, tutorailsPlay,
          tutorailsTitleBack, tutorailsVideoview, binding_videoControlBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
