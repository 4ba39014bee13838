/*
 * Tracks a group of media items through a total count and a count of selected items. selectStatus
 * turns true when the selected count reaches the total and false as soon as one item is
 * deselected.
 */
package com.sydalix.qoocam.module.bean;

import com.sydalix.qoocam.module.util.LogU;

public class MediaGroup {
    private String time;
    private int groupId;
    private boolean selectStatus;
    private int count;
    private int selectCount;

    public MediaGroup() {
        time = "";
        groupId = 0;
        selectStatus = false;
        // A new group counts one item; each further item is added with increaseTotalCount.
        count = 1;
        selectCount = 0;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean enable) {
        this.selectStatus = enable;
        // Turning selection off resets the selected count to 0; turning it on leaves the count
        // unchanged.
        if(!enable){
            selectCount = 0;
        }
    }
    public void increaseSelectCount() {
        selectCount++;
        LogU.d(" increaseSelectCount " + selectCount + "  total count " + count);
        // For example, with count 3 the third call brings selectCount to 3 and sets selectStatus.
        // Only exact equality triggers this, so later changes to count are not rechecked here.
        if(selectCount == count){
            selectStatus = true;
        }
    }
    public void decreaseSelectCount() {
        selectCount--;
        selectStatus = false;
    }
    public void increaseTotalCount() {
        count++;
    }
    public void decreaseTotalCount() {
        count--;
    }
}
