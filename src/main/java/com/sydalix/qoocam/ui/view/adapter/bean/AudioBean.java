/*
 * Plain data for one audio list entry, with id -1 and empty strings until the caller sets them.
 */
package com.sydalix.qoocam.ui.view.adapter.bean;

/**
 * 音频列表项的bean
 */
public class AudioBean {
    public String audioName = "";
    public String downloadUrl = "";
    public int audioId = -1;
    /**
     * Holds one state code at a time, starting as not playing.
     */
    public int playState = NON_PLAY_STATE;

    //播放状态
    public static final int NON_PLAY_STATE = 0;
    public static final int PLAYING_STATE = 1;
    public static final int DOWNLOADING_STATE = 2;
}
