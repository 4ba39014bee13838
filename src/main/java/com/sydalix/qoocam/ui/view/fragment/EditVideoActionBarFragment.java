/*
 * Hosts the video-edit action bar, which is a main row of tool buttons plus trim, speed,
 * smart-track and beauty sub-panels, shown one at a time by showChildUIById. Taps are sent to the
 * single ButtonClickEvent listener as integer button IDs, and toggle-like buttons also pass their
 * current selected flag. The fragment switches panels itself for speed, smart track, beauty and
 * the back buttons. setVideoType only takes effect if called before onCreateView, because the flag
 * is read once in initData. Values such as the trimmed-time text are buffered so they can be
 * applied once the views exist.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.ui.view.adapter.ListStringSelectAdapter;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

public class EditVideoActionBarFragment extends Fragment{
	
	/**
	 * Modes passed to showChildUIById and recorded in mCurUIMode; each mode decides which of the
	 * panels are visible.
	 */
	public static final int EDIT_VIDEO_UI_MODE = 0;
	public static final int VIDEO_TIRM_UI_MODE = 1;
	public static final int SPEED_UI_MODE = 2;
	public static final int SMART_TRACK_UI_MODE = 3;
	public static final int TRANSITION_UI_MODE = 4;
	public static final int BEAUTY_UI_MODE = 5;
	
	/**
	 * First argument of ButtonClickEvent.onButtonClick, identifying which control was tapped; the
	 * host dispatches on these values.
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
	public static final int SELECT_MUSIC_ID = 14;
	public static final int SELECT_BEAUTY_ID = 15;
	public static final int SPECIAL_EFFECT_ID = 16;
	public static final int CONVERGENCE_BUTTON_ID = 17;
	
	private VerticalImageTextView mBtnConvergenceControl;
	private View mVideoEditSetUI = null;
	private ImageButton mBtnPlay = null;
	private VerticalImageTextView mBtnKeyPoint = null;
	private VerticalImageTextView mBtnProjection = null;
	private VerticalImageTextView mBtnResolution = null;
	private VerticalImageTextView mBtnTrim = null;
	private VerticalImageTextView mBtnSmartrack = null;
	private VerticalImageTextView mBtnSpeed = null;
	private VerticalImageTextView mBtnFilter = null;
	private VerticalImageTextView mBtnSpecialEffect = null;
	private VerticalImageTextView mBtnRemoveVideo = null;
	private VerticalImageTextView mBtnMusic = null;
	private VerticalImageTextView mBtnBeauty = null;
	private ButtonClickEvent mBtnClickEvent = null;
	private View mTrimUI = null;
	
	private Button mBtnTrimStart = null;
	private Button mBtnTrimEnd = null;
	private TextView mTrimedTime = null;
	private ImageButton mImgBtnTrimBack = null;
	
	private View mSmarTrackUI = null;
	private ImageButton mImgBtnSmarTrackBack = null;
	private VerticalImageTextView mImgSmarTrack = null;
	
	public TypedArray mResRatioIconArray;
	public TypedArray mProjectionIconArray = null;
	
	private View mSpeedSetView = null;
	private View mBeautySettingView = null;
	
	private GridView mSpeedGridView = null;
	private ImageButton mSpeedBack = null;
	private ListStringSelectAdapter mSpeedAdapter = null;

	/**
	 * Selected flags mirror the icon state set by setEditSetIconSelectState and are reported as
	 * preState on the next tap, so the host can tell whether the tool was already active.
	 */
	private boolean mSpeedIconSelected = false;
	private boolean mSmartTrackIconSelected = false;
	private boolean mKeyPointIconSeleced = false;
	private boolean mIs360Video = true;
	/**
	 * Buffers text given to setTrimedTime before the TextView exists; initData applies it.
	 */
	private String mStrTrimedTime = "";
	
	private BeautySettingFragment mBeautySettingFragment = null;
	
	/**
	 * Speed multipliers searched by setCurSpeed; the matching array index becomes the speed
	 * adapter's selected position.
	 */
	private int[] mlistSpeed = new int[] {1,2,4,6,8,16,32};
	
	/**
	 * Last mode passed to showChildUIById; backSpeedUI reads it to decide whether to leave the
	 * speed panel.
	 */
	private int mCurUIMode = EDIT_VIDEO_UI_MODE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run first because setListener and initData dereference the views it looks
        // up.
        View rootView = inflater.inflate(R.layout.fragment_video_edit_action_bar, container, false);
        initView(rootView);
        setListener();
        initData();
        return rootView;
    }

	/**
	 * Host callback; beauty strength changes from the child fragment are relayed through the last
	 * two methods.
	 */
	public interface ButtonClickEvent {
		public void onButtonClick(int buttonID, boolean preState);
		public void onSpeedIndex(int index);
		public void onTransitionSelected(int index);
		public void onSmartTrackAction();
		public void onAdjustMicrodermabrasionStrength(int val);
		public void onAdjustWhiteningStrength(int val);
	};
	
	public void setButtonClickEvent(ButtonClickEvent event) {
		mBtnClickEvent = event;
	}

	public void setVideoType(boolean is360) {
		mIs360Video = is360;
	}
	
	private void initView(View contentView) {
	    mVideoEditSetUI = contentView.findViewById(R.id.video_edit_set);
		mBtnPlay = (ImageButton) contentView.findViewById(R.id.btn_edit_play);
		mBtnKeyPoint = (VerticalImageTextView)contentView.findViewById(R.id.btn_keypoint);
		mBtnProjection = (VerticalImageTextView)contentView.findViewById(R.id.btn_projection);
		mBtnResolution = (VerticalImageTextView)contentView.findViewById(R.id.btn_resolution_ratio);
		mBtnTrim = (VerticalImageTextView)contentView.findViewById(R.id.btn_trim);
		mBtnFilter = (VerticalImageTextView)contentView.findViewById(R.id.btn_filter);
		mBtnSpecialEffect = (VerticalImageTextView)contentView.findViewById(R.id.btn_special_effect);

		mBtnConvergenceControl = (VerticalImageTextView)contentView.findViewById(R.id.btn_convergence_control);
		mBtnSmartrack = (VerticalImageTextView)contentView.findViewById(R.id.btn_smartrack);
		mBtnSpeed = (VerticalImageTextView)contentView.findViewById(R.id.btn_speed);
		mBtnRemoveVideo = (VerticalImageTextView)contentView.findViewById(R.id.btn_delete_video);
		
		mSpeedBack = (ImageButton) contentView.findViewById(R.id.btn_speed_back);
		mBtnMusic = (VerticalImageTextView)contentView.findViewById(R.id.btn_music);
		mBtnBeauty = (VerticalImageTextView)contentView.findViewById(R.id.btn_beauty);

		mTrimUI = contentView.findViewById(R.id.line_control_trim);
		mBtnTrimStart = (Button)contentView.findViewById(R.id.btn_trim_start);
		mBtnTrimEnd = (Button)contentView.findViewById(R.id.btn_trim_end);
		mTrimedTime = (TextView)contentView.findViewById(R.id.text_trimed_time);
		mImgBtnTrimBack = (ImageButton)contentView.findViewById(R.id.btn_trim_back);
		
		mSpeedGridView = (GridView)contentView.findViewById(R.id.speed_set);
		mSpeedSetView = contentView.findViewById(R.id.layout_speed_set);
		mBeautySettingView = contentView.findViewById(R.id.layout_beauty_set);
		
		mSmarTrackUI = contentView.findViewById(R.id.layout_smart_tract_set);
		mImgBtnSmarTrackBack = (ImageButton)contentView.findViewById(R.id.btn_smart_track_back);
		mImgSmarTrack = (VerticalImageTextView) contentView.findViewById(R.id.btn_smart_track);
		
		// A media item whose warping equals this literal hides the keypoint, projection,
		// resolution, smart-track, beauty and speed tools and shows special effect and
		// convergence; otherwise layout defaults stand.
		Media image = GlobalSetting.getInstance().getCurSelectedMedia();
		if (image != null && "_90x90_flat_lr".equals(image.getWarping())) {
			mBtnKeyPoint.setVisibility(View.GONE);
			mBtnProjection.setVisibility(View.GONE);
			mBtnResolution.setVisibility(View.GONE);
			mBtnSmartrack.setVisibility(View.GONE);
			mBtnBeauty.setVisibility(View.GONE);
			mBtnSpeed.setVisibility(View.GONE);

			mBtnSpecialEffect.setVisibility(View.VISIBLE);
			mBtnConvergenceControl.setVisibility(View.VISIBLE);
		}
	}
	
	private void initData() {
		// These arrays stay null until this point, so setProjectionIcon and setRatioIcon need
		// onCreateView to have run.
		mProjectionIconArray = getResources().obtainTypedArray(R.array.projection_array);
		mResRatioIconArray = getResources().obtainTypedArray(R.array.resolution_ratio_array);
		
		String[] speeds = Util.getStringArray(R.array.video_speed);
		mSpeedAdapter = new ListStringSelectAdapter(getActivity(), speeds, true);
		mSpeedGridView.setAdapter(mSpeedAdapter);
		// Starts the grid on the first speed entry; resetAllEditSetting and setCurSpeed move it
		// later.
		mSpeedAdapter.setSelectPosition(0);
		// Runs after initView, so a non-360 video also hides keypoint and smart track even when
		// the warping check left them visible.
		if (!mIs360Video) {
			mBtnKeyPoint.setVisibility(View.GONE);
			mBtnSmartrack.setVisibility(View.GONE);
		}
		mTrimedTime.setText(mStrTrimedTime);
	}

	/**
	 * Clears only keypoint and speed; resetAllEditSetting clears smart track separately.
	 */
	public void resetAllIcon() {
		setEditSetIconSelectState(KEY_POINT_BUTTON_ID, false);
		setEditSetIconSelectState(SPEED_BUTTON_ID, false);
	}

	/**
	 * A selected tool shows the btn_shut icon with bg_read text, and a deselected one shows its
	 * own icon with white text. The flag is stored so the next tap reports it as preState. IDs
	 * other than keypoint, speed and smart track are ignored.
	 */
	public void setEditSetIconSelectState(int btnID, boolean state) {
		switch(btnID) {
		case KEY_POINT_BUTTON_ID:
			if (state) {
				mBtnKeyPoint.setImageSrc(R.drawable.btn_shut);
				mBtnKeyPoint.setTextColor(R.color.bg_read);
			} else {
				mBtnKeyPoint.setImageSrc(R.drawable.btn_keypoint);
				mBtnKeyPoint.setTextColor(R.color.white);
			}
			mKeyPointIconSeleced = state;
			break;
			
		case SPEED_BUTTON_ID:
			if (state) {
				mBtnSpeed.setImageSrc(R.drawable.btn_shut);
				mBtnSpeed.setTextColor(R.color.bg_read);
			} else {
				mBtnSpeed.setImageSrc(R.drawable.btn_speed);
				mBtnSpeed.setTextColor(R.color.white);
			}
			mSpeedIconSelected = state;
			break;
			
		case SMARTRACK_BUTTON_ID:
			if (state) {
				mBtnSmartrack.setImageSrc(R.drawable.btn_shut);
				mBtnSmartrack.setTextColor(R.color.bg_read);
			} else {
				mBtnSmartrack.setImageSrc(R.drawable.btn_smartrack);
				mBtnSmartrack.setTextColor(R.color.white);
			}
			mSmartTrackIconSelected = state;
			break;
		}
	}
	
	private void setListener() {
		// Buttons without a selected state forward their ID with preState false.
		mBtnPlay.setOnClickListener(v->{
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(PLAY_BUTTON_ID, false);
			}
		});
		
		mBtnKeyPoint.setOnClickListener(v->{
			if (mBtnClickEvent != null) {
				// The fragment never flips mKeyPointIconSeleced itself; the host has to call
				// setEditSetIconSelectState after handling the tap.
				mBtnClickEvent.onButtonClick(KEY_POINT_BUTTON_ID, mKeyPointIconSeleced);
			}
		});
		
		mBtnProjection.setOnClickListener(v->{
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(PROJECTION_BUTTON_ID, false);
			}
		});
		
		mBtnResolution.setOnClickListener(v -> {
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(RESOLUTION_BUTTON_ID, false);
			}
		});
		
		mBtnTrim.setOnClickListener(v -> {
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(TRIM_BUTTON_ID, false);
			}
		});
		
		mBtnFilter.setOnClickListener(v -> {
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(FILTER_BUTTON_ID, false);
			}
		});

		mBtnSpecialEffect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBtnClickEvent != null) {
					mBtnClickEvent.onButtonClick(SPECIAL_EFFECT_ID, false);
				}
			}
		});

        mBtnConvergenceControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnClickEvent != null) {
                    mBtnClickEvent.onButtonClick(CONVERGENCE_BUTTON_ID, false);
                }
            }
        });
		
		// Start and end are mutually exclusive, and the local selection is set before the host is
		// told which end is being edited.
		mBtnTrimStart.setOnClickListener(v -> {
			mBtnTrimStart.setSelected(true);
			mBtnTrimEnd.setSelected(false);
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(TRIM_START_BUTTON_ID, false);
			}
		});
		
		mBtnTrimEnd.setOnClickListener(v -> {
			mBtnTrimStart.setSelected(false);
			mBtnTrimEnd.setSelected(true);
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(TRIM_END_BUTTON_ID, false);
			}
		});
		
		mImgBtnTrimBack.setOnClickListener(v -> {
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(TRIM_BACK_BUTTON_ID, false);
			}
		});
		
		// The panel opens only when smart track is not already selected, while the host still gets
		// the previous state in both cases. Opening the panel resets its action button to the
		// start icon.
		mBtnSmartrack.setOnClickListener(v -> {
			if (!mSmartTrackIconSelected) {
				showChildUIById(SMART_TRACK_UI_MODE);
			}
			
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(SMARTRACK_BUTTON_ID, mSmartTrackIconSelected);
			}
		});
		
		// Same pattern as smart track: open the speed panel only when not selected, then report
		// the earlier state.
		mBtnSpeed.setOnClickListener(v -> {
			if (!mSpeedIconSelected) {
				showChildUIById(SPEED_UI_MODE);
			}
			
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(SPEED_BUTTON_ID, mSpeedIconSelected);
			}
		});
		
		// Music and beauty pass a constant true as preState rather than a tracked flag.
		mBtnMusic.setOnClickListener(v -> {
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(SELECT_MUSIC_ID, true);
			}
		});
		
		mBtnBeauty.setOnClickListener(v -> {
			showChildUIById(BEAUTY_UI_MODE);
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(SELECT_BEAUTY_ID, true);
			}
		});
		
		// onSpeedIndex fires only when setSelectPosition returns true, so the host is not notified
		// in the cases where the adapter returns false.
		mSpeedGridView.setOnItemClickListener((parent, itemView, position, id)-> {
			if (mSpeedAdapter.setSelectPosition(position)) {
				if (mBtnClickEvent != null) {
					mBtnClickEvent.onSpeedIndex(position);
				}
			}
		});
		
		// Both back buttons restore the main row before notifying the host, so the host sees the
		// main row already visible.
		mSpeedBack.setOnClickListener(v -> {
			showChildUIById(EDIT_VIDEO_UI_MODE);
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(SPEED_BACK_BUTTON_ID, false);
			}
		});
		
		mImgBtnSmarTrackBack.setOnClickListener(v -> {
			showChildUIById(EDIT_VIDEO_UI_MODE);
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(SMART_TRACT_BACK_BUTTON_ID, false);
			}
		});
		
		// Start and stop of tracking are left to the host; it reflects the result back through
		// setSmartTrackStatus.
		mImgSmarTrack.setOnClickListener(v -> {
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onSmartTrackAction();
			}
		});
		
		mBtnRemoveVideo.setOnClickListener(v -> {
			if (mBtnClickEvent != null) {
				mBtnClickEvent.onButtonClick(REMOVE_VIDEO_BUTTON_ID, false);
			}
		});
	}
	
	/**
	 * true shows the start icon and label, and false shows stop.
	 */
	public void setSmartTrackStatus(boolean start) {
		if (start) {
			mImgSmarTrack.setImageSrc(R.drawable.btn_start);
			mImgSmarTrack.setTextID(R.string.str_smart_track_start);
		} else {
			mImgSmarTrack.setImageSrc(R.drawable.btn_stop);
			mImgSmarTrack.setTextID(R.string.str_smart_track_stop);
		}
	}
	
	/**
	 * index selects an entry of projection_array; getResourceId falls back to 0 when that entry
	 * has no resource.
	 */
	public void setProjectionIcon(int index) {
		mBtnProjection.setImageSrc(mProjectionIconArray.getResourceId(index, 0));
	}
	
	/**
	 * Null check lets this run before the view is created, unlike the icon setters.
	 */
	public void setProjectionIconEnable(boolean enable) {
		if (mBtnProjection != null) {
			mBtnProjection.setEnabled(enable);
		}
	}
	public void setRatioIcon(int index) {
		mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(index, 0));
	}
	
	/**
	 * Returns every control to its default: no trim end selected, ratio and projection icon 0,
	 * tool icons deselected, speed position 0, and beauty strengths 0 if the beauty fragment was
	 * ever created.
	 */
	public void resetAllEditSetting() {
		mBtnTrimStart.setSelected(false);
		mBtnTrimEnd.setSelected(false);
		setRatioIcon(0);
		setProjectionIcon(0);
		resetAllIcon();
		if (mBeautySettingFragment != null) {
			mBeautySettingFragment.setBeautyStrength(0, 0);
		}
		setEditSetIconSelectState(SMARTRACK_BUTTON_ID, false);
		if (mSpeedAdapter != null) {
			mSpeedAdapter.setSelectPosition(0);
		}
	}
	
	/**
	 * Rounds to the nearest whole multiplier and selects its position, or position 0 when nothing
	 * matches. Example: 1.5 gives (1.5+0.5)*10/10 = 2.0, cast to 2, which selects index 1. 3.0
	 * gives 3, which is not in mlistSpeed, so index 0 (the first entry) is selected.
	 */
	public void setCurSpeed(float speed) {
		int index = 0;
		int roundedSpeed = (int)((speed + 0.5) * 10 / 10);
		for (int i = 0; i < mlistSpeed.length; i++) {
			if (roundedSpeed == mlistSpeed[i]) {
				index = i;
				break;
			}
		}
		
		if (mSpeedAdapter != null) {
			mSpeedAdapter.setSelectPosition(index);
		}
	}
	
	/**
	 * Has an effect only while the speed panel is current; in any other mode the call does
	 * nothing.
	 */
	public void backSpeedUI() {
		if (mCurUIMode == SPEED_UI_MODE) {
			showChildUIById(EDIT_VIDEO_UI_MODE);
		}
	}

	/**
	 * The mode is stored before the switch, so an unknown ID still updates mCurUIMode while
	 * changing no visibility.
	 */
	public void showChildUIById(int uiID) {
		mCurUIMode = uiID;
		
		switch(uiID) {
		case EDIT_VIDEO_UI_MODE:
			mVideoEditSetUI.setVisibility(View.VISIBLE);
			mTrimUI.setVisibility(View.GONE);
			mSpeedSetView.setVisibility(View.GONE);
			mSmarTrackUI.setVisibility(View.GONE);
			mBeautySettingView.setVisibility(View.GONE);
			break;
		case VIDEO_TIRM_UI_MODE:
			mVideoEditSetUI.setVisibility(View.GONE);
			mSpeedSetView.setVisibility(View.GONE);
			mTrimUI.setVisibility(View.VISIBLE);
			mSmarTrackUI.setVisibility(View.GONE);
			mBeautySettingView.setVisibility(View.GONE);
			mBtnTrimStart.setSelected(true);
			mBtnTrimEnd.setSelected(false);
			break;
		case SPEED_UI_MODE:
			mVideoEditSetUI.setVisibility(View.GONE);
			mTrimUI.setVisibility(View.GONE);
			mSpeedSetView.setVisibility(View.VISIBLE);
			mSmarTrackUI.setVisibility(View.GONE);
			mBeautySettingView.setVisibility(View.GONE);
			break;
		case SMART_TRACK_UI_MODE:
			// Each entry into the smart-track panel resets its button to the start state.
			setSmartTrackStatus(true);
			mVideoEditSetUI.setVisibility(View.GONE);
			mTrimUI.setVisibility(View.GONE);
			mSpeedSetView.setVisibility(View.GONE);
			mSmarTrackUI.setVisibility(View.VISIBLE);
			mBeautySettingView.setVisibility(View.GONE);
			break;
		case TRANSITION_UI_MODE:
			// Transition mode hides only the main row and beauty panel, leaving trim, speed and
			// smart-track visibility as they were.
			mVideoEditSetUI.setVisibility(View.GONE);
			mBeautySettingView.setVisibility(View.GONE);
			break;
		case BEAUTY_UI_MODE:
			mBeautySettingView.setVisibility(View.VISIBLE);
			mVideoEditSetUI.setVisibility(View.GONE);
			mTrimUI.setVisibility(View.GONE);
			// The child fragment is attached into layout_beauty_set each time this mode is shown.
			showBeautySettingFragment();
			mSpeedSetView.setVisibility(View.GONE);
			mSmarTrackUI.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * The selected state lets the play button's drawable reflect playing versus paused.
	 */
	public void setPlayIconState(boolean isPlay) {
		mBtnPlay.setSelected(isPlay);
	}
	
	/**
	 * Safe to call before onCreateView: the text is kept and applied by initData.
	 */
	public void setTrimedTime(String strTime) {
		mStrTrimedTime = strTime;
		if (mTrimedTime != null) {
			mTrimedTime.setText(mStrTrimedTime);
		}
	}

	private void showBeautySettingFragment() {
		// Created once and reused, so the callback wiring and the strengths last across repeated
		// visits to the beauty panel.
		if (mBeautySettingFragment == null) {
			mBeautySettingFragment = new BeautySettingFragment();
			mBeautySettingFragment.setCallBack(new BeautySettingFragment.ICallBackBeautySet() {
				@Override
				public void onAdjustWhiteningStrength(int strength) {
					if (mBtnClickEvent != null) {
						mBtnClickEvent.onAdjustWhiteningStrength(strength);
					}
				}

				@Override
				public void onAdjustMicrodermabrasionStrength(int strength) {
					if (mBtnClickEvent != null) {
						mBtnClickEvent.onAdjustMicrodermabrasionStrength(strength);
					}
				}
				
				@Override
				public void onBeautyBack() {
					// Closing the beauty panel returns to the main row without notifying the host.
					showChildUIById(EDIT_VIDEO_UI_MODE);
				}
			});
		}
		// commitAllowingStateLoss lets the replace run even after the activity has saved its
		// state, at the risk of the transaction not being restored.
		getChildFragmentManager().beginTransaction()
			.replace(R.id.layout_beauty_set, mBeautySettingFragment)
			.commitAllowingStateLoss();
	}
}
