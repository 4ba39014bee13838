/*
 * Binds the activity_color_hue layout, which holds thirteen child views: three SeekBars, five
 * Buttons, three EditTexts, an ImageView and a TextView. inflate builds the tree from the layout
 * resource and passes its root to bind. bind looks up each child by id in a fixed order and calls
 * the private constructor only after all are found, so every public field of a returned binding
 * refers to a found view. Callers who already own an inflated tree can call bind directly and skip
 * inflation.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityColorHueBinding implements ViewBinding {
  /**
   * Root of the tree; getRoot returns it as a LinearLayout because bind casts it to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar barHue;

  @NonNull
  public final SeekBar barLightness;

  @NonNull
  public final SeekBar barSaturation;

  @NonNull
  public final Button btnAddColor;

  @NonNull
  public final Button btnGray;

  @NonNull
  public final Button btnGrayCancle;

  @NonNull
  public final Button btnRmColor;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final EditText editConstantColorB;

  @NonNull
  public final EditText editConstantColorG;

  @NonNull
  public final EditText editConstantColorR;

  /**
   * Field names are camel-case forms of the layout ids; imageView keeps its id's own spelling
   * because that id is already camel case.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textValues;

  /**
   * Private so that only bind, after checking every id, can create an instance.
   */
  private ActivityColorHueBinding(@NonNull LinearLayout rootView, @NonNull SeekBar barHue,
      @NonNull SeekBar barLightness, @NonNull SeekBar barSaturation, @NonNull Button btnAddColor,
      @NonNull Button btnGray, @NonNull Button btnGrayCancle, @NonNull Button btnRmColor,
      @NonNull Button btnSave, @NonNull EditText editConstantColorB,
      @NonNull EditText editConstantColorG, @NonNull EditText editConstantColorR,
      @NonNull ImageView imageView, @NonNull TextView textValues) {
    this.rootView = rootView;
    this.barHue = barHue;
    this.barLightness = barLightness;
    this.barSaturation = barSaturation;
    this.btnAddColor = btnAddColor;
    this.btnGray = btnGray;
    this.btnGrayCancle = btnGrayCancle;
    this.btnRmColor = btnRmColor;
    this.btnSave = btnSave;
    this.editConstantColorB = editConstantColorB;
    this.editConstantColorG = editConstantColorG;
    this.editConstantColorR = editConstantColorR;
    this.imageView = imageView;
    this.textValues = textValues;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorHueBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the root is left detached for the caller to
    // place, for example with setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorHueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root even when parent is
    // given, which bind needs; with true it would return parent, and the cast in bind would target
    // the wrong view.
    View root = inflater.inflate(R.layout.activity_color_hue, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must be non-null then; attaching
      // happens before bind, so a failing bind leaves root already added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColorHueBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      // Lookups run from bar_hue through text_values in this order; if both bar_hue and btn_save
      // were missing, only bar_hue would be reported because the first failure breaks out.
      id = R.id.bar_hue;
      SeekBar barHue = ViewBindings.findChildViewById(rootView, id);
      if (barHue == null) {
        break missingId;
      }

      id = R.id.bar_lightness;
      SeekBar barLightness = ViewBindings.findChildViewById(rootView, id);
      if (barLightness == null) {
        break missingId;
      }

      id = R.id.bar_saturation;
      SeekBar barSaturation = ViewBindings.findChildViewById(rootView, id);
      if (barSaturation == null) {
        break missingId;
      }

      id = R.id.btn_add_color;
      Button btnAddColor = ViewBindings.findChildViewById(rootView, id);
      if (btnAddColor == null) {
        break missingId;
      }

      id = R.id.btn_gray;
      Button btnGray = ViewBindings.findChildViewById(rootView, id);
      if (btnGray == null) {
        break missingId;
      }

      id = R.id.btn_gray_cancle;
      Button btnGrayCancle = ViewBindings.findChildViewById(rootView, id);
      if (btnGrayCancle == null) {
        break missingId;
      }

      id = R.id.btn_rm_color;
      Button btnRmColor = ViewBindings.findChildViewById(rootView, id);
      if (btnRmColor == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.edit_constant_color_b;
      EditText editConstantColorB = ViewBindings.findChildViewById(rootView, id);
      if (editConstantColorB == null) {
        break missingId;
      }

      id = R.id.edit_constant_color_g;
      EditText editConstantColorG = ViewBindings.findChildViewById(rootView, id);
      if (editConstantColorG == null) {
        break missingId;
      }

      id = R.id.edit_constant_color_r;
      EditText editConstantColorR = ViewBindings.findChildViewById(rootView, id);
      if (editConstantColorR == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_values;
      TextView textValues = ViewBindings.findChildViewById(rootView, id);
      if (textValues == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups returned non-null views.
      return new ActivityColorHueBinding((LinearLayout) rootView, barHue, barLightness,
          barSaturation, btnAddColor, btnGray, btnGrayCancle, btnRmColor, btnSave,
          editConstantColorB, editConstantColorG, editConstantColorR, imageView, textValues);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
