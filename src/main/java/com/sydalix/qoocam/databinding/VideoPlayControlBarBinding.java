/*
 * Binds the video_play_control_bar layout: a LinearLayout root with a SeekBar and the TextViews
 * text_current_time and text_duration. inflate builds the views and hands the root to bind, which
 * looks up all three children by id in a fixed order. bind builds the binding only when every
 * child is found, so every public field is non-null.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class VideoPlayControlBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView textCurrentTime;

  @NonNull
  public final TextView textDuration;

  private VideoPlayControlBarBinding(@NonNull LinearLayout rootView, @NonNull SeekBar seekbar,
      @NonNull TextView textCurrentTime, @NonNull TextView textDuration) {
    this.rootView = rootView;
    this.seekbar = seekbar;
    this.textCurrentTime = textCurrentTime;
    this.textDuration = textDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayControlBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayControlBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching the root; addView below does the
    // attaching, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.video_play_control_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayControlBarBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      // id is overwritten only after the previous view was found, so a break reports the first
      // missing child: with seekbar present and text_current_time absent, id is
      // R.id.text_current_time.
      id = R.id.text_current_time;
      TextView textCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentTime == null) {
        break missingId;
      }

      id = R.id.text_duration;
      TextView textDuration = ViewBindings.findChildViewById(rootView, id);
      if (textDuration == null) {
        break missingId;
      }

      return new VideoPlayControlBarBinding((LinearLayout) rootView, seekbar, textCurrentTime,
          textDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
