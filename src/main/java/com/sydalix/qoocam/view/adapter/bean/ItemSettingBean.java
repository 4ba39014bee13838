/*
 * Holds one settings row: its label, value, index and which of the three row layouts to use, plus
 * flags for switch state, clickability and upgrade availability. Each constructor fills what a row
 * type needs and defaults the rest.
 */
package com.sydalix.qoocam.view.adapter.bean;

public class ItemSettingBean {
	/** view布局类型*/
	/** 默认*/
	public static final int DEFAULT_STYLE = 0;
	/** 标题*/
	public static final int TITLE_STYLE = 1;
	/** 开关*/
	public static final int SWITCH_STYLE = 2;
	
	
	/** view的类型数量*/
	public static final int VIEW_TYPE_COUNT = 3;
	
	/** Item的名字*/
	public String ItemName = "";
	/** Item的值*/
	public String ItemValue = "";
	/** Item的下标*/
	public int ItemIndex = 0;
	/** View的类型
	 * <p>0 默认布局 </p>
	 * <p>1 含有标题类型布局</p>
	 * <p>2 含有开关按钮的布局</p>
	 * */
	public int ViewType = 0;
	/**
	 * No constructor sets these two flags, so rows start clickable and not upgradable unless
	 * changed afterwards.
	 */
	public boolean isCanUpgrade = false;//是否可升级
	public boolean isCanClick = true;//能否点击
	public boolean SwitchState = false;/** 开关状态*/
	public ItemSettingBean(String itemName, String itemValue, int itemIndex, int ViewType, boolean SwitchState){
		this.ItemName = itemName;
		this.ItemValue = itemValue;
		this.ItemIndex = itemIndex;
		this.ViewType = ViewType;
		this.SwitchState = SwitchState;
	}
	
	public ItemSettingBean(String itemName, String itemValue, int itemIndex){
		this(itemName, itemValue, itemIndex, 0, false);
	}
	
	public ItemSettingBean(String itemName, String itemValue, int itemIndex, int ViewType){
		this(itemName, itemValue, itemIndex, ViewType, false);
	}
	
	/**
	 * Switch rows carry no value, so the value is left empty.
	 */
	public ItemSettingBean(String itemName, int itemIndex, int ViewType, boolean SwitchState){
		this(itemName, "", itemIndex, ViewType, SwitchState);
	}
}
