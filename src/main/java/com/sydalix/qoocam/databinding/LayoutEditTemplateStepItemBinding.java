/*
 * Wraps one step row of the template editor in a typed holder. The row is a LinearLayout holding
 * an add-action button, a delete button, a grid of actions, an inner points container, a
 * description spinner and a step label. The inflate overloads build the row and pass its root to
 * bind. bind resolves the six children in a fixed order and stores them in final fields. It
 * returns the holder only when every one is found and otherwise throws, naming the first missing
 * id. Adapters or screens then fill the grid and spinner and wire the buttons through the public
 * fields.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutEditTemplateStepItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddAction;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final GridView gridActions;

  /**
   * layoutPoints is a LinearLayout found by id inside the row; it is a separate view from the root
   * LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout layoutPoints;

  @NonNull
  public final Spinner spinnerDescription;

  @NonNull
  public final TextView textStep;

  private LayoutEditTemplateStepItemBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddAction, @NonNull ImageButton btnDelete, @NonNull GridView gridActions,
      @NonNull LinearLayout layoutPoints, @NonNull Spinner spinnerDescription,
      @NonNull TextView textStep) {
    this.rootView = rootView;
    this.btnAddAction = btnAddAction;
    this.btnDelete = btnDelete;
    this.gridActions = gridActions;
    this.layoutPoints = layoutPoints;
    this.spinnerDescription = spinnerDescription;
    this.textStep = textStep;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditTemplateStepItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEditTemplateStepItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the row's own LinearLayout for bind, while a
    // non-null parent still builds its LayoutParams.
    View root = inflater.inflate(R.layout.layout_edit_template_step_item, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEditTemplateStepItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups stop at the first null. If grid_actions is absent, layout_points,
    // spinner_description and text_step are never checked, and the error names grid_actions.
    missingId: {
      id = R.id.btn_add_action;
      Button btnAddAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAction == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.grid_actions;
      GridView gridActions = ViewBindings.findChildViewById(rootView, id);
      if (gridActions == null) {
        break missingId;
      }

      id = R.id.layout_points;
      // The view with id layout_points must be a LinearLayout, and the spinner and grid below must
      // match their declared types, or the assignment throws ClassCastException.
      LinearLayout layoutPoints = ViewBindings.findChildViewById(rootView, id);
      if (layoutPoints == null) {
        break missingId;
      }

      id = R.id.spinner_description;
      Spinner spinnerDescription = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDescription == null) {
        break missingId;
      }

      id = R.id.text_step;
      TextView textStep = ViewBindings.findChildViewById(rootView, id);
      if (textStep == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new LayoutEditTemplateStepItemBinding((LinearLayout) rootView, btnAddAction, btnDelete,
          gridActions, layoutPoints, spinnerDescription, textStep);
    }
    // getResourceName gives a name like package:id/spinner_description, which makes the message
    // readable; an id with no resource entry would make this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
