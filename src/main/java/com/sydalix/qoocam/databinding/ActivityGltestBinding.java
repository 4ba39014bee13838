/*
 * Binds the views of the activity_gltest layout to typed fields: a GLSurfaceView, four buttons and
 * two text views, all under a LinearLayout root. Both inflate methods build the view tree and pass
 * it to bind. bind looks up each child by id, then either constructs the binding or throws an
 * exception that names the first id it could not find. The constructor is private, so instances
 * come only from these static factories.
 */
package com.sydalix.qoocam.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

/**
 * A view binding class for the layout res file activity_gltest.xml.
 * 这个类是一个对标于 R.layout.activity_gltest.xml 的实现视图绑定的实体类
 */
public final class ActivityGltestBinding implements ViewBinding {
    /**
     * Private and exposed through getRoot. bind casts the root view to LinearLayout, so a layout
     * whose top element is of another type fails there with a ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnPlay;

    @NonNull
    public final Button btnResolution;

    @NonNull
    public final Button btnSwitchAnimationType;

    @NonNull
    public final GLSurfaceView glSurfaceView;

    @NonNull
    public final Button playTarget;

    @NonNull
    public final TextView textAnimationProgress;

    @NonNull
    public final TextView textProgress;

    /**
     * Receives only views that bind has already checked for null, so every public field is
     * non-null for the life of the binding.
     */
    private ActivityGltestBinding(@NonNull LinearLayout rootView, @NonNull Button btnPlay,
                                  @NonNull Button btnResolution, @NonNull Button btnSwitchAnimationType,
                                  @NonNull GLSurfaceView glSurfaceView, @NonNull Button playTarget,
                                  @NonNull TextView textAnimationProgress, @NonNull TextView textProgress) {
        this.rootView = rootView;
        this.btnPlay = btnPlay;
        this.btnResolution = btnResolution;
        this.btnSwitchAnimationType = btnSwitchAnimationType;
        this.glSurfaceView = glSurfaceView;
        this.playTarget = playTarget;
        this.textAnimationProgress = textAnimationProgress;
        this.textProgress = textProgress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGltestBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // The form without a parent: the inflated root gets no parent-derived layout params and is
        // not attached to anything.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityGltestBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // false is always passed, so the inflater never attaches the view itself. A non-null root
        // is still used to create layout params for root_.
        View root_ = layoutInflater.inflate(R.layout.activity_gltest, root, false);
        // Attaching here keeps one path into bind. A true attachToRoot with a null root throws
        // NullPointerException on addView.
        if (attachToRoot) {
            root.addView(root_);
        }
        return bind(root_);
    }

    @NonNull
    public static ActivityGltestBinding bind(@NonNull View rootView) {
        // Each missing child view breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.btn_play;
            // findChildViewById searches the descendants of rootView, not rootView itself. If
            // rootView is not a ViewGroup, this lookup gives null and btn_play is reported
            // missing.
            Button btnPlay = ViewBindings.findChildViewById(rootView, id);
            if (btnPlay == null) {
                break missingId;
            }

            id = R.id.btn_resolution;
            Button btnResolution = ViewBindings.findChildViewById(rootView, id);
            if (btnResolution == null) {
                break missingId;
            }

            id = R.id.btn_switch_animationType;
            Button btnSwitchAnimationType = ViewBindings.findChildViewById(rootView, id);
            if (btnSwitchAnimationType == null) {
                break missingId;
            }

            id = R.id.gl_surface_view;
            GLSurfaceView glSurfaceView = ViewBindings.findChildViewById(rootView, id);
            if (glSurfaceView == null) {
                break missingId;
            }

            // Worked case: the first four lookups succeed and play_target is absent. id then holds
            // R.id.play_target, the labelled block is left, and the message reads "Missing
            // required view with ID: <package>:id/play_target".
            id = R.id.play_target;
            Button playTarget = ViewBindings.findChildViewById(rootView, id);
            if (playTarget == null) {
                break missingId;
            }

            id = R.id.text_animation_progress;
            TextView textAnimationProgress = ViewBindings.findChildViewById(rootView, id);
            if (textAnimationProgress == null) {
                break missingId;
            }

            id = R.id.text_progress;
            TextView textProgress = ViewBindings.findChildViewById(rootView, id);
            if (textProgress == null) {
                break missingId;
            }

            // Reached only when all seven lookups returned non-null.
            return new ActivityGltestBinding((LinearLayout) rootView, btnPlay, btnResolution,
                    btnSwitchAnimationType, glSurfaceView, playTarget, textAnimationProgress,
                    textProgress);
        }
        // getResourceName turns the int id into the readable "package:type/entry" form. It throws
        // Resources.NotFoundException if these resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
