/*
 * Gives typed access to the activity_scan layout: a connect Button, an error TextView, a
 * ScannerView from the zxing scanner library and a nested HeaderBinding for the included header.
 * inflate inflates the layout detached, adds it to the parent only if asked, then calls bind. bind
 * checks each required child by id in a fixed order, building the header's own binding along the
 * way, and throws naming the first id it cannot find. getRoot returns the RelativeLayout root.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.mylhyl.zxing.scanner.ScannerView;

public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button connectCamera;

  /**
   * A nested binding over the included header layout, not a plain view, so header children are
   * reached through its own fields.
   */
  @NonNull
  public final HeaderBinding layoutHeader;

  @NonNull
  public final TextView scannerError;

  @NonNull
  public final ScannerView scannerView;

  private ActivityScanBinding(@NonNull RelativeLayout rootView, @NonNull Button connectCamera,
      @NonNull HeaderBinding layoutHeader, @NonNull TextView scannerError,
      @NonNull ScannerView scannerView) {
    this.rootView = rootView;
    this.connectCamera = connectCamera;
    this.layoutHeader = layoutHeader;
    this.scannerError = scannerError;
    this.scannerView = scannerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards so root stays the layout's own view; a true
    // attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the constructor call, and id still names the view that
    // was missing.
    missingId: {
      id = R.id.connect_camera;
      Button connectCamera = ViewBindings.findChildViewById(rootView, id);
      if (connectCamera == null) {
        break missingId;
      }

      id = R.id.layout_header;
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      // HeaderBinding.bind does its own lookups, so a view missing inside the header throws from
      // there before scanner_error is checked.
      HeaderBinding binding_layoutHeader = HeaderBinding.bind(layoutHeader);

      id = R.id.scanner_error;
      TextView scannerError = ViewBindings.findChildViewById(rootView, id);
      if (scannerError == null) {
        break missingId;
      }

      id = R.id.scanner_view;
      ScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      // Assumes the layout's root element is a RelativeLayout; a different root would throw
      // ClassCastException.
      return new ActivityScanBinding((RelativeLayout) rootView, connectCamera,
          binding_layoutHeader, scannerError, scannerView);
    }
    // The resource name gives a readable identifier in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
