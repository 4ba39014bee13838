/*
 * Binds the fragment_media_controls_horizontal layout: five Buttons, two ImageViews and a control
 * bar beneath a FrameLayout root. inflate builds the tree and passes the root to bind. bind looks
 * up each id in declaration order, wraps the control bar view in a VideoPlayControlBarBinding, and
 * constructs the holder only after all eight lookups succeed. The first missing id is reported by
 * resource name in a NullPointerException.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentMediaControlsHorizontalBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btnDelete;

    @NonNull
    public final Button btnDownload;

    @NonNull
    public final Button btnEdit;

    @NonNull
    public final Button btnPlay;

    @NonNull
    public final Button btnShare;

    /**
     * Holds the nested binding built from the layout_control_bar view, so the bar's own views are
     * reached through it.
     */
    @NonNull
    public final VideoPlayControlBarBinding layoutControlBar;

    @NonNull
    public final ImageView viewFillerLeft;

    @NonNull
    public final ImageView viewFillerRight;

    private FragmentMediaControlsHorizontalBinding(@NonNull FrameLayout rootView,
            @NonNull Button btnDelete, @NonNull Button btnDownload, @NonNull Button btnEdit,
            @NonNull Button btnPlay, @NonNull Button btnShare,
            @NonNull VideoPlayControlBarBinding layoutControlBar,
            @NonNull ImageView viewFillerLeft, @NonNull ImageView viewFillerRight) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.btnDownload = btnDownload;
        this.btnEdit = btnEdit;
        this.btnPlay = btnPlay;
        this.btnShare = btnShare;
        this.layoutControlBar = layoutControlBar;
        this.viewFillerLeft = viewFillerLeft;
        this.viewFillerRight = viewFillerRight;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMediaControlsHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the returned root is unattached and its layout_ attributes are
        // not resolved against any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMediaControlsHorizontalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false means the inflater returns the layout root; parent, if non-null, only
        // supplies layout parameters.
        View root = inflater.inflate(R.layout.fragment_media_controls_horizontal, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMediaControlsHorizontalBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup sets id first, so a break leaves id naming the failed view. If btn_edit
        // were missing, the message would name btn_edit and the lookups from btn_play onward would
        // not run.
        missingId: {
            id = R.id.btn_delete;
            Button btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.btn_download;
            Button btnDownload = ViewBindings.findChildViewById(rootView, id);
            if (btnDownload == null) {
                break missingId;
            }

            id = R.id.btn_edit;
            Button btnEdit = ViewBindings.findChildViewById(rootView, id);
            if (btnEdit == null) {
                break missingId;
            }

            id = R.id.btn_play;
            Button btnPlay = ViewBindings.findChildViewById(rootView, id);
            if (btnPlay == null) {
                break missingId;
            }

            id = R.id.btn_share;
            Button btnShare = ViewBindings.findChildViewById(rootView, id);
            if (btnShare == null) {
                break missingId;
            }

            id = R.id.layout_control_bar;
            View layoutControlBar = ViewBindings.findChildViewById(rootView, id);
            if (layoutControlBar == null) {
                break missingId;
            }
            // The nested binding is built before the filler views are looked up. It therefore
            // already exists when a later lookup breaks out, and is then dropped along with the
            // exception.
            VideoPlayControlBarBinding binding_layoutControlBar = VideoPlayControlBarBinding.bind(layoutControlBar);

            id = R.id.view_filler_left;
            ImageView viewFillerLeft = ViewBindings.findChildViewById(rootView, id);
            if (viewFillerLeft == null) {
                break missingId;
            }

            id = R.id.view_filler_right;
            ImageView viewFillerRight = ViewBindings.findChildViewById(rootView, id);
            if (viewFillerRight == null) {
                break missingId;
            }

            // rootView must be a FrameLayout for this cast; otherwise ClassCastException is thrown
            // after all lookups have succeeded.
            return new FragmentMediaControlsHorizontalBinding((FrameLayout) rootView, btnDelete,
                btnDownload, btnEdit, btnPlay, btnShare, binding_layoutControlBar, viewFillerLeft,
                viewFillerRight);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
