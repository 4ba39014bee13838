/*
 * Shows a row of camera parameter buttons with one child panel beneath them, and only the buttons
 * that fit the current capture mode and the camera's sport state. Clicking a button marks it
 * selected, asks mParameterFragmentFacrory for the matching child fragment and shows it. The child
 * reports choices through mValuesChangeListener, which forwards them to the host's
 * OnUIChangedListener. The host pushes confirmed values back in through upDateUI, which relabels
 * buttons and passes the value to the open child. The shutter value is checked against the
 * resolution and mode each time either changes.
 */
package com.sydalix.qoocam.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.VersionManager;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;

public class ParameterFragment extends Fragment {

    /**
     * Values of mPagerNum, set through newInstance or setMode; selectDisplayUI and
     * checkShutterOverRange branch on them, and any other value leaves button visibility and
     * shutter limits unchanged.
     */
    public static final int ModePhoto = 0;
    public static final int ModeVideo = 1;
    public static final int ModeTimeLapsePhoto = 2;
    public static final int ModeDNG8 = 3;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String PAGER_NUM = "pager_num";
    private static final String EXP_MODE = "exp_manual";
    private static final String WB_MODE = "wb_manual";
    /**
     * Upper bounds for the hex-parsed shutter value, one per resolution string in
     * checkShutterOverRange; FPS30 also caps hyperlapse and DNG8, and it is the fallback for an
     * unrecognized resolution.
     */
    private static final int FPS30 = 0x17;
    private static final int FPS60 = 0x14;
    private static final int FPS100 = 0x12;
    private static final int FPS120 = 0x11;

    private View mView;
    /**
     * Stays photo when the fragment has no arguments.
     */
    private int mPagerNum = ModePhoto;
    //Exp
    private boolean isExpManual = true;
    //WB
    private boolean isWBManual = true;
    //resolution
    private String mResolutionStrValue = "3840x1920 30";
    /**
     * Last shutter value received through upDateUI, as a hex string; while it is null
     * checkShutterOverRange does nothing.
     */
    private String mShutterStrValue = null;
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

    /**
     * The button whose panel is open, or null when no child panel is shown; ButtonClickListener,
     * the value listener and onHiddenChanged keep it in step with the child fragment.
     */
    private Button mBtnSelceted = null;
    private ImageView mImgAngleLine = null;
    private ParameterFragmentFacrory mParameterFragmentFacrory = null;
    private BaseParameterFragment.ValuesChangeListener mValuesChangeListener = null;
    /**
     * Child panel last placed under R.id.parameter_child_fragment; upDateUI passes values to it
     * only while it is visible.
     */
    private BaseParameterFragment mChildParameterFragment = null;
    /**
     * Fetched lazily from the factory in checkShutterOverRange and used only to turn a shutter
     * value into button text.
     */
    private ScrollParameterFragment mEXPTimeFragment = null;
    /**
     * Set at the end of onCreateView; until then setMode only records the mode, and
     * selectDisplayUI applies it when the view is built.
     */
    private boolean mFragmentLoaded = false;
    private OnUIChangedListener mOnUIChangedListener = null;
    private MyCamera mCamera;


    /**
     * Puts the mode and both manual flags in the arguments bundle, which the platform keeps when
     * it recreates the fragment.
     */
    public static ParameterFragment newInstance(int num, boolean isExpManualMode, boolean isWBManualMode) {
        ParameterFragment fragment = new ParameterFragment();
        Bundle args = new Bundle();
        args.putInt(PAGER_NUM, num);
        args.putBoolean(EXP_MODE, isExpManualMode);
        args.putBoolean(WB_MODE, isWBManualMode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay: photo mode and both manual flags true.
        if (getArguments() != null) {
            mPagerNum = getArguments().getInt(PAGER_NUM, ModePhoto);
            isExpManual = getArguments().getBoolean(EXP_MODE, true);
            isWBManual = getArguments().getBoolean(WB_MODE, true);
        }
        mParameterFragmentFacrory = new ParameterFragmentFacrory();
        // The camera is read once here; every later sport-mode check uses this reference and
        // treats null as not sport.
        mCamera = GlobalInfo.getInstance().getCurrentCamera();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.parameter, container, false);
        // Order matters: initView fills the button fields that selectDisplayUI and setListener
        // use, and setListener builds mValuesChangeListener before any click can hand it to a
        // child panel.
        initView();
        selectDisplayUI();
        initData();
        setListener();
        mFragmentLoaded = true;
        return mView;
    }

