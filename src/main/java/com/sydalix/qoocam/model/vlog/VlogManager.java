/*
 * Keeps the vlog view state (aspect ratio, projection mode, front or back perspective, tilt angle)
 * and applies it to a weakly held MonoRender, either at once or through a ProjectionAnimation. It
 * also passes the renderer's smart-track callbacks on to UIControlModel's smart track state: 1 on
 * success while tracking, 2 on loss, 0 on stop. A lost state still at 2 after 3000 ms is reset to
 * 0 by a handler message. The listener is registered in the constructor but dereferences
 * mUIControlModel without a null check, so setUIControlModel must come before any tracking
 * callback.
 */
package com.sydalix.qoocam.model.vlog;

import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Size;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.transform.PlanetPosture;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.template.VlogTemplate;
import com.sydalix.qoocam.ui.viewmodel.UIControlModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VlogManager {

        /**
         * Milliseconds a lost track may stay in state 2 before the handler drops it to 0.
         */
        public static final int SMART_TRACK_MAX_LOST_TIME = 3000;
        /**
         * In edit mode the projection index is limited to 0..2 and projection switches are not
         * animated.
         */
        public static final int VLOG_EDIT = 0;
        /**
         * In live mode projection switches also tilt the view about the X axis; see mX_Angle.
         */
        public static final int VLOG_LIVE = 1;
        public static final int CHECK_LOST_RESTORE = 2;
        private final WeakReference<MonoRender> mRenderRef;
        private int mCurrentRatioIndex;
        /**
         * Index into VlogConstants.PROJECTION_ARRAY; must stay within 0..3. The default 1 selects
         * code 3.
         */
        private int mCurrentProjectionIndex = 1;
        private VlogTemplate mVlogTemplate = null;
        private ProjectionAnimation mProjectionAnimation = null;
        private boolean mMainPerspective = true;
        /**
         * Zero means no custom ratio; any other value overrides the indexed ratio table.
         */
        private float mCustomRatio;
        private int mVlogMode = VLOG_EDIT;
        /**
         * Keys are width divided by height, e.g. 1080 / 1920 = 0.5625. Lookups use exact float
         * equality, so the ratio must match a key bit for bit.
         */
        private Map<Float, Size> mPlaneLiveResolutionMap = null;
        /**
         * Set by vlogModeChanged and consumed by the next setCurVlogProjectionMode run, which then
         * animates and resets the tilt.
         */
        private boolean mVlogModeChanged = false;
        private UIControlModel mUIControlModel = null;
        /**
         * The no-argument Handler binds to the Looper of the thread that builds this manager.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CHECK_LOST_RESTORE) {
                    // Resets only if the state is still 2, so a track that recovered to 1 during
                    // the wait is left alone.
                    if (mUIControlModel.getSmartTrackState().getValue() == 2) {
                        mUIControlModel.getSmartTrackState().postValue(0);
                    }
                }
            }
        };

        /**
         * The listener is attached here, before any UIControlModel can be set.
         */
        public VlogManager(MonoRender renderer) {
            mRenderRef = new WeakReference<>(renderer);
            initPlaneLiveResolutionMap();
            setSmartTrackListener();
        }

        private void initPlaneLiveResolutionMap() {
            mPlaneLiveResolutionMap = new HashMap<>();
            mPlaneLiveResolutionMap.put(0.5625f, new Size(1080, 1920));//9:16
            mPlaneLiveResolutionMap.put(1.7777778f, new Size(1920, 1080));//16:9
            mPlaneLiveResolutionMap.put(1.0f, new Size(1080, 1080));//1:1
            mPlaneLiveResolutionMap.put(1.33333333f, new Size(1440, 1080));//4:3
            mPlaneLiveResolutionMap.put(0.75f, new Size(1080, 1440));//3:4
        }

        /**
         * Registered only if the renderer is still alive at construction; there is no later retry.
         */
        private void setSmartTrackListener(){
            final MonoRender renderer = mRenderRef.get();
            if(renderer != null){
                renderer.setSmartTrackListener(new StitchRenderer.SmartTrackListener() {
                    @Override
                    public void onTrackStart() {

                    }

                    @Override
                    public void onTrackSuccess(long timestamp, float trackScore, float[] outMat) {
                        // Posts 1 only on a change into tracking, and only while the renderer
                        // reports it is tracking.
                        if(mUIControlModel.getSmartTrackState().getValue() != 1){
                            if(renderer.getIsTracking()) {
                                mUIControlModel.getSmartTrackState().postValue(1);
                            }
                        }
                    }

                    @Override
                    public void onTrackStop() {
                        // Cancels any pending lost timeout so it cannot fire after tracking has
                        // stopped.
                        removeCheckLost();
                        mUIControlModel.getSmartTrackState().postValue(0);
                    }

                    @Override
                    public void onTrackLost() {
                        // Lost is only reported from the success state 1. Each loss restarts the
                        // 3000 ms timer.
                        if(mUIControlModel.getSmartTrackState().getValue() == 1){
                            checkLostRestore();
                            mUIControlModel.getSmartTrackState().postValue(2);
                        }
                    }
                });
            }
        }

        public UIControlModel getUIControlModel() {
            return mUIControlModel;
        }

        private void checkLostRestore() {
            // Removes any queued message first, so repeated losses restart the countdown instead
            // of stacking timeouts.
            removeCheckLost();
            mHandler.sendEmptyMessageDelayed(CHECK_LOST_RESTORE, SMART_TRACK_MAX_LOST_TIME);
        }

        private void removeCheckLost() {
            if (mHandler.hasMessages(CHECK_LOST_RESTORE)) {
                mHandler.removeMessages(CHECK_LOST_RESTORE);
            }
        }

        //根据当前分辨率比例，获取VlogLive分辨率
        public Size getPlaneLiveResolution() {
            // Falls back to 1080x1920 when the current ratio has no entry, e.g. a custom ratio of
            // 2.0.
            Size size = new Size(1080, 1920);
            if (mPlaneLiveResolutionMap.containsKey(getCurrentRatio())) {
                size = mPlaneLiveResolutionMap.get(getCurrentRatio());
            }
            return size;
        }

        //获取当前全景投射模式
        public int getCurrentProjection() {
            // Edit mode does not allow index 3 (code 5). It is rewritten to 0, so the stored index
            // changes as a side effect of this getter.
            if (mVlogMode == VLOG_EDIT) {
                if (mCurrentProjectionIndex > 2) {
                    mCurrentProjectionIndex = 0;
                }
            }
            return VlogConstants.PROJECTION_ARRAY[mCurrentProjectionIndex];
        }

        public void setProjectionIndex(int index) {
            mCurrentProjectionIndex = index;
        }

        /**
         * Linear search for the mode code, e.g. mode 5 gives index 3. An unknown mode is ignored
         * and leaves both index and projection unchanged.
         */
        public void setProjection(int mode, boolean animation, boolean reset) {
            for (int i = 0; i < VlogConstants.PROJECTION_ARRAY.length; i++) {
                if (VlogConstants.PROJECTION_ARRAY[i] == mode) {
                    setProjectionIndex(i);
                    setProjectionMode(mode, animation, reset);
                    break;
                }
            }
        }

        public void setUIControlModel(UIControlModel uiControlModel) {
            mUIControlModel = uiControlModel;
        }

        public void setVlogMode(int mode) {
            mVlogMode = mode;
        }

        public void vlogModeChanged() {
            mVlogModeChanged = true;
        }

        public float getCurrentRatio() {
            // A nonzero custom ratio takes priority over the indexed table entry.
            if (mCustomRatio != 0) {
                return mCustomRatio;
            }
            return Constants.RES_RATIO_ARRAY[mCurrentRatioIndex];
        }

        public void setRatioIndex(int ratioIndex) {
            // Clears the custom ratio so the indexed value becomes the current ratio.
            mCustomRatio = 0;
            mCurrentRatioIndex = ratioIndex;
        }

        public int getRatioIndex() {
            return mCurrentRatioIndex;
        }

        /**
         * If the value equals a table entry, the index is also moved to it. The custom ratio is
         * still stored afterwards, so getCurrentRatio returns the value either way, and passing 0
         * clears it.
         */
        public void setCustomRatio(float customRatio) {
            for(int i = 0; i < Constants.RES_RATIO_ARRAY.length; i++) {
                if(customRatio == Constants.RES_RATIO_ARRAY[i]) {
                    mCustomRatio = 0;
                    setRatioIndex(i);
                    break;
                }
            }
            mCustomRatio = customRatio;
        }

        public void resetCustomRatio() {
            mCustomRatio = 0;
        }

        public int getProjectionIndex() {
            return mCurrentProjectionIndex;
        }

        //切换分辨率
        public void applyUpdateRatio() {
			MonoRender renderer = mRenderRef.get();
            if (renderer != null) {
                renderer.resizeSurface();
            }
        }

        /**
         * Degrees of X-axis tilt currently applied in live mode: 0, -90 or 90. The next switch
         * rotates by the difference, so tilts do not pile up.
         */
        private int mX_Angle = 0;
        public void setProjectionMode(final int projectionMode, final boolean anim, final boolean resetX_Angle) {//切换全景投射模式
            if (resetX_Angle) {
                mX_Angle = 0;
            }
            MonoRender renderer = mRenderRef.get();
            if(renderer != null){
                PlanetPosture dstPlanetPosture = new PlanetPosture();
                renderer.setOutputType(4);
                // The same rule as getCurrentRatio: a custom ratio wins over the indexed one.
                float ratio = (mCustomRatio != 0 ? mCustomRatio : Constants.RES_RATIO_ARRAY[mCurrentRatioIndex]);
                // Each known mode gets its own fov angle and center shift. Any other mode leaves
                // the posture at its defaults.
                switch (projectionMode) {
                    case 0:
                        dstPlanetPosture.setFov(Util.caculateFovy(ratio, 120f));
                        dstPlanetPosture.setCenterShift(0.0f);
                        dstPlanetPosture.setRotateMatrix(renderer.getmRotationMatrix());
                        if (mVlogMode == VLOG_LIVE) {
                            // Undoes the previous tilt, e.g. coming from mode 2 (mX_Angle -90)
                            // rotates by +90 back to level.
                            Matrix.rotateM(dstPlanetPosture.getRotateMatrix(), 0, -mX_Angle ,1, 0 , 0);
                            mX_Angle = 0;
                        }
                        break;
                    case 2:
                        dstPlanetPosture.setFov(Util.caculateFovy(ratio, 140f));
                        dstPlanetPosture.setCenterShift(1.0f);
                        float[] matrix;
                        // When animating, the current rotation is kept so the move starts from the
                        // present view. Otherwise the rotation is reset to identity and the tilt
                        // to 0.
                        if (anim) {
                            matrix = renderer.getmRotationMatrix();
                        } else {
                            matrix = new float[16];
                            Matrix.setIdentityM(matrix, 0);
                            mX_Angle = 0;
                        }
                        dstPlanetPosture.setRotateMatrix(matrix);
                        if (mVlogMode == VLOG_LIVE) {
                            // Rotates by the difference to -90, e.g. -90 from level or -180 coming
                            // from mode 5 at +90.
                            Matrix.rotateM(dstPlanetPosture.getRotateMatrix(), 0, -90 - mX_Angle ,1, 0 , 0);
                            mX_Angle = -90;
                        }
                        break;
                    case 5:
                        dstPlanetPosture.setFov(Util.caculateFovy(ratio, 140f));
                        dstPlanetPosture.setCenterShift(1.0f);
                        float[] matrix2;
                        if (anim) {
                            matrix2 = renderer.getmRotationMatrix();
                        } else {
                            matrix2 = new float[16];
                            Matrix.setIdentityM(matrix2, 0);
                            mX_Angle = 0;
                        }
                        dstPlanetPosture.setRotateMatrix(matrix2);
                        if (mVlogMode == VLOG_LIVE) {
                            // Rotates by the difference to +90, e.g. +180 coming from mode 2 at
                            // -90.
                            Matrix.rotateM(dstPlanetPosture.getRotateMatrix(), 0, 90 - mX_Angle ,1, 0 , 0);
                            mX_Angle = 90;
                        }
                        break;
                    case 3:
                        dstPlanetPosture.setFov(Util.caculateFovy(ratio, 135f));
                        dstPlanetPosture.setCenterShift(0.7f);
                        dstPlanetPosture.setRotateMatrix(renderer.getmRotationMatrix());
                        if (mVlogMode == VLOG_LIVE) {
                            Matrix.rotateM(dstPlanetPosture.getRotateMatrix(), 0, -mX_Angle ,1, 0 , 0);
                            mX_Angle = 0;
                        }
                        break;
                }
                // When animating, the posture is applied over the next second rather than right
                // away.
                if (anim) {
                    startProjectionAnimation(dstPlanetPosture);
                } else {
                    renderer.setFov(dstPlanetPosture.getFov());
                    renderer.setGlobeCenterShift(dstPlanetPosture.getCenterShift());
                    renderer.setOrientationMatrix(dstPlanetPosture.getRotateMatrix());
                }
                // Runs on both paths; on the animated path the renderer still shows the source
                // posture at this point.
                renderer.onNewFrame();
            }
        }

        //重置姿态
        public void resetPosture() {
            MonoRender renderer = mRenderRef.get();
            if (renderer != null) {
                // Restores an identity orientation and tells the UI through the reset-perspective
                // flag, but only if a UI model is set.
                renderer.onRotate(-1, -1, 0, 0);
                renderer.onScale(2.0f, 1.0f);
                float[] newRotationM = new float[16];
                Matrix.setIdentityM(newRotationM, 0);
                renderer.setOrientationMatrix(newRotationM);
                renderer.resetRotationOnScrollStart();
                if (mUIControlModel != null) {
                    mUIControlModel.getResetPerspective().postValue(true);
                }
            }
        }

        public void setCurVlogProjectionMode() {//切换全景投射模式
            // Runs later on the UI thread, so mVlogModeChanged is read when the task runs, not
            // when it is posted.
            ThreadUtils.runOnUiThread(() -> {
                //编辑模式下不做动画
                if (mVlogMode == VLOG_EDIT) {
                    mVlogModeChanged = false;
                }
                int cur = getCurrentProjection();
                // One flag both animates the switch and resets the tilt. It is cleared afterwards
                // whatever the mode.
                setProjectionMode(cur, mVlogModeChanged, mVlogModeChanged);
                mVlogModeChanged = false;
            });
        }

        public boolean isMainPerspective() {
            return mMainPerspective;
        }

        /**
         * The target keeps the current fov and center shift. Its orientation is built from the new
         * posture's own matrix, so any rotation the user applied is dropped.
         */
        public void setMainPerspective(boolean isMain, boolean anim) {//切换视角
            MonoRender renderer = mRenderRef.get();
            if (renderer != null) {
                // The new perspective is stored only when the renderer is still alive.
                mMainPerspective = isMain;
                PlanetPosture dstPlanetPosture = new PlanetPosture();
                dstPlanetPosture.setFov(renderer.getScaleFov());
                dstPlanetPosture.setCenterShift(renderer.getGlobeCenterShift());

                if (!mMainPerspective) {
                    // A 180 degree turn about the Y axis shows the other side.
                    Matrix.rotateM(dstPlanetPosture.getRotateMatrix(), 0, 180.0f, 0, 1.0f, 0);
                }
                if (mX_Angle != 0) {
                    // Re-applies the live-mode tilt after the yaw, so flipping the perspective
                    // keeps the -90 or 90 view.
                    Matrix.rotateM(dstPlanetPosture.getRotateMatrix(), 0, mX_Angle, 1f, 0, 0);
                }
                if (anim) {
                    startProjectionAnimation(dstPlanetPosture);
                } else {
                    renderer.setFov(dstPlanetPosture.getFov());
                    renderer.setGlobeCenterShift(dstPlanetPosture.getCenterShift());
                    renderer.setOrientationMatrix(dstPlanetPosture.getRotateMatrix());
                }
            }
        }

        public void setCurMainPerspective() {
            // Clears the tilt first, so only the front or back yaw is applied.
            mX_Angle = 0;
            setMainPerspective(mMainPerspective, false);
        }

        /**
         * The animation object is created once and bound to the renderer alive at that moment. The
         * source posture is read from the renderer each time.
         */
        private void startProjectionAnimation(PlanetPosture dstPlanetPosture) {
            MonoRender renderer = mRenderRef.get();
            if (renderer == null) {
                return;
            }
            if (mProjectionAnimation == null) {
                mProjectionAnimation = new ProjectionAnimation(renderer);
            }
            PlanetPosture srcPlanetPosture = new PlanetPosture();
            srcPlanetPosture.setFov(renderer.getScaleFov());
            srcPlanetPosture.setCenterShift(renderer.getGlobeCenterShift());
            srcPlanetPosture.setRotateMatrix(renderer.getmRotationMatrix());

            mProjectionAnimation.startAnimation(srcPlanetPosture, dstPlanetPosture);
        }

        public VlogTemplate getVlogTemplate() {
            return mVlogTemplate;
        }

        /**
         * Each call replaces the template's points with one type-1 snapshot. It stores only the
         * ratio index; a custom ratio is not saved.
         */
        public void saveVlogTemplate() {
            if (mVlogTemplate == null) {
                mVlogTemplate = new VlogTemplate();
            }
            TimePoint point = createPoint(1);
            List<TimePoint> lists = new ArrayList<>();
            lists.add(point);
            mVlogTemplate.setPoints(lists);
            mVlogTemplate.setResolutionRatio(mCurrentRatioIndex);
        }

        public TimePoint createPoint(int type) {
            MonoRender renderer = mRenderRef.get();
            // If the renderer is gone, the TimePoint is returned with none of these fields set.
            TimePoint point = new TimePoint();
            if(renderer != null) {
                point.type = type;
                long surfaceTextureTimeStame = renderer.getSurfaceTextureTimeStame();
                // The time is always 0; the surface texture timestamp is only logged.
                point.timeus = 0;
                LogU.d("createPoint keypoint time = " + point.timeus + " surfaceTextureTimeStamp = " + surfaceTextureTimeStame);
                point.fov = renderer.getScaleFov();
                point.center_shift = renderer.getGlobeCenterShift();
                point.rotate_matrix = new float[16];
                // Copies the 16 floats so later renderer rotations do not change the saved point.
                System.arraycopy(renderer.getmRotationMatrix(), 0, point.rotate_matrix, 0, 16);
            }
            return point;
        }

        // 3 and 4 switch tracking on and off; any other state is passed on to the UI
        public void setSmartTrackState(int smartTrackState) {
            switch (smartTrackState){
                case 3:
                    onOffSmartTrack(true);
                    break;
                case 4:
                    onOffSmartTrack(false);
                    break;
                default:
                    // Null-checked here, unlike the track listener and handler.
                    if(mUIControlModel != null) {
                        mUIControlModel.getSmartTrackState().postValue(smartTrackState);
                    }
                    break;
            }
        }

        /**
         * Reports false when the renderer is gone.
         */
        public boolean isSmartTrackStart(){
            MonoRender renderer = mRenderRef.get();
            if(renderer != null){
                return renderer.getIsTracking();
            }
            return false;
        }

        /**
         * onOffTracking flips the state, so the current state is checked first to avoid turning
         * tracking the wrong way. The track-view flag is set on both paths.
         */
        private void onOffSmartTrack(boolean on) {
            MonoRender renderer = mRenderRef.get();
            if (renderer != null) {
                if (on) {
                if (!renderer.getIsTracking()) {
                    renderer.onOffTracking();
                }
            } else {
                if (renderer.getIsTracking()) {
                    renderer.onOffTracking();
                }
            }
                renderer.setIsTrackView(on);
            }
        }
    }
