/*
 * Binds a LinearLayout-rooted layout holding a back ImageButton, a CenterSeekBar, a divider view
 * and a progress TextView to final fields. Inflation is done detached, with manual attachment when
 * requested, and the root is then passed to bind. bind resolves the four children by id in order
 * and either returns the holder or throws a NullPointerException naming the first id not found.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CenterSeekBar;

public final class FragmentRangeSeekbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final CenterSeekBar centerSeekbar;

  /**
   * Plain View, so any view type with the dividing_line id is accepted.
   */
  @NonNull
  public final View dividingLine;

  @NonNull
  public final TextView tvProgress;

  private FragmentRangeSeekbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull CenterSeekBar centerSeekbar,
      @NonNull View dividingLine, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.centerSeekbar = centerSeekbar;
    this.dividingLine = dividingLine;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRangeSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the root's layout_ attributes are not turned into LayoutParams
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRangeSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater but done by the addView below, so a true flag
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_range_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRangeSeekbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_back;
      // The search covers the root's children and their subtrees but not the LinearLayout itself.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.center_seekbar;
      CenterSeekBar centerSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (centerSeekbar == null) {
        break missingId;
      }

      id = R.id.dividing_line;
      View dividingLine = ViewBindings.findChildViewById(rootView, id);
      if (dividingLine == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      // Runs only if all four lookups succeeded; the cast requires rootView to be a LinearLayout.
      return new FragmentRangeSeekbarBinding((LinearLayout) rootView, btnBack, centerSeekbar,
          dividingLine, tvProgress);
    }
    // id holds the first id whose lookup failed; for example, with center_seekbar and tv_progress
    // both absent, only center_seekbar is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
