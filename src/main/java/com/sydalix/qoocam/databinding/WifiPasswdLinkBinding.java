/*
 * Binds the wifi_passwd_link layout: a LinearLayout root holding the EditText etPasswd, the
 * TextView tvDialogTitle and the Buttons ibConnect and ibUndo. inflate builds the views and hands
 * the root to bind, which resolves the four children by id in a fixed order and only then builds
 * the binding, so every public field is non-null. Any absent child stops bind with an exception
 * naming its resource.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class WifiPasswdLinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etPasswd;

  @NonNull
  public final Button ibConnect;

  @NonNull
  public final Button ibUndo;

  @NonNull
  public final TextView tvDialogTitle;

  private WifiPasswdLinkBinding(@NonNull LinearLayout rootView, @NonNull EditText etPasswd,
      @NonNull Button ibConnect, @NonNull Button ibUndo, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.etPasswd = etPasswd;
    this.ibConnect = ibConnect;
    this.ibUndo = ibUndo;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiPasswdLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiPasswdLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params without attaching it; addView below attaches it,
    // so a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.wifi_passwd_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiPasswdLinkBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // id is reassigned just before each lookup, so a break leaves it at the first missing child:
      // with etPasswd and ibConnect present but ibUndo absent, the message names R.id.ibUndo.
      id = R.id.etPasswd;
      EditText etPasswd = ViewBindings.findChildViewById(rootView, id);
      if (etPasswd == null) {
        break missingId;
      }

      id = R.id.ibConnect;
      Button ibConnect = ViewBindings.findChildViewById(rootView, id);
      if (ibConnect == null) {
        break missingId;
      }

      id = R.id.ibUndo;
      Button ibUndo = ViewBindings.findChildViewById(rootView, id);
      if (ibUndo == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      return new WifiPasswdLinkBinding((LinearLayout) rootView, etPasswd, ibConnect, ibUndo,
          tvDialogTitle);
    }
    // Reached only after a break; getResourceName turns the numeric id into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
