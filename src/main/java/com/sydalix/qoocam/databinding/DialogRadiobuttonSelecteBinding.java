/*
 * Binds the radio-button selection dialog layout: a LinearLayout root plus a password row
 * container, a RadioGroup, a Switch and a validity-period text view. inflate builds the view tree
 * and hands it to bind. bind looks up the four children by ID in declaration order and only then
 * calls the private constructor, so a returned binding has every field non-null.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogRadiobuttonSelecteBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout llCreatePassWord;

  public final RadioGroup radioGroup;

  public final Switch swCreatePassWord;

  public final AppCompatTextView tvValidityPeriod;

  private DialogRadiobuttonSelecteBinding(LinearLayout rootView,
      LinearLayout llCreatePassWord, RadioGroup radioGroup, Switch swCreatePassWord,
      AppCompatTextView tvValidityPeriod) {
    this.rootView = rootView;
    this.llCreatePassWord = llCreatePassWord;
    this.radioGroup = radioGroup;
    this.swCreatePassWord = swCreatePassWord;
    this.tvValidityPeriod = tvValidityPeriod;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogRadiobuttonSelecteBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogRadiobuttonSelecteBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching lets the inflater give the root the parent's layout
    // params; the addView afterwards performs the actual attach when one is requested.
    View root = inflater.inflate(R.layout.dialog_radiobutton_selecte, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogRadiobuttonSelecteBinding bind(View rootView) {
    int id;
    // The first null lookup breaks out with id still set to that view's ID, and the later views
    // are not searched, so each call reports at most one missing ID.
    missingId: {
      id = R.id.ll_create_pass_word;
      LinearLayout llCreatePassWord = ViewBindings.findChildViewById(rootView, id);
      if (llCreatePassWord == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.sw_create_pass_word;
      Switch swCreatePassWord = ViewBindings.findChildViewById(rootView, id);
      if (swCreatePassWord == null) {
        break missingId;
      }

      id = R.id.tv_validity_period;
      AppCompatTextView tvValidityPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvValidityPeriod == null) {
        break missingId;
      }

      // The root is cast without a check, so a tree whose root is not a LinearLayout fails here
      // with ClassCastException rather than the missing-view message.
      return new DialogRadiobuttonSelecteBinding((LinearLayout) rootView, llCreatePassWord,
          radioGroup, swCreatePassWord, tvValidityPeriod);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
