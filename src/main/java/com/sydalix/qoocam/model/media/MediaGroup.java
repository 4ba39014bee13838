/*
 * Tracks how many items a group holds and how many of them are selected, keeping an all-selected
 * flag in step with the two counts.
 */
package com.sydalix.qoocam.model.media;

import com.sydalix.common.util.LogU;

public class MediaGroup {

    private String time = "";
    private int groupId = 0;
    private boolean selectStatus = false;
    private int count = 0 ;
    private int selectCount =  0 ;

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

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
        // Selecting the group marks all count items as selected, and clearing it resets the
        // selected count to 0.
        if(selectStatus == false  ){
            selectCount = 0 ;
        } else {
            selectCount = count ;
        }
    }

    public void increaseSelectCount(){
        selectCount++;
        LogU.d(" increaseSelectCount "+selectCount+"  total count "+count);
        // The flag turns on only when the selected count reaches the current total; with count 3,
        // the third increment sets it. Totals must therefore be counted up first.
        if(count == selectCount ){
            selectStatus = true;
        }
    }

    public void decreaseSelectCount (){
        // Any deselection means the group is no longer fully selected. No lower bound stops the
        // count from going negative.
        selectCount--;
        selectStatus = false;
    }


    public void increaseTotalCount(){
        count++;
    }

    public void decreaseTotalCount (){
        count--;
    }
}
