/*
 * Holds the data for one notice row: a view type, title text, link text and an optional link
 * listener, which the three-argument constructor leaves null.
 */
package com.sydalix.qoocam.view.adapter.bean;

import com.sydalix.qoocam.view.customview.NoticeTextView;

public class ItemNoticeViewBean {
	public int mViewType = 103; 
	public String mTitleText = "";
	public String mLinkText = "";
	public NoticeTextView.linkListener mlinkCallback = null;
	public ItemNoticeViewBean(int viewType, String titleText, String linkText, NoticeTextView.linkListener linkCall){
		mViewType = viewType;
		mTitleText = titleText;
		mLinkText = linkText;
		mlinkCallback = linkCall;
	}
	
	public ItemNoticeViewBean(int viewType, String titleText, String linkText){
		this(viewType, titleText, linkText, null);
	}
	
}
