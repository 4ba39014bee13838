/*
 * Runs template-guided editing of a 360 video: it loads a VideoTemplate, makes its point list
 * start with a type-1 point, and walks the user through the template's adjustment steps. The
 * action strings of each step become ActionControlFlags, which decide which gestures reach the
 * MonoRender renderer: one-finger rotation, pinch zoom, two-finger roll and tap to play. nextStep
 * and preStep move through mSteps and report each change to the LoadTemplateCallBack. Moving past
 * the last step switches into preview. updateAllPoint rebuilds mPoints from the template's points
 * and needs mTemplate, which is set only by loadTemplatePoints.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.transform.timepoint.TimePointUtil;
import com.sydalix.meidacore.view.TwoPointsGestureDetector;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.TemplateAdjustment;
import com.sydalix.qoocam.model.template.TemplateBean;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoTemplate;
import com.sydalix.qoocam.ui.presenter.callback.LoadTemplateCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds template steps, gesture gating and point rebuilding on top of the inherited 360 video
 * editing state.
 */
public class LoadTemplatePresenter extends Edit360VideoPresenter {
    /**
     * The step is found again with indexOf, so equal steps in mSteps always resolve to the first
     * match.
     */
    private TemplateAdjustment mCurrentStep = null;
    private List<TemplateAdjustment> mSteps = null;
    private VideoTemplate mTemplate = null;
    private GestureDetector mGestureDetector = null;
    private ActionControlFlags mCurrentFlags = null;
    private boolean mPreview = false;
    private boolean mShowPoint = false;
    protected TimePoint mFirstPoint = null;
    private LoadTemplateCallBack mCallBack = null;
    private TemplateBean mCurTemplateBean = null;
    /**
     * Starts at 2.35 and is replaced by whatever MonoRender.onScale returns for a clamped request.
     */
    private float mScale = 2.35f;
    private static final float MIN_SCALE = 0.7f;
    private static final float MAX_SCALE = 4f;
    /**
     * Spans of the previous two-finger event; zoom is driven by the ratio of consecutive spans,
     * not by the span at gesture start.
     */
    private float newDist, oldDist;
    private TwoPointsGestureDetector mTwoPointsGestureDetector = new TwoPointsGestureDetector(new TwoPointsGestureDetector.ITwoPointsGestureListener() {
        @Override
        public void onBegin(MotionEvent event, float currentSpan) {
            // Seeding both with the starting span makes the first onScale compare against the
            // touch-down distance.
            newDist = currentSpan;
            oldDist = newDist;
        }

        @Override
        public void onScale(float currentSpan) {
            LogU.d("currentSpan " + currentSpan + " mDoubleFingerScale " + mDoubleFingerScale);
            if (mDoubleFingerScale && mCurrentFlags.fov) {
                // restart tracking while playing, without a baseline, or after a jump in span
                if (mIsPlaying || newDist == 0 || oldDist == 0 || (Math.abs(currentSpan - oldDist) > 50)) {
                    newDist = currentSpan;
                    oldDist = newDist;
                    return;
                }
                LogU.d("onScale newDist " + newDist + " oldDist " + oldDist + " currentSpan " + currentSpan);
                newDist = currentSpan;
                // Example: oldDist 200 and currentSpan 220 give a scale of 1.1, so a mScale of
                // 2.35 asks for about 2.585.
                float scale = newDist / oldDist;
                oldDist = newDist;
                LogU.d("mScale " + mScale + " scale " + scale);
                float newScale = mScale * scale;
                if (newScale < MIN_SCALE) {
                    newScale = MIN_SCALE;
                }
                if (newScale > MAX_SCALE) {
                    newScale = MAX_SCALE;
                }
                // The clamp to [0.7, 4] bounds newScale, but scale is the raw per-event ratio; the
                // zoom is applied when the renderer is a MonoRender below 160 degrees of FOV, or
                // whenever the ratio exceeds 0.7. Both cases require a MonoRender renderer.
                if (mRenderer instanceof MonoRender && (((MonoRender) mRenderer).getScaleFov() < 160 || scale > MIN_SCALE)) {
                    mScale = ((MonoRender) mRenderer).onScale(newScale, scale);
                }
            }
        }

        @Override
        public void onRotate(float angle) {
            LogU.d(" angle " + angle);
            // Roll is handled only while mDoubleFingerScale is off, so a single two-finger gesture
            // either zooms or rolls, never both.
            if (!mDoubleFingerScale && mCurrentFlags.roll) {
                if (mRenderer instanceof MonoRender) {
                    ((MonoRender) mRenderer).onRotateRoll(angle);
                }
            }
        }

        @Override
        public void onEnd(MotionEvent event, float currentSpan) {

        }
    });

