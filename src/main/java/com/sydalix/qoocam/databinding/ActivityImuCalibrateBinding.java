/*
 * Binds the activity_imu_calibrate layout to typed fields under a RelativeLayout root. The fields
 * are a start button, an ImageView, a back button, three LinearLayouts and two TextViews. Both
 * inflate methods hand the tree to bind. bind checks the eight children in a fixed order and
 * either builds the binding or throws, naming the first id that is absent. No behaviour is
 * attached to the views here; callers use the public fields.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityImuCalibrateBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the root to RelativeLayout, so any other root element type
     * fails with a ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnStart;

    @NonNull
    public final ImageView cameraAttitudeIcon;

    @NonNull
    public final Button imuSetTitleBack;

    @NonNull
    public final LinearLayout layoutOne;

    @NonNull
    public final LinearLayout layoutThree;

    @NonNull
    public final LinearLayout layoutTwo;

    @NonNull
    public final TextView secondSetTitleValue;

    @NonNull
    public final TextView tvCalibarteDescription;

    /**
     * Takes only views that bind found, so each public field is non-null.
     */
    private ActivityImuCalibrateBinding(@NonNull RelativeLayout rootView, @NonNull Button btnStart,
                                        @NonNull ImageView cameraAttitudeIcon, @NonNull Button imuSetTitleBack,
                                        @NonNull LinearLayout layoutOne, @NonNull LinearLayout layoutThree,
                                        @NonNull LinearLayout layoutTwo, @NonNull TextView secondSetTitleValue,
                                        @NonNull TextView tvCalibarteDescription) {
        this.rootView = rootView;
        this.btnStart = btnStart;
        this.cameraAttitudeIcon = cameraAttitudeIcon;
        this.imuSetTitleBack = imuSetTitleBack;
        this.layoutOne = layoutOne;
        this.layoutThree = layoutThree;
        this.layoutTwo = layoutTwo;
        this.secondSetTitleValue = secondSetTitleValue;
        this.tvCalibarteDescription = tvCalibarteDescription;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityImuCalibrateBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent: no layout params and no attachment.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityImuCalibrateBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                      @Nullable ViewGroup root, boolean attachToRoot) {
        // false is always given to the inflater. A non-null root only supplies layout params for
        // root_.
        View root_ = layoutInflater.inflate(R.layout.activity_imu_calibrate, root, false);
        // Manual attach after inflation. With attachToRoot set to true, a null root throws
        // NullPointerException here.
        if (attachToRoot) {
            root.addView(root_);
        }
        return bind(root_);
    }

    @NonNull
    public static ActivityImuCalibrateBinding bind(@NonNull View rootView) {
        // Each missing child view breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.btn_start;
            // The lookup searches rootView's descendants and skips rootView itself.
            Button btnStart = ViewBindings.findChildViewById(rootView, id);
            if (btnStart == null) {
                break missingId;
            }

            id = R.id.camera_attitude_icon;
            ImageView cameraAttitudeIcon = ViewBindings.findChildViewById(rootView, id);
            if (cameraAttitudeIcon == null) {
                break missingId;
            }

            id = R.id.imu_set_title_back;
            Button imuSetTitleBack = ViewBindings.findChildViewById(rootView, id);
            if (imuSetTitleBack == null) {
                break missingId;
            }

            id = R.id.layout_one;
            LinearLayout layoutOne = ViewBindings.findChildViewById(rootView, id);
            if (layoutOne == null) {
                break missingId;
            }

            // layout_three is checked before layout_two. If both are absent, the message names
            // layout_three.
            id = R.id.layout_three;
            LinearLayout layoutThree = ViewBindings.findChildViewById(rootView, id);
            if (layoutThree == null) {
                break missingId;
            }

            id = R.id.layout_two;
            LinearLayout layoutTwo = ViewBindings.findChildViewById(rootView, id);
            if (layoutTwo == null) {
                break missingId;
            }

            id = R.id.second_set_title_value;
            TextView secondSetTitleValue = ViewBindings.findChildViewById(rootView, id);
            if (secondSetTitleValue == null) {
                break missingId;
            }

            // The id is spelled tv_calibarte_description, and this lookup must match that spelling
            // exactly.
            id = R.id.tv_calibarte_description;
            TextView tvCalibarteDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvCalibarteDescription == null) {
                break missingId;
            }

            // Reached only when all eight lookups returned non-null.
            return new ActivityImuCalibrateBinding((RelativeLayout) rootView, btnStart, cameraAttitudeIcon,
                    imuSetTitleBack, layoutOne, layoutThree, layoutTwo, secondSetTitleValue,
                    tvCalibarteDescription);
        }
        // Produces a readable "package:type/entry" name for the failing id. An id these resources
        // do not know throws Resources.NotFoundException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
