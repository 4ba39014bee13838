/*
 * Binds the three required Buttons of the fragment_button_parameter layout, btn_auto, btn_manual
 * and btn_sport, beneath a LinearLayout root. inflate inflates the layout and passes the root to
 * bind, which finds each Button by id and builds the binding only when all three are present.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentButtonParameterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAuto;

  @NonNull
  public final Button btnManual;

  @NonNull
  public final Button btnSport;

  /**
   * Private; bind is the only caller and passes Buttons it has already checked for null.
   */
  private FragmentButtonParameterBinding(@NonNull LinearLayout rootView, @NonNull Button btnAuto,
      @NonNull Button btnManual, @NonNull Button btnSport) {
    this.rootView = rootView;
    this.btnAuto = btnAuto;
    this.btnManual = btnManual;
    this.btnSport = btnSport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentButtonParameterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentButtonParameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_button_parameter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentButtonParameterBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block skips the return and falls through to the throw. If, say,
    // btn_manual is missing, btn_sport is never looked up and the exception names btn_manual.
    missingId: {
      id = R.id.btn_auto;
      Button btnAuto = ViewBindings.findChildViewById(rootView, id);
      if (btnAuto == null) {
        break missingId;
      }

      id = R.id.btn_manual;
      Button btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btn_sport;
      Button btnSport = ViewBindings.findChildViewById(rootView, id);
      if (btnSport == null) {
        break missingId;
      }

      // The LinearLayout cast matches the return type of getRoot and fails if the layout root is
      // some other class.
      return new FragmentButtonParameterBinding((LinearLayout) rootView, btnAuto, btnManual,
          btnSport);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
