/*
 * Wraps the RelativeLayout root of the album layout and exposes seventeen of its views as final
 * fields, one of them a nested ActivityBottomBarBinding for the included bottom bar. inflate
 * creates the tree without attaching it by default and hands it to bind. bind checks each required
 * id in a fixed order, builds the nested binding as soon as the bottom bar is found, and either
 * returns the complete binding or throws naming the first id it could not find. Fields are
 * assigned once in the constructor.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.sydalix.qoocam.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * The binding class for activity_album.xml
 */
public final class ActivityAlbumBinding implements ViewBinding {
  /**
   * getRoot returns this same RelativeLayout that was passed to bind.
   */
  private final RelativeLayout rootView;

  /**
   * Binding for the included bottom bar; its own root is the view found by album_bottom_bar.
   */
  public final ActivityBottomBarBinding albumBottomBar;

  public final ImageView albumLine;

  public final ImageView albumLine1;

  public final Button btnAll;

  public final Button btnBack;

  public final Button btnCancel;

  public final ImageButton btnMenu;

  public final TextView btnSave;

  public final FrameLayout frameNodata;

  public final StickyGridHeadersGridView gridAlbum;

  public final ImageView imgDownArrow;

  public final LinearLayout layoutTitle;

  public final ListView listAlbum;

  public final RelativeLayout relativeHeader;

  public final SwipeRefreshLayout swipeFresh;

  public final TabLayout tlTab;

  public final TextView tvCloudCapa;

  private ActivityAlbumBinding(RelativeLayout rootView, ActivityBottomBarBinding albumBottomBar,
      ImageView albumLine, ImageView albumLine1, Button btnAll, Button btnBack, Button btnCancel,
      ImageButton btnMenu, TextView btnSave, FrameLayout frameNodata,
      StickyGridHeadersGridView gridAlbum, ImageView imgDownArrow, LinearLayout layoutTitle,
      ListView listAlbum, RelativeLayout relativeHeader, SwipeRefreshLayout swipeFresh,
      TabLayout tlTab, TextView tvCloudCapa) {
    this.rootView = rootView;
    this.albumBottomBar = albumBottomBar;
    this.albumLine = albumLine;
    this.albumLine1 = albumLine1;
    this.btnAll = btnAll;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnMenu = btnMenu;
    this.btnSave = btnSave;
    this.frameNodata = frameNodata;
    this.gridAlbum = gridAlbum;
    this.imgDownArrow = imgDownArrow;
    this.layoutTitle = layoutTitle;
    this.listAlbum = listAlbum;
    this.relativeHeader = relativeHeader;
    this.swipeFresh = swipeFresh;
    this.tlTab = tlTab;
    this.tvCloudCapa = tvCloudCapa;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached.
   */
  public static ActivityAlbumBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAlbumBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_album, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each findChildViewById result is assigned to a typed local, so a view of the wrong type fails
   * with ClassCastException at that assignment rather than returning null.
   */
  public static ActivityAlbumBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.album_bottom_bar;
      // The include is looked up as a plain View because ActivityBottomBarBinding.bind does the
      // typed lookups inside it.
      View albumBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (albumBottomBar == null) {
        break missingId;
      }
      // This bind runs before the remaining album views are checked, so a child missing inside the
      // bottom bar throws first, naming that child's id, even if album views are also missing.
      ActivityBottomBarBinding binding_albumBottomBar = ActivityBottomBarBinding.bind(albumBottomBar);

      id = R.id.album_line;
      ImageView albumLine = ViewBindings.findChildViewById(rootView, id);
      if (albumLine == null) {
        break missingId;
      }

      id = R.id.album_line_1;
      ImageView albumLine1 = ViewBindings.findChildViewById(rootView, id);
      if (albumLine1 == null) {
        break missingId;
      }

      id = R.id.btn_all;
      Button btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_menu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.frame_nodata;
      FrameLayout frameNodata = ViewBindings.findChildViewById(rootView, id);
      if (frameNodata == null) {
        break missingId;
      }

      id = R.id.grid_album;
      StickyGridHeadersGridView gridAlbum = ViewBindings.findChildViewById(rootView, id);
      if (gridAlbum == null) {
        break missingId;
      }

      id = R.id.img_down_arrow;
      ImageView imgDownArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgDownArrow == null) {
        break missingId;
      }

      id = R.id.layout_title;
      LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.list_album;
      ListView listAlbum = ViewBindings.findChildViewById(rootView, id);
      if (listAlbum == null) {
        break missingId;
      }

      id = R.id.relative_header;
      RelativeLayout relativeHeader = ViewBindings.findChildViewById(rootView, id);
      if (relativeHeader == null) {
        break missingId;
      }

      id = R.id.swipe_fresh;
      SwipeRefreshLayout swipeFresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeFresh == null) {
        break missingId;
      }

      id = R.id.tl_tab;
      TabLayout tlTab = ViewBindings.findChildViewById(rootView, id);
      if (tlTab == null) {
        break missingId;
      }

      id = R.id.tv_cloud_capa;
      TextView tvCloudCapa = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudCapa == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; swapping two of the same type, such as
      // the three Buttons, would still compile but bind the wrong views.
      return new ActivityAlbumBinding((RelativeLayout) rootView, binding_albumBottomBar, albumLine,
          albumLine1, btnAll, btnBack, btnCancel, btnMenu, btnSave, frameNodata, gridAlbum,
          imgDownArrow, layoutTitle, listAlbum, relativeHeader, swipeFresh, tlTab, tvCloudCapa);
    }
    // getResourceName turns the int id into its resource name for the message; a missing tl_tab,
    // for example, yields a name ending in id/tl_tab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
