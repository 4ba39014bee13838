/*
 * Binds the fragment_media_controller layout: a FrameLayout root with a play Button and a control
 * bar view. bind looks up both ids under the root. The control bar view is then passed to
 * VideoPlayControlBarBinding.bind, so the layoutControlBar field holds that nested binding rather
 * than a raw view, and callers reach the bar's views through it.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentMediaControllerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btnPlay;

    /**
     * Typed as the nested binding for the control bar, so its views are reached through this
     * object rather than by a lookup on the root.
     */
    @NonNull
    public final VideoPlayControlBarBinding layoutControlBar;

    private FragmentMediaControllerBinding(@NonNull FrameLayout rootView, @NonNull Button btnPlay,
            @NonNull VideoPlayControlBarBinding layoutControlBar) {
        this.rootView = rootView;
        this.btnPlay = btnPlay;
        this.layoutControlBar = layoutControlBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMediaControllerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMediaControllerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_media_controller, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMediaControllerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btn_play;
            Button btnPlay = ViewBindings.findChildViewById(rootView, id);
            if (btnPlay == null) {
                break missingId;
            }

            id = R.id.layout_control_bar;
            // Found as a plain View first. The null check here covers only the bar's own id,
            // before its inner binding is built.
            View layoutControlBar = ViewBindings.findChildViewById(rootView, id);
            if (layoutControlBar == null) {
                break missingId;
            }
            // The nested bind receives the bar view itself as its root, not rootView.
            VideoPlayControlBarBinding binding_layoutControlBar = VideoPlayControlBarBinding.bind(layoutControlBar);

            return new FragmentMediaControllerBinding((FrameLayout) rootView, btnPlay,
                binding_layoutControlBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