    @Override
    public boolean loadTemplatePoints(VideoTemplate template) {
        setTemplateDefaultState(template);
        return true;
    }

    /**
     * When the first point is not type 1, a copy of it marked type 1 is put in front, so the list
     * always opens with a type-1 point; a null or empty list is left as it is.
     */
    private void preProcesslistPoints() {
        List<TimePoint> points = mTemplate.getPoints();
        if (points != null && points.size() > 0) {
            TimePoint p = points.get(0);
            if (p.type != 1) {
                List<TimePoint> pointsTemp = new ArrayList<TimePoint>();
                TimePoint startPoint = new TimePoint();
                startPoint.set(p);
                startPoint.type = 1;
                pointsTemp.add(startPoint);
                for (TimePoint point : points) {
                    pointsTemp.add(point);
                }
                mTemplate.resetPoints(pointsTemp);
            }
        }
    }

    /**
     * mTemplate is stored only on the first call, so later calls read the ratio and duration from
     * the stored template but the steps and points from the argument.
     */
    private void setTemplateDefaultState(VideoTemplate template) {
        if (mTemplate == null) {
            mTemplate = template;
            preProcesslistPoints();
        }
        mCurrentRatioIndex = mTemplate.getResolutionRatio();
        if (mDuration == 0) {
            // Multiplied by 1000 to reach the microsecond scale that timeus uses; a media duration
            // of 12000 becomes 12,000,000.
            mDuration = mCurrentMedia.getDuration() * 1000L;
        }
        // Type-7 templates span the whole media; other types use the template's own length.
        mEndTime = (template.getType() == 7) ? mDuration : mTemplate.getDurationus();
        setTrimTime(0, mEndTime);
        mSteps = template.getAdjustments();
        if (mSteps != null && mSteps.size() > 0) {
            mCurrentStep = mSteps.get(0);
            ActionControlFlags flags = new ActionControlFlags(mCurrentStep.getActions());
            setCurrentFlags(flags);
            if (flags.surround) {
                setSurroundEnable(true);
            }
            // A first step without "trim" starts paused, with default play turned off.
            if (!flags.trim) {
                setDefaultPlay(false);
                playOrPause(false);
            }
            if (mCallBack != null) {
                mCallBack.updateEditTemplateStepsUI(0, mCurrentStep);
            }
        }
        // Requires the template to have at least one point; a copy of the first point at time 0
        // becomes the temporary point.
        TimePoint point = template.getPoints().get(0);
        mTempPoint = new TimePoint();
        mTempPoint.set(point);
        mTempPoint.timeus = 0;
        // Subtype-3 split points are drawn on the seek bar only for type-7 templates, but any
        // split point at all turns audio off.
        List<TimePoint> splitTimePoints = TimePointUtil.getSubtypeList(3, template.getPoints());
        if (splitTimePoints != null && splitTimePoints.size() > 0) {
            if (mTemplate.getType() == 7) {
                for (TimePoint splitTimePoint : splitTimePoints) {
                    if (mCallBack != null) {
                        mCallBack.addPointForSeekBar(splitTimePoint);
                    }
                }
            }
            setHasAudio(false);
        }
    }


