package com.sydalix.qoocam.ui.view.adapter.bean;

/**
 * 设置列表项的bean
 * 具体信息见成员变量
 * 注意viewType的类型, 支持五种
 */
public class ItemSettingBean {//一项设置所需的一切内容
    public String mItemName;//这一项的标题
    public String mItemValue = "";//这一项的值, 即所选子项
    public int mItemIndex = 0;//这一项主项的index
    public String[] mChildListData;//这一项的子项
    public int mChildSelectedIndex;//这一项的选择
    public int mViewType = 0;//这一项的类型
    public boolean isCanUpgrade = false;//这一项是否可升级
    public boolean isCanClick = true;//这一项是否可点击
    public boolean mSwitchState = false;//这一项如果开关，那么是啥状态的

    public ItemSettingBean(String itemName, String[] childListData, int selectedIndex, int itemIndex, int type, boolean switchState) {
        this.mItemName = itemName;
        mChildListData = childListData;
        mChildSelectedIndex = selectedIndex;
        // Only an in-range index fills mItemValue; otherwise it stays empty, e.g. index 3 with two
        // children leaves "".
        if (childListData != null && childListData.length > selectedIndex && selectedIndex >= 0) {
            mItemValue = childListData[ selectedIndex ];
        }
        mItemIndex = itemIndex;
        mViewType = type;
        mSwitchState = switchState;
        // Title rows are section headers, so they are never clickable.
        if (type == TITLE_STYLE) {
            isCanClick = false;
        }
    }

    public ItemSettingBean(String itemName, String[] childListData, int selectedIndex, int itemIndex) {
        this(itemName, childListData, selectedIndex, itemIndex, 0);
    }

    /**
     * Recomputes the value from the current selection on each call and overwrites mItemValue
     * when the selection is in range.
     */
    public String itemValue() {
        if (mChildListData != null && mChildSelectedIndex >= 0 && mChildListData.length > mChildSelectedIndex)
            mItemValue = mChildListData[ mChildSelectedIndex ];
        return mItemValue;
    }

    public ItemSettingBean(String itemName, String[] childListData, int selectedIndex, int itemIndex, int type) {
        this(itemName, childListData, selectedIndex, itemIndex, type, false);
    }

    /**
     * For rows without children, such as switches; with a null list the index 0 is never read.
     */
    public ItemSettingBean(String itemName, int itemIndex, int type, boolean switchState) {
        this(itemName, null, 0, itemIndex, type, switchState);
    }

    public void setChildSelectedIndex(int selectedIndex) {
        mChildSelectedIndex = selectedIndex;
        // Keeps the previous value when the list is null or the index is out of range.
        if (mChildListData != null && mChildListData.length > mChildSelectedIndex && mChildSelectedIndex >= 0) {
            mItemValue = mChildListData[ mChildSelectedIndex ];
        }
    }

    //viewType的编码相关, 给adapter用
    public static final int VIEW_TYPE_COUNT = 5;
    /**
     * Type codes run 0 to 4, matching VIEW_TYPE_COUNT of 5 for the adapter.
     */
    public static final int DEFAULT_STYLE = 0;
    public static final int TITLE_STYLE = 1;
    public static final int SWITCH_STYLE = 2;
    public static final int ACCOUNT_STYLE = 3;
    public static final int LIVE_PARAM_ITEM_STYLE = 4;
}
