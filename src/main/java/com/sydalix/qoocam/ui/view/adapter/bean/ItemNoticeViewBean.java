/*
 * Data for one notice list item: a view type, title text, link text and an optional
 * NoticeTextView.linkListener callback for the link.
 */
package com.sydalix.qoocam.ui.view.adapter.bean;

import com.sydalix.qoocam.ui.view.customview.NoticeTextView;

/**
 * 标题说明项的bean
 * 需要传个文本框的type
 * 文本框的title文字
 * 超链接文字
 */
public class ItemNoticeViewBean {
    public int mViewType;
    public String mTitleText;
    public String mLinkText;
    public NoticeTextView.linkListener mlinkCallback;

    public ItemNoticeViewBean(int viewType, String titleText, String linkText) {
        // Passes a null callback, so an item built this way carries no link listener.
        this(viewType, titleText, linkText, null);
    }

    public ItemNoticeViewBean(int viewType, String titleText, String linkText, NoticeTextView.linkListener listener) {
        this.mViewType = viewType;
        this.mTitleText = titleText;
        this.mLinkText = linkText;
        this.mlinkCallback = listener;
    }
}
