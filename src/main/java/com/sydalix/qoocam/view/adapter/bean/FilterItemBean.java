/*
 * Pairs a filter's icon resource id with its display name.
 */
package com.sydalix.qoocam.view.adapter.bean;

public class FilterItemBean {

	/** 图标id*/
	public int imageSourceId = 0;
	
	/** 滤镜名称*/
	public String filterName = "";
}
