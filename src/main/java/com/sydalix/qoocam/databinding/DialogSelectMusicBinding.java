/*
 * Holds typed references for the music selection dialog: a RelativeLayout root and thirteen child
 * views, among them a back button, a mute toggle image, the music list, a volume seek bar and
 * several labels and containers. inflate produces the tree and passes it to bind. bind resolves
 * the thirteen IDs one after another and constructs the binding only when all are present;
 * otherwise it reports the first one that is absent. Callers then read the public final fields
 * directly, and these stay fixed to the tree bound at construction.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogSelectMusicBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot with its concrete RelativeLayout type, so callers can
   * use the root without casting.
   */
  private final RelativeLayout rootView;

  public final Button btnMusicBack;

  public final ImageView imgMuteSwitch;

  public final RelativeLayout layoutNoLayout;

  public final LinearLayout layoutVolume;

  public final ListView listMusic;

  public final RelativeLayout musicHeader;

  public final SeekBar musicSeekbar;

  public final TextView originalAudio;

  public final ImageView selectNoAudio;

  public final TextView tvAudioVolume;

  public final TextView tvSelectMusic;

  public final RelativeLayout videoAcousticSwitch;

  public final TextView volumeAdjustment;

  /**
   * Private so that only bind can create instances, which means each argument has already been
   * checked for null.
   */
  private DialogSelectMusicBinding(RelativeLayout rootView, Button btnMusicBack,
      ImageView imgMuteSwitch, RelativeLayout layoutNoLayout, LinearLayout layoutVolume,
      ListView listMusic, RelativeLayout musicHeader, SeekBar musicSeekbar, TextView originalAudio,
      ImageView selectNoAudio, TextView tvAudioVolume, TextView tvSelectMusic,
      RelativeLayout videoAcousticSwitch, TextView volumeAdjustment) {
    this.rootView = rootView;
    this.btnMusicBack = btnMusicBack;
    this.imgMuteSwitch = imgMuteSwitch;
    this.layoutNoLayout = layoutNoLayout;
    this.layoutVolume = layoutVolume;
    this.listMusic = listMusic;
    this.musicHeader = musicHeader;
    this.musicSeekbar = musicSeekbar;
    this.originalAudio = originalAudio;
    this.selectNoAudio = selectNoAudio;
    this.tvAudioVolume = tvAudioVolume;
    this.tvSelectMusic = tvSelectMusic;
    this.videoAcousticSwitch = videoAcousticSwitch;
    this.volumeAdjustment = volumeAdjustment;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and false, which keeps the attach branch from dereferencing the
   * absent parent.
   */
  public static DialogSelectMusicBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogSelectMusicBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, and when attachToParent is set the view is added by hand.
    // With attachToRoot true the inflater would return the parent, so this keeps bind receiving
    // the dialog root itself.
    View root = inflater.inflate(R.layout.dialog_select_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogSelectMusicBinding bind(View rootView) {
    int id;
    // The thirteen lookups run in the order below. If select_no_audio is absent after the first
    // eight succeed, the break skips the remaining four, and id names select_no_audio in the
    // exception.
    missingId: {
      id = R.id.btn_music_back;
      Button btnMusicBack = ViewBindings.findChildViewById(rootView, id);
      if (btnMusicBack == null) {
        break missingId;
      }

      id = R.id.img_mute_switch;
      ImageView imgMuteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (imgMuteSwitch == null) {
        break missingId;
      }

      id = R.id.layout_no_layout;
      RelativeLayout layoutNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoLayout == null) {
        break missingId;
      }

      id = R.id.layout_volume;
      LinearLayout layoutVolume = ViewBindings.findChildViewById(rootView, id);
      if (layoutVolume == null) {
        break missingId;
      }

      id = R.id.list_music;
      ListView listMusic = ViewBindings.findChildViewById(rootView, id);
      if (listMusic == null) {
        break missingId;
      }

      id = R.id.music_header;
      RelativeLayout musicHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicHeader == null) {
        break missingId;
      }

      id = R.id.music_seekbar;
      SeekBar musicSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (musicSeekbar == null) {
        break missingId;
      }

      id = R.id.original_audio;
      TextView originalAudio = ViewBindings.findChildViewById(rootView, id);
      if (originalAudio == null) {
        break missingId;
      }

      id = R.id.select_no_audio;
      ImageView selectNoAudio = ViewBindings.findChildViewById(rootView, id);
      if (selectNoAudio == null) {
        break missingId;
      }

      id = R.id.tv_audio_volume;
      TextView tvAudioVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioVolume == null) {
        break missingId;
      }

      id = R.id.tv_select_music;
      TextView tvSelectMusic = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectMusic == null) {
        break missingId;
      }

      id = R.id.video_acoustic_switch;
      RelativeLayout videoAcousticSwitch = ViewBindings.findChildViewById(rootView, id);
      if (videoAcousticSwitch == null) {
        break missingId;
      }

      id = R.id.volume_adjustment;
      TextView volumeAdjustment = ViewBindings.findChildViewById(rootView, id);
      if (volumeAdjustment == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the root is cast to RelativeLayout
      // without a check.
      return new DialogSelectMusicBinding((RelativeLayout) rootView, btnMusicBack, imgMuteSwitch,
          layoutNoLayout, layoutVolume, listMusic, musicHeader, musicSeekbar, originalAudio,
          selectNoAudio, tvAudioVolume, tvSelectMusic, videoAcousticSwitch, volumeAdjustment);
    }
    // getResourceName turns the numeric ID into its full resource name for the message; it throws
    // Resources.NotFoundException if the ID cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
