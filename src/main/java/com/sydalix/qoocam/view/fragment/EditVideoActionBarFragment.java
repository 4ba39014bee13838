/*
 * Drives a video editing action bar. It inflates one layout that holds several panels: the main
 * edit set, trim, speed, smart track and transition. showChildUIById shows one panel at a time and
 * records the mode in mCurUIMode. Taps are passed to a single ButtonClickEvent listener as integer
 * ids, and the listener calls back setters such as setEditSetIconSelectState, setCurSpeed,
 * setSmartTrackStatus and setTrimedTime to update icons. setVideoType only takes effect if it is
 * called before onCreateView. setTransitionUiMode and setTrimedTime keep their value until the
 * views exist, while most other setters need the views already created.
 */
package com.sydalix.qoocam.view.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.adapter.ListStringSelectAdapter;
import com.sydalix.qoocam.view.customview.VerticalImageTextView;

public class EditVideoActionBarFragment extends Fragment {

    /**
     * Values sent as buttonId to ButtonClickEvent.onButtonClick; each click listener in
     * setListener sends one of these 14 ids, and setEditSetIconSelectState acts only on KEY_POINT,
     * SPEED and SMARTRACK.
     */
    public static final int PLAY_BUTTON_ID = 0;

    public static final int KEY_POINT_BUTTON_ID = 1;

    public static final int PROJECTION_BUTTON_ID = 2;

    public static final int RESOLUTION_BUTTON_ID = 3;

    public static final int SMARTRACK_BUTTON_ID = 4;

    public static final int SPEED_BUTTON_ID = 5;

    public static final int TRIM_BUTTON_ID = 6;

    public static final int TRIM_START_BUTTON_ID = 7;

    public static final int TRIM_END_BUTTON_ID = 8;

    public static final int TRIM_BACK_BUTTON_ID = 9;

    public static final int SMART_TRACT_BACK_BUTTON_ID = 10;

    public static final int REMOVE_VIDEO_BUTTON_ID = 11;

    public static final int SPEED_BACK_BUTTON_ID = 12;

    public static final int FILTER_BUTTON_ID = 13;

    /**
     * Panel modes taken by showChildUIById and stored in mCurUIMode; backSpeedUI compares against
     * SPEED_UI_MODE.
     */
    public static final int EDIT_VIDEO_UI_MODE = 0;

    public static final int VIDEO_TIRM_UI_MODE = 1;

    public static final int SPEED_UI_MODE = 2;

    public static final int SMART_TRACK_UI_MODE = 3;

    public static final int TRANSITION_UI_MODE = 4;

    // const define for transition's type

    public static final int TRANSITION_NONE = 0;
    /**
     * setTransitionUiMode switches on the literals 0, 1 and 2, which match these values, so
     * renumbering them means updating that switch too.
     */
    public static final int TRANSITION_DISOLVE = 1;
    public static final int TRANSITION_IRIS_IN = 2;


    ///////////////////root UI//////////////////////////////////////////////////
    private View mVideoEditSetUI = null;

    private ImageButton mBtnPlay = null;
    private VerticalImageTextView mBtnKeyPoint = null;
    private VerticalImageTextView mBtnProjection = null;
    private VerticalImageTextView mBtnResolution = null;
    private VerticalImageTextView mBtnTrim = null;
    private VerticalImageTextView mBtnSmartrack = null;
    private VerticalImageTextView mBtnSpeed = null;
    private VerticalImageTextView mBtnFilter = null;
    private VerticalImageTextView mBtnRemoveVideo = null;
    private ButtonClickEvent mBtnClickEvent = null;

    /////////////////////trim UI/////////////////////////////////////////////////
    private View mTrimUI = null;
    private Button mBtnTrimStart = null;
    private Button mBtnTrimEnd = null;
    private TextView mTrimedTime = null;
    private ImageButton mImgBtnTrimBack = null;


    ///////////////////smartTrack UI/////////////////////////////////////////////
    private View mSmarTrackUI = null;
    private ImageButton mImgBtnSmarTrackBack = null;
    private VerticalImageTextView mImgSmarTrack = null;

    /**
     * Loaded in initData and indexed by setProjectionIcon; it is null until the view has been
     * created.
     */
    public TypedArray mProjectionIconArray = null;

    ///////////////////////////Speed UI///////////////////////////////////////////
    private View mSpeedSetView = null;
    private GridView mSpeedGridView = null;
    private ImageButton mSpeedBack = null;
    private ListStringSelectAdapter mSpeedAdapter = null;

