/*
 * Binds the fragment_select_camera layout and holds direct references to seven required views
 * found beneath its root. inflate builds the view tree and passes it to bind, and a tree that
 * already exists can go straight to bind. bind looks up each id in a fixed order and stops at the
 * first one that finds nothing, throwing with that id's resource name. When every lookup succeeds,
 * all views go to the private constructor, and the instance never changes after that.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.ChildViewPager;

public final class FragmentSelectCameraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSelected;

  @NonNull
  public final ChildViewPager guideSelectMediaViewpager;

  @NonNull
  public final ImageView iconGuidePage1;

  @NonNull
  public final ImageView iconGuidePage2;

  @NonNull
  public final ImageView iconGuidePage3;

  @NonNull
  public final ImageView iconGuidePage4;

  @NonNull
  public final LinearLayout iconPoints;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   */
  private FragmentSelectCameraBinding(@NonNull RelativeLayout rootView, @NonNull Button btnSelected,
      @NonNull ChildViewPager guideSelectMediaViewpager, @NonNull ImageView iconGuidePage1,
      @NonNull ImageView iconGuidePage2, @NonNull ImageView iconGuidePage3,
      @NonNull ImageView iconGuidePage4, @NonNull LinearLayout iconPoints) {
    this.rootView = rootView;
    this.btnSelected = btnSelected;
    this.guideSelectMediaViewpager = guideSelectMediaViewpager;
    this.iconGuidePage1 = iconGuidePage1;
    this.iconGuidePage2 = iconGuidePage2;
    this.iconGuidePage3 = iconGuidePage3;
    this.iconGuidePage4 = iconGuidePage4;
    this.iconPoints = iconPoints;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater cannot generate layout params for the root, and the
    // root's layout_ attributes are not applied until some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view. The addView below does the attaching, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_select_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectCameraBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_selected;
      // findChildViewById searches the views under rootView. Its generic result is cast to Button
      // here, so a view of another class under this id throws ClassCastException instead of
      // breaking.
      Button btnSelected = ViewBindings.findChildViewById(rootView, id);
      if (btnSelected == null) {
        break missingId;
      }

      id = R.id.guide_select_media_viewpager;
      ChildViewPager guideSelectMediaViewpager = ViewBindings.findChildViewById(rootView, id);
      if (guideSelectMediaViewpager == null) {
        break missingId;
      }

      id = R.id.icon_guide_page_1;
      ImageView iconGuidePage1 = ViewBindings.findChildViewById(rootView, id);
      if (iconGuidePage1 == null) {
        break missingId;
      }

      id = R.id.icon_guide_page_2;
      ImageView iconGuidePage2 = ViewBindings.findChildViewById(rootView, id);
      if (iconGuidePage2 == null) {
        break missingId;
      }

      id = R.id.icon_guide_page_3;
      ImageView iconGuidePage3 = ViewBindings.findChildViewById(rootView, id);
      if (iconGuidePage3 == null) {
        break missingId;
      }

      id = R.id.icon_guide_page_4;
      ImageView iconGuidePage4 = ViewBindings.findChildViewById(rootView, id);
      if (iconGuidePage4 == null) {
        break missingId;
      }

      id = R.id.icon_points;
      LinearLayout iconPoints = ViewBindings.findChildViewById(rootView, id);
      if (iconPoints == null) {
        break missingId;
      }

      return new FragmentSelectCameraBinding((RelativeLayout) rootView, btnSelected,
          guideSelectMediaViewpager, iconGuidePage1, iconGuidePage2, iconGuidePage3, iconGuidePage4,
          iconPoints);
    }
    // id still holds the last value assigned before the break. For example, if btn_selected is
    // found but guide_select_media_viewpager is not, the message names the viewpager id, and the
    // five ids after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
