/*
 * Shows a picker of the shooting modes that the current camera lists in its "shoot_mode" config,
 * and translates between picker positions and fixed mode numbers. A mode number is the index of
 * the mode's name in shootMode, looked up through mModeMap. Each load of the list data rebuilds
 * mListRealIndex, which maps each picker position to its mode number. Callers pass and receive
 * mode numbers: setPosition, setPositionNoNotify and getPosition convert through that list, and
 * the listener gets mode numbers. initModeMap must run before the first list load because the
 * rebuild reads mModeMap.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.ui.view.customview.StringScrollPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShootModeFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private final String TAG = "ShootModeFragment";

	/** 拍摄模式，下标即模式编号 **/
	private final String shootMode[] = {"dng8_mode", "photo_mode", "video_mode", "timelapse_mode", "str_live_mode", "str_live_pro", "str_vlog_mode", "str_hdr_mode", "panoramic_call"};

	private StringScrollPicker mStringScrollPicker = null;

	private ImageView mImagePoint = null;

	/**
	 * Mode number to select once the view is built; it is 0 when no arguments were given.
	 */
	private int mParam1;

	/**
	 * Picker position to mode number; example: config ["photo_mode", "video_mode"] gives [1, 2].
	 */
	private List<Integer> mListRealIndex = new ArrayList<>();

	private OnShootModeListener mListener;

	public static ShootModeFragment newInstance(int param) {
		ShootModeFragment fragment = new ShootModeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, param);
		fragment.setArguments(args);
		return fragment;
	}

	public ShootModeFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getInt(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_shoot_mode, container, false);

		mStringScrollPicker = view.findViewById(R.id.picker_shoot_mode);
		// Must precede getShootModeListData, which resolves names through mModeMap.
		initModeMap();

		mStringScrollPicker.setData(getShootModeListData());
		LogU.i("tag300", "onCreateView");
		mImagePoint = view.findViewById(R.id.point);

		// Example: mParam1 = 2 with the list above gives position 1; a mode the camera does not
		// offer selects position 0.
		int position = getPositionByListIndex(mParam1);
		mStringScrollPicker.setSelectedPositionWithNotify(position, true);

		mStringScrollPicker.setOnSelectedListener((picker, position1, fromUser) -> {
			if (mListener != null) {
				// Converts the picker position back to a mode number before notifying.
				mListener.onShootModeChanged(mListRealIndex.get(position1), fromUser);
			}
		});

		return view;
	}

	private final Map<String, Integer> mModeMap = new HashMap<>();

	private void initModeMap() {
		mModeMap.put(shootMode[0], 0);
		mModeMap.put(shootMode[1], 1);
		mModeMap.put(shootMode[2], 2);
		mModeMap.put(shootMode[3], 3);
		mModeMap.put(shootMode[4], 4);
		mModeMap.put(shootMode[5], 5);
		mModeMap.put(shootMode[6], 6);
		mModeMap.put(shootMode[7], 7);
		mModeMap.put(shootMode[8], 8);
	}

	private void initListRealIndex(String array[]) {
		if (mListRealIndex == null) {
			mListRealIndex = new ArrayList<>();
		} else {
			mListRealIndex.clear();
		}

		for (String s : array) {
			mListRealIndex.add(mModeMap.get(s));
		}
	}

	/**
	 * Linear search that returns the first position holding the mode number, or 0 when none does.
	 */
	private int getPositionByListIndex(int index) {
		int position = 0;
		for (int i = 0; i < mListRealIndex.size(); ++i) {
			if (index == mListRealIndex.get(i)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Besides building the labels, this rebuilds mListRealIndex from the same array, so positions
	 * and mode numbers stay aligned. A missing or empty config returns before the rebuild, leaving
	 * the previous mapping in place.
	 */
	private List<CharSequence> getShootModeListData() {
		String shootModeList[] = ((String[]) CameraManager.getInstance().getCamera().getConfig("shoot_mode"));

		if (shootModeList == null || shootModeList.length < 1) return null;

		LogU.i("tag300", "getShootModeListData=" + shootModeList.length);

		initListRealIndex(shootModeList);
		List<CharSequence> result = new ArrayList<>();
		for (String str : shootModeList) {
			// Each mode name doubles as a string-resource name for its display label.
			result.add(Util.getStringByName(getContext(), str));
		}
		return result;
	}

	/**
	 * Reloads modes from the camera config; the current selection is not re-applied here.
	 */
	public void refreshShootModeList() {
		if (mStringScrollPicker != null) {
			LogU.i("tag300", "refreshShootModeList");
			mStringScrollPicker.setData(getShootModeListData());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setListener(OnShootModeListener listener) {
		this.mListener = listener;
	}

	/**
	 * When a template is waiting to shoot, the picker is always locked and greyed, whatever the
	 * arguments say. en=true with showAlpha=false keeps both colours at -1 and leaves the point
	 * image unchanged.
	 */
	public void setDisallowTouch(Boolean en, Boolean showAlpha) {
		if (TemplateSampleManager.getInstance().isToShoot()) {
			en = true;
			showAlpha = true;
		}
		mStringScrollPicker.setDisallowTouch(en);
		if (en) {
			if (showAlpha) {
				mStringScrollPicker.setColor(getResources().getColor(R.color.disallow_touch_color)
						, getResources().getColor(R.color.disallow_touch_color));
				mImagePoint.setImageResource(R.drawable.pic_point_dis);
			} else {
				mStringScrollPicker.setColor(-1, -1);
			}
		} else {
			mStringScrollPicker.setColor(getResources().getColor(R.color.xeme_green_light), -1);
			mImagePoint.setImageResource(R.drawable.pic_point_sel);
		}
	}

	/**
	 * 此方法会触发回调函数
	 * @param index
	 */
	public void setPosition(int index) {
		LogU.i("tag300", "setPosition index=" + index);
		int position = getPositionByListIndex(index);
		LogU.i("tag300", "setPosition position=" + position);
		mStringScrollPicker.setSelectedPositionWithNotify(position, true);
	}

	/**
	 * 此方法不会触发回调函数
	 * @param index
	 */
	public void setPositionNoNotify(int index) {
		LogU.i("tag300", "setPositionNoNotify index=" + index);
		int position = getPositionByListIndex(index);
		LogU.i("tag300", "setPositionNoNotify position=" + position);
		mStringScrollPicker.setSelectedPositionWithNotify(position, false);
	}

	/**
	 * Returns the mode number, not the picker position, or 0 while the selection lies outside the
	 * mapped range.
	 */
	public int getPosition() {
		if(mStringScrollPicker.getSelectedPosition() < 0 || mStringScrollPicker.getSelectedPosition() >= mListRealIndex.size()) return 0;
		return mListRealIndex.get(mStringScrollPicker.getSelectedPosition());
	}

	public interface OnShootModeListener {
		/**
		 * index is a mode number from shootMode, not a picker position.
		 */
		void onShootModeChanged(int index, boolean fromUser);
	}

}
