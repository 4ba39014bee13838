/*
 * Gives typed access to the activity_select_material layout: a ListView, a
 * StickyGridHeadersGridView album grid, next and title TextViews and a back Button. inflate
 * inflates the layout detached, adds it to the parent only on request, then calls bind. bind looks
 * up all five children by id in a fixed order and builds an immutable holder, throwing if any is
 * absent. getRoot returns the LinearLayout root for display.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public final class ActivitySelectMaterialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvSelectNoticetion;

  /**
   * Typed as the sticky-header grid from the tonicartos library, so the layout must declare that
   * exact class for the typed lookup to succeed.
   */
  @NonNull
  public final StickyGridHeadersGridView selectGridAlbum;

  @NonNull
  public final TextView selectNext;

  @NonNull
  public final TextView selectTitle;

  @NonNull
  public final Button selectTitleBack;

  private ActivitySelectMaterialBinding(@NonNull LinearLayout rootView,
      @NonNull ListView lvSelectNoticetion, @NonNull StickyGridHeadersGridView selectGridAlbum,
      @NonNull TextView selectNext, @NonNull TextView selectTitle,
      @NonNull Button selectTitleBack) {
    this.rootView = rootView;
    this.lvSelectNoticetion = lvSelectNoticetion;
    this.selectGridAlbum = selectGridAlbum;
    this.selectNext = selectNext;
    this.selectTitle = selectTitle;
    this.selectTitleBack = selectTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false attach produce a standalone view without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout root; with attachToParent
    // true, a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_select_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectMaterialBinding bind(@NonNull View rootView) {
    int id;
    // A break here skips construction; id then holds the id of the first missing child, because
    // the lookups stop at the first failure.
    missingId: {
      id = R.id.lv_select_noticetion;
      ListView lvSelectNoticetion = ViewBindings.findChildViewById(rootView, id);
      if (lvSelectNoticetion == null) {
        break missingId;
      }

      id = R.id.select_grid_album;
      // The lookup returns the view as the declared type, so a view with this id but a different
      // class fails with a ClassCastException rather than a missing-view error.
      StickyGridHeadersGridView selectGridAlbum = ViewBindings.findChildViewById(rootView, id);
      if (selectGridAlbum == null) {
        break missingId;
      }

      id = R.id.select_next;
      TextView selectNext = ViewBindings.findChildViewById(rootView, id);
      if (selectNext == null) {
        break missingId;
      }

      id = R.id.select_title;
      TextView selectTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectTitle == null) {
        break missingId;
      }

      id = R.id.select_title_back;
      Button selectTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (selectTitleBack == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ActivitySelectMaterialBinding((LinearLayout) rootView, lvSelectNoticetion,
          selectGridAlbum, selectNext, selectTitle, selectTitleBack);
    }
    // The readable resource name of the missing id becomes part of the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
