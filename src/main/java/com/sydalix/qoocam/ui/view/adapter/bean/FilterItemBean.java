/*
 * Data for one filter list entry: an image source id and a name.
 */
package com.sydalix.qoocam.ui.view.adapter.bean;

/**
 * 滤镜列表项的bean
 */
public class FilterItemBean {
    public FilterItemBean(){}
    public int imageSourceId = 0;
    public String filterName = "";
}
