/*
 * Shows the row of camera parameter buttons for one capture page and opens a child fragment under
 * the selected button, so a value can be picked. Which buttons appear depends on the camera type,
 * the page number and the flags in GlobalCameraParameter and GlobalSetting. Values come in through
 * upDateUI, which sets button text, icons and visibility and passes the value on to an open child.
 * Changes a child reports go out through OnUIChangedListener. setMode asks the listener for the
 * ids a page needs. The buttons exist only after onCreateView, which runs initView,
 * selectDisplayUI, setListener and then setMode in that order.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.CameraParameterUtil;
import com.sydalix.qoocam.model.configure.CameraConstants;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.view.viewutil.DrawableUtil;

public class ParameterFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the two boolean flags next to the page number.
     */
    private static final java.lang.String EXP_MODE = "exp_manual";
    private static final java.lang.String WB_MODE = "wb_manual";
    private Button mBtnExposureMode = null;
    private Button mBtnExposureValue = null;
    private Button mBtnISOValue = null;
    private Button mBtnShutterValue = null;
    private Button mBtnWBMode = null;
    private Button mBtnColorTemperatureValue = null;
    private Button mBtnToneValue = null;
    private Button mBtnResolution = null;
    private Button mBtnTimeLapseTime = null;
    private Button mBtnTimeLapseVideoTime = null;
    private Button mBtnHyperlapse = null;
    private Button mBtnDngJpg = null;
    private Button mBtnDngMode = null;
    private Button mBtnTimer = null;
    private Button mBtnDng8Timer = null;
    private Button mBtnFocusType = null;
    private Button mBtnFileFormat = null;

    /**
     * The button whose child fragment is open, or null when none is. Every path that clears a
     * button's selected state also sets this to null, so at most one button is selected.
     */
    private Button mBtnSelceted = null;
    /**
     * Created with the fragment and used only to delay re-queries, so they run after the camera
     * has applied a change.
     */
    private Handler mHandler = new Handler();

    /**
     * Its background is the pointer drawn by setLineAngle towards the selected button.
     */
    private ImageView mImgAngleLine = null;

    private static final java.lang.String PAGER_NUM = "pager_num";
    /**
     * A CameraConstants page value that picks the visible buttons and the initial id list. It
     * defaults to 0 when the fragment has no arguments.
     */
    private int mPagerNum = 0;
    /**
     * Maps a property id to the child fragment that edits it. It also supplies the fragment cached
     * in mEXPTimeFragment.
     */
    private ParameterFragmentFacrory mParameterFragmentFacrory = null;
    private View mView;

    /**
     * onUIChanged sends a new value for one property id, and onInitUI receives the ids whose
     * current values the page needs.
     */
    public interface OnUIChangedListener {
        public void onUIChanged(int curPropertyID, String id);
        public void onInitUI(int... aPropertyID);
    }

    /**
     * Shutter index ceilings for checkShutterOverRange, sent in hex when exceeded. For example,
     * FPS60 is 0x14, which is 20, and is sent as "14".
     */
    private static final int FPS30 = 0x17;
    private static final int FPS60 = 0x14;
    private static final int FPS100 = 0x12;
    private static final int FPS120 = 0x11;
    /**
     * Created in setListener and handed to each child that has no listener yet. It lets a child
     * report values back through this fragment.
     */
    private BaseParameterFragment.ValuesChangeListener mValuesChangeListener = null;
    /**
     * The last child returned by the factory. It is kept after removal, so upDateUI tests
     * isVisible before forwarding to it.
     */
    private BaseParameterFragment mChildParameterFragment = null;
    private ScrollParameterFragment mEXPTimeFragment = null;

    /**
     * True from the end of onCreateView until onDestroyView. setMode and setOnlyFocusClick touch
     * the buttons only while it is set.
     */
    private boolean mFragmentLoaded = false;
    private boolean mDataloaded = false;
    /**
     * Holds a focus-only request made while no view exists. onCreateView applies it.
     */
    private boolean mOnlyFocusClick = false;
    /**
     * Last resolution text seen. The "30fps_4k" default gives the FPS30 ceiling and is sent to
     * changeShutterSupportList until a real resolution arrives.
     */
    private String mResolutionStrValue = "30fps_4k";

    /**
     * While this is null, checkShutterOverRange does nothing.
     */
    private String mShutterStrValue = null;//记录当前shutter标记
    /**
     * Only the page number is read back, in onCreate. The two flags stay in the arguments bundle.
     */
    public static ParameterFragment newInstance(int pager_num, boolean expManual, boolean wbManual){
        ParameterFragment fragment = new ParameterFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(PAGER_NUM, pager_num);
        bundle.putBoolean(EXP_MODE, expManual);
        bundle.putBoolean(WB_MODE, wbManual);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the page stays 0.
        if(getArguments()!=null){
            mPagerNum = getArguments().getInt(PAGER_NUM, 0);
        }

        // A new factory per fragment instance, so the cached children belong to this fragment.
        mParameterFragmentFacrory = new ParameterFragmentFacrory();
    }

    /**
     * Inflates without attaching, since the container attaches the view. initView must run first
     * because selectDisplayUI and setListener dereference the buttons. mFragmentLoaded is set
     * before setMode so that setMode takes its UI branch. A focus-only flag stored earlier is then
     * applied.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.parameter, container, false);
        initView();
        selectDisplayUI();
        setListener();
        mFragmentLoaded = true;
        setMode(mPagerNum);//刷新fragment状态
        setOnlyFocusClick(mOnlyFocusClick);
        return mView;
    }

    /**
     * Clearing mFragmentLoaded stops later setMode and setOnlyFocusClick calls from touching
     * buttons of the destroyed view until onCreateView runs again.
     */
    @Override
    public void onDestroyView() {
        mFragmentLoaded = false;
        mDataloaded = false;
        super.onDestroyView();
    }

    /**
     * The child is tagged with the id as text. It keeps any listener it already has. Commit
     * allowing state loss keeps a click that arrives after the state is saved from throwing. If
     * the factory returns null nothing is shown, but the button still becomes selected.
     */
    private void replaceFragment(int id){
        mChildParameterFragment = mParameterFragmentFacrory.getFragmentFromID(id);
        if(mChildParameterFragment!=null) {
            if (mChildParameterFragment.getListener() == null){
                mChildParameterFragment.setListener(mValuesChangeListener);
            }
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.parameter_child_fragment, mChildParameterFragment, id + "")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Removes the child only if it is attached. The reference is kept for the isVisible test in
     * upDateUI.
     */
    private void removeFragment(){
        if(mChildParameterFragment!=null) {
            if (mChildParameterFragment.isAdded())
                getChildFragmentManager().beginTransaction().remove(mChildParameterFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Caches every button from the inflated layout. The lookups assume the layout has each id. The
     * focus button starts disabled until setOnlyFocusClick enables it.
     */
    private void initView(){
        Log.d("param","parameterFragment: initView");
        mBtnExposureMode = (Button) mView.findViewById(R.id.btn_exposure_mode);
        mBtnExposureValue = (Button) mView.findViewById(R.id.btn_exposure_value);
        mBtnISOValue = (Button) mView.findViewById(R.id.btn_iso);
        mBtnShutterValue = (Button) mView.findViewById(R.id.btn_shutter);
        mBtnWBMode = (Button) mView.findViewById(R.id.btn_white_balance);
        mBtnColorTemperatureValue = (Button) mView.findViewById(R.id.btn_color_temperature);
        mBtnToneValue = (Button) mView.findViewById(R.id.btn_tone);
        mBtnResolution = (Button) mView.findViewById(R.id.btn_resolution);

        mBtnTimeLapseTime = (Button) mView.findViewById(R.id.btn_timelapse_time);
        mBtnTimeLapseVideoTime = (Button) mView.findViewById(R.id.btn_video_timelapse_time);
        mBtnHyperlapse = (Button) mView.findViewById(R.id.btn_hyper_timelapse_time);
        mBtnDngJpg = (Button) mView.findViewById(R.id.btn_dng_jpg);
        mBtnDngMode = (Button) mView.findViewById(R.id.btn_dng_mode);
        mBtnTimer = (Button) mView.findViewById(R.id.btn_timer_photo);
        mBtnDng8Timer = (Button) mView.findViewById(R.id.btn_timer_dng8);

        mImgAngleLine = (ImageView) mView.findViewById(R.id.img_angle_line);
        mBtnFocusType= (Button) mView.findViewById(R.id.btn_focus_type);
        mBtnFileFormat = (Button) mView.findViewById(R.id.btn_file_format);

        //首次运行设置焦点不可点
        mBtnFocusType.setEnabled(false);
    }

    private void selectDisplayUI(){

        // Camera types 260 and 261 get fixed layouts, where the page matters only for the DNG/JPG
        // button on 261, and they skip setSportModeUI. Any other type is laid out per page.
        if(CameraManager.getInstance().getCameraType() == 260) {
            mBtnExposureValue.setVisibility(View.VISIBLE);
            mBtnExposureMode.setVisibility(View.GONE);
            mBtnWBMode.setVisibility(View.GONE);
            mBtnTimer.setVisibility(View.VISIBLE);
        } else if(CameraManager.getInstance().getCameraType() == 261){
            mBtnExposureMode.setVisibility(View.GONE);
            mBtnExposureValue.setVisibility(View.VISIBLE);
            mBtnShutterValue.setVisibility(View.VISIBLE);
            mBtnWBMode.setVisibility(View.GONE);
            mBtnTimer.setVisibility(View.VISIBLE);
            if(mPagerNum ==CameraConstants.UI_PHOTO_MODE){
                mBtnDngJpg.setVisibility(View.VISIBLE);
            }else {
                mBtnDngJpg.setVisibility(View.GONE);
            }

        } else{
            // The HDR page hides the exposure mode, ISO, shutter and EV buttons. setSportModeUI runs
            // after this and can change the EV visibility again.
            if(mPagerNum == CameraConstants.UI_HDR_MODE){//HDR
                mBtnExposureMode.setVisibility(View.GONE);
                mBtnISOValue.setVisibility(View.GONE);
                mBtnShutterValue.setVisibility(View.GONE);
                mBtnExposureValue.setVisibility(View.GONE);
            }else{
                mBtnExposureMode.setVisibility(View.VISIBLE);

            }
            // Runs after the HDR hiding, so on type 258 in sport mode the EV button becomes
            // visible again even on the HDR page.
            setSportModeUI();
            // There is no default case. For any other page value, visibility stays as the layout
            // or the previous call left it.
            switch (mPagerNum) {
                case CameraConstants.UI_PHOTO_MODE:
                    mBtnDngJpg.setVisibility(View.VISIBLE);
                    mBtnTimer.setVisibility(View.VISIBLE);
                    mBtnDng8Timer.setVisibility(View.GONE);
                    mBtnResolution.setVisibility(View.GONE);
                    mBtnTimeLapseTime.setVisibility(View.GONE);
                    mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                    mBtnHyperlapse.setVisibility(View.GONE);
                    mBtnDngMode.setVisibility(View.GONE);
                    break;
                case CameraConstants.UI_DNG8_MODE:
                case CameraConstants.UI_HDR_MODE:
                    // Without supportFastDng8, the DNG mode button keeps its earlier visibility.
                    // Without supportDng8Delay, the DNG8 timer is not made visible here.
                    if(GlobalCameraParameter.getInstance().getSupportFunction().supportFastDng8) {
                        if (mPagerNum == CameraConstants.UI_DNG8_MODE) {
                            mBtnDngMode.setVisibility(View.VISIBLE);
                        } else {
                            mBtnDngMode.setVisibility(View.GONE);
                        }
                    }

                    if(GlobalCameraParameter.getInstance().getSupportFunction().supportDng8Delay){
                        mBtnDng8Timer.setVisibility(View.VISIBLE);
                    }
                    if(CameraManager.getInstance().getCameraType() == 258){
                        mBtnTimer.setVisibility(View.GONE);
                    }else {
                        mBtnTimer.setVisibility(View.VISIBLE);
                    }
                    mBtnResolution.setVisibility(View.GONE);
                    mBtnTimeLapseTime.setVisibility(View.GONE);
                    mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                    mBtnHyperlapse.setVisibility(View.GONE);
                    mBtnDngJpg.setVisibility(View.GONE);
                    break;
                case CameraConstants.UI_VIDEO_MODE:
                case CameraConstants.UI_VLOG_MODE:
                case CameraConstants.UI_LIVE_MODE:
                case CameraConstants.UI_LIVE_PRO_MODE:
                    // Only the video and vlog pages show resolution. The live and live-pro pages
                    // share the rest of this branch.
                    if(mPagerNum ==CameraConstants.UI_VIDEO_MODE||mPagerNum ==CameraConstants.UI_VLOG_MODE) {
                        mBtnResolution.setVisibility(View.VISIBLE);
                    }else {
                        mBtnResolution.setVisibility(View.GONE);
                    }
                    mBtnDng8Timer.setVisibility(View.GONE);
                    mBtnTimeLapseTime.setVisibility(View.GONE);
                    mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                    mBtnHyperlapse.setVisibility(View.GONE);
                    mBtnDngMode.setVisibility(View.GONE);
                    mBtnTimer.setVisibility(View.GONE);
                    mBtnDngJpg.setVisibility(View.GONE);
                    break;
                // Time-lapse mode 0 shows the interval and DNG/JPG buttons, and mode 1 shows the
                // video interval button. Any other value shows the hyperlapse button.
                case CameraConstants.UI_TIME_LAPSE_MODE:
                    int mode = GlobalSetting.getInstance().getCurTimeLapseShootMode();
                    if(mode == 0){// 照片延时
                        mBtnTimeLapseTime.setVisibility(View.VISIBLE);
                        mBtnDngJpg.setVisibility(View.VISIBLE);
                        mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                        mBtnHyperlapse.setVisibility(View.GONE);
                    } else if(mode == 1){// 视频延时
                        mBtnTimeLapseVideoTime.setVisibility(View.VISIBLE);
                        mBtnDngJpg.setVisibility(View.GONE);
                        mBtnTimeLapseTime.setVisibility(View.GONE);
                        mBtnHyperlapse.setVisibility(View.GONE);
                    } else { // 超级延时
                        mBtnHyperlapse.setVisibility(View.VISIBLE);
                        mBtnDngJpg.setVisibility(View.GONE);
                        mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                        mBtnTimeLapseTime.setVisibility(View.GONE);
                    }
                    mBtnDng8Timer.setVisibility(View.GONE);
                    mBtnResolution.setVisibility(View.GONE);
                    mBtnTimer.setVisibility(View.GONE);
                    mBtnDngMode.setVisibility(View.GONE);
                    break;
            }
        }
    }


    //检测当前Shutter支持range
    private void changeShutterSupportList(){
        // Maps mPagerNum to the mode code sent with the current resolution: the DNG8 page sends 2,
        // the photo page 1, the video page 0. The time-lapse page sends 3 when the time-lapse mode is
        // 2 and 1 otherwise.
        // Every other page keeps the default of 1. Nothing is sent while the camera is
        // disconnected.
        if(CameraManager.getInstance().checkCameraConnect()) {
            int mode = 1;
            switch (mPagerNum) {
                case CameraConstants.UI_DNG8_MODE:
                    mode = 2;
                    break;
                case CameraConstants.UI_PHOTO_MODE:
                    mode = 1;
                    break;
                case CameraConstants.UI_VIDEO_MODE:
                    mode = 0;
                    break;
                case CameraConstants.UI_TIME_LAPSE_MODE:
                    int m = GlobalSetting.getInstance().getCurTimeLapseShootMode();
                    if(m == 2) mode = 3;
                    else mode = 1;
                    break;
            }
            // The resolution sent is the last one upDateUI recorded, or the "30fps_4k" default.
            CameraManager.getInstance().getCamera().changeShutterSupportList(mode, mResolutionStrValue);
        }
    }

    private void setSportModeUI(){
        // In sport mode on type 258, the exposure mode button reads sport and EV replaces ISO and
        // shutter. In any other case this only re-enables the exposure mode and resolution buttons
        // and leaves visibility alone.
        if (GlobalCameraParameter.getInstance().isSportMode() && (CameraManager.getInstance().getCameraType() == 258)) {
            mBtnExposureMode.setText(R.string.sport);
            mBtnExposureValue.setVisibility(View.VISIBLE);
            mBtnISOValue.setVisibility(View.GONE);
            mBtnShutterValue.setVisibility(View.GONE);
        }else{
            mBtnExposureMode.setEnabled(true);
            mBtnResolution.setEnabled(true);
        }
    }

    // mPagerNum改变后调此接口
    public void setMode(int mPagerNum) {
        // On type 260 the argument is not stored and visibility is not refreshed. The method asks
        // for 55325 at once and for 20498 400 ms later. On any other type, a call made before the
        // view exists only stores the page and refreshes the shutter list, and onCreateView calls
        // it again.
        if (CameraManager.getInstance().getCameraType() == 260) {
            getParameterByPropertyId(55325);
            mHandler.postDelayed(() -> getParameterByPropertyId(20498), 400);
        }else {
            this.mPagerNum = mPagerNum;
            changeShutterSupportList();
            int[] initialPropertyId=null;
            LogU.i("setMode mFragmentLoaded:" + mFragmentLoaded+" ,mPagerNum:"+this.mPagerNum);
            if (mFragmentLoaded) {
                //按键显示
                selectDisplayUI();
                // Picks the id list for the page. Type 261 photo hides the file format button, and
                // type 261 video shows it.
                switch (this.mPagerNum) {
                    case CameraConstants.UI_DNG8_MODE:
                        initialPropertyId = aInitDng8PropertyId;
                        break;
                    case CameraConstants.UI_PHOTO_MODE:
                        initialPropertyId = getInitPhotoPropertyId();
                        if(CameraManager.getInstance().getCameraType() == 261){
                            mBtnFileFormat.setVisibility(View.GONE);
                        }
                        break;
                    // There is no break here. The video page falls through so that it also loads the video
                    // id list.
                    case CameraConstants.UI_VIDEO_MODE:
                        if(CameraManager.getInstance().getCameraType() == 261){
                            mBtnFileFormat.setVisibility(View.VISIBLE);
                        }
                    case CameraConstants.UI_LIVE_MODE:
                    case CameraConstants.UI_VLOG_MODE:
                        initialPropertyId = getInitVideoPropertyId();
                        break;
                    case CameraConstants.UI_TIME_LAPSE_MODE:
                        // Hyperlapse (any mode other than 0 or 1) requests nothing here.
                        int mode = GlobalSetting.getInstance().getCurTimeLapseShootMode();
                        if (mode == 0) {
                            initialPropertyId = aInitTimeLapsePhotoPropertyId;
                        } else if (mode == 1) {
                            initialPropertyId = aInitTimeLapseVideoPropertyId;
                        } else {
                            initialPropertyId = null;//不正确的模式不下发
                        }
                        break;
                    case CameraConstants.UI_LIVE_PRO_MODE:
                        initialPropertyId = aInitLiveProPropertyId;
                        break;
                    case CameraConstants.UI_HDR_MODE://Hdr
                        initialPropertyId = aInitHdrPropertyId;
                        break;
                    default:
                        break;
                }
                if (initialPropertyId!=null) {
                    getParameterByPropertyId(initialPropertyId);
                }
                // The shutter ceiling check runs only for the video page on camera types other than 261.
                if(mParameterFragmentFacrory!=null&&CameraManager.getInstance().getCameraType() != 261&&mPagerNum==CameraConstants.UI_VIDEO_MODE) {
                    checkShutterOverRange();
                }
            }
        }
    }

    /**
     * Initial id lists per page. Each id is one the page's buttons display, for example 55329 for
     * DNG/JPG and 20498 for the timer. They are sent in array order.
     */
    private int[] aInitPhotoPropertyId = {55324, 55313, 55329, 20498};

    private int[] aInitDng8PropertyId = {55324, 55313, 55333, 55332, 20498};
    private int[] aInitVideoPropertyId = {55324, 55313, 54789};
    private int[] aInitTimeLapsePhotoPropertyId = {55324, 55313, 55329, 55302};

    private int[] aInitTimeLapseVideoPropertyId = {55324, 55313, 49153};

    private int[] aInitHdrPropertyId = {55313, 20498};

    private int[] aInitLiveProPropertyId = {55324, 55313};

    /**
     * Type 261 builds a fresh list that adds EV, focus type and 4370. Other types share the stored
     * photo list.
     */
    private  int[] getInitPhotoPropertyId(){
        if(CameraManager.getInstance().getCameraType() == 261){
            return new int[]{55324, 55325, 55329, 55338, 4370, 20498};
        }
        return aInitPhotoPropertyId;
    }

    /**
     * Type 261 builds a fresh list like the photo one plus the resolution id 54789. Other types
     * share the stored video list.
     */
    private int[] getInitVideoPropertyId(){
        if(CameraManager.getInstance().getCameraType() == 261){
            return new int[]{55324, 55325, 55329, 54789, 55338, 4370, 20498};
        }
        return aInitVideoPropertyId;
    }
    public void resetData() {
        mDataloaded = false;
    }

    /**
     * Each listener is fixed to one property id at setup. The shutter id depends on the camera
     * type seen here, so a later type change does not rebind it. The resolution and file format
     * buttons both open the 54789 child.
     */
    private void setListener() {
        mBtnExposureMode.setOnClickListener(new ButtonClickListener(55324));
        mBtnExposureValue.setOnClickListener(new ButtonClickListener(55325));
        mBtnISOValue.setOnClickListener(new ButtonClickListener(55323));
        mBtnShutterValue.setOnClickListener(new ButtonClickListener(getBtnShutterValueClickID()));
        mBtnWBMode.setOnClickListener(new ButtonClickListener(55313));
        mBtnColorTemperatureValue.setOnClickListener(new ButtonClickListener(55320));
        mBtnToneValue.setOnClickListener(new ButtonClickListener(55321));

        mBtnResolution.setOnClickListener(new ButtonClickListener(54789));
        mBtnFileFormat.setOnClickListener(new ButtonClickListener(54789));
        mBtnTimeLapseTime.setOnClickListener(new ButtonClickListener(55302));
        mBtnTimeLapseVideoTime.setOnClickListener(new ButtonClickListener(49153));
        mBtnHyperlapse.setOnClickListener(new ButtonClickListener(55330));
        mBtnDngJpg.setOnClickListener(new ButtonClickListener(55329));
        mBtnTimer.setOnClickListener(new ButtonClickListener(20498));
        mBtnDng8Timer.setOnClickListener(new ButtonClickListener(55332));
        mBtnDngMode.setOnClickListener(
                new ButtonClickListener(55333));
        mBtnFocusType.setOnClickListener(new ButtonClickListener(55338));

        // On each layout pass the pointer is redrawn for the new width and height. This replaces
        // any pointer setLineAngle drew.
        mImgAngleLine.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mImgAngleLine.setBackground(DrawableUtil.drawTria(0, 0, right - left, bottom - top));
            }
        });
        mValuesChangeListener = new BaseParameterFragment.ValuesChangeListener() {
            // Passes a child's request for current values straight to the host listener.
            @Override
            public void onInitUIValues(int... aPropertyId) {
                if (mOnUIChangedListener != null) {
                    mOnUIChangedListener.onInitUI(aPropertyId);
                }
            }

            // A 4369 change is not forwarded. Instead the local exposure mode is set as if it were
            // "0", so on type 261 the shutter shows auto. On other types, the ids listed below
            // close the open child and clear the selection. EV, ISO, shutter and colour changes
            // keep it open for more adjustment. On type 261 the child stays open for every id.
            @Override
            public void onValuesChange(int propertyId, String value) {
                if(propertyId == 4369){
                    upDateUI(55324,"0");
                }else {
                    if (mOnUIChangedListener != null) {
                        mOnUIChangedListener.onUIChanged(propertyId, value);
                    }
                }
                if(CameraManager.getInstance().getCameraType() != 261){
                    switch (propertyId) {
                        case 4369:
                        case 54789:
                        case 55313:
                        case 55324:
                        case 55329:
                        case 55332:
                        case 55333:
                        case 20498: //倒计时
                            removeFragment();
                            setLineAngle(false);
                            if (mBtnSelceted != null) {
                                mBtnSelceted.setSelected(false);
                                mBtnSelceted = null;
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * The shutter button opens the 55339 child on type 261 and the 55322 child on every other
     * type.
     */
    private int getBtnShutterValueClickID(){
        if(CameraManager.getInstance().getCameraType() == 261){
            return 55339;
        }
        return 55322;
    }

    /**
     * Closes the open child and clears the selection and pointer. It can be called from outside,
     * for example before switching pages.
     */
    public void removeSecondMenu() {
        removeFragment();
        if (mBtnSelceted != null) {
            setLineAngle(false);
            mBtnSelceted.setSelected(false);
            mBtnSelceted = null;
        }
    }
    /**
     * Ignores null or empty data. Each case updates its own button, and the value is then
     * forwarded to the child if it is visible. Most cases use the buttons without a null check, so
     * this needs the view to exist.
     */
    public void upDateUI(int propertyId, String data) {
        if (data == null||data.isEmpty()) {
            return;
        }
        String curText = null;
        switch (propertyId) {
            case 20498:
                int resID = TimerPhotoFragment.getText(propertyId, data);
                if (mBtnTimer != null) {
                    mBtnTimer.setText(resID);
                }
                break;
            case 55302:
                curText = TimeParameterFragment.getText(propertyId, data);
                mBtnTimeLapseTime.setText(curText);
                break;
            case 49153:
                curText = TimeParameterFragment.getText(propertyId, data);
                mBtnTimeLapseVideoTime.setText(curText);
                break;
            case 55330:
                curText = TimeParameterFragment.getText(propertyId, data);
                mBtnHyperlapse.setText(curText);
                break;
            // The raw value goes through getUiStringInPreview to a resolution text, which also
            // picks the icon and label. A zero resource id leaves the old icon or label in place.
            case 54789://分辨率变化
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                int textId = ResolutionParameterFragment.getTextID(propertyId, curText);
                if(CameraManager.getInstance().getCameraType() == 261){
                    try{
                        mBtnFileFormat.setVisibility(View.VISIBLE);
                        mBtnFileFormat.setText(textId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    int imageResId = ResolutionParameterFragment.getImageID(propertyId, curText);
                    if (imageResId != 0) {
                        mBtnResolution.setCompoundDrawablesWithIntrinsicBounds(0, imageResId, 0, 0);
                    }
                    if (textId != 0) {
                        mBtnResolution.setText(textId);
                    }
                    // 分辨率改变，快门列表范围改变
                    if (!mResolutionStrValue.equals(curText)) {
                        mResolutionStrValue = curText;
                        if(mPagerNum == CameraConstants.UI_VIDEO_MODE) {
                            checkShutterOverRange();
                        }
                        changeShutterSupportList();
                    }
                    // 分辨率改变，EXP列表范围可能改变
                    mHandler.postDelayed(() -> updateEXPValue(), 3000);
                }
                break;
            case 55332:
                int resIDDng8 = TimerPhotoFragment.getText(propertyId, data);
                mBtnDng8Timer.setText(resIDDng8);
                break;
            case 55333://Dng模式
                int fastDng8Text = R.string.dng8_mode;
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                int fastDng8Image = R.drawable.selector_btn_dng8;
                // Only "DNG8_EXPRESS" picks the fast icon and label. Any other text, or null,
                // keeps the standard DNG8 ones.
                if (curText != null && curText.equals("DNG8_EXPRESS")) {
                    fastDng8Image = R.drawable.selector_btn_fastdng8;
                    fastDng8Text = R.string.str_dng_fast;
                }
                mBtnDngMode.setText(fastDng8Text);
                mBtnDngMode.setCompoundDrawablesWithIntrinsicBounds(0, fastDng8Image, 0, 0);
                break;
            case 55324://自动曝光
                // On type 261, "0" shows auto on the shutter button. Any other value asks the host
                // for 55339, the id that button uses on that type.
                if (CameraManager.getInstance().getCameraType() == 261) {
                    if (data != null && data.equals("0")) {
                        mBtnShutterValue.setText(getString(R.string.auto));
                        break;
                    }
                    if (mOnUIChangedListener != null) {
                        mOnUIChangedListener.onInitUI(55339);
                    }
                    break;
                }
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                // The mode is chosen by prefix. "Auto" shows auto, or sport on type 258 in sport
                // mode. "sport_mode" shows sport. Anything else is manual. Each branch also stores
                // the sport state in GlobalCameraParameter.
                if (curText.startsWith("Auto")) {
                    if (GlobalCameraParameter.getInstance().isSportMode() && (CameraManager.getInstance().getCameraType() == 258)) {
                        mBtnExposureMode.setText(R.string.sport);
                    } else {
                        mBtnExposureMode.setText(R.string.auto);
                    }
                    mBtnExposureValue.setVisibility(View.VISIBLE);
                    mBtnISOValue.setVisibility(View.GONE);
                    mBtnShutterValue.setVisibility(View.GONE);
                    GlobalCameraParameter.getInstance().setUnicornSportModeState(false);
                } else if (curText.startsWith("sport_mode")) {
                    mBtnExposureMode.setText(R.string.sport);
                    mBtnExposureValue.setVisibility(View.VISIBLE);
                    mBtnISOValue.setVisibility(View.GONE);
                    mBtnShutterValue.setVisibility(View.GONE);
                    GlobalCameraParameter.getInstance().setUnicornSportModeState(true);
                } else {
                    mBtnExposureMode.setText(R.string.manual);
                    mBtnExposureValue.setVisibility(View.GONE);
                    mBtnISOValue.setVisibility(View.VISIBLE);
                    mBtnShutterValue.setVisibility(View.VISIBLE);
                    GlobalCameraParameter.getInstance().setUnicornSportModeState(false);
                }
                // Manual改变，EXP/ISO/Shutter列表范围可能改变
                mHandler.postDelayed(() -> updateEXPValue(), 1000);
                break;
            case 55322: //快门
                // The raw value is stored before conversion, because checkShutterOverRange
                // converts it to an index itself.
                this.mShutterStrValue = data;//记录当前shutter标记
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                mBtnShutterValue.setText(curText);
                if(mPagerNum == CameraConstants.UI_VIDEO_MODE) {
                    checkShutterOverRange();
                }
                break;

            case 55339:
                this.mShutterStrValue = data;//记录当前shutter标记
                // Shown as received, with no conversion.
                mBtnShutterValue.setText(data);
                break;
            case 55329://JPG+DNG
                // Only the text "JPG" gets the JPG-only icon. Every other value gets the combined
                // icon.
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                int iconResId = R.drawable.selector_btn_jpg_dng;
                if (curText.equals("JPG"))
                    iconResId = R.drawable.selector_btn_jpg;
                mBtnDngJpg.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
                mBtnDngJpg.setText(curText);
                break;
            case 55325: {//曝光补偿值
                // Type 260 formats EV with the seek bar helper. Other types use the shared preview
                // text.
                if(CameraManager.getInstance().getCameraType() == 260) {
                    curText = FragmentSeekBarWithMark.getCurEvText(data);
                }else {
                    curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                }
                if (mBtnExposureValue != null) {
                    mBtnExposureValue.setText(curText);//显示当前Ev
                }
                break;
            }
            case 55323://iso文本显示
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                mBtnISOValue.setText(curText);
                break;

            case 55313:
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                // "Auto" with a capital A hides temperature and tone. Lowercase "auto" reaches the
                // preset switch below. With supportWbAndTone, any other value shows manual with
                // both extra buttons. Otherwise a preset name picks its label, and unknown names
                // show auto.
                if (curText.equals(("Auto"))) {
                    mBtnWBMode.setText(R.string.auto);
                    mBtnColorTemperatureValue.setVisibility(View.GONE);
                    mBtnToneValue.setVisibility(View.GONE);
                } else {
                    if (GlobalCameraParameter.getInstance().getSupportFunction().supportWbAndTone) {
                        mBtnWBMode.setText(R.string.manual);
                        mBtnColorTemperatureValue.setVisibility(View.VISIBLE);
                        mBtnToneValue.setVisibility(View.VISIBLE);
                    } else {
                        int resIDWb = R.string.auto;
                        if (curText != null) {
                            switch (curText) {
                                case "incandescent":
                                    resIDWb = R.string.wb_template_incandescent;
                                    break;
                                case "auto":
                                    resIDWb = R.string.auto;
                                    break;
                                case "cloudy-daylight":
                                    resIDWb = R.string.wb_template_cloudy_daylight;
                                    break;
                                case "daylight":
                                    resIDWb = R.string.wb_template_datalight;
                                    break;
                                case "fluorescent":
                                    resIDWb = R.string.wb_template_fluorescent;
                                    break;
                                case "ocean":
                                    resIDWb = R.string.str_underwater_awb;
                                    break;
                            }
                        }
                        mBtnWBMode.setText(resIDWb);
                    }
                }
                // Requests temperature and tone whenever white balance changes. updateWBValue does
                // nothing without supportWbAndTone.
                updateWBValue();
                break;
            case 55320:
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                mBtnColorTemperatureValue.setText(curText);
                break;
            case 55321:
                curText = CameraParameterUtil.getUiStringInPreview(propertyId, data);
                mBtnToneValue.setText(curText);
                break;

            //焦点类型改变
            case 55338:
                // The focus button is shown on the first focus value and displays the raw text.
                mBtnFocusType.setVisibility(View.VISIBLE);
                mBtnFocusType.setText(data);
                break;
        }
        // Keeps an open child in step with values that arrive while it is shown.
        if (mChildParameterFragment != null && mChildParameterFragment.isVisible()) {
            LogU.i("updateUdText mChildParameterFragment:" + mChildParameterFragment);
            mChildParameterFragment.UpdateUIValues(propertyId, data);
        }
    }

        /**
         * When the page is shown again, the sport layout is reapplied. When it is hidden, the
         * selection and child are cleared so no menu is left open on return.
         */
        @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setSportModeUI();   // 界面恢复时，更新一下UI显示
        } else {
            if (mBtnSelceted != null) {
                mBtnSelceted.setSelected(false);
                mBtnSelceted = null;
            }
            removeFragment();
            setLineAngle(false);
        }
    }

    /**
     * Without a selected button the pointer is drawn as hidden, which also avoids reading a null
     * button. The tip x is the button's centre, for example left 100 and right 200 give 150.
     */
    private void setLineAngle(boolean isShow) {
        if (mBtnSelceted == null)
            isShow = false;
        if (isShow) {
            mImgAngleLine.setBackground(DrawableUtil.drawTria((mBtnSelceted.getLeft() + mBtnSelceted.getRight()) / 2, mImgAngleLine.getHeight(), mImgAngleLine.getWidth(), 10));
        } else {
            mImgAngleLine.setBackground(DrawableUtil.drawTria(0, 0, mImgAngleLine.getWidth(), 10));
        }
    }

    /**
     * Toggles the child for its property id. Clicking the selected button closes it, and clicking
     * another deselects the previous one before opening its own. This depends on mBtnSelceted
     * being the selected button whenever any button is selected.
     */
    class ButtonClickListener implements View.OnClickListener{

        private int mID = 0;
        ButtonClickListener(int id){
            this.mID = id;
        }
        @Override
        public void onClick(View v) {
            LogU.d("ButtonClickListener  onClick  v.isSelected():"+ v.isSelected());
            if(v.isSelected()){
                mBtnSelceted.setSelected(false);
                mBtnSelceted = null;
                removeFragment();
                setLineAngle(false);
            }
            else{
                if(mBtnSelceted!=null){
                    mBtnSelceted.setSelected(false);
                    mBtnSelceted=null;
                }
                mBtnSelceted = (Button)v;
                mBtnSelceted.setSelected(true);
                replaceFragment(mID);
                setLineAngle(true);
            }
        }
    }

    /**
     * Set by the host. Every outgoing call checks it for null, so with no listener nothing is
     * requested or sent.
     */
    private OnUIChangedListener mOnUIChangedListener = null;


    public void setOnUIChangedListener(OnUIChangedListener listener) {
        mOnUIChangedListener = listener;
    }
    // 根据当前分辨率检测Shutter取值是否超出范围，超出则做重设
    public void checkShutterOverRange() {
        // Runs only with supportCutresolution and a known shutter value. A resolution not listed
        // below keeps the FPS30 ceiling.
        if (!GlobalCameraParameter.getInstance().getSupportFunction().supportCutresolution) {
            // 不支持裁剪分辨率，则不检测
            return;
        }
        if (mShutterStrValue == null) {
            // 未获取当前Shutter值，不检测
            return;
        }
        // Converts the stored shutter value to its index in the 55322 setting list, which is
        // compared with the ceiling.
        int shutterIndex = CameraParameterUtil.getIndexByInSetting(55322, mShutterStrValue);

        int maxShutterStandardValue = FPS30;
        if(mResolutionStrValue == null) return;
        switch (mResolutionStrValue){
            case "100fps_2k": {maxShutterStandardValue = FPS100; break;}
            case "120fps_4k":
            case "120fps_2k": {maxShutterStandardValue = FPS120; break;}
            case "60fps_4k": {maxShutterStandardValue = FPS60; break;}
            case "30fps_4k": {maxShutterStandardValue = FPS30; break;}
            case "30fps_8k": {maxShutterStandardValue = FPS30; break ;}
        }
        // If the index is above the ceiling, the ceiling is sent back as the new shutter value in
        // hex. For example, "60fps_4k" with index 23 is above 20, so "14" is sent.
        if (shutterIndex > maxShutterStandardValue) {
            String data = Integer.toHexString(maxShutterStandardValue);
            if(mOnUIChangedListener!=null) {
                mOnUIChangedListener.onUIChanged(55322, data);
            }
        }

        // Caches the factory's EXP time fragment on the first check.
        if(mEXPTimeFragment==null){
            mEXPTimeFragment = mParameterFragmentFacrory.getEXPTimeFragment();
        }
    }

    /**
     * Forwards the ids unchanged as one onInitUI call.
     */
    private void getParameterByPropertyId(int... aFilterIds) {
        if (mOnUIChangedListener != null) {
            mOnUIChangedListener.onInitUI(aFilterIds);
        }
    }

    /**
     * Re-queries EV, ISO and shutter, the ids their buttons use on most types. It is scheduled
     * after exposure mode or resolution changes because their ranges may change.
     */
    private void updateEXPValue() {
        if (mOnUIChangedListener != null) {
            mOnUIChangedListener.onInitUI(55325
                    , 55323
                    , 55322);
        }
    }

    /**
     * Sends temperature and tone as two separate requests.
     */
    private void updateWBValue() {
        if (mOnUIChangedListener != null && GlobalCameraParameter.getInstance().getSupportFunction().supportWbAndTone) {
            mOnUIChangedListener.onInitUI(55320);
            mOnUIChangedListener.onInitUI(55321);
        }
    }

    /**
     * While the view exists, every button except focus is disabled, or re-enabled, and focus is
     * enabled either way. mOnlyFocusClick is written only when there is no view, so a recreated
     * view reapplies the last value set during such a time.
     */
    public void setOnlyFocusClick(boolean isActive) {
        if(mFragmentLoaded) {
            mBtnExposureMode.setEnabled(!isActive);
            mBtnExposureValue.setEnabled(!isActive);
            mBtnISOValue.setEnabled(!isActive);
            mBtnShutterValue.setEnabled(!isActive);
            mBtnWBMode.setEnabled(!isActive);
            mBtnColorTemperatureValue.setEnabled(!isActive);
            mBtnToneValue.setEnabled(!isActive);
            mBtnResolution.setEnabled(!isActive);
            mBtnFileFormat.setEnabled(!isActive);
            mBtnTimeLapseTime.setEnabled(!isActive);
            mBtnTimeLapseVideoTime.setEnabled(!isActive);
            mBtnHyperlapse.setEnabled(!isActive);

            mBtnDngJpg.setEnabled(!isActive);
            mBtnTimer.setEnabled(!isActive);
            mBtnDng8Timer.setEnabled(!isActive);
            mBtnDngMode.setEnabled(!isActive);
            mBtnFocusType.setEnabled(true);//焦点始终可用
        }else{
            mOnlyFocusClick = isActive;
        }
    }
}