    private void replaceFragment(int fragmentID) {
        // The ID chooses the panel and also becomes the transaction tag, so 55313 is tagged
        // "55313".
        mChildParameterFragment = mParameterFragmentFacrory.getFragmentFromID(fragmentID);
        if (mChildParameterFragment != null) {
            // A child that already has a listener keeps it; only a child without one gets
            // mValuesChangeListener.
            if (mChildParameterFragment.getListener() == null) {
                mChildParameterFragment.setListener(mValuesChangeListener);
            }
            // commitAllowingStateLoss lets the swap run even after the host's state was saved,
            // though such a change is not restored with that state.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.parameter_child_fragment, mChildParameterFragment, fragmentID + "")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Removes the referenced child but keeps the reference, so the isVisible check in upDateUI is
     * what stops values reaching a removed panel.
     */
    private void removeFragment() {
        if (mChildParameterFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(mChildParameterFragment)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Must run before any method that touches the button fields, which are null until here.
     */
    private void initView() {
        mBtnExposureMode = (Button) mView.findViewById(R.id.btn_exposure_mode);
        mBtnExposureValue = (Button) mView.findViewById(R.id.btn_exposure_value);
        mBtnISOValue = (Button) mView.findViewById(R.id.btn_iso);
        mBtnShutterValue = (Button) mView.findViewById(R.id.btn_shutter);
        mBtnWBMode = (Button) mView.findViewById(R.id.btn_white_balance);
        mBtnColorTemperatureValue = (Button) mView.findViewById(R.id.btn_color_temperature);
        mBtnToneValue = (Button) mView.findViewById(R.id.btn_tone);
        mBtnResolution = (Button) mView.findViewById(R.id.btn_resolution);
        mBtnTimeLapseTime = (Button) mView.findViewById(R.id.btn_timelapse_time);
        mBtnTimeLapseVideoTime =  (Button)mView.findViewById(R.id.btn_video_timelapse_time);
        mBtnHyperlapse = (Button)mView.findViewById(R.id.btn_hyper_timelapse_time);
        mBtnDngJpg = (Button) mView.findViewById(R.id.btn_dng_jpg);
        mBtnDngMode = (Button) mView.findViewById(R.id.btn_dng_mode);
        mBtnTimer = (Button) mView.findViewById(R.id.btn_timer_photo);
        mBtnDng8Timer = (Button) mView.findViewById(R.id.btn_timer_dng8);
        mImgAngleLine = (ImageView) mView.findViewById(R.id.img_angle_line);
    }


    /**
     * Asks for 55313, the ID wired to the white balance button, then applies the sport layout,
     * then the per-mode buttons; the mode switch leaves the exposure, ISO, shutter, white balance,
     * colour temperature and tone buttons alone.
     */
    private void selectDisplayUI() {
        if (mOnUIChangedListener != null) {
            mOnUIChangedListener.OnInitUI(55313);
        }

        setSportModeUI();

        // Each branch sets all eight mode-specific buttons, so a mode switch never leaves another
        // mode's button showing; video, for example, shows only the resolution button among them.
        switch (mPagerNum) {
            case ModePhoto:
                mBtnDngJpg.setVisibility(View.VISIBLE);
                mBtnTimer.setVisibility(View.VISIBLE);
                mBtnDng8Timer.setVisibility(View.GONE);
                mBtnResolution.setVisibility(View.GONE);
                mBtnTimeLapseTime.setVisibility(View.GONE);
                mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                mBtnHyperlapse.setVisibility(View.GONE);
                mBtnDngMode.setVisibility(View.GONE);
                break;
            case ModeVideo:
                mBtnResolution.setVisibility(View.VISIBLE);
                mBtnDng8Timer.setVisibility(View.GONE);
                mBtnTimeLapseTime.setVisibility(View.GONE);
                mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                mBtnHyperlapse.setVisibility(View.GONE);
                mBtnDngMode.setVisibility(View.GONE);
                mBtnTimer.setVisibility(View.GONE);
                mBtnDngJpg.setVisibility(View.GONE);
                break;
            case ModeTimeLapsePhoto:
                // 0: photo time lapse, 1: video time lapse, otherwise hyperlapse
                int mode = GlobalSetting.getInstance().getCurTimeLapseShootMode();
                // Only photo time lapse (0) shows the DNG/JPG button; any value other than 0 or 1
                // takes the hyperlapse layout.
                if(mode == 0){
                    mBtnTimeLapseTime.setVisibility(View.VISIBLE);
                    mBtnDngJpg.setVisibility(View.VISIBLE);
                    mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                    mBtnHyperlapse.setVisibility(View.GONE);
                }else if(mode == 1){
                    mBtnTimeLapseVideoTime.setVisibility(View.VISIBLE);
                    mBtnDngJpg.setVisibility(View.GONE);
                    mBtnTimeLapseTime.setVisibility(View.GONE);
                    mBtnHyperlapse.setVisibility(View.GONE);
                }else{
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
            case ModeDNG8:
                mBtnDngMode.setVisibility(View.VISIBLE);
                mBtnDng8Timer.setVisibility(View.VISIBLE);
                mBtnTimer.setVisibility(View.GONE);
                mBtnResolution.setVisibility(View.GONE);
                mBtnTimeLapseTime.setVisibility(View.GONE);
                mBtnTimeLapseVideoTime.setVisibility(View.GONE);
                mBtnHyperlapse.setVisibility(View.GONE);
                mBtnDngJpg.setVisibility(View.GONE);
                break;
        }

        // Runs after the switch so it overrides the DNG8 branch: without this flag, DNG8 mode
        // shows neither of its own buttons.
        if (!VersionManager.mFastDng8) {
            mBtnDng8Timer.setVisibility(View.GONE);
            mBtnDngMode.setVisibility(View.GONE);
        }
    }

    /**
     * In sport mode the exposure label reads sport and only the exposure value button shows, with
     * ISO and shutter hidden. Otherwise it re-enables the exposure mode and resolution buttons and
     * asks the listener for the current 55324 value.
     */
    private void setSportModeUI() {
        if (mCamera != null && mCamera.isSportMode() == true) {
            mBtnExposureMode.setText(R.string.sport);
            mBtnExposureValue.setVisibility(View.VISIBLE);
            mBtnISOValue.setVisibility(View.GONE);
            mBtnShutterValue.setVisibility(View.GONE);
        } else {
            mBtnExposureMode.setEnabled(true);
            mBtnResolution.setEnabled(true);

            if (mOnUIChangedListener != null) {
                mOnUIChangedListener.OnInitUI(55324);
            }
        }
    }

    /**
     * Records the mode and, once the view exists, lays the buttons out again and asks for the
     * value of the new mode's main button.
     */
    public void setMode(int mode) {
        mPagerNum = mode;
        if (mFragmentLoaded) {
            selectDisplayUI();
            // Photo and DNG8 ask for nothing extra; time lapse asks for the ID of its visible time
            // button, and a time-lapse mode outside 0 to 2 asks for nothing.
            switch (mPagerNum) {
                case ModePhoto:
                    break;
                case ModeVideo: {
                    refreshDataById(54789);
                    break;
                }
                case ModeTimeLapsePhoto: {
                    int lapseMode = GlobalSetting.getInstance().getCurTimeLapseShootMode();
                    if(lapseMode == 0){
                        refreshDataById(55302);
                    }else if(lapseMode == 1){
                        refreshDataById(49153);
                    }else if(lapseMode == 2){
                        refreshDataById(55330);
                    }
                    break;
                }
            }

            // Rechecks the shutter, because its allowed maximum depends on the mode.
            if (mParameterFragmentFacrory != null)
                checkShutterOverRange();
        }
    }


    /**
     * Asks for the current value of the same fifteen IDs that setListener wires to buttons, so
     * each label can be filled before first use; with no listener set nothing is asked.
     */
    private void initData() {
        if (mOnUIChangedListener != null) {
            mOnUIChangedListener.OnInitUI(55324);
            mOnUIChangedListener.OnInitUI(55325);
            mOnUIChangedListener.OnInitUI(55323);
            mOnUIChangedListener.OnInitUI(54789);
            mOnUIChangedListener.OnInitUI(55322);
            mOnUIChangedListener.OnInitUI(55313);
            mOnUIChangedListener.OnInitUI(55320);
            mOnUIChangedListener.OnInitUI(55321);
            mOnUIChangedListener.OnInitUI(55302);
            mOnUIChangedListener.OnInitUI(55329);
            mOnUIChangedListener.OnInitUI(49153);
            mOnUIChangedListener.OnInitUI(20498);
            mOnUIChangedListener.OnInitUI(55332);
            mOnUIChangedListener.OnInitUI(55330);
            mOnUIChangedListener.OnInitUI(55333);
        }
    }

    /**
     * Single-ID form of initData, used by setMode.
     */
    private void refreshDataById(int id) {
        if (mOnUIChangedListener != null) {
            mOnUIChangedListener.OnInitUI(id);
        }
    }

    private void setListener() {

        // Each button carries its own ID, which picks the child panel built on click and matches
        // the upDateUI case that relabels that button.
        mBtnExposureMode.setOnClickListener(new ButtonClickListener(55324));
        mBtnExposureValue.setOnClickListener(new ButtonClickListener(55325));
        mBtnISOValue.setOnClickListener(new ButtonClickListener(55323));
        mBtnShutterValue.setOnClickListener(new ButtonClickListener(55322));
        mBtnWBMode.setOnClickListener(new ButtonClickListener(55313));
        mBtnColorTemperatureValue.setOnClickListener(new ButtonClickListener(55320));
        mBtnToneValue.setOnClickListener(new ButtonClickListener(55321));
        mBtnResolution.setOnClickListener(new ButtonClickListener(54789));
        mBtnTimeLapseTime.setOnClickListener(new ButtonClickListener(55302));
        mBtnTimeLapseVideoTime.setOnClickListener(new ButtonClickListener(49153));
        mBtnHyperlapse.setOnClickListener(new ButtonClickListener(55330));
        mBtnDngJpg.setOnClickListener(new ButtonClickListener(55329));
        mBtnTimer.setOnClickListener(new ButtonClickListener(20498));
        mBtnDng8Timer.setOnClickListener(new ButtonClickListener(55332));
        mBtnDngMode.setOnClickListener(new ButtonClickListener(55333));


        // Redraws the arrow image's background whenever its layout changes, passing its new width
        // and height from the bounds.
        mImgAngleLine.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mImgAngleLine.setBackground(Util.drawTria(0, 0, right - left, bottom - top));
            }
        });

        // Receives choices from every child panel; replaceFragment hands it only to children that
        // have no listener.
        mValuesChangeListener =
                new BaseParameterFragment.ValuesChangeListener() {
                    @Override
                    public void onValuesChange(int fragmentId, String value) {

                        // 4369 resets the exposure mode display to auto instead of forwarding
                        if (fragmentId == 4369) {
                            upDateUI(55324, "0");
                        } else {
                            if (mOnUIChangedListener != null) {
                                mOnUIChangedListener.OnUIChanged(fragmentId, value);
                            }
                        }

                        // these selections close the child panel
                        switch (fragmentId) {
                            case 4369:
                            case 20498:
                            case 54789:
                            case 55313:
                            case 55324:
                            case 55329:
                            case 55332:
                            case 55333:
                                removeFragment();
                                setLineAngle(false);
                                // Clearing the selection here stops the next click on the same
                                // button from being taken as a close.
                                if (mBtnSelceted != null) {
                                    mBtnSelceted.setSelected(false);
                                    mBtnSelceted = null;
                                }
                                break;
                        }
                    }

                    @Override
                    public void onInitUIValues(int fragmentId) {
                        if (mOnUIChangedListener != null) {
                            mOnUIChangedListener.OnInitUI(fragmentId);
                        }
                    }
                };

    }

    /**
     * Null or empty values are ignored. For example, (55324, "1") shows manual with the ISO and
     * shutter buttons, while (55324, "0") shows auto or sport with only the exposure value button;
     * either way the three exposure values are asked for again.
     */
    public void upDateUI(int id, String value) {
        if (value == null || value.isEmpty())
            return;

        switch (id) {
            case 55324: {
                if (value.startsWith("0")) {
                    //sport
                    if (mCamera != null && mCamera.isSportMode() == true) {
                        mBtnExposureMode.setText(R.string.sport);
                    } else {
                        mBtnExposureMode.setText(R.string.auto);
                    }
                    mBtnExposureValue.setVisibility(View.VISIBLE);
                    mBtnISOValue.setVisibility(View.GONE);
                    mBtnShutterValue.setVisibility(View.GONE);
                } else {
                    mBtnExposureMode.setText(R.string.manual);
                    mBtnExposureValue.setVisibility(View.GONE);
                    mBtnISOValue.setVisibility(View.VISIBLE);
                    mBtnShutterValue.setVisibility(View.VISIBLE);
                }
                updateEXPValue();
                break;
            }
            case 55313: {
                if (value.startsWith("0")) {
                    mBtnWBMode.setText(R.string.auto);
                    mBtnColorTemperatureValue.setVisibility(View.GONE);
                    mBtnToneValue.setVisibility(View.GONE);
                } else {
                    mBtnWBMode.setText(R.string.manual);
                    mBtnColorTemperatureValue.setVisibility(View.VISIBLE);
                    mBtnToneValue.setVisibility(View.VISIBLE);
                }
                updateWBValue();
                break;
            }
            case 55322: {
                // Stored before the range check, because checkShutterOverRange reads the field and
                // not this argument.
                mShutterStrValue = value;
                checkShutterOverRange();
                break;
            }
            case 55323: {
                // Label text comes from static lookups on the panel classes, so a label can be set
                // while no panel is open.
                mBtnISOValue.setText(ScrollParameterFragment.getValue(id, value));
                break;
            }
            case 55325: {
                String exposuretext = SeekBarParameterFragment.StrValueToStrText(id, value);
                mBtnExposureValue.setText(exposuretext);
                break;
            }
            case 55320: {
                String colortext = SeekBarParameterFragment.StrValueToStrText(id, value);
                mBtnColorTemperatureValue.setText(colortext);
                break;
            }
            case 55321: {
                String toneText = SeekBarParameterFragment.StrValueToStrText(id, value);
                mBtnToneValue.setText(toneText);
                break;
            }
            case 54789: {
                int image = ResolutionParameterFragment.getImageID(id, value);
                int text = ResolutionParameterFragment.getTextID(id, value);
                // A zero result from either lookup leaves that part of the button unchanged.
                if (image != 0)
                    mBtnResolution.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
                if (text != 0)
                    mBtnResolution.setText(text);
                // Saving the resolution and then rechecking means a resolution change can lower
                // the allowed shutter.
                mResolutionStrValue = value;
                checkShutterOverRange();
                break;
            }
            case 55302: {
                String time = TimeParameterFragment.getText(id, value);
                mBtnTimeLapseTime.setText(time);
                break;
            }
            case 49153: {
                String time = TimeParameterFragment.getText(id, value);
                mBtnTimeLapseVideoTime.setText(time);
                break;
            }
            case 55330:{
                String time = TimeParameterFragment.getText(id, value);
                mBtnHyperlapse.setText(time);
                break;
            }
            case 55329: {
                int image = ButtonParameterFragment.getImageID(id, value);
                int text = ButtonParameterFragment.getTextID(id, value);
                mBtnDngJpg.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
                mBtnDngJpg.setText(text);
                break;
            }
            case 20498: {
                int text = TimerPhotoFragment.getText(id, value);
                mBtnTimer.setText(text);
                break;
            }
            case 55333: {
                int text = ButtonParameterFragment.getTextID(id, value);
                mBtnDngMode.setText(text);
                break;
            }
            case 55332: {
                int text = TimerPhotoFragment.getText(id, value);
                mBtnDng8Timer.setText(text);
                break;
            }
            default:
                break;
        }
        // After the button is relabelled the open panel is told too, so its selection follows
        // changes made elsewhere; a hidden or removed panel is skipped.
        if (mChildParameterFragment != null && mChildParameterFragment.isVisible()) {
            mChildParameterFragment.UpdateUIValues(id, value);
        }

    }


    /**
     * Applies the sport layout again when shown. On hide it drops the selection first, so
     * setLineAngle falls back to its unselected drawing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setSportModeUI();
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
     * With no selected button the arrow takes its resting form whatever is passed. Example: a
     * selected button spanning x 100 to 200 gives 150 as the first drawTria argument.
     */
    private void setLineAngle(boolean show) {
        if (mBtnSelceted == null)
            show = false;

        if (show) {
            mImgAngleLine.setBackground(Util.drawTria((mBtnSelceted.getLeft() + mBtnSelceted.getRight()) / 2, mImgAngleLine.getHeight(), mImgAngleLine.getWidth(), 10));
        } else {
            mImgAngleLine.setBackground(Util.drawTria(0, 0, mImgAngleLine.getWidth(), 10));
        }
    }

    /**
     * Set this before the view is created; the initial requests in selectDisplayUI and initData
     * are dropped while it is null.
     */
    public void setOnUIChangedListener(OnUIChangedListener listener) {
        this.mOnUIChangedListener = listener;
    }


    /**
     * Caps the shutter for the current mode and resolution, then relabels the shutter button. The
     * shutter string is parsed as hex, so a non-hex value throws NumberFormatException out of this
     * method.
     */
    private void checkShutterOverRange() {

        if (mShutterStrValue == null)
            return;

        int shutterValue = Integer.parseInt(mShutterStrValue, 16);

        if (mResolutionStrValue == null)
            return;
        // An unrecognized resolution string keeps this FPS30 cap.
        int max = FPS30;

        if (mResolutionStrValue.equals("3840x1920 30")) {//30
            max = FPS30;
        } else if (mResolutionStrValue.equals("1920x1920 60")) {//60
            max = FPS60;
        } else if (mResolutionStrValue.equals("1920x960 100")) {//100
            max = FPS100;
        } else if (mResolutionStrValue.equals("1920x960 120")) {//120
            max = FPS120;
        }
        // Photo mode is never capped.
        switch (mPagerNum) {
            case ModeVideo: {
                // Example: resolution "1920x960 100" gives max 0x12 (18); a shutter of "1a" (26)
                // exceeds it, so outside sport mode the listener receives 55322 with "12". In
                // sport mode no cap applies.
                if (shutterValue > max && (mCamera == null || mCamera.isSportMode() == false)) {
                    String strShutterValue = Integer.toHexString(max);
                    if (mOnUIChangedListener != null) {
                        mOnUIChangedListener.OnUIChanged(55322, strShutterValue);
                    }
                }
                break;
            }

            case ModeTimeLapsePhoto:
                int mode = GlobalSetting.getInstance().getCurTimeLapseShootMode();
                // Only hyperlapse (2) is capped; photo and video time lapse accept any shutter.
                if(mode == 2){
                    if (shutterValue > FPS30) {
                        String strShutterValue = Integer.toHexString(FPS30);
                        if (mOnUIChangedListener != null) {
                            mOnUIChangedListener.OnUIChanged(55322, strShutterValue);
                        }
                    }
                }

                break;

            case ModeDNG8: {
                // With mIsLongEXP set, DNG8 keeps shutters above FPS30.
                if (shutterValue > FPS30 && VersionManager.mIsLongEXP == false) {
                    String strShutterValue = Integer.toHexString(FPS30);
                    if (mOnUIChangedListener != null) {
                        mOnUIChangedListener.OnUIChanged(55322, strShutterValue);
                    }
                }
                break;
            }
        }


        if (mEXPTimeFragment == null) {
            mEXPTimeFragment = mParameterFragmentFacrory.getEXPTimeFragment();
        }
        // shutterValue is still the uncapped value parsed above; a capped value reaches the button
        // only if the listener sends it back through upDateUI.
        String shutterText = mEXPTimeFragment.setFPSRange(55322, mPagerNum, mResolutionStrValue, shutterValue);
        mBtnShutterValue.setText(shutterText);


    }

    /**
     * After an exposure mode change, asks again for the three exposure values, because which of
     * them are shown has just changed.
     */
    private void updateEXPValue() {
        if (mOnUIChangedListener != null) {
            mOnUIChangedListener.OnInitUI(55325);
            mOnUIChangedListener.OnInitUI(55323);
            mOnUIChangedListener.OnInitUI(55322);
        }
    }

    /**
     * Same for the two white balance values after a white balance mode change.
     */
    private void updateWBValue() {
        if (mOnUIChangedListener != null) {
            mOnUIChangedListener.OnInitUI(55320);
            mOnUIChangedListener.OnInitUI(55321);
        }
    }

    /**
     * OnUIChanged carries a value chosen in a panel, while OnInitUI only names an ID and carries
     * no value.
     */
    public interface OnUIChangedListener {
        void OnUIChanged(int fragmentId, String value);

        void OnInitUI(int fragmentId);
    }

    /**
     * Toggles one button's panel: a second click on the selected button closes it, and a click on
     * another button moves the selection and swaps the panel.
     */
    class ButtonClickListener implements View.OnClickListener {
        private int mID;

        ButtonClickListener(int id) {
            this.mID = id;
        }

        @Override
        public void onClick(View v) {
            LogU.d("ButtonClickListener  onClick  v.isSelected():" + v.isSelected());
            if (v.isSelected()) {
                mBtnSelceted.setSelected(false);
                mBtnSelceted = null;
                removeFragment();
                setLineAngle(false);
            } else {
                if (mBtnSelceted != null) {
                    mBtnSelceted.setSelected(false);
                }
                mBtnSelceted = (Button) v;
                mBtnSelceted.setSelected(true);
                replaceFragment(mID);
                // mBtnSelceted is already set here, so the arrow is drawn under the newly selected
                // button.
                setLineAngle(true);

            }
        }
    }
}