    /**
     * Background music is looked up by file name in TEMPLATE_DIR and started at volume 0.5; that
     * path is kept as the default that restartSteps goes back to.
     */
    public LoadTemplatePresenter(Context context, boolean is360Video, LoadTemplateCallBack callback) {
        super(context, is360Video);
        mCallBack = callback;
        mGestureDetector = new GestureDetector(context, new MyGestureDetector());
        mCurrentFlags = new ActionControlFlags(null);
        mCurTemplateBean = TemplateSampleManager.getInstance().getCurSelectTemplate();
        if (mCurTemplateBean != null && mCurTemplateBean.mAudioUrl != null) {
            mBackgroundMusicUrl = FileUtils.TEMPLATE_DIR + FileUtils.getFileName(mCurTemplateBean.mAudioUrl);
            mDafaultMusicUrl = mBackgroundMusicUrl;
            mCurBackgroundAudioId = mCurTemplateBean.mAudioId;
        }
        if (mBackgroundMusicUrl != null) {
            setPlayBackgroundMusic(true, true, false, mBackgroundMusicUrl, 0.5f);
        }
    }

    public void setColorFilter(VideoTemplate template) {
        LogU.d("loadTemplatePoints filter " + template.getFilter());
        if (template.getFilter() != null) {
            mColorFilterMatrix = template.getFilter().color_matrix;
            if (template.getFilter().mask_url != null) {
                int index = template.getFilter().mask_url.lastIndexOf('/');
                // substring from the last '/' keeps the slash, so the name is appended straight
                // onto TEMPLATE_MASK_DIR.
                String name = template.getFilter().mask_url.substring(index);
                String fileIsExist = FileUtils.TEMPLATE_MASK_DIR + name;
                File file = new File(fileIsExist);
                // If the mask file is missing locally, mEquiMaskPath keeps its previous value.
                if (file.exists()) {
                    mEquiMaskPath = fileIsExist;
                }
            }
        }
    }

    public boolean updateAllPoint() {
        List<TimePoint> pointsAll = new ArrayList<TimePoint>();
        List<TimePoint> template = mTemplate.getPoints();
        TimePoint point0 = template.get(0);
        LogU.d("updateAllPoint template point0" + point0);
        // A leading type-1 template point is skipped because mFirstPoint takes its place in the
        // new list.
        int index = (point0.type == 1 ? 1 : 0);
        // A new first point is made at mStartTime, and every other point is rebuilt relative to
        // it.
        mFirstPoint = createPoint(1);
        mFirstPoint.timeus = mStartTime;
        pointsAll.add(mFirstPoint);
        for (int i = index; i < mTemplate.getPoints().size(); ++i) {
            TimePoint p = mTemplate.getPoints().get(i);
            // Type-3 points are changed in place inside the template's own list: each takes
            // mFirstPoint's values and mStartTime but keeps its own speed and type 3.
            if (p.type == 3) {
                p.timeus = mStartTime;
                float speed = p.speed;
                p.set(mFirstPoint);
                p.speed = speed;
                p.type = 3;
                pointsAll.add(p);
            } else {
                // Other points keep their offset from the template's first point, moved onto the
                // new first point, and their drag value is carried over.
                TimePoint deltaPoint = TimePointUtil.getDeltaTimePoint(point0, p);
                LogU.d("updateAllPoint deltaPoint " + deltaPoint);
                TimePoint point = TimePointUtil.getAbsPoint(getFirstPoint(), deltaPoint);
                // Points that would fall past mEndTime are pinned to it.
                if (point.timeus > mEndTime) {
                    point.timeus = mEndTime;
                }
                point.drag = p.drag;
                LogU.d(" updateAllPoint i " + i + " new Point" + point);
                pointsAll.add(point);
            }
        }
        mPoints = pointsAll;
        return true;
    }

    public boolean getShowPoint() {
        return mShowPoint;
    }

