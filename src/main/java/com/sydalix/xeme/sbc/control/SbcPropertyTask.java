/*
 * Runs one property read or write against an Option on a shared pool, then reports back through
 * ICommandCallBack on the main thread. The constructor fixes the mode and property id. executeTask
 * supplies the optional value, which doInBackground reads as params[0] in the set modes. Capture
 * delay and time-lapse interval bypass the generic property accessors and use dedicated Option
 * methods.
 */
package com.sydalix.xeme.sbc.control;

import android.os.AsyncTask;

import com.sydalix.bean.GetInfo;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.KDPropertyId;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.StringUtil;
import com.sydalix.xeme.sbc.setting.Option;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SbcPropertyTask extends AsyncTask<Object, Void, Boolean> {
	/**
	 * These mode codes choose the branch in doInBackground; get modes ignore params, set modes
	 * read params[0].
	 */
	public static final int GET_MODE_STRING = 0;
	public static final int GET_MODE_INT = 1;
	public static final int SET_MODE_INT = 2;
	public static final int SET_MODE_STRING = 3;

	private ICommandCallBack mCallback;
	private int mPropertyId;
	private int mCmdMode;
	/**
	 * Holds the value read in a get mode; set modes leave it null, so the callback then receives
	 * the string "null".
	 */
	private Object result = null;
	private Option mOption;

	/**
	 * Shared by every instance, so at most five property tasks run at once and the rest queue.
	 */
	public static ExecutorService LIMITED_TASK_EXECUTOR_5 = Executors.newFixedThreadPool(5);;

	public SbcPropertyTask(Option option, int cmdMode, int propertyId, ICommandCallBack callback) {
		mOption = option;
		mCmdMode = cmdMode;
		mCallback = callback;
		mPropertyId = propertyId;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Object data;
		LogU.d("cmd mode " + mCmdMode);
		switch (mCmdMode) {
		case GET_MODE_STRING:
			if (mPropertyId == KDPropertyId.CAMERA_PIMA_DPC_CAPTURE_DELAY) { // The delay of photo capture
				result = String.valueOf(mOption.getCaptureDelay());
			} else if (mPropertyId == KDPropertyId.APP_PARAMETER_TIMELAPSE_VIDEO) { // The interval of time lapse
				int value = mOption.getCurrentTimeLapseInterval();
				// The interval is reported with a trailing comma, e.g. 30 becomes "30,".
				result = value + ",";
			} else {
				result = mOption.getCurrentStringPropertyValue(mPropertyId);
			}
			break;
		case GET_MODE_INT:
			result = mOption.getCurrentPropertyValue(mPropertyId);
			break;
		case SET_MODE_STRING:
			String value = null;
			try {
				value = String.valueOf(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (value != null) {
				if (mPropertyId == KDPropertyId.CAMERA_PIMA_DPC_CAPTURE_DELAY) {
					// The capture delay is issued separately
					data = value;
					int captureDelay = StringUtil.stringToInt((String) data);
					mOption.setCaptureDelay(captureDelay);
				} else if (mPropertyId == KDPropertyId.APP_PARAMETER_TIMELAPSE_VIDEO) {
					// The time lapse interval is issued separately

					data = value;
					// Starts at -1, so a NumberFormatException leaves it there and the set is
					// skipped.
					int interval = -1;
					try {
						interval = StringUtil.stringToInt((String) data);
					} catch (NumberFormatException e) {
					}
					if (interval != -1) {
						mOption.setTimeLapseInterval(interval);
					}
				} else {
					mOption.setStringPropertyValue(mPropertyId, value);
				}
			}

			break;
		case SET_MODE_INT:
			// This mode needs an Integer in params[0], which the cast unboxes.
			int setValue = (int) params[0];
			mOption.setPropertyValue(mPropertyId, setValue);
			break;
		}

		LogU.d("result " + result);
		// Always reports success, so the callback below always gets status 0.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mCallback != null) {
			GetInfo info = new GetInfo();
			info.propertyId = mPropertyId;
			// this.result is the field holding the read value, not the Boolean parameter that
			// shadows it.
			info.value = String.valueOf(this.result);
			mCallback.onResult(result ? 0 : -1, 0, info);
		}
	}

	/**
	 * A null value starts the task with no params, which suits the get modes.
	 */
	public void executeTask(String value) {
		if (value != null) {
			executeOnExecutor(LIMITED_TASK_EXECUTOR_5, value);
		} else {
			executeOnExecutor(LIMITED_TASK_EXECUTOR_5);
		}
	}
}
