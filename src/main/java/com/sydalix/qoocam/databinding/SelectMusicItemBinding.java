/*
 * Binds the select_music_item layout's five child views to final fields. inflate builds the tree
 * from the layout and hands its root to bind, and bind can also be called on a root inflated
 * elsewhere. bind checks frame_play, music_download, music_play_state, music_select and
 * tv_music_name in that order. It either returns a complete binding or throws, naming the first
 * view not found.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class SelectMusicItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout framePlay;

  @NonNull
  public final ProgressBar musicDownload;

  @NonNull
  public final ImageView musicPlayState;

  @NonNull
  public final ImageView musicSelect;

  @NonNull
  public final TextView tvMusicName;

  private SelectMusicItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout framePlay, @NonNull ProgressBar musicDownload,
      @NonNull ImageView musicPlayState, @NonNull ImageView musicSelect,
      @NonNull TextView tvMusicName) {
    this.rootView = rootView;
    this.framePlay = framePlay;
    this.musicDownload = musicDownload;
    this.musicPlayState = musicPlayState;
    this.musicSelect = musicSelect;
    this.tvMusicName = tvMusicName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectMusicItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent only supplies layout params during inflation; the root is added afterward
   * when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static SelectMusicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_music_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectMusicItemBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    // id is reassigned before every lookup so that leaving the block early tells the error path
    // which view was missing.
    missingId: {
      id = R.id.frame_play;
      RelativeLayout framePlay = ViewBindings.findChildViewById(rootView, id);
      if (framePlay == null) {
        break missingId;
      }

      id = R.id.music_download;
      ProgressBar musicDownload = ViewBindings.findChildViewById(rootView, id);
      if (musicDownload == null) {
        break missingId;
      }

      id = R.id.music_play_state;
      ImageView musicPlayState = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayState == null) {
        break missingId;
      }

      id = R.id.music_select;
      ImageView musicSelect = ViewBindings.findChildViewById(rootView, id);
      if (musicSelect == null) {
        break missingId;
      }

      id = R.id.tv_music_name;
      TextView tvMusicName = ViewBindings.findChildViewById(rootView, id);
      if (tvMusicName == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a RelativeLayout; any other root throws
      // ClassCastException here.
      return new SelectMusicItemBinding((RelativeLayout) rootView, framePlay, musicDownload,
          musicPlayState, musicSelect, tvMusicName);
    }
    // Converts the failing id to its resource name for the message, then throws instead of
    // returning a binding with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
