/*
 * A plain mutable holder for video and audio encode settings plus background-music options. Fields
 * are public and read or set directly by callers. The defaults are the AVC MIME type, 30 fps and a
 * 48000 Hz sample rate. A copy helper duplicates every field into a new instance.
 */
package com.sydalix.meidacore.encoder;

import android.media.MediaFormat;

/**
 *  encode format
 *
 */

public class EncodeFormat {
    public String mime = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * width, height and videoBitrate have no default and stay 0 unless set or passed to the
     * three-argument constructor.
     */
    public int width;
    public int height;
    public int videoBitrate;
    public int frameRate = 30;

    /**
     * channels and audioBitrate stay 0 under both constructors, so callers must set them.
     */
    public int channels;
    public int sampleRate = 48000;
    public int audioBitrate;

    /** 是否使用原始音频流*/
    public boolean audioPassthrough;
    /** 是否为video change 的混音编码，原声*/
    public boolean hasAudio;
    /** 是否配置了背景音乐*/
    public boolean hasBackgoundAudio =false;
    /** 背景音乐url*/
    public String backgoundAudioUrl =null;
    /** 背景音乐由Metadata 解析出的文件的时长 ： ms*/
    public long backgoundAudioDuration = 0;
    /** 背景音乐 由用户设置的 音量 0-1 f*/
    public float backgoundAudioVolume = 1;

    /**
     * This constructor turns on audio passthrough and original audio and leaves background music
     * off.
     */
    public EncodeFormat(int width, int height, int videoBitrate) {
        this.width = width;
        this.height = height;
        this.videoBitrate = videoBitrate;
        this.audioPassthrough = true;
        this.hasAudio = true;
        this.hasBackgoundAudio =false;
    }

    /**
     * Unlike the three-argument constructor, this one leaves audioPassthrough and hasAudio false,
     * the primitive default.
     */
    public EncodeFormat(){

    }

    /** 浅copy format*/
    public static EncodeFormat copy(EncodeFormat format) {
        // A null input gives null.
        if(format == null) {
            return null;
        }
        // Starts from the no-arg instance and then overwrites every field, so none of that
        // constructor's defaults survive. The strings are shared, and strings are immutable.
        EncodeFormat target = new EncodeFormat();
        target.mime = format.mime;

        target.width = format.width;
        target.height = format.height;
        target.videoBitrate = format.videoBitrate;
        target.frameRate = format.frameRate;

        target.channels = format.channels;
        target.sampleRate = format.sampleRate;
        target.audioBitrate = format.audioBitrate;

        target.audioPassthrough = format.audioPassthrough;
        target.hasAudio = format.hasAudio;

        target.hasBackgoundAudio = format.hasBackgoundAudio;
        target.backgoundAudioUrl = format.backgoundAudioUrl;
        target.backgoundAudioDuration = format.backgoundAudioDuration;
        target.backgoundAudioVolume = format.backgoundAudioVolume;

        return target;
    }

    @Override
    public String toString() {
        // The MIME type is not part of this text.
        return "EncodeFormat{" +
                "width=" + width +
                ", height=" + height +
                ", videoBitrate=" + videoBitrate +
                ", frameRate=" + frameRate +
                ", channels=" + channels +
                ", sampleRate=" + sampleRate +
                ", audioBitrate=" + audioBitrate +
                ", audioPassthrough=" + audioPassthrough +
                ", hasAudio=" + hasAudio +
                ", hasBackgoundAudio=" + hasBackgoundAudio +
                ", backgoundAudioUrl='" + backgoundAudioUrl + '\'' +
                ", backgoundAudioDuration=" + backgoundAudioDuration +
                ", backgoundAudioVolume=" + backgoundAudioVolume +
                '}';
    }
}
