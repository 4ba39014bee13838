/*
 * Keeps an ordered list of text notices for a ListView adapter: show methods add notices, and
 * notices are removed by user cancel, a delayed handler message or a bulk clear. Every show method
 * first calls existItemNotice, which drops any notice with the same title, so a repeated title is
 * re-added at the end rather than duplicated. Each change to the list is followed by
 * notifyDataSetChanged. Timed notices post a REMOVE_VIEW message that carries their title.
 */
package com.sydalix.qoocam.view.viewutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.adapter.NotificationAdapter;
import com.sydalix.qoocam.view.adapter.bean.ItemNoticeViewBean;
import com.sydalix.qoocam.view.customview.NoticeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage all the text notification
 */
public class NoticeViewManager {
	private Context mContext = null;
	private static final int DISPLAY_TIME = 3000;
	private ListView mListview = null;
	private List<ItemNoticeViewBean> mlistNoticeData = new ArrayList<ItemNoticeViewBean>();
	private NotificationAdapter mNoticeAdapter = null;

	/**
	 * Registered with the adapter in the constructor; a cancel for a title removes the first
	 * notice with that title.
	 */
	private NoticeTextView.CancelCallback mCancelCallBack = new NoticeTextView.CancelCallback() {

		@Override
		public void cancel(String title) {
			removeViewByTitileName(title);
		}
	};

	public NoticeViewManager(Context context, ListView listview) {
		this.mContext = context;
		this.mListview = listview;

		// The adapter is handed mlistNoticeData, and each later change to that list is followed by
		// notifyDataSetChanged.
		mNoticeAdapter = new NotificationAdapter(mContext, mlistNoticeData);
		mNoticeAdapter.setCancelCallback(mCancelCallBack);
		mListview.setAdapter(mNoticeAdapter);
	}

	public void showWarning(String message) {
		if (!existItemNotice(message)) {
			// existItemNotice always returns false, so this add always runs; the notice has code
			// 104 and no content text, and it stays until it is cancelled or cleared.
			ItemNoticeViewBean item = new ItemNoticeViewBean(
					104, message, "");
			mlistNoticeData.add(item);
			notifyDataSetChanged();
		}
	}

	public void showSuccess(String success) {
		showSuccess(success, DISPLAY_TIME);
	}

	/**
	 * time is the delay in milliseconds before removal; the one-argument overload passes
	 * DISPLAY_TIME, which is 3000.
	 */
	public void showSuccess(String success, int time) {
		if (!existItemNotice(success)) {
			ItemNoticeViewBean item = new ItemNoticeViewBean(
					100, success, "");
			mlistNoticeData.add(item);
			notifyDataSetChanged();
			// The message carries only the title, so the later removal matches by title; if that
			// title is already gone, nothing changes.
			Message dismissView = mHandler.obtainMessage(REMOVE_VIEW, item.mTitleText);
			mHandler.sendMessageDelayed(dismissView, time);
		}
	}

	public void showError(String errorStr) {
		if (!existItemNotice(errorStr)) {
			ItemNoticeViewBean item = new ItemNoticeViewBean(
					101, errorStr, "");
			mlistNoticeData.add(item);
			notifyDataSetChanged();
		}
	}

	public void showError(String errorStr, String contentStr,
                          NoticeTextView.linkListener linkListen) {
		// Clears all notices only when this is the R.string.notice_disconnected notice and the
		// list is not empty; the add below calls notifyDataSetChanged, which also covers the
		// clear.
		if (mlistNoticeData.size() > 0
				&& errorStr.equals(Util
						.getStringById(R.string.notice_disconnected))) {
			mlistNoticeData.clear();
		}
		if (!existItemNotice(errorStr)) {
			ItemNoticeViewBean item = new ItemNoticeViewBean(
					102, errorStr,
					contentStr, linkListen);

			mlistNoticeData.add(item);
			notifyDataSetChanged();
		}
	}

	public void showError(String errorStr, String contentStr,
                          NoticeTextView.linkListener linkListen, boolean bClear) {
		if (mlistNoticeData.size() > 0&& bClear) {
			mlistNoticeData.clear();
		}

		if (!existItemNotice(errorStr)) {
			ItemNoticeViewBean item = new ItemNoticeViewBean(
					102, errorStr,
					contentStr, linkListen);
			mlistNoticeData.add(item);
			notifyDataSetChanged();
		}

	}

	public void showMessage(String message) {
		addMessage(message, true);
	}

	public void showManualHideMessage(String message) {
		addManulMessage(message);
	}

	private void addManulMessage(String message) {
		if (!existItemNotice(message)) {
			ItemNoticeViewBean item = new ItemNoticeViewBean(
					105, message, "");
			mlistNoticeData.add(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * Shared by showMessage, where needDismiss is true and the notice is removed after
	 * DISPLAY_TIME, and showManualMessage, where needDismiss is false and the notice stays.
	 */
	private void addMessage(String message, boolean needDismiss) {
		if (!existItemNotice(message)) {
			ItemNoticeViewBean item = new ItemNoticeViewBean(
					103, message,
					"");
			mlistNoticeData.add(item);
			notifyDataSetChanged();

			if (needDismiss) {
				Message dismissView = mHandler.obtainMessage(REMOVE_VIEW,
						item.mTitleText);
				mHandler.sendMessageDelayed(dismissView, DISPLAY_TIME);
			}
		}
	}

	public void showManualMessage(String message) {
		addMessage(message, false);
	}

	private void notifyDataSetChanged() {
		if (mNoticeAdapter != null) {
			mNoticeAdapter.notifyDataSetChanged();
		}
	}

	private static final int REMOVE_VIEW = 100;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this manager, so that
	 * thread needs a Looper, and delayed removals run on it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REMOVE_VIEW:
				removeViewByTitileName((String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void removeViewByTitileName(String name) {
		if (name != null) {
			// Only the first match is removed, and a null name does nothing; leaving the for-each
			// right after the removal keeps it from stepping over the changed list, which would
			// throw ConcurrentModificationException.
			for (ItemNoticeViewBean item : mlistNoticeData) {
				if (item.mTitleText.equals(name)) {
					mlistNoticeData.remove(item);
					notifyDataSetChanged();
					break;
				}
			}
		}

	}

	/**
	 * Removes an existing notice with the same title so it can be added again;
	 * always returns false.
	 */
	private boolean existItemNotice(String message) {
		for (ItemNoticeViewBean item : mlistNoticeData) {
			if (item.mTitleText.equals(message)) {
				mlistNoticeData.remove(item);
				notifyDataSetChanged();
				return false;
			}
		}
		return false;
	}

	public void removeAllMessage() {
		// Cancels only the pending timed removals; notices already shown stay until they are
		// cancelled or cleared.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	public void removeAllViews(){
		// Pending REMOVE_VIEW messages stay queued; when they fire they find no matching title and
		// change nothing.
		mlistNoticeData.clear();
		notifyDataSetChanged();
	}
}
