/*
 * Binds the views of the activity_guide layout to typed fields under a RelativeLayout root. The
 * fields are an experience button, a ViewPager, seven ImageViews whose ids are numbered 1 to 7,
 * and a LinearLayout. Both inflate methods create the tree and pass it to bind. bind checks the
 * ten children one at a time and either returns the binding or throws, naming the first id that is
 * absent. Nothing here fills the ViewPager or changes the images; callers do that through the
 * public fields.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.sydalix.qoocam.R;

public final class ActivityGuideBinding implements ViewBinding {
    /**
     * Held privately and returned by getRoot. bind casts to RelativeLayout, so a layout with a
     * different root element fails there with a ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnExperience;

    @NonNull
    public final ViewPager guideViewpager;

    @NonNull
    public final ImageView iconGuidePage1;

    @NonNull
    public final ImageView iconGuidePage2;

    @NonNull
    public final ImageView iconGuidePage3;

    @NonNull
    public final ImageView iconGuidePage4;

    @NonNull
    public final ImageView iconGuidePage5;

    @NonNull
    public final ImageView iconGuidePage6;

    @NonNull
    public final ImageView iconGuidePage7;

    @NonNull
    public final LinearLayout iconPoints;

    /**
     * Stores views that bind has already checked, so none of the public fields can be null.
     */
    private ActivityGuideBinding(@NonNull RelativeLayout rootView, @NonNull Button btnExperience,
                                 @NonNull ViewPager guideViewpager, @NonNull ImageView iconGuidePage1,
                                 @NonNull ImageView iconGuidePage2, @NonNull ImageView iconGuidePage3,
                                 @NonNull ImageView iconGuidePage4, @NonNull ImageView iconGuidePage5,
                                 @NonNull ImageView iconGuidePage6, @NonNull ImageView iconGuidePage7,
                                 @NonNull LinearLayout iconPoints) {
        this.rootView = rootView;
        this.btnExperience = btnExperience;
        this.guideViewpager = guideViewpager;
        this.iconGuidePage1 = iconGuidePage1;
        this.iconGuidePage2 = iconGuidePage2;
        this.iconGuidePage3 = iconGuidePage3;
        this.iconGuidePage4 = iconGuidePage4;
        this.iconGuidePage5 = iconGuidePage5;
        this.iconGuidePage6 = iconGuidePage6;
        this.iconGuidePage7 = iconGuidePage7;
        this.iconPoints = iconPoints;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGuideBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent: no parent layout params and no attachment.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityGuideBinding inflate(@NonNull LayoutInflater layoutInflater,
    @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot is never passed to the inflater. A non-null root only supplies layout
        // params for root_.
        View root_ = layoutInflater.inflate(R.layout.activity_guide, root, false);
        // The view is attached after inflation. A null root together with attachToRoot set to true
        // throws NullPointerException here.
        if (attachToRoot) {
            root.addView(root_);
        }
        return bind(root_);
    }

    @NonNull
    public static ActivityGuideBinding bind(@NonNull View rootView) {
        // Each missing child view breaks out with its id for the error message.
        int id;
        missingId: {
            // Lookups run in declaration order and stop at the first null. The exception therefore
            // names only one missing id, even when several are absent.
            id = R.id.btn_experience;
            Button btnExperience = ViewBindings.findChildViewById(rootView, id);
            if (btnExperience == null) {
                break missingId;
            }

            id = R.id.guide_viewpager;
            // The lookup is typed as ViewPager. A view with this id that is not a ViewPager fails
            // with a ClassCastException rather than the missing-view exception.
            ViewPager guideViewpager = ViewBindings.findChildViewById(rootView, id);
            if (guideViewpager == null) {
                break missingId;
            }

            // The seven numbered icons are fetched one by one, each with its own id. Adding an
            // eighth needs a new field, a new constructor parameter and a new lookup block.
            id = R.id.icon_guide_page_1;
            ImageView iconGuidePage1 = ViewBindings.findChildViewById(rootView, id);
            if (iconGuidePage1 == null) {
                break missingId;
            }

            id = R.id.icon_guide_page_2;
            ImageView iconGuidePage2 = ViewBindings.findChildViewById(rootView, id);
            if (iconGuidePage2 == null) {
                break missingId;
            }

            id = R.id.icon_guide_page_3;
            ImageView iconGuidePage3 = ViewBindings.findChildViewById(rootView, id);
            if (iconGuidePage3 == null) {
                break missingId;
            }

            id = R.id.icon_guide_page_4;
            ImageView iconGuidePage4 = ViewBindings.findChildViewById(rootView, id);
            if (iconGuidePage4 == null) {
                break missingId;
            }

            id = R.id.icon_guide_page_5;
            ImageView iconGuidePage5 = ViewBindings.findChildViewById(rootView, id);
            if (iconGuidePage5 == null) {
                break missingId;
            }

            id = R.id.icon_guide_page_6;
            ImageView iconGuidePage6 = ViewBindings.findChildViewById(rootView, id);
            if (iconGuidePage6 == null) {
                break missingId;
            }

            id = R.id.icon_guide_page_7;
            ImageView iconGuidePage7 = ViewBindings.findChildViewById(rootView, id);
            if (iconGuidePage7 == null) {
                break missingId;
            }

            id = R.id.icon_points;
            // Worked case: every lookup so far succeeded and icon_points is absent. The block is
            // left with id set to R.id.icon_points, and the message ends in ":id/icon_points".
            LinearLayout iconPoints = ViewBindings.findChildViewById(rootView, id);
            if (iconPoints == null) {
                break missingId;
            }

            // Reached only when all ten lookups returned non-null.
            return new ActivityGuideBinding((RelativeLayout) rootView, btnExperience, guideViewpager,
                    iconGuidePage1, iconGuidePage2, iconGuidePage3, iconGuidePage4, iconGuidePage5,
                    iconGuidePage6, iconGuidePage7, iconPoints);
        }
        // The int id is converted to its "package:type/entry" name for the message. An id unknown
        // to these resources throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
