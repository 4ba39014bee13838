/*
 * Stateless wrappers around the SDK preview client to start, query, switch and stop the live
 * preview. Each catches RuntimeException, logs it and returns false or null, so callers only ever
 * see success or failure.
 */
package com.sydalix.xeme.sbc.preview;

import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.sydalix.common.util.LogU;

/**
 * Starts, switches and stops the camera's preview stream on the SDK preview client.
 */
public class PreviewStream {
    private static final String TAG = "PreviewStream";

    public boolean startMediaStream(ICatchWificamPreview previewClient, ICatchStreamParam param,
                                    ICatchPreviewMode previewMode, boolean enableAudio) {
        try {
            // The parameters, preview mode and audio flag go to the SDK unchanged.
            return previewClient.start(param, previewMode, enableAudio);
        } catch (RuntimeException e) {
            LogU.e(TAG, "startMediaStream " + e);
            return false;
        }
    }

    public ICatchVideoFormat getVideoFormat(ICatchWificamPreview previewClient) {
        try {
            // Null when the SDK throws.
            return previewClient.getVideoFormat();
        } catch (RuntimeException e) {
            LogU.e(TAG, "getVideoFormat " + e);
            return null;
        }
    }

    public boolean changePreviewMode(ICatchWificamPreview previewClient, ICatchPreviewMode previewMode) {
        try {
            // Switches the mode of a running preview without stopping it from here.
            return previewClient.changePreviewMode(previewMode);
        } catch (RuntimeException e) {
            LogU.e(TAG, "changePreviewMode " + e);
            return false;
        }
    }

    public boolean stopMediaStream(ICatchWificamPreview previewClient) {
        try {
            // False both when the SDK reports failure and when it throws.
            return previewClient.stop();
        } catch (RuntimeException e) {
            LogU.e(TAG, "stopMediaStream " + e);
            return false;
        }
    }
}
