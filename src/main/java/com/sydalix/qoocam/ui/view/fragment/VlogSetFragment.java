/*
 * Builds the settings bar shown over a vlog-style preview, where buttons pick the projection,
 * aspect ratio, main perspective, smart tracking and anti-shake. The fragment id passed to
 * newInstance picks which buttons show and which projection picker a click opens. Each picker is a
 * child fragment placed in R.id.submenu; the control layout is hidden while a picker is shown and
 * made visible again when one is removed. Choices go to the VlogManager, and ratio changes also
 * resize the RenderView. setVlogManager and setRenderView should be called before the view is
 * created, since initView and initData read the manager once to set the starting icons.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.TimeTools;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.vlog.VlogConstants;
import com.sydalix.qoocam.model.vlog.VlogManager;

public class VlogSetFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the fragment id read back in onCreate.
     */
    private static final String FRAGMENT_ID = "FRAGMENT_ID";

    public static final int VLOG_UI = 100;//正常VLOG

    public static final int VLOG_LIVE_UI = 101;//直播

    public static final int RHINO_VLOG_UI = 102;//rhino vlog

    public static final int PANORAMIC_CALL_UI = 103;//panoramic call

    private ImageButton mBtnProjectionMode = null;
    private ImageButton mBtnResolution = null;
    private ImageButton mBtnMainPerspective = null;
    private ImageButton mBtnSmartTrack = null;

    private ImageButton mBtnVlogAntiShake = null;


    private RenderView mRenderView = null;
    private VlogManager mVlogManager = null;

    /**
     * Chooses the button set in initView and the click routing in setListener; it defaults to
     * VLOG_UI only until onCreate overwrites it.
     */
    private int mFragmentId = VLOG_UI;

    private EffectChoiceFragment mLiveProjectionFragment = null;

    private EffectChoiceFragment mVlogProjectionFragment = null;

    private EffectChoiceFragment mProportionFragment = null;

    private SmartTrackSubMenuFragment mSmartTrackSubMenuFragment = null;

    /**
     * Icons indexed by projection index, used for the starting projection icon in every mode
     * except PANORAMIC_CALL_UI, and for the reset to index 1.
     */
    private TypedArray mLiveProjectionIconArray = null;

    private TypedArray mVlogRatioArray = null;

    private View mLayoutControl = null;

    /**
     * Kept apart from the button so displayResolutionButton can be called before the view exists;
     * initView applies it, and it is forced false for PANORAMIC_CALL_UI.
     */
    private boolean mBtnResolutionShow = true;

    /**
     * Starting anti-shake state; setVlogAntiShakeSwitch may change it before the view is built,
     * and initView copies it into the button's selected state.
     */
    private boolean mVlogAntiShakeSwitch = true;

    /**
     * Built on the thread that creates the fragment and used only for the delayed main-perspective
     * restore after smart tracking ends.
     */
    private final Handler mHandler = new Handler();

    public VlogSetFragment() {
    }

    public static VlogSetFragment newInstance(int fragmentId) {
        VlogSetFragment fragment = new VlogSetFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_ID, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no FRAGMENT_ID key this yields 0, which matches no case in initView, so only
            // the shared setup runs and projection clicks fall to the live picker.
            mFragmentId = getArguments().getInt(FRAGMENT_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: initView sets visibility and mode-specific icons, initData may then
        // replace the projection icon, and setListener needs every button already found.
        View view = inflater.inflate(R.layout.fragment_vlog_set, container, false);
        initView(view);
        initData();
        setListener();
        return view;
    }

    private void initView(View view) {
        mBtnProjectionMode = (ImageButton) view.findViewById(R.id.projection_mode);
        mBtnResolution = (ImageButton) view.findViewById(R.id.vlog_resolution);
        mBtnMainPerspective = (ImageButton) view.findViewById(R.id.vlog_main_perspective);
        mLayoutControl = view.findViewById(R.id.layout_control);
        Log.d("lzh", "init mLayoutControl"+(mLayoutControl == null));
        mBtnSmartTrack = (ImageButton) view.findViewById(R.id.smart_tracking);
        mBtnVlogAntiShake = (ImageButton) view.findViewById(R.id.btn_vlog_antishake);

        // Makes visible the views each mode needs; any id outside the four constants leaves the
        // layout's defaults.
        switch (mFragmentId) {
            case VLOG_UI:
                View blankView = view.findViewById(R.id.temporary_blank);
                blankView.setVisibility(View.VISIBLE);
                break;
            case VLOG_LIVE_UI:
                mBtnMainPerspective.setVisibility(View.VISIBLE);
                break;
            case RHINO_VLOG_UI:
                mBtnVlogAntiShake.setVisibility(View.VISIBLE);
                mBtnVlogAntiShake.setSelected(mVlogAntiShakeSwitch);
                break;
            case PANORAMIC_CALL_UI:
                // Camera type 260 gets the anti-shake button; for any other type the projection
                // button gets a fixed wrap-content size with zero weight and a 20 dp start margin
                // instead.
                if (CameraManager.getInstance().getCameraType() == 260) {
                    mBtnVlogAntiShake.setVisibility(View.VISIBLE);
                    mBtnVlogAntiShake.setSelected(mVlogAntiShakeSwitch);
                } else {
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lparams.weight = 0;
                    lparams.setMarginStart(Util.dp2px(20));
                    mBtnProjectionMode.setLayoutParams(lparams);
                }
                mBtnResolutionShow = false;
                // Without a manager the panoramic-call icon falls back to the perspective
                // drawable, since there is no current projection to read.
                if (mVlogManager != null) {
                    setPanoramicCallProjectionImg();
                } else {
                    mBtnProjectionMode.setImageResource(R.drawable.icon_vloglive_perspective);
                }
                break;
        }

        if (mBtnResolutionShow) {
            mBtnResolution.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the other controls do not
            // shift.
            mBtnResolution.setVisibility(View.INVISIBLE);
        }
    }

    public void setRenderView(RenderView renderView) {
        mRenderView = renderView;
    }

    public void setVlogManager(VlogManager vlogManager) {
        mVlogManager = vlogManager;
    }

    private void initData() {
        mLiveProjectionIconArray = getResources().obtainTypedArray(R.array.vlog_live_projection_icons);
        mVlogRatioArray = getResources().obtainTypedArray(R.array.resolution_vlog_ratio_array);

        // Panoramic call sets its own icon in initView from the current projection mode, so it is
        // skipped here.
        if (mVlogManager != null && mFragmentId != PANORAMIC_CALL_UI) {

            int projcetionIndex = mVlogManager.getProjectionIndex();

            // An index outside the icon array leaves the layout's default icon; a missing resource
            // in range falls back to selector_vlog_fluoroscopy.
            if (projcetionIndex >= 0
                    && projcetionIndex < mLiveProjectionIconArray.length()) {
                mBtnProjectionMode.setImageResource(mLiveProjectionIconArray.getResourceId
                        (projcetionIndex, R.drawable.selector_vlog_fluoroscopy));
                // In VLOG_UI the array icon is overridden: index 2 shows icon_tinyplanet1 and
                // index 3 shows icon_vloglive_perspective.
                if (mFragmentId == VLOG_UI) {
                    if (projcetionIndex == 2) {
                        mBtnProjectionMode.setImageResource(R.drawable.icon_tinyplanet1);
                    } else if (projcetionIndex == 3) {
                        mBtnProjectionMode.setImageResource(R.drawable.icon_vloglive_perspective);
                    }
                }
            }

            int ratioIndex = mVlogManager.getRatioIndex();
            if (ratioIndex >= 0
                    && ratioIndex < mVlogRatioArray.length()) {
                mBtnResolution.setImageResource(mVlogRatioArray.getResourceId
                        (ratioIndex, R.drawable.selector_aspect_3_4));
            }
        }
    }

    /**
     * Safe to call before or after the view exists; hiding the button also closes an open ratio
     * picker, so it cannot stay on screen after the button is hidden.
     */
    public void displayResolutionButton(boolean yes) {
        mBtnResolutionShow = yes;
        if (mBtnResolution != null) {
            mBtnResolution.setVisibility(yes ? View.VISIBLE : View.INVISIBLE);
        }
        if (!yes && mProportionFragment != null && mProportionFragment.isAdded()) {
            removeFragment(mProportionFragment);
        }
    }

    /**
     * Updates the stored state and the button, but posts nothing to the VlogManager; only a user
     * click does that.
     */
    public void setVlogAntiShakeSwitch(boolean isOn) {
        mVlogAntiShakeSwitch = isOn;
        if (mBtnVlogAntiShake != null) {
            mBtnVlogAntiShake.setSelected(mVlogAntiShakeSwitch);
        }
    }

    private void setListener() {
        // When TimeTools.isFastClick(1500) reports true the click is dropped, so a quick double
        // tap does not open the picker twice or step the panoramic-call cycle twice.
        mBtnProjectionMode.setOnClickListener(v -> {
            if (TimeTools.isFastClick(1500)) {
                return;
            }
            // VLOG_UI and RHINO_VLOG_UI share one picker, panoramic call cycles modes in place
            // without a picker, and every other id, including 0, opens the live picker.
            if (mFragmentId == VLOG_UI || mFragmentId == RHINO_VLOG_UI) {
                showVlogProjectionFragment();
            } else if (mFragmentId == PANORAMIC_CALL_UI) {
                switchProjectionPanoCall();
            } else {
                showLiveProjectionFragment();
            }
        });

        mBtnResolution.setOnClickListener(v -> showProportionFragment());

        mBtnMainPerspective.setOnClickListener(v -> {
            if (TimeTools.isFastClick(1500)) {
                return;
            }
            if (mVlogManager != null) {
                boolean isSlaveView = mVlogManager.isMainPerspective();
                // Flips the current main-perspective flag, passing true as the second argument.
                mVlogManager.setMainPerspective(!isSlaveView, true);
            }
        });

        // Sets smart track state 0, and if the projection index is above 1 resets it to index 1
        // before the submenu opens.
        mBtnSmartTrack.setOnClickListener(v-> {
            mVlogManager.setSmartTrackState(0);
            if (mVlogManager.getProjectionIndex() > 1) {
                setDefaultProjectionMode();
            }
            showSmartTrackSubMenuFragment();
        });

        // Toggles locally first so the button responds even when no manager or UI control model is
        // set; the new value is then posted through the model's antishake switch.
        mBtnVlogAntiShake.setOnClickListener((v)->{
            mVlogAntiShakeSwitch = !mVlogAntiShakeSwitch;
            mBtnVlogAntiShake.setSelected(mVlogAntiShakeSwitch);
            if (mVlogManager != null && mVlogManager.getUIControlModel() != null) {
                mVlogManager.getUIControlModel().getAntishakeSwitch().postValue(mVlogAntiShakeSwitch);
            }
        });
    }

    /**
     * Index 1 is used both for the icon lookup and for the projection index, keeping the button
     * and the manager in step.
     */
    private void setDefaultProjectionMode() {
        mBtnProjectionMode.setImageResource(mLiveProjectionIconArray.getResourceId
                (1, R.drawable.selector_vlog_fluoroscopy));
        setProjectionMode(1);
    }

    /**
     * The manager turns the stored index into a projection mode; that mode is then applied with
     * the second flag true for every mode except VLOG_UI.
     */
    private void setProjectionMode(int index) {
        if (mVlogManager != null) {
            mVlogManager.setProjectionIndex(index);
            int projectionMode = mVlogManager.getCurrentProjection();
            mVlogManager.setProjectionMode(projectionMode, mFragmentId != VLOG_UI, false);
        }
    }

    private void setRatio(int index) {
        if (mVlogManager != null) {
            mVlogManager.setRatioIndex(index);
            // The ratio is read right after the index is stored, then the config is updated and
            // the same value sizes the preview.
            float ratioEnum = mVlogManager.getCurrentRatio();

            // reset vlog config
            mVlogManager.applyUpdateRatio();

            setMainViewSize(ratioEnum);
        }
    }

    /**
     * Fits the preview to the full screen width in portrait or the full height in landscape and
     * derives the other side from ratio, as width divided by height.
     */
    private void setMainViewSize(double ratio) {
        if (mRenderView == null) return;

        LogU.d("ratio " + ratio);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRenderView.getLayoutParams();
        Point point = Util.getScreenSize();
        // Portrait example: a 1080x2340 screen with ratio 0.75 gives width 1080 and height
        // (int)(1080 / 0.75) = 1440. Landscape example: 2340x1080 with ratio 16/9 gives width
        // (int)(1080 * 1.777...) = 1920 and height 1080.
        if (point.x < point.y) {
            //竖屏需要按x + ratio计算
            lp.width = point.x;
            lp.height = (int) (lp.width / ratio);
        } else {
            lp.width = (int) (point.y * ratio);
            lp.height = point.y;
        }

        LogU.d("viewport w " + lp.width + " h= " + lp.height
                + " left " + lp.leftMargin + " top " + lp.topMargin);

        mRenderView.setLayoutParams(lp);
    }

    /**
     * The picker and its callback are made once and reused; choosing an item copies its icon to
     * the button, applies the projection index and closes the picker.
     */
    private void showVlogProjectionFragment() {
        if (mVlogProjectionFragment == null) {
            mVlogProjectionFragment = EffectChoiceFragment.newInstance(3);
            mVlogProjectionFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
                @Override
                public void setEffectMode(int position, int imgId) {
                    mBtnProjectionMode.setImageResource(imgId);
                    setProjectionMode(position);
                    removeFragment(mVlogProjectionFragment);
                }

                @Override
                public void filterBack() {
                }
            });
        }
        showFragment(mVlogProjectionFragment, R.id.submenu);

        // Marks the manager's current projection index in the picker each time it opens, so it
        // reflects changes made elsewhere.
        mVlogProjectionFragment.setSelectPosition(mVlogManager.getProjectionIndex());
    }

    /**
     * Closes every picker; removeFragment skips null or unattached ones, so this is fine to call
     * when none are open. Smart track state is reset to -1 as well.
     */
    public void removeSecondMenu() {
        removeFragment(mLiveProjectionFragment);
        removeFragment(mProportionFragment);
        removeFragment(mVlogProjectionFragment);
        removeFragment(mSmartTrackSubMenuFragment);
        if (mVlogManager != null) {
            mVlogManager.setSmartTrackState(-1);
        }
    }

    /**
     * Same pattern as the vlog picker but built with newInstance(2) and kept in its own field.
     */
    private void showLiveProjectionFragment() {
        if (mLiveProjectionFragment == null) {
            mLiveProjectionFragment = EffectChoiceFragment.newInstance(2);
            mLiveProjectionFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
                @Override
                public void setEffectMode(int position, int imgId) {
                    mBtnProjectionMode.setImageResource(imgId);
                    setProjectionMode(position);
                    removeFragment(mLiveProjectionFragment);
                }

                @Override
                public void filterBack() {
                }
            });
        }
        showFragment(mLiveProjectionFragment, R.id.submenu);

        mLiveProjectionFragment.setSelectPosition(mVlogManager.getProjectionIndex());
    }

    /**
     * Maps the current projection mode to its icon: 3 to icon_vloglive_fisheye, 2 to
     * icon_vloglive_tinyplanet1, 5 to icon_vloglive_tinyplanet2, and any other mode to
     * icon_vloglive_perspective.
     */
    private void setPanoramicCallProjectionImg() {
        if (mVlogManager != null) {
            int imgId = R.drawable.icon_vloglive_perspective;
            int curProjectionMode = mVlogManager.getCurrentProjection();
            switch (curProjectionMode) {
                case 3:
                    imgId = R.drawable.icon_vloglive_fisheye;
                    break;
                case 2:
                    imgId = R.drawable.icon_vloglive_tinyplanet1;
                    break;
                case 5:
                    imgId = R.drawable.icon_vloglive_tinyplanet2;
                    break;
            }
            mBtnProjectionMode.setImageResource(imgId);
        }
    }

    /**
     * Steps the mode through the cycle 0 → 3 → 2 → 5 → 0; any mode outside the cycle goes to 0.
     * The icon is that of the next mode, matching setPanoramicCallProjectionImg.
     */
    private void switchProjectionPanoCall() {
        if (mVlogManager != null) {
            int nextProjection;
            int curProjectionMode = mVlogManager.getCurrentProjection();
            int imgId = R.drawable.icon_vloglive_perspective;
            switch (curProjectionMode) {
                case 0:
                    //下一个状态是鱼眼
                    imgId = R.drawable.icon_vloglive_fisheye;
                    nextProjection = 3;
                    break;
                case 3:
                    //下一个状态是TinyPlanet1
                    imgId = R.drawable.icon_vloglive_tinyplanet1;
                    nextProjection = 2;
                    break;
                case 2:
                    //下一个状态是TinyPlanet2
                    imgId = R.drawable.icon_vloglive_tinyplanet2;
                    nextProjection = 5;
                    break;
                case 5:
                    //下一个状态是透视
                    imgId = R.drawable.icon_vloglive_perspective;
                    nextProjection = 0;
                    break;
                default:
                    //下一个状态是透视
                    imgId = R.drawable.icon_vloglive_perspective;
                    nextProjection = 0;
                    break;
            }

            // The manager stores an index, so the next mode is looked up in
            // VlogConstants.PROJECTION_ARRAY; for example, from mode 0 it finds the i where the
            // entry is 3. If no entry matches, neither the icon nor the projection changes.
            for(int i = 0; i< VlogConstants.PROJECTION_ARRAY.length; i++){
                if(nextProjection == VlogConstants.PROJECTION_ARRAY[i]){
                    mBtnProjectionMode.setImageResource(imgId);
                    mVlogManager.setProjectionIndex(i);
                    mVlogManager.setProjectionMode(mVlogManager.getCurrentProjection(), true, false);
                    break;
                }
            }
        }
    }

    /**
     * Ratio picker built with newInstance(4); a choice updates the button icon, applies the ratio
     * (which resizes the preview) and closes the picker.
     */
    private void showProportionFragment() {
        if (mProportionFragment == null) {
            mProportionFragment = EffectChoiceFragment.newInstance(4);
            mProportionFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
                @Override
                public void setEffectMode(int position, int imgId) {
                    mBtnResolution.setImageResource(imgId);
                    setRatio(position);
                    removeFragment(mProportionFragment);
                }

                @Override
                public void filterBack() {
                }
            });
        }
        showFragment(mProportionFragment, R.id.submenu);

        mProportionFragment.setSelectPosition(mVlogManager.getRatioIndex());
    }

    /**
     * Only forwards to the submenu when it is attached, so calls made while it is closed are
     * ignored.
     */
    public void resetSmartTrack() {
        if (mSmartTrackSubMenuFragment != null && mSmartTrackSubMenuFragment.isAdded()) {
            mSmartTrackSubMenuFragment.resetSmartTrack();
        }
    }

    /**
     * The submenu reads the manager's start state before it is shown, so it opens matching whether
     * tracking is running.
     */
    private void showSmartTrackSubMenuFragment() {
        if (mSmartTrackSubMenuFragment == null) {
            mSmartTrackSubMenuFragment = new SmartTrackSubMenuFragment();
            mSmartTrackSubMenuFragment.setSmartTrackCallBack(new SmartTrackSubMenuFragment.ISmartTrackCallBack() {
                @Override
                public void smartTrackBack() {
                    // On leaving the submenu: reset posture, reapply the projection, set state 4,
                    // close the menu, then set state -1.
                    mVlogManager.resetPosture();
                    mVlogManager.setCurVlogProjectionMode();
                    mVlogManager.setSmartTrackState(4);
                    removeFragment(mSmartTrackSubMenuFragment);
                    mVlogManager.setSmartTrackState(-1);
                    // restore the main perspective after a short delay
                    mHandler.postDelayed(() -> mVlogManager.setCurMainPerspective(), 5);
                }

                @Override
                public void smartTrackStart() {
                    mVlogManager.setSmartTrackState(3);
                }

                // Sets smart track state 4, the same state that smartTrackBack sets before closing
                // the menu.
                @Override
                public void samrtTrackStop() {
                    mVlogManager.setSmartTrackState(4);
                }
            });
        }
        // Refreshed on every open, not only at creation, because tracking may have started or
        // stopped since the last open.
        mSmartTrackSubMenuFragment.setSmartTrackState(mVlogManager.isSmartTrackStart());
        showFragment(mSmartTrackSubMenuFragment, R.id.submenu);
    }

    /**
     * Showing the control layout again does not depend on whether a fragment was attached, so
     * passing null still restores the main controls.
     */
    private void removeFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if (mLayoutControl != null) {
            mLayoutControl.setVisibility(View.VISIBLE);
        }
        Log.d("lzh","removeFragment"+(mLayoutControl == null));
    }

    /**
     * An attached fragment is only shown again; otherwise replace drops whatever picker is in the
     * container, so only one picker is open at a time.
     */
    private void showFragment(Fragment fragment, int id) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.replace(id, fragment, fragment.getTag());
        }
        // commitAllowingStateLoss lets a picker open or close even after the host state is saved,
        // at the cost of that change not being restored.
        transaction.commitAllowingStateLoss();
        if (mLayoutControl != null) {
            mLayoutControl.setVisibility(View.INVISIBLE);
        }
        Log.d("lzh","showFragment"+(mLayoutControl == null));
    }

    /**
     * Only defers to the framework; the button and layout fields still point at the old views
     * after this returns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
