/*
 * Wraps the dialog_photo layout, whose root LinearLayout has a single bound child, an ImageView.
 * bind requires that child and throws if it is absent, and both inflate overloads go through bind.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView qrcodeBitmap;

  private DialogPhotoBinding(@NonNull LinearLayout rootView, @NonNull ImageView qrcodeBitmap) {
    this.rootView = rootView;
    this.qrcodeBitmap = qrcodeBitmap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPhotoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the missing one.
    int id;
    // With one lookup, the only way out of this block other than the return is qrcode_bitmap being
    // absent.
    missingId: {
      id = R.id.qrcode_bitmap;
      ImageView qrcodeBitmap = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeBitmap == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so any other root type throws ClassCastException.
      return new DialogPhotoBinding((LinearLayout) rootView, qrcodeBitmap);
    }
    // id still holds R.id.qrcode_bitmap here, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
