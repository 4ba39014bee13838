/*
 * Binds the activity_template_details layout. bind resolves thirteen required views under the
 * RelativeLayout root and passes them all to the private constructor. These include three buttons,
 * a play image, a seek bar, the shoot_equipment, shoot_method and shoot_scene text views, and a
 * VideoImageView from the app's customview package. Both inflate overloads build the tree from the
 * layout resource and finish in bind. There is no nested binding here; every field is a view found
 * directly under the root.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VideoImageView;

public final class ActivityTemplateDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnExperience;

  @NonNull
  public final Button btnGoShoot;

  @NonNull
  public final ImageView detailsPlay;

  @NonNull
  public final SeekBar detailsSeekbar;

  @NonNull
  public final LinearLayout layoutBtnGroup;

  @NonNull
  public final TextView shootEquipment;

  @NonNull
  public final TextView shootMethod;

  @NonNull
  public final TextView shootScene;

  @NonNull
  public final RelativeLayout tempalteDetailsTitle;

  /**
   * Typed as the app's own VideoImageView, so the layout must declare that class, or a subclass,
   * for template_details_video_image.
   */
  @NonNull
  public final VideoImageView templateDetailsVideoImage;

  @NonNull
  public final TextView templateName;

  @NonNull
  public final Button titleDetailsBack;

  @NonNull
  public final FrameLayout tmVideoLayout;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed
   * its null check.
   */
  private ActivityTemplateDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnExperience, @NonNull Button btnGoShoot, @NonNull ImageView detailsPlay,
      @NonNull SeekBar detailsSeekbar, @NonNull LinearLayout layoutBtnGroup,
      @NonNull TextView shootEquipment, @NonNull TextView shootMethod, @NonNull TextView shootScene,
      @NonNull RelativeLayout tempalteDetailsTitle,
      @NonNull VideoImageView templateDetailsVideoImage, @NonNull TextView templateName,
      @NonNull Button titleDetailsBack, @NonNull FrameLayout tmVideoLayout) {
    this.rootView = rootView;
    this.btnExperience = btnExperience;
    this.btnGoShoot = btnGoShoot;
    this.detailsPlay = detailsPlay;
    this.detailsSeekbar = detailsSeekbar;
    this.layoutBtnGroup = layoutBtnGroup;
    this.shootEquipment = shootEquipment;
    this.shootMethod = shootMethod;
    this.shootScene = shootScene;
    this.tempalteDetailsTitle = tempalteDetailsTitle;
    this.templateDetailsVideoImage = templateDetailsVideoImage;
    this.templateName = templateName;
    this.titleDetailsBack = titleDetailsBack;
    this.tmVideoLayout = tmVideoLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach off so that the result is the layout's root. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_template_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateDetailsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_experience;
      // The generic lookup is cast to the variable's type on assignment, so a view with this ID
      // that is not a Button throws ClassCastException before the null check.
      Button btnExperience = ViewBindings.findChildViewById(rootView, id);
      if (btnExperience == null) {
        break missingId;
      }

      id = R.id.btn_go_shoot;
      Button btnGoShoot = ViewBindings.findChildViewById(rootView, id);
      if (btnGoShoot == null) {
        break missingId;
      }

      id = R.id.details_play;
      ImageView detailsPlay = ViewBindings.findChildViewById(rootView, id);
      if (detailsPlay == null) {
        break missingId;
      }

      id = R.id.details_seekbar;
      SeekBar detailsSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (detailsSeekbar == null) {
        break missingId;
      }

      id = R.id.layout_btn_group;
      LinearLayout layoutBtnGroup = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtnGroup == null) {
        break missingId;
      }

      id = R.id.shoot_equipment;
      TextView shootEquipment = ViewBindings.findChildViewById(rootView, id);
      if (shootEquipment == null) {
        break missingId;
      }

      id = R.id.shoot_method;
      TextView shootMethod = ViewBindings.findChildViewById(rootView, id);
      if (shootMethod == null) {
        break missingId;
      }

      id = R.id.shoot_scene;
      TextView shootScene = ViewBindings.findChildViewById(rootView, id);
      if (shootScene == null) {
        break missingId;
      }

      id = R.id.tempalte_details_title;
      RelativeLayout tempalteDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tempalteDetailsTitle == null) {
        break missingId;
      }

      id = R.id.template_details_video_image;
      // The same cast rule holds for the custom class: a view under this ID that is not a
      // VideoImageView throws ClassCastException.
      VideoImageView templateDetailsVideoImage = ViewBindings.findChildViewById(rootView, id);
      if (templateDetailsVideoImage == null) {
        break missingId;
      }

      id = R.id.template_name;
      TextView templateName = ViewBindings.findChildViewById(rootView, id);
      if (templateName == null) {
        break missingId;
      }

      id = R.id.title_details_back;
      Button titleDetailsBack = ViewBindings.findChildViewById(rootView, id);
      if (titleDetailsBack == null) {
        break missingId;
      }

      id = R.id.tm_video_layout;
      FrameLayout tmVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (tmVideoLayout == null) {
        break missingId;
      }

      // Arguments go in constructor order. Swapping two of the same type, such as the three
      // Buttons or four TextViews, still compiles but binds those fields to the wrong views.
      return new ActivityTemplateDetailsBinding((RelativeLayout) rootView, btnExperience, btnGoShoot,
          detailsPlay, detailsSeekbar, layoutBtnGroup, shootEquipment, shootMethod, shootScene,
          tempalteDetailsTitle, templateDetailsVideoImage, templateName, titleDetailsBack,
          tmVideoLayout);
    }
    // Only the first absent ID is named, so with thirteen lookups, views missing further down the
    // list are reported only once the earlier ones exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