    public TypedArray mResRatioIconArray = null;
    /**
     * These three flags track the icon state set through setEditSetIconSelectState, and clicks
     * report them as isSelected, so the listener learns whether the button was active before the
     * tap.
     */
    private boolean mSpeedIconSelected = false;
    private boolean mSmartTrackIconSelected = false;
    private boolean mKeyPointIconSeleced = false;
    /**
     * Read only in initData, where false hides the key point and smart track buttons; nothing here
     * makes them visible again.
     */
    private boolean mIs360Video = true;
    /**
     * Caches the last text passed to setTrimedTime so initData can show it when the view is
     * created after that call.
     */
    private String mStrTrimedTime = "";

    //////////////////////////////transition UI//////////////////////////////////////////////
    private View mTransitionUI = null;
    private VerticalImageTextView mBtnTransitionNone = null;
    private VerticalImageTextView mBtnTransitionDissolve = null;
    private VerticalImageTextView mBtnTransitionIrisIn = null;
    private ImageButton mBtnTransitionBack = null;

    /**
     * Written only while the transition buttons do not exist yet; once they exist, the selection
     * is held in the buttons' selected states instead.
     */
    private int mTransitionType = TRANSITION_NONE;

    /**
     * setCurSpeed uses an index into this array as the speed grid position, so the order here must
     * follow the grid's items.
     */
    private int[] mlistSpeed = {1, 2, 4, 6, 8, 16, 32};

    /**
     * Set by every showChildUIById call, including calls with an unknown id.
     */
    private int mCurUIMode = EDIT_VIDEO_UI_MODE;

    /**
     * onSpeedIndex fires only when the adapter accepts a new position, and onTransitionSelected
     * fires before this fragment updates its own transition selection.
     */
    public interface ButtonClickEvent {
        void onButtonClick(int buttonId, boolean isSelected);

        void onSpeedIndex(int position);

        void onSmartTrackAction();

        void onTransitionSelected(int transitionType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initView must run first because setListener and initData both dereference the fields it
     * fills; initData runs last because it calls setTransitionUiMode, which needs the buttons.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View fragmentView = inflater
                .inflate(R.layout.fragment_video_edit_action_bar, container, false);

        initView(fragmentView);

        setListener();

        initData();

        return fragmentView;
    }

    /**
     * May be set before or after the view exists, because each click handler checks for null at
     * the moment of the tap.
     */
    public void setButtonClickEvent(ButtonClickEvent listener) {
        mBtnClickEvent = listener;
    }

    /**
     * Must be called before onCreateView to hide the 360-only buttons; a later call changes only
     * the field.
     */
    public void setVideoType(boolean is360) {
        mIs360Video = is360;
    }