    public VideoTemplate getTemplate() {
        return mTemplate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with exactly two pointers go to the two-finger detector; every other pointer
        // count goes to the standard GestureDetector.
        if (event.getPointerCount() == 2) {
            return mTwoPointsGestureDetector.onTouchEvent(event);
        } else {
            return mGestureDetector.onTouchEvent(event);
        }
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogU.d("onScroll called");
            // With rotation off, drags are ignored and reported as unhandled.
            if (!mCurrentFlags.rotation) {
                return false;
            }
            float fOldX, fOldY;
            if (mRenderer instanceof MonoRender) {
                mCurrentAngles = ((MonoRender) mRenderer).getRotation();
            }
            // One full view width of drag turns DEFAULT_FOV_HORIZONTAL degrees, and one full view
            // height turns 100 degrees; for example, a 50 px drag on a 1000 px tall view turns 5
            // degrees.
            fOldX = distanceX * DEFAULT_FOV_HORIZONTAL / getView().getViewWidth();
            fOldY = distanceY * 100.0f / getView().getViewHeight();
            float newAngleX = mCurrentAngles[0] + fOldX;
            float newAngleY = mCurrentAngles[1] + fOldY;
            // Outside VR360 mode both angles are clamped to ±80; in VR360 mode they wrap by a
            // single ±360, so 185 becomes -175.
            if (!mIsVr360Mode) {
                if (newAngleX > 80f) {
                    newAngleX = 80f;
                } else if (newAngleX < -80f) {
                    newAngleX = -80f;
                }
                if (newAngleY > 80f) {
                    newAngleY = 80f;
                } else if (newAngleY < -80f) {
                    newAngleY = -80f;
                }
            } else {
                if (newAngleX < -180f) {
                    newAngleX += 360f;
                } else if (newAngleX >= 180f) {
                    newAngleX -= 360f;
                }
                if (newAngleY < -180f) {
                    newAngleY += 360f;
                } else if (newAngleY >= 180f) {
                    newAngleY -= 360f;
                }
            }
            if (mRenderer instanceof MonoRender) {
                ((MonoRender) mRenderer).onRotate(-1, -1, newAngleX, newAngleY);
            }
            // Stored so the next scroll builds on it when the renderer is not a MonoRender;
            // otherwise the renderer's rotation is read again first.
            mCurrentAngles[0] = newAngleX;
            mCurrentAngles[1] = newAngleY;
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            LogU.d("dsj onDown called");
            if (mRenderer instanceof MonoRender) {
                ((MonoRender) mRenderer).onDown();
            }
            // Returning true from onDown keeps Android delivering the rest of the gesture, such as
            // scroll and tap, to this listener.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles playback only when the current step allows "play".
            if (mCurrentFlags.play) {
                playOrPause();
            }
            return true;
        }
    }

    /**
     * Moves to the entry after mCurrentStep and returns true; once past the last entry it switches
     * into preview without showing points and returns false.
     */
    public boolean nextStep() {
        if (mSteps == null || mCurrentStep == null) {
            LogU.i(" no next step");
            return false;
        }
        int index = mSteps.indexOf(mCurrentStep);
        index++;
        if (index < mSteps.size()) {
            mCurrentStep = mSteps.get(index);
            // A step with no actions skips the tracking check, like the check a few lines
            // below.
            if (mCurrentStep.getActions() != null && mCurrentStep.getActions().contains("track")) {
                // "track" is not one of the flags, so entering a step that lists it toggles
                // tracking here.
                onOffTracking();
            }
            List<String> actions = mCurrentStep.getActions();
            ActionControlFlags flags = new ActionControlFlags(actions);
            setCurrentFlags(flags);
            mCallBack.updateEditTemplateStepsUI(index, mCurrentStep);
            if (actions != null) {
                // A drag step goes into preview with points shown and asks the callback to load
                // the template point.
                if (actions.contains("drag")) {
                    preview(true);
                    mCallBack.loadTemplatePoint();
                }
            }
            return true;
        }
        LogU.i(" step finish ");
        preview(false);
        return false;
    }

    /**
     * The first call removes the temporary point, creates a new first point, pauses, and sets
     * flags that allow only play; later calls only remove the point view. mShowPoint is updated
     * either way.
     */
    private void preview(boolean showPoint) {
        if (mPreview == false) {
            mPreview = true;
            removeTempPoint();
            mFirstPoint = createPoint(1);
            getView().playOrPause(false);
            setCurrentFlags(new ActionControlFlags(new ArrayList<String>()));
            getCurrentFlags().play = true;
        } else {
            mCallBack.removeTemplatePointView();
        }
        mShowPoint = showPoint;
    }

    /**
     * Returns to step 0 with start time 0, filter mode 0 and the default music, and keeps the
     * current music and original-audio switches and volume.
     */
    public boolean restartSteps() {
        mPreview = false;
        mShowPoint = false;
        if (mPoints != null) {
            mPoints.clear();
        }
        if (mTemplate != null) {
            setTemplateDefaultState(mTemplate);
        }
        mStartTime = 0;
        seekCutStartPoint();
        setTimePointState();
        setFilterMode(0);
        mBackgroundMusicUrl = mDafaultMusicUrl;
        setPlayBackgroundMusic(mPlayBackgroundMusic, mPlayOriginalAudio, true, mBackgroundMusicUrl, mCurVolumeValue);
        return true;
    }

    protected void resetOperation() {
        mPreview = false;
        mShowPoint = false;
        if (mPoints != null) {
            mPoints.clear();
        }
        // Saved because setTemplateDefaultState resets the ratio to the template's value; unlike
        // restartSteps, the ratio the user chose survives.
        int currentRatioIndex = mCurrentRatioIndex;
        if (mTemplate != null) {
            setTemplateDefaultState(mTemplate);
        }
        mCurrentRatioIndex = currentRatioIndex;
        setTimePointState();
    }

    /**
     * At the first step it returns false and changes nothing; moving back neither toggles tracking
     * nor enters preview.
     */
    public boolean preStep() {
        if (mSteps == null || mCurrentStep == null) {
            LogU.i(" no next step");
            return false;
        }
        int index = mSteps.indexOf(mCurrentStep);
        index--;
        if (index >= 0) {
            mCurrentStep = mSteps.get(index);
            setCurrentFlags(new ActionControlFlags(mCurrentStep.getActions()));
            mCallBack.updateEditTemplateStepsUI(index, mCurrentStep);
            return true;
        }
        return false;
    }

    /**
     * Locks editing in a similar way to the first preview call, but changes the existing flags in
     * place: roll and surround keep their values.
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

    public void setCurrentFlags(ActionControlFlags flags) {
        mCurrentFlags = flags;
    }

    /**
     * Turns a step's action strings into gesture permissions; null leaves every flag false,
     * unknown strings are ignored, and "drag" turns on seek.
     */
    public static class ActionControlFlags {
        public boolean trim = false;
        public boolean fov = false;
        public boolean rotation = false;
        public boolean play = false;
        public boolean seek = false;
        public boolean roll = false ;
        public boolean surround = false;

        public ActionControlFlags(List<String> actions) {
            if (actions == null) {
                return;
            }
            LogU.d(" list action construct " + actions.size());
            for (String a : actions) {
                LogU.d("ActionControlFlags action " + a);
                switch (a) {
                    case "drag":
                        seek = true;
                        break;
                    case "trim":
                        trim = true;
                        break;
                    case "fov":
                        fov = true;
                        break;
                    case "roll":
                        roll = true;
                        break;
                    case "rotation":
                        rotation = true;
                        break;
                    case "play":
                        play = true;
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

    /**
     * Stays null until updateAllPoint, the first preview call, or done creates the first point.
     */
    public TimePoint getFirstPoint() {
        return mFirstPoint;
    }

}
