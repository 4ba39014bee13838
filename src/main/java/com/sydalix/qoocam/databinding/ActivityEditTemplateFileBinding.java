/*
 * Binds the views of the activity_edit_template_file layout into typed, non-null fields. inflate
 * inflates the layout with the parent used only for layout params, optionally adds the result to
 * that parent, then hands it to bind. bind looks up eleven required ids one after another and
 * creates the binding only if none is missing; otherwise it throws a NullPointerException naming
 * the first absent id. None of the fields are nested bindings, so every child reference points
 * directly at a widget.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

/**
 * Its only constructor is private, so bind is the single place an instance is created.
 */
public final class ActivityEditTemplateFileBinding implements ViewBinding {
  /**
   * bind casts the bound view to LinearLayout, so the layout's root must be that type, otherwise
   * bind fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddStep;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnSaveTemplate;

  @NonNull
  public final Button btnSetColor;

  @NonNull
  public final Button btnTestTemplate;

  @NonNull
  public final EditText editAuthor;

  @NonNull
  public final EditText editDuration;

  @NonNull
  public final EditText editName;

  @NonNull
  public final ListView listActions;

  @NonNull
  public final Spinner spinnerType;

  @NonNull
  public final TextView textNotice;

  private ActivityEditTemplateFileBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddStep, @NonNull ImageButton btnBack, @NonNull Button btnSaveTemplate,
      @NonNull Button btnSetColor, @NonNull Button btnTestTemplate, @NonNull EditText editAuthor,
      @NonNull EditText editDuration, @NonNull EditText editName, @NonNull ListView listActions,
      @NonNull Spinner spinnerType, @NonNull TextView textNotice) {
    this.rootView = rootView;
    this.btnAddStep = btnAddStep;
    this.btnBack = btnBack;
    this.btnSaveTemplate = btnSaveTemplate;
    this.btnSetColor = btnSetColor;
    this.btnTestTemplate = btnTestTemplate;
    this.editAuthor = editAuthor;
    this.editDuration = editDuration;
    this.editName = editName;
    this.listActions = listActions;
    this.spinnerType = spinnerType;
    this.textNotice = textNotice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root keeps no layout params from a
   * container.
   */
  @NonNull
  public static ActivityEditTemplateFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent fails with NullPointerException at addView.
   */
  @NonNull
  public static ActivityEditTemplateFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root rather than the parent;
    // bind depends on that to search the right tree and cast the root.
    View root = inflater.inflate(R.layout.activity_edit_template_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only if all eleven ids are found under rootView; the first one missing
   * raises the error instead.
   */
  @NonNull
  public static ActivityEditTemplateFileBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block to the error below.
    int id;
    // id always holds the id of the current lookup, so when a break leaves the block it names the
    // missing view: if edit_author is found but edit_duration is not, the message names
    // edit_duration.
    missingId: {
      // findChildViewById searches beneath rootView and never matches rootView itself; null means
      // the id is absent from the tree.
      id = R.id.btn_add_step;
      Button btnAddStep = ViewBindings.findChildViewById(rootView, id);
      if (btnAddStep == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_save_template;
      Button btnSaveTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveTemplate == null) {
        break missingId;
      }

      id = R.id.btn_set_color;
      Button btnSetColor = ViewBindings.findChildViewById(rootView, id);
      if (btnSetColor == null) {
        break missingId;
      }

      id = R.id.btn_test_template;
      Button btnTestTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnTestTemplate == null) {
        break missingId;
      }

      id = R.id.edit_author;
      EditText editAuthor = ViewBindings.findChildViewById(rootView, id);
      if (editAuthor == null) {
        break missingId;
      }

      id = R.id.edit_duration;
      EditText editDuration = ViewBindings.findChildViewById(rootView, id);
      if (editDuration == null) {
        break missingId;
      }

      id = R.id.edit_name;
      EditText editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.list_actions;
      ListView listActions = ViewBindings.findChildViewById(rootView, id);
      if (listActions == null) {
        break missingId;
      }

      id = R.id.spinner_type;
      Spinner spinnerType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerType == null) {
        break missingId;
      }

      id = R.id.text_notice;
      TextView textNotice = ViewBindings.findChildViewById(rootView, id);
      if (textNotice == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout.
      return new ActivityEditTemplateFileBinding((LinearLayout) rootView, btnAddStep, btnBack,
          btnSaveTemplate, btnSetColor, btnTestTemplate, editAuthor, editDuration, editName,
          listActions, spinnerType, textNotice);
    }
    // The id is turned into its resource name so the message is readable; getResourceName throws
    // Resources.NotFoundException for an id with no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
