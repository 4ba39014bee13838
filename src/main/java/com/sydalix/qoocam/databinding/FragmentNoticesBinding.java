/*
 * Wraps a FrameLayout-rooted layout holding seven NoticeTextView children and exposes them as
 * final fields. inflate always inflates the layout unattached, adds the root to the parent itself
 * when asked, and then delegates to bind. bind resolves each child by id in declaration order and
 * stops at the first absent one, throwing a NullPointerException that carries that id's resource
 * name. Otherwise it returns a fully populated holder whose getRoot is the view it was given.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.NoticeTextView;

public final class FragmentNoticesBinding implements ViewBinding {
  /**
   * The same object passed to bind, kept private and exposed only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NoticeTextView noticeBatteryLow;

  @NonNull
  public final NoticeTextView noticeDisconnected;

  @NonNull
  public final NoticeTextView noticeLowPreview;

  @NonNull
  public final NoticeTextView noticeNoSD;

  @NonNull
  public final NoticeTextView noticePhoto;

  @NonNull
  public final NoticeTextView noticeSDFull;

  @NonNull
  public final NoticeTextView noticeVideo;

  private FragmentNoticesBinding(@NonNull FrameLayout rootView,
      @NonNull NoticeTextView noticeBatteryLow, @NonNull NoticeTextView noticeDisconnected,
      @NonNull NoticeTextView noticeLowPreview, @NonNull NoticeTextView noticeNoSD,
      @NonNull NoticeTextView noticePhoto, @NonNull NoticeTextView noticeSDFull,
      @NonNull NoticeTextView noticeVideo) {
    this.rootView = rootView;
    this.noticeBatteryLow = noticeBatteryLow;
    this.noticeDisconnected = noticeDisconnected;
    this.noticeLowPreview = noticeLowPreview;
    this.noticeNoSD = noticeNoSD;
    this.noticePhoto = noticePhoto;
    this.noticeSDFull = noticeSDFull;
    this.noticeVideo = noticeVideo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoticesBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root stays unattached and has no
    // LayoutParams derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoticesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the addView below does the attaching. A
    // true flag therefore requires a non-null parent, and the parent also supplies the root's
    // LayoutParams.
    View root = inflater.inflate(R.layout.fragment_notices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoticesBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.notice_battery_low;
      // The search covers the root's children and their subtrees, not the root view itself, so a
      // notice id placed on the FrameLayout would count as missing.
      NoticeTextView noticeBatteryLow = ViewBindings.findChildViewById(rootView, id);
      if (noticeBatteryLow == null) {
        break missingId;
      }

      id = R.id.notice_disconnected;
      NoticeTextView noticeDisconnected = ViewBindings.findChildViewById(rootView, id);
      if (noticeDisconnected == null) {
        break missingId;
      }

      id = R.id.notice_low_preview;
      NoticeTextView noticeLowPreview = ViewBindings.findChildViewById(rootView, id);
      if (noticeLowPreview == null) {
        break missingId;
      }

      id = R.id.notice_no_SD;
      NoticeTextView noticeNoSD = ViewBindings.findChildViewById(rootView, id);
      if (noticeNoSD == null) {
        break missingId;
      }

      id = R.id.notice_photo;
      NoticeTextView noticePhoto = ViewBindings.findChildViewById(rootView, id);
      if (noticePhoto == null) {
        break missingId;
      }

      id = R.id.notice_SD_full;
      NoticeTextView noticeSDFull = ViewBindings.findChildViewById(rootView, id);
      if (noticeSDFull == null) {
        break missingId;
      }

      id = R.id.notice_video;
      NoticeTextView noticeVideo = ViewBindings.findChildViewById(rootView, id);
      if (noticeVideo == null) {
        break missingId;
      }

      // The FrameLayout cast succeeds only if rootView is this layout's root; a different view
      // type raises ClassCastException here after all seven lookups have passed.
      return new FragmentNoticesBinding((FrameLayout) rootView, noticeBatteryLow, noticeDisconnected,
          noticeLowPreview, noticeNoSD, noticePhoto, noticeSDFull, noticeVideo);
    }
    // Reports only the first failing id in the order above. For example, with notice_no_SD and
    // notice_video both absent, the message names notice_no_SD.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
