/*
 * Checks whether the device can run HEVC decoding at 3840x3840 by creating, configuring and
 * starting two decoders at the same time, then releasing both. Any failure along the way gives
 * false. A static helper does a lighter check on a caller-supplied format: it creates and
 * configures one decoder but never starts it.
 */
package com.sydalix.meidacore.decoder.test;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.sydalix.common.util.FileUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decoder test
 *
 * 测试设备是否支持decoder
 */

public class DeviceTest {

    private static final String TAG = DeviceTest.class.getSimpleName();

    /**
     * Returns true only when both decoders start. The second instance is opened while the first is
     * still running, so a device that can run only one instance of this size reports false.
     */
    public boolean testDecoder(Context context) {
        final String mime = "video/hevc";
        final int width = 3840;
        final int height = 3840;

        MediaFormat mMediaFormat = MediaFormat.createVideoFormat(mime, width, height);
        mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
        mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
        // The input buffer limit is one byte per pixel, so 3840 * 3840 gives 14,745,600 bytes.
        mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        MediaCodec mDecoderCodec = null;
        MediaCodec mDecoderCodec2 = null;
        try {
            mDecoderCodec = MediaCodec.createDecoderByType(mime);
            mDecoderCodec.configure(mMediaFormat, null, null, 0);
            mDecoderCodec.start();
            // This start happens while the first codec is still live, so the test covers two
            // decoders running at once rather than one at a time.
            mDecoderCodec2 = MediaCodec.createDecoderByType(mime);
            mDecoderCodec2.configure(mMediaFormat, null, null, 0);
            mDecoderCodec2.start();
        } catch (MediaCodec.CodecException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block runs on both the success and the failure paths, so every codec
            // created is released before true or false is returned.
            if (mDecoderCodec != null) {
                mDecoderCodec.release();
                mDecoderCodec = null;
            }
            if (mDecoderCodec2 != null) {
                mDecoderCodec2.release();
                mDecoderCodec2 = null;
            }
        }
        // Reached only when the whole try block finished without throwing.
        return true;
    }

    private static ByteBuffer getCsd0(Context context) {
        byte[] csd0 = FileUtil.readAsset(context.getAssets(), "decodeH265.bin");
        if (csd0 != null) {
            return ByteBuffer.wrap(csd0).order(ByteOrder.nativeOrder());
        }
        return null;
    }

    /**
     * 是否支持硬解码
     *
     * @return true 支持
     */
    public static boolean supportHardDecode(MediaFormat mediaFormat, String mime) {
        //实例化decoder
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createDecoderByType(mime);
            // No surface is given and start is never called, so success means the codec accepted
            // this format at configure time.
            mediaCodec.configure(mediaFormat, null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (mediaCodec != null) {
                    mediaCodec.release();
                    mediaCodec = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        } finally {
            // The catch branch releases and nulls the codec before returning, so this block
            // releases only on the success path.
            try {
                if (mediaCodec != null) {
                    mediaCodec.release();
                    mediaCodec = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        return true;

    }
}
