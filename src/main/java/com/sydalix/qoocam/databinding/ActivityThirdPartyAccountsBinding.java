/*
 * Binds the activity_third_party_accounts layout, whose single required child is a RecyclerView
 * under a ConstraintLayout root. With one lookup, bind needs no labeled block: it checks the id
 * directly and throws a NullPointerException carrying the resource name when the view is absent.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityThirdPartyAccountsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvAccounts;

  private ActivityThirdPartyAccountsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvAccounts) {
    this.rootView = rootView;
    this.rvAccounts = rvAccounts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThirdPartyAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThirdPartyAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the layout root; any attaching happens afterwards
    // through parent.addView.
    View root = inflater.inflate(R.layout.activity_third_party_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThirdPartyAccountsBinding bind(@NonNull View rootView) {
    int id = R.id.rv_accounts;
    RecyclerView rvAccounts = ViewBindings.findChildViewById(rootView, id);
    if (rvAccounts == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Casting assumes the inflated root is a ConstraintLayout; the RecyclerView has already been
    // checked non-null here.
    return new ActivityThirdPartyAccountsBinding((ConstraintLayout) rootView, rvAccounts);
  }
}
