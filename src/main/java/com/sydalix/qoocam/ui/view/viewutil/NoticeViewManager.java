/*
 * Keeps a list of notices shown in a ListView through a NotificationAdapter, adding warnings,
 * errors, success notes and messages by title. Each add first removes an existing notice with the
 * same title and then appends the new one, so a repeated title moves to the end instead of
 * appearing twice. Success notes and auto-hide messages post a delayed REMOVE_VIEW message to the
 * Handler, which removes the notice by title. The adapter's cancel callback removes notices by
 * title the same way.
 */
package com.sydalix.qoocam.ui.view.viewutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.NotificationAdapter;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemNoticeViewBean;
import com.sydalix.qoocam.ui.view.customview.NoticeTextView;

import java.util.ArrayList;
import java.util.List;

public class NoticeViewManager {

	private final Context mContext;
	private final ListView mListView;
	private List<ItemNoticeViewBean> mListNoticeData = new ArrayList<>();
	private NotificationAdapter mNoticeAdapter = null;

	// 停留提示语显示时间
	private static final int DISPLAY_TIME = 3000;

	private static final int REMOVE_VIEW = 100;

	public static final int TYPE_MSG = 0x01;
	public static final int TYPE_ERR = 0x02;
	public static final int TYPE_SUCCESS = 0x03;

	/**
	 * Handles only REMOVE_VIEW, whose obj is the title to remove. Removal goes by title, so it
	 * takes away whichever notice carries that title when the message arrives.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REMOVE_VIEW:
					removeViewByTitleName((String) msg.obj);
					break;
			}
			super.handleMessage(msg);
		}

	};

	public NoticeViewManager(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
		if (mListView.getVisibility() != View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
		}

		mNoticeAdapter = new NotificationAdapter(mContext, mListNoticeData);
		mNoticeAdapter.setCancelCallback(
				// 点击事件
				this::removeViewByTitleName);
		mListView.setAdapter(mNoticeAdapter);
	}
	
	public void showWarning(String title) {
		if (!existItemNotice(title)) {
			ItemNoticeViewBean itemNotice = new ItemNoticeViewBean(
					NoticeTextView.WARNING_MODE, title, "");
			mListNoticeData.add(itemNotice);
			notifyDataSetChanged();
		}
	}

	public void showSuccess(String title) {
		showSuccess(title, DISPLAY_TIME);
	}	
	
	/**
	 * 显示成功提示语
	 * @param title
	 * @param timeToHide 停留时间
	 */
	public void showSuccess(String title, int timeToHide) {
		boolean isExist = existItemNotice(title);
		if (isExist) {
			return;
		}

		ItemNoticeViewBean itemNotice = new ItemNoticeViewBean(
				NoticeTextView.SUCCESS_MODE, title, "");
		mListNoticeData.add(itemNotice);
		notifyDataSetChanged();

		// The delay is in milliseconds, for example 3000 from the one-argument overload.
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(REMOVE_VIEW, itemNotice.mTitleText),
				timeToHide);
	}

	public void showError(String title) {
		if (!existItemNotice(title)) {
			ItemNoticeViewBean itemNotice = new ItemNoticeViewBean(
					NoticeTextView.ERROR_MODE, title, "");
			mListNoticeData.add(itemNotice);
			notifyDataSetChanged();
		}
	}

	public void showError(String title, String link, NoticeTextView.linkListener linkListener ) {
		if (mListNoticeData.size() > 0) {
			// When the disconnected notice arrives, all other notices are cleared first so that it
			// stands alone.
			if (title.equals(Util.getStringById(R.string.notice_disconnected))) {
				mListNoticeData.clear();
			}
		}

		if (!existItemNotice(title)) {
			ItemNoticeViewBean itemNotice = new ItemNoticeViewBean(
					NoticeTextView.ERROR_LINK_MODE, title, link, linkListener);
			mListNoticeData.add(itemNotice);
			notifyDataSetChanged();
		}
	}

	public void showError(String title, String link, NoticeTextView.linkListener linkListener, boolean isClear) {
		if (mListNoticeData.size() > 0) {
			// isClear lets the caller clear all existing notices before adding, whatever the
			// title.
			if (isClear) {
				mListNoticeData.clear();
			}
		}

		if (!existItemNotice(title)) {
			ItemNoticeViewBean itemNotice = new ItemNoticeViewBean(
					NoticeTextView.ERROR_LINK_MODE, title, link, linkListener);
			mListNoticeData.add(itemNotice);
			notifyDataSetChanged();
		}
	}

	public void showMessage(String title) {
		addMessage(title, true);
	}

	public void showManualHideMessage(String title) {
		addManulMessage(title);
	}

	/**
	 * Manual messages use MESSAGE_MANUAL_MODE and schedule no removal; they stay until they are
	 * removed by title or cleared.
	 */
	private void addManulMessage(String title) {
		if (!existItemNotice(title)) {
			ItemNoticeViewBean itemNotice = new ItemNoticeViewBean(
					NoticeTextView.MESSAGE_MANUAL_MODE, title, "");
			mListNoticeData.add(itemNotice);
			notifyDataSetChanged();
		}
	}

	/**
	 * mIsHide decides whether a removal is scheduled after DISPLAY_TIME; showMessage passes true
	 * and showManualMessage passes false.
	 */
	private void addMessage(String title, boolean mIsHide) {
		if (!existItemNotice(title)) {
			ItemNoticeViewBean itemNotice = new ItemNoticeViewBean(
					NoticeTextView.MESSAGE_MODE, title, "");
			mListNoticeData.add(itemNotice);
			notifyDataSetChanged();

			if (mIsHide) {
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(REMOVE_VIEW, itemNotice.mTitleText),
						DISPLAY_TIME);
			}
		}
	}

	public void showManualMessage(String title){
		addMessage(title, false);
	}

	private void notifyDataSetChanged() {
		if (mNoticeAdapter != null) {
			mNoticeAdapter.notifyDataSetChanged();
		}
	}

	public void removeViewByTitleName(String titleName) {
		if (titleName != null) {
			// Returns right after the first match so the for-each does not go on over a list it
			// has just changed. Only the first notice with that title is removed, and a null title
			// does nothing.
			for (ItemNoticeViewBean item : mListNoticeData) {
				if (item.mTitleText.equals(titleName)) {
					mListNoticeData.remove(item);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * Removes the first notice with the given title, so it can be added again
	 * @param titleName message
	 * @return always false
	 */
	private boolean existItemNotice(String titleName) {
		for (ItemNoticeViewBean item : mListNoticeData) {
			if (item.mTitleText.equals(titleName)) {
				mListNoticeData.remove(item);
				notifyDataSetChanged();
				break;
			}
		}
		return false;
	}

	public void removeAllMessage() {
		// Cancels pending delayed removals only; notices already shown stay in the list.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void removeAllViews() {
		// Clears the list but leaves pending removal messages queued; they find nothing to remove
		// unless a notice with the same title is added again.
		mListNoticeData.clear();
		notifyDataSetChanged();
	}

	public void removeAllErrorInfo() {
		List<ItemNoticeViewBean> lsit = new ArrayList<>();
		for (ItemNoticeViewBean noticeViewBean : mListNoticeData) {
			// Only ERROR_MODE items are collected, so ERROR_LINK_MODE and other types stay.
			// Removal waits until after the loop so the list is not changed while it is being
			// iterated.
			if(noticeViewBean.mViewType == NoticeTextView.ERROR_MODE){
				lsit.add(noticeViewBean);
			}
		}
		if (lsit.size() > 0) {
			mListNoticeData.removeAll(lsit);
			notifyDataSetChanged();
		}
	}
}