    /**
     * The casts rely on the layout's view types; a different widget type under one of these ids
     * fails with a ClassCastException when the view is created.
     */
    private void initView(View fragmentView) {
        mVideoEditSetUI = fragmentView.findViewById(R.id.video_edit_set);
        mBtnPlay = (ImageButton) fragmentView.findViewById(R.id.btn_edit_play);
        mBtnKeyPoint = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_keypoint);
        mBtnProjection = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_projection);
        mBtnResolution = (VerticalImageTextView) fragmentView
                .findViewById(R.id.btn_resolution_ratio);
        mBtnTrim = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_trim);
        mBtnFilter = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_filter);
        mBtnSmartrack = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_smartrack);
        mBtnSpeed = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_speed);
        mBtnRemoveVideo = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_delete_video);
        mSpeedBack = (ImageButton) fragmentView.findViewById(R.id.btn_speed_back);

        mTrimUI = fragmentView.findViewById(R.id.line_control_trim);
        mBtnTrimStart = (Button) fragmentView.findViewById(R.id.btn_trim_start);
        mBtnTrimEnd = (Button) fragmentView.findViewById(R.id.btn_trim_end);
        mTrimedTime = (TextView) fragmentView.findViewById(R.id.text_trimed_time);
        mImgBtnTrimBack = (ImageButton) fragmentView.findViewById(R.id.btn_trim_back);

        mSpeedGridView = (GridView) fragmentView.findViewById(R.id.speed_set);
        mSpeedSetView = fragmentView.findViewById(R.id.layout_speed_set);

        mSmarTrackUI = fragmentView.findViewById(R.id.layout_smart_tract_set);
        mImgBtnSmarTrackBack = (ImageButton) fragmentView.findViewById(R.id.btn_smart_track_back);
        mImgSmarTrack = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_smart_track);

        mTransitionUI = fragmentView.findViewById(R.id.layout_transition_set);
        mBtnTransitionBack = (ImageButton) fragmentView.findViewById(R.id.btn_transition_back);
        mBtnTransitionDissolve = (VerticalImageTextView) fragmentView
                .findViewById(R.id.btn_dissolve);
        mBtnTransitionIrisIn = (VerticalImageTextView) fragmentView.findViewById(R.id.btn_iris_in);
        mBtnTransitionNone = (VerticalImageTextView) fragmentView
                .findViewById(R.id.btn_transition_none);
    }

    /**
     * getResources and getActivity are valid here because this runs inside onCreateView, while the
     * fragment is attached.
     */
    private void initData() {

        mProjectionIconArray = getResources().obtainTypedArray(R.array.projection_array);
        mResRatioIconArray = getResources().obtainTypedArray(R.array.resolution_ratio_array);
        mSpeedAdapter = new ListStringSelectAdapter(getActivity(),
                Util.getStringArray(R.array.video_speed), true);
        mSpeedGridView.setAdapter(mSpeedAdapter);
        // Starts with grid position 0 selected, which setCurSpeed also uses as its fallback.
        mSpeedAdapter.setSelectPosition(0);

        if (!mIs360Video) {
            mBtnKeyPoint.setVisibility(View.GONE);
            mBtnSmartrack.setVisibility(View.GONE);
        }

        // Restores text cached by setTrimedTime before the views existed; with no earlier call it
        // sets the empty string.
        mTrimedTime.setText(mStrTrimedTime);

        // Applies any transition type stored by an early setTransitionUiMode call; by default,
        // "none" is selected.
        setTransitionUiMode(mTransitionType);
    }

    /**
     * Clears only the key point and speed icons; resetAllEditSetting clears the smart track icon
     * separately.
     */
    public void resetAllIcon() {
        setEditSetIconSelectState(KEY_POINT_BUTTON_ID, false);

        setEditSetIconSelectState(SPEED_BUTTON_ID, false);
    }

    /**
     * A selected button shows btn_shut with the bg_read color, and a cleared one shows its own
     * icon with white. The flag is updated last so the next tap reports the new state; any other
     * id changes nothing.
     */
    public void setEditSetIconSelectState(int buttonId, boolean selected) {
        switch (buttonId) {
            case KEY_POINT_BUTTON_ID:

                if (selected) {
                    mBtnKeyPoint.setImageSrc(R.drawable.btn_shut);
                    mBtnKeyPoint.setTextColor(R.color.bg_read);
                } else {
                    mBtnKeyPoint.setImageSrc(R.drawable.btn_keypoint);
                    mBtnKeyPoint.setTextColor(R.color.white);

                }

                mKeyPointIconSeleced = selected;

                break;
            case SPEED_BUTTON_ID:
                if (selected) {
                    mBtnSpeed.setImageSrc(R.drawable.btn_shut);
                    mBtnSpeed.setTextColor(R.color.bg_read);
                } else {
                    mBtnSpeed.setImageSrc(R.drawable.btn_speed);
                    mBtnSpeed.setTextColor(R.color.white);
                }

                mSpeedIconSelected = selected;

                break;
            case SMARTRACK_BUTTON_ID:
                if (selected) {
                    mBtnSmartrack.setImageSrc(R.drawable.btn_shut);
                    mBtnSmartrack.setTextColor(R.color.bg_read);
                } else {
                    mBtnSmartrack.setImageSrc(R.drawable.btn_smartrack);
                    mBtnSmartrack.setTextColor(R.color.white);
                }

                mSmartTrackIconSelected = selected;

                break;
            default:
                break;
        }
    }

    /**
     * Every handler checks mBtnClickEvent for null, so taps before a listener is set only have
     * their local effects, such as panel or selection changes.
     */
    private void setListener() {
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(PLAY_BUTTON_ID, false);
                }
            }
        });

        mBtnKeyPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(KEY_POINT_BUTTON_ID, mKeyPointIconSeleced);
                }
            }
        });

        mBtnProjection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(PROJECTION_BUTTON_ID, false);
                }
            }
        });

        mBtnResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(RESOLUTION_BUTTON_ID, false);
                }
            }
        });

        mBtnTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(TRIM_BUTTON_ID, false);
                }
            }
        });

        mBtnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(FILTER_BUTTON_ID, false);
                }
            }
        });

        // Start and end are selected one at a time, and the selection changes before the listener
        // is called, so the listener sees it already applied.
        mBtnTrimStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnTrimStart.setSelected(true);
                mBtnTrimEnd.setSelected(false);

                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(TRIM_START_BUTTON_ID, false);
                }
            }
        });

        mBtnTrimEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnTrimStart.setSelected(false);
                mBtnTrimEnd.setSelected(true);

                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(TRIM_END_BUTTON_ID, false);
                }
            }
        });

        mImgBtnTrimBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(TRIM_BACK_BUTTON_ID, false);
                }
            }
        });

        // The smart track panel opens only when the icon is not selected. The listener is always
        // told the old flag, so with the flag true it receives true and the panel stays as it is.
        mBtnSmartrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSmartTrackIconSelected) {
                    showChildUIById(SMART_TRACK_UI_MODE);
                }

                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(SMARTRACK_BUTTON_ID, mSmartTrackIconSelected);
                }
            }
        });

        mBtnSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as smart track: the speed panel opens only from the unselected
                // state, and the old flag is always reported.
                if (!mSpeedIconSelected) {
                    showChildUIById(SPEED_UI_MODE);
                }
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(SPEED_BUTTON_ID, mSpeedIconSelected);
                }
            }
        });

        mSpeedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new index goes to the listener only when the adapter's setSelectPosition
                // returns true; otherwise the tap is dropped.
                if (mSpeedAdapter.setSelectPosition(position)) {
                    if (mBtnClickEvent != null) mBtnClickEvent.onSpeedIndex(position);
                }
            }
        });

        mSpeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel switches before the listener runs, so during the callback mCurUIMode
                // is already EDIT_VIDEO_UI_MODE.
                showChildUIById(EDIT_VIDEO_UI_MODE);

                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(SPEED_BACK_BUTTON_ID, false);
                }
            }
        });

        mImgBtnSmarTrackBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildUIById(EDIT_VIDEO_UI_MODE);

                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(SMART_TRACT_BACK_BUTTON_ID, false);
                }
            }
        });

        mImgSmarTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onSmartTrackAction();
                }
            }
        });

        mBtnRemoveVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(REMOVE_VIDEO_BUTTON_ID, false);
                }
            }
        });

        // Unlike the other back buttons, this one only switches the panel and sends no callback.
        mBtnTransitionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildUIById(EDIT_VIDEO_UI_MODE);
            }
        });

        mBtnTransitionNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the local selection update, so any setTransitionUiMode
                // call it makes is overwritten by the one that follows.
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onTransitionSelected(TRANSITION_NONE);
                }

                setTransitionUiMode(TRANSITION_NONE);
            }
        });

        mBtnTransitionDissolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onTransitionSelected(TRANSITION_DISOLVE);
                }

                setTransitionUiMode(TRANSITION_DISOLVE);

            }
        });

        mBtnTransitionIrisIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onTransitionSelected(TRANSITION_IRIS_IN);
                }

                setTransitionUiMode(TRANSITION_IRIS_IN);

            }
        });
    }

    /**
     * Checks mBtnTransitionNone alone because initView assigns all transition buttons together.
     * All three are cleared first, then one is selected; an unknown type leaves none selected.
     */
    public void setTransitionUiMode(int type) {
        // views not created yet: remember the type for initData
        if (null == mBtnTransitionNone) {
            mTransitionType = type;
            return;
        }

        mBtnTransitionNone.setSelected(false);
        mBtnTransitionDissolve.setSelected(false);
        mBtnTransitionIrisIn.setSelected(false);

        switch (type) {
            case 0:
                mBtnTransitionNone.setSelected(true);
                break;
            case 1:
                mBtnTransitionDissolve.setSelected(true);
                break;
            case 2:
                mBtnTransitionIrisIn.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Any true call shows btn_start with the start text, and false shows btn_stop with the stop
     * text; showChildUIById calls this with true each time the smart track panel opens.
     */
    public void setSmartTrackStatus(boolean isStarted) {
        if (isStarted) {
            mImgSmarTrack.setImageSrc(R.drawable.btn_start);
            mImgSmarTrack.setTextID(R.string.str_smart_track_start);
        } else {
            mImgSmarTrack.setImageSrc(R.drawable.btn_stop);
            mImgSmarTrack.setTextID(R.string.str_smart_track_stop);
        }
    }

    /**
     * Treats projectionIconId as an index into projection_array, and an entry with no resource
     * gives 0. It needs initData to have run, or the array is still null.
     */
    public void setProjectionIcon(int projectionIconId) {
        mBtnProjection.setImageSrc(mProjectionIconArray.getResourceId(projectionIconId, 0));
    }

    /**
     * Before the views exist this does nothing, so it may be called early.
     */
    public void setProjectionIconEnable(boolean enabled) {
        if (mBtnProjection != null) {
            mBtnProjection.setEnabled(enabled);
        }
    }

    /**
     * Same indexing as setProjectionIcon, but into resolution_ratio_array.
     */
    public void setRatioIcon(int ratioIconId) {
        mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(ratioIconId, 0));
    }

    /**
     * Index 0 is used for the ratio and projection icons, and the speed grid goes back to position
     * 0 (the 1x entry when it matches mlistSpeed). The adapter null check covers only the speed
     * step, so this still needs the views to exist.
     */
    public void resetAllEditSetting() {

        mBtnTrimStart.setSelected(false);
        mBtnTrimEnd.setSelected(false);

        setRatioIcon(0);
        setProjectionIcon(0);

        resetAllIcon();

        setEditSetIconSelectState(SMARTRACK_BUTTON_ID, false);

        if (mSpeedAdapter != null) {
            mSpeedAdapter.setSelectPosition(0);
        }

    }

    public void setCurSpeed(float speed) {

        // round to the nearest whole speed, then find its index in the list
        int tempSpeed = (int) ((speed + 0.5) * 10 / 10);
        int tempPos = 0;
        for (int i = 0; i < mlistSpeed.length; i++) {

            if (tempSpeed == mlistSpeed[i]) {
                tempPos = i;
                break;
            }

        }

        if (mSpeedAdapter != null) {
            mSpeedAdapter.setSelectPosition(tempPos);
        }
    }

    /**
     * Does nothing unless the speed panel is showing, so it never closes the trim or smart track
     * panels.
     */
    public void backSpeedUI() {
        if (mCurUIMode == SPEED_UI_MODE) {
            showChildUIById(EDIT_VIDEO_UI_MODE);
        }
    }


    /**
     * The transition panel is hidden first, so every mode except TRANSITION_UI_MODE ends with it
     * hidden. TRANSITION_UI_MODE hides only the edit set and leaves the trim, speed and smart
     * track panels as they were; an unknown id changes only mCurUIMode and the transition panel.
     */
    public void showChildUIById(int id) {
        mTransitionUI.setVisibility(View.GONE);

        mCurUIMode = id;
        switch (id) {
            case EDIT_VIDEO_UI_MODE:
                mVideoEditSetUI.setVisibility(View.VISIBLE);
                mTrimUI.setVisibility(View.GONE);
                mSpeedSetView.setVisibility(View.GONE);
                mSmarTrackUI.setVisibility(View.GONE);
                break;
            case VIDEO_TIRM_UI_MODE:
                mVideoEditSetUI.setVisibility(View.GONE);
                mSpeedSetView.setVisibility(View.GONE);
                mTrimUI.setVisibility(View.VISIBLE);
                mSmarTrackUI.setVisibility(View.GONE);

                // Opening trim always preselects the start point, whatever was selected before.
                mBtnTrimStart.setSelected(true);
                mBtnTrimEnd.setSelected(false);
                break;
            case SPEED_UI_MODE:
                mVideoEditSetUI.setVisibility(View.GONE);
                mTrimUI.setVisibility(View.GONE);
                mSpeedSetView.setVisibility(View.VISIBLE);
                mSmarTrackUI.setVisibility(View.GONE);
                break;
            case SMART_TRACK_UI_MODE:
                setSmartTrackStatus(true);
                mVideoEditSetUI.setVisibility(View.GONE);
                mTrimUI.setVisibility(View.GONE);
                mSpeedSetView.setVisibility(View.GONE);
                mSmarTrackUI.setVisibility(View.VISIBLE);

                break;
            case TRANSITION_UI_MODE:
                mVideoEditSetUI.setVisibility(View.GONE);
                mTransitionUI.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setPlayIconState(boolean isPlaying) {
        mBtnPlay.setSelected(isPlaying);
    }

    /**
     * Caches the text even before the view exists, so initData can show it when the view is
     * created or recreated.
     */
    public void setTrimedTime(String strTime) {
        mStrTrimedTime = strTime;
        if (mTrimedTime != null) {
            mTrimedTime.setText(strTime);
        }
    }
}
