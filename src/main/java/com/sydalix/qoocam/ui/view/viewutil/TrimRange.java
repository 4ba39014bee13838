/*
 * Holds a trim window over one media item in microseconds, along with its start and end positions
 * in progress units on a timeline that begins at totalStartUs. moveAble turns a drag of deltaX
 * units into a time shift and moves the left or right edge. It clamps that edge to the media
 * bounds and keeps at least one second (MIN_TRIM_TIME) between the two edges.
 */
package com.sydalix.qoocam.ui.view.viewutil;

import com.sydalix.common.util.LogU;

public class TrimRange {
    private final long MIN_TRIM_TIME = 1000000;
    public long curMediaStartUs;
    public long curMediaEndUs;
    public long totalStartUs;
    public long curMediaDurationUs;
    public int start;
    public int end;
    public int timeUsToProgress(long timeUs, int progressPerSecond) {
        // Divides down to whole seconds before scaling, so fractions are dropped: 2,500,000 us at
        // 10 per second gives 20, not 25.
        return (int)(timeUs/1000000*progressPerSecond);
    }
    public boolean moveAble(boolean isLeft , int deltaX, int progressPerSecond) {
        boolean ret = true;
        LogU.d(" moveAble curMediaStartUs "+ curMediaStartUs + " curMediaDurationUs "+curMediaDurationUs
                + " curMediaEndUs "+ curMediaEndUs+ " deltaX "+deltaX);
        
        // For example, deltaX 5 at 10 units per second gives 500,000 us.
        long deltaTime = deltaX*1000000/progressPerSecond;
        long targetTime = 0;
        if(isLeft){
            targetTime = curMediaStartUs + deltaTime;

            if (targetTime >= 0) {
                // Example: with end 3,000,000, start 0 and deltaX 25 at 10 per second, the target
                // is 2,500,000. Adding the minimum reaches past the end, so the start becomes
                // 2,000,000 and its position is recomputed.
                if (targetTime + MIN_TRIM_TIME >= curMediaEndUs) {
                    // keep the start at least MIN_TRIM_TIME before the end
                    curMediaStartUs = curMediaEndUs - MIN_TRIM_TIME;
                    start = timeUsToProgress(totalStartUs + curMediaStartUs, progressPerSecond);
                } else {
                    curMediaStartUs = targetTime;
                    start += deltaX;
                }
            } else {
                curMediaStartUs = 0;
                start = timeUsToProgress(totalStartUs + curMediaStartUs, progressPerSecond);
            }

        }
        else {
            targetTime = curMediaEndUs + deltaTime;
            if(targetTime <= curMediaDurationUs){
                if(targetTime > curMediaStartUs + MIN_TRIM_TIME){
                    curMediaEndUs = targetTime;
                    end+=deltaX;
                } else {
                    // Only this case returns false: the right edge would come within one second of
                    // the start, so nothing changes.
                    ret = false;
                }

            }else{
                curMediaEndUs = curMediaDurationUs;
                end = timeUsToProgress(totalStartUs + curMediaDurationUs, progressPerSecond);

            }
        }
        LogU.d(" moveAble isStart "+ isLeft + " target time "+targetTime+ " deltaTime "+deltaTime+ " ret "+ret);


        return ret;    
    }
    
}
