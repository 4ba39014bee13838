/*
 * Template-driven editing on top of Edit360VideoPresenter. A VideoTemplate supplies the aspect
 * ratio, duration, an ordered list of adjustment steps and time points, and each step's action
 * strings become an ActionControlFlags that decides which gestures and controls take effect.
 * Touches are split by pointer count: two-finger events go to pinch zoom and roll, and other
 * events go to scroll rotation, tap play/pause and down handling. nextStep and preStep walk the
 * step list; a "drag" step or stepping past the last step enters preview mode, where the flags are
 * replaced by play-only. updateAllPoint rebuilds the base class's mPoints from the template points
 * relative to a freshly created first point, using the shared mStartTime and mEndTime.
 */
package com.sydalix.qoocam.presenter.activity.edit;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.transform.timepoint.TimePointUtil;
import com.sydalix.apollo.sdk.view.TwoPointsGestureDetector;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.file.TemplateAdjustment;
import com.sydalix.qoocam.module.file.VideoTemplate;
import com.sydalix.qoocam.module.util.LogU;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadTemplatePresenter extends Edit360VideoPresenter {
    private TemplateAdjustment mCurrentStep = null;
    private List<TemplateAdjustment> mSteps = null;
    private VideoTemplate mTemplate = null;
    private GestureDetector mGestureDetector = null;
    private ActionControlFlags mCurrentFlags = null;
    /**
     * Becomes true on the first preview call and makes later calls only remove the point view.
     * restartSteps clears it.
     */
    private boolean mPreview = false;
    private boolean mShowPoint = false;
    /**
     * Reference point for updateAllPoint and for what getFirstPoint returns. It is set from
     * createPoint(1) in updateAllPoint, preview and done.
     */
    private TimePoint mFirstPoint = null;

    private static final float MIN_SCALE = 0.7F;
    private static final float MAX_SCALE = 4.0F;
    /**
     * Current zoom. It is clamped to [MIN_SCALE, MAX_SCALE] before it is handed to the renderer,
     * and it is then replaced by the renderer's return value.
     */
    private float mScale = 2.35F;

    /**
     * This initializer runs before the constructor body. newDist and oldDist are declared below,
     * but as fields they start at 0.
     */
    private TwoPointsGestureDetector mTwoPointsGestureDetector = new TwoPointsGestureDetector(
            new TwoPointsGestureDetector.ITwoPointsGestureListener() {

                @Override
                public void onBegin(MotionEvent event, float value) {
                    // Both distances start at the first span, so the first onScale compares
                    // against it.
                    newDist = value;
                    oldDist = value;
                }

                @Override
                public void onScale(float currentSpan) {
                    LogU.d("currentSpan " + currentSpan + " mDoubleFingerScale " + mDoubleFingerScale);
                    if (mDoubleFingerScale && mCurrentFlags.fov) {
                        // When playing, with no baseline, or when the span jumps more than 50
                        // since the last event (for example 100 to 170), the baseline is resynced
                        // and no zoom happens. This keeps a sudden span jump from zooming.
                        if (mIsPlaying || newDist == 0 || oldDist == 0 || Math.abs(currentSpan - oldDist) > 50) {
                            oldDist = currentSpan;
                            newDist = currentSpan;
                            return;
                        }
                        LogU.d("onScale newDist " + newDist + " oldDist " + oldDist + " currentSpan "
                                + currentSpan);
                        newDist = currentSpan;
                        // Example: oldDist 200 and currentSpan 220 give scale 1.1, so targetScale
                        // = 2.35 × 1.1 = 2.585, which lies inside the clamp range.
                        float scale = newDist / oldDist;
                        oldDist = newDist;
                        LogU.d("mScale " + mScale + " scale " + scale);
                        float targetScale = mScale * scale;
                        if (targetScale < MIN_SCALE) {
                            targetScale = MIN_SCALE;
                        }
                        if (targetScale > MAX_SCALE) {
                            targetScale = MAX_SCALE;
                        }
                        // Once the renderer's fov reaches 160, a scale step is applied only if it
                        // is above 0.7.
                        if (mStitchRenderer.getScaleFov() < 160 || scale > 0.7F) {
                            mScale = mStitchRenderer.onScale(targetScale, scale);
                        }
                    }
                }

                @Override
                public void onEnd(MotionEvent event, float value) {
                }

                @Override
                public void onRotate(float angle) {
                    LogU.d(" angle " + angle);
                    // Roll applies only when the base class is not in double-finger-scale mode and
                    // the step allows "roll".
                    if (!mDoubleFingerScale && mCurrentFlags.roll) {
                        mStitchRenderer.onRotateRoll(angle);
                    }
                }

            });
    private float newDist;
    private float oldDist;

    public LoadTemplatePresenter(Context context, boolean vr360Mode) {
        super(context, vr360Mode);
        mGestureDetector = new GestureDetector(context, new MyGestureDetector());

        // A null action list gives all-false flags, so no gesture acts until a template step sets
        // real flags.
        mCurrentFlags = new ActionControlFlags(null);
    }

    @Override
    public boolean loadTemplatePoints(VideoTemplate template) {
        setTemplateDefaultState(template);
        return true;
    }

    private void setTemplateDefaultState(VideoTemplate template) {
        // Only the first template passed is kept. restartSteps passes that kept template back in.
        if (mTemplate == null) {
            mTemplate = template;
        }
        // 初始化比例
        mCurrentRatioIndex = mTemplate.getResolutionRatio();
        mEndTime = mTemplate.getDurationus();
        // Trim initially covers the whole template duration.
        setTrimTime(0, template.getDurationus());
        mSteps = template.getAdjustments();
        //初始化步骤
        if (mSteps != null && mSteps.size() > 0) {
            mCurrentStep = mSteps.get(0);
            ActionControlFlags curFlag = new ActionControlFlags(
                    mCurrentStep.getActions());
            setCurrentFlags(curFlag);
            if (curFlag.surround) {
                setSurroundEnable(true);
            }
            if (getView() != null) {
                getView().updateEditTemplateStepsUI(0,
                        mCurrentStep);
            }
        }
        // 载入默认点位
        TimePoint templatePoint0 = (TimePoint) template.getPoints().get(0);
        // mTempPoint copies the first template point with its time reset to 0. The template must
        // have at least one point, or get(0) throws.
        mTempPoint = new TimePoint();
        mTempPoint.set(templatePoint0);
        mTempPoint.timeus = 0;
    }

    /**
     * Takes the color matrix from the template filter. The mask is used only if a file of the same
     * name already exists in TEMPLATE_MASK_DIR. substring keeps the '/', so "a/b/m.png" gives
     * TEMPLATE_MASK_DIR + "/m.png".
     */
    public void setColorFilter(VideoTemplate template) {
        LogU.d("loadTemplatePoints filter " + template.getFilter());
        if (template.getFilter() != null) {
            mColorFilterMatrix = template.getFilter().color_matrix;
            if (null != template.getFilter().mask_url) {
                int index = template.getFilter().mask_url.lastIndexOf('/');
                String maskFileName = template.getFilter().mask_url.substring(index);
                String maskFilePath = FileUtils.TEMPLATE_MASK_DIR + maskFileName;
                File maskFile = new File(maskFilePath);
                if (maskFile.exists()) {
                    mEquiMaskPath = maskFilePath;
                }
            }
        }
    }

    /**
     * Template point 0 is the reference. Each later point keeps its offset from it, applied to a
     * new first point that starts at mStartTime. Type-3 points are taken as they are, at
     * mStartTime. The result replaces mPoints.
     */
    public boolean updateAllPoint() {
        List<TimePoint> allPoints = new ArrayList<TimePoint>();
        TimePoint templatePoint0 = (TimePoint) mTemplate.getPoints().get(0);
        LogU.d("updateAllPoint template point0" + templatePoint0);
        mFirstPoint = createPoint(1);
        mFirstPoint.timeus = mStartTime;
        LogU.d(" updateAllPoint mFirstPoint " + mFirstPoint);

        allPoints.add(mFirstPoint);
        for (int i = 1; i < mTemplate.getPoints().size(); i++) {
            TimePoint templatePoint = (TimePoint) mTemplate.getPoints().get(i);

            if (templatePoint.type == 3) {//类型为3的点位直接使用
                // This sets the time on the template's own point object, so the template's points
                // change too.
                templatePoint.timeus = mStartTime;
                allPoints.add(templatePoint);
            } else {
                // 计算出相对点位
                TimePoint deltaPoint = TimePointUtil
                        .getDeltaTimePoint(templatePoint0,
                                templatePoint);
                LogU.d("updateAllPoint deltaPoint " + deltaPoint);
                // 算出新点位
                TimePoint newPoint = TimePointUtil.getAbsPoint(mFirstPoint,
                        deltaPoint);
                // Shifting by the start time can push a point past the end, so its time is clamped
                // to mEndTime.
                if (newPoint.timeus > mEndTime) {
                    newPoint.timeus = mEndTime;
                }

                newPoint.drag = templatePoint.drag;
                LogU.d(" updateAllPoint i " + i + " new Point" + newPoint);
                allPoints.add(newPoint);
            }
        }

        mPoints = allPoints;

        return true;

    }

    public boolean getShowPoint() {
        return mShowPoint;
    }

    public VideoTemplate getTemplate() {
        return mTemplate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Exactly two pointers go to the two-point detector. Any other count, including three,
        // goes to the plain GestureDetector.
        if (ev.getPointerCount() == 2) {
            return mTwoPointsGestureDetector.onTouchEvent(ev);
        }
        return mGestureDetector.onTouchEvent(ev);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            LogU.d("onScroll called");
            if (!mCurrentFlags.rotation) {
                return false;
            }
            mCurrentAngles = mStitchRenderer.getRotation();
            float yaw = mCurrentAngles[0];
            float pitch = mCurrentAngles[1];
            // Converts pixels to degrees. Dragging across the full view width moves yaw by
            // DEFAULT_FOV_HORIZONTAL, and dragging across the full height moves pitch by 100.
            distanceX = distanceX * DEFAULT_FOV_HORIZONTAL / getView().getViewWidth();
            distanceY = distanceY * 100 / getView().getViewHeight();
            yaw += distanceX;
            pitch += distanceY;
            // Flat mode clamps both angles to [-80, 80]. 360 mode wraps each angle once into
            // [-180, 180), so a yaw of 190 becomes -170.
            if (!mIsVr360Mode) {
                if (yaw > 80) {
                    yaw = 80;
                } else if (yaw < -80) {
                    yaw = -80;
                }

                if (pitch > 80) {
                    pitch = 80;
                } else if (pitch < -80) {
                    pitch = -80;
                }
            } else {
                if (yaw < -180) {
                    yaw += 360;
                } else if (yaw >= 180) {
                    yaw -= 360;
                }

                if (pitch < -180) {
                    pitch += 360;
                } else if (pitch >= 180) {
                    pitch -= 360;
                }
            }
            mStitchRenderer.onRotate(-1, -1, yaw, pitch);

            // Stores the applied angles so they match what was sent to the renderer.
            mCurrentAngles[0] = yaw;
            mCurrentAngles[1] = pitch;
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            LogU.d("dsj onDown called");
            // Returning true reports the down event as consumed through onTouchEvent.
            mStitchRenderer.onDown();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mCurrentFlags.play) {
                playOrPause();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }

    /**
     * The step position comes from indexOf, so a step object that appears twice resolves to its
     * first position. Entering a "track" step calls onOffTracking each time. A "drag" step starts
     * preview with points shown. Stepping past the last step starts preview without points and
     * returns false.
     */
    public boolean nextStep() {
        if (mSteps == null || mCurrentStep == null) {
            LogU.i(" no next step");
            return false;
        }
        int index = mSteps.indexOf(mCurrentStep) + 1;
        if (index < mSteps.size()) {
            mCurrentStep = mSteps.get(index);
            if (mCurrentStep.getActions() != null && mCurrentStep.getActions().contains("track")) {
                onOffTracking();
            }

            List<String> actionList = mCurrentStep.getActions();

            // This runs before preview, so a "drag" step ends with preview's play-only flags, not
            // its own.
            setCurrentFlags(new ActionControlFlags(actionList));
            getView().updateEditTemplateStepsUI(index, mCurrentStep);

            if (actionList != null && actionList.contains("drag")) {
                preview(true);
                getView().loadTemplatePoint();

            }
            return true;
        } else {
            LogU.i(" step finish ");
            // preview step by step
            preview(false);
            return false;
        }
    }

    /**
     * The first call pauses the view, re-creates the first point and cuts the flags down to play
     * only. Later calls only remove the point view. Both paths record whether points should be
     * shown.
     */
    private void preview(boolean showPoints) {
        if (!mPreview) {//播放之前把第一个点模拟成初始点
            mPreview = true;
            removeTempPoint();
            mFirstPoint = createPoint(1);
            getView().playOrPause(false);

            //预览时只允许播放
            setCurrentFlags(new ActionControlFlags(new ArrayList<String>()));
            getCurrentFlags().play = true;
        } else {
            getView().removeTemplatePointView();
        }
        mShowPoint = showPoints;
    }

    /**
     * Resets preview state, clears the points, reapplies the kept template from step 0, moves the
     * start to 0 and resets the filter. Without a kept template, the step and point state are left
     * as they were.
     */
    public boolean restartSteps() {
        mPreview = false;
        mShowPoint = false;
        if (mPoints != null) {
            mPoints.clear();
        }
        if (mTemplate != null) {//最开始是null 所以要保证这个点
            setTemplateDefaultState(mTemplate);
        }
        mStartTime = 0;
        seekCutStartPoint();
        setTimePointState();
        setFilterMode(0);
        return true;
    }

    /**
     * Moves back one step and reapplies its flags. Unlike nextStep, it does not re-run tracking,
     * surround or preview.
     */
    public boolean preStep() {
        if (mSteps != null && mCurrentStep != null) {
            int index = mSteps.indexOf(mCurrentStep) - 1;
            if (index >= 0) {
                mCurrentStep = mSteps.get(index);
                setCurrentFlags(new ActionControlFlags(mCurrentStep
                        .getActions()));
                getView().updateEditTemplateStepsUI(index, mCurrentStep);
                return true;
            }
        } else {
            LogU.i(" no next step");
        }
        return false;
    }

    /**
     * Ends editing with play allowed and trim, fov, rotation and seek off. Roll and surround keep
     * their current values.
     */
    public void done() {
        removeTempPoint();
        mFirstPoint = createPoint(1);
        getView().playOrPause(false);
        if (mCurrentFlags != null) {
            mCurrentFlags.trim = false;
            mCurrentFlags.play = true;
            mCurrentFlags.fov = false;
            mCurrentFlags.rotation = false;
            mCurrentFlags.seek = false;
        }

    }

    public ActionControlFlags getCurrentFlags() {
        return mCurrentFlags;
    }

    public void setCurrentFlags(ActionControlFlags mCurrentFlags) {
        this.mCurrentFlags = mCurrentFlags;
    }

    public TimePoint getFirstPoint() {
        return mFirstPoint;
    }

    /**
     * Maps step action strings to flags. The action "drag" sets seek, unknown strings are ignored,
     * repeated strings change nothing, and a null list leaves every flag false.
     */
    public static class ActionControlFlags {
        public boolean trim = false;
        public boolean fov = false;
        public boolean rotation = false;
        public boolean play = false;
        public boolean seek = false;
        public boolean roll = false;
        public boolean surround = false;

        public ActionControlFlags(List<String> actionList) {
            if (actionList == null)
                return;
            LogU.d(" list action construct " + actionList.size());
            for (String action : actionList) {
                LogU.d(" action " + action);
                switch (action) {
                    case "trim":
                        trim = true;
                        break;
                    case "fov":
                        fov = true;
                        break;
                    case "rotation":
                        rotation = true;
                        break;
                    case "drag":
                        seek = true;
                        break;
                    case "play":
                        play = true;
                        break;
                    case "roll":
                        roll = true;
                        break;
                    case "surround":
                        surround = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
