/*
 * Binds the dialog_bottom_menu layout under a ConstraintLayout root: a cancel button, a divider
 * image, a RecyclerView list and a divider view. The root is also exposed as
 * layoutDialogBottomMenu. bind resolves the four children in order and throws naming the first
 * missing ID. The root is taken by cast, not by lookup, so its ID never appears in the error.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogBottomMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btCancel;

  @NonNull
  public final ImageView ivDivideLine;

  /**
   * Refers to the same object as rootView and getRoot().
   */
  @NonNull
  public final ConstraintLayout layoutDialogBottomMenu;

  @NonNull
  public final RecyclerView rvMenuList;

  @NonNull
  public final View viewDivide;

  private DialogBottomMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btCancel, @NonNull ImageView ivDivideLine,
      @NonNull ConstraintLayout layoutDialogBottomMenu, @NonNull RecyclerView rvMenuList,
      @NonNull View viewDivide) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.ivDivideLine = ivDivideLine;
    this.layoutDialogBottomMenu = layoutDialogBottomMenu;
    this.rvMenuList = rvMenuList;
    this.viewDivide = viewDivide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching with a null parent makes the addView below throw NullPointerException.
    View root = inflater.inflate(R.layout.dialog_bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Here bt_cancel must be an AppCompatButton; a different widget type under this ID throws
      // ClassCastException at this assignment.
      id = R.id.bt_cancel;
      AppCompatButton btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.iv_divide_line;
      ImageView ivDivideLine = ViewBindings.findChildViewById(rootView, id);
      if (ivDivideLine == null) {
        break missingId;
      }

      // The root view itself is the menu layout.
      ConstraintLayout layoutDialogBottomMenu = (ConstraintLayout) rootView;

      // The root cast above runs before this lookup, so a root of another type fails with
      // ClassCastException even when rv_menu_list is also missing.
      id = R.id.rv_menu_list;
      RecyclerView rvMenuList = ViewBindings.findChildViewById(rootView, id);
      if (rvMenuList == null) {
        break missingId;
      }

      id = R.id.view_divide;
      View viewDivide = ViewBindings.findChildViewById(rootView, id);
      if (viewDivide == null) {
        break missingId;
      }

      // rootView is cast again here and is the same object passed as layoutDialogBottomMenu.
      return new DialogBottomMenuBinding((ConstraintLayout) rootView, btCancel, ivDivideLine,
          layoutDialogBottomMenu, rvMenuList, viewDivide);
    }
    // Reached only by break; id holds whichever of the four child lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
