/*
 * Plays a list of media items one after another on one output surface. It keeps one active track
 * decoder and, during a transition, a second decoder for the next item. Callers set the list, the
 * render and the callback, then call setup and start, and drive output by calling decodeFrame
 * repeatedly. At end of stream, each decoder's callback releases that decoder and informs the
 * outer callback. When auto-play is on, it then opens the next item with a start time carried on
 * from the finished one, so presentation times run on across items. setupDecoder2 and
 * updateDecoders overlap two items and then make the second one primary.
 */
package com.sydalix.qoocam.module.transform;

import android.media.MediaCodec;
import android.view.Surface;

import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.qoocam.module.transform.animation.Animation;
import com.sydalix.qoocam.module.transform.animation.AnimationFactory;
import com.sydalix.qoocam.module.util.LogU;

import java.util.ArrayList;
import java.util.List;

public class CombineVideoDecoder extends VideoTrackDecoder {
    private VideoTrackDecoder mVideoTrackDecoder = null;
    private VideoTrackDecoder mVideoTrackDecoder2 = null;
    private IDecoderCallBack mDecodeCallBack = null;
    IImageFrameAvailableListener mIImageFrameAvailableListener = null;
    private Surface mSurface = null;
    private List<InputMedia> mInputMediaList = new ArrayList<InputMedia>();
    /**
     * Presentation start, in microseconds, for the next decoder built by setupDecoder. A jump sets
     * it from the earlier items' durations, and end of stream sets it from the finished decoder's
     * last time.
     */
    private long newDecoderStartTimeUs = 0;
    private Animation mAnimation = null;
    private ITransformRender mRender = null;
    private InputMedia mMedia = null;
    /**
     * Index of the item the primary decoder plays. setupDecoder2 moves it ahead by one before the
     * second decoder becomes primary, and onEOF resets it to 0 after the last item.
     */
    private int mMediaIndex = 0;
    /**
     * When false, onEOF reports the end of an item but does not open the next one.
     */
    private boolean mAutoPlayNext = true;

    public CombineVideoDecoder() {
        mVideoTrackDecoder = new VideoTrackDecoder();
    }

    public void setMediaList(List<InputMedia> mInputMedia) {
        this.mInputMediaList = mInputMedia;
    }

    public boolean setup(Surface surface) {
        mSurface = surface;
        mVideoTrackDecoder = setupDecoder(surface);
        LogU.d(" setup " + mVideoTrackDecoder);
        return mVideoTrackDecoder != null;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void start() {
        mVideoTrackDecoder.start();
    }

    public void release() {
        LogU.d(" release decoders");
        if (mVideoTrackDecoder != null) {
            mVideoTrackDecoder.release();
            mVideoTrackDecoder = null;
        }
        if (mVideoTrackDecoder2 != null) {
            mVideoTrackDecoder2.release();
            mVideoTrackDecoder2 = null;
        }
    }

    /**
     * The second decoder, if any, is fed first. The return value shows only whether a primary
     * decoder exists.
     */
    public synchronized boolean decodeFrame() {
        LogU.d(" decodeFrame " + mVideoTrackDecoder + " decoder2 " + mVideoTrackDecoder2 + " time " + getPresentationTimeUs());
        if (mVideoTrackDecoder2 != null) {
            mVideoTrackDecoder2.decodeFrame();
        }
        if (mVideoTrackDecoder != null) {
            mVideoTrackDecoder.decodeFrame();
            return true;
        } else {
            return false;
        }
    }

    public long getPresentationTimeUs() {
        if (mVideoTrackDecoder != null) {
            return mVideoTrackDecoder.getPresentationTimeUs();
        }
        return 0;
    }

    public void setDecodeCallBack(IDecoderCallBack callback) {
        mDecodeCallBack = callback;
    }

    public void setRender(ITransformRender render) {
        mRender = render;
    }

    /**
     * Multiplies the summed durations of the earlier items by 1000 to get a start time: with
     * durations 2000 and 3000, index 2 starts at 5,000,000 µs. Both existing decoders are released
     * before the new one is built and started.
     */
    public void playTargetMedia(int index) {
        mMediaIndex = index;
        long playedDuration = 0;
        for (int i = 0; i < index; i++) {
            InputMedia inputMedia = mInputMediaList.get(i);
            playedDuration += inputMedia.mDuration;
        }
        newDecoderStartTimeUs = playedDuration * 1000;
        release();
        mVideoTrackDecoder = setupDecoder(mSurface);
        mVideoTrackDecoder.start();
    }

    public void playTargetMediaWithStartTime(int index, long startTimeUs) {
        // setupDecoder reads the seek time during playTargetMedia, and it is cleared afterwards,
        // so decoders that auto-play opens later start from their beginning.
        mSeekStartTimeUs = startTimeUs;
        setAutoPlayNext(true);
        // A dissolve out of any item except the last turns auto-play off, so the end of that item
        // does not open the next decoder by itself.
        if (index < mInputMediaList.size() - 1) {
            InputMedia media = mInputMediaList.get(index);
            if (Animation.ANIMATION_TYPE.DISSOLVE.equals(media.getAnimationOut())) {
                setAutoPlayNext(false);
            }
        }
        playTargetMedia(index);
        mSeekStartTimeUs = 0;
    }

    /**
     * XTRANSLATE is set only as the next item's in-transition, and DISSOLVE only as this item's
     * out-transition. Any other type is set on both sides. For the last index, only the
     * out-transition can change.
     */
    public void setAnimationType(int index, Animation.ANIMATION_TYPE type) {
        if (index < mInputMediaList.size() && !type.equals(Animation.ANIMATION_TYPE.XTRANSLATE)) {
            InputMedia current = mInputMediaList.get(index);
            current.setAnimationOut(type);
        }
        if ((index < mInputMediaList.size() - 1) && !type.equals(Animation.ANIMATION_TYPE.DISSOLVE)) {
            mInputMediaList.get(index + 1).setAnimationIn(type);
        }
    }

    public InputMedia getCurrentMedia() {
        return mMedia;
    }

    /**
     * Returns null for an empty list or an index past the end. Otherwise it also records the
     * chosen item as the current media.
     */
    private VideoTrackDecoder setupDecoder(Surface surface) {
        LogU.d("test-dissolve setupDecoder " + surface + " mSeekStartTimeUs " + mSeekStartTimeUs);
        if (mInputMediaList .size() <= 0 || mMediaIndex >= mInputMediaList.size()) {
            LogU.e("setupDecoder media list size <0");
            return null;
        }
        InputMedia media = mInputMediaList.get(mMediaIndex);

        VideoTrackDecoder decoder = null;
        mMedia = media;
        // Photos get an image decoder with no seek. Videos use a positive seek time, which has to
        // be given before setup.
        if (InputMedia.TYPE_PHOTO.equals(media.getType()) ) {
            decoder = new ImageToVideoDecoder();
            setupDecoderCallback(decoder);
            decoder.setMedia(media);
            decoder.setup(surface);
            decoder.setPresentationStartTimeUs(newDecoderStartTimeUs);
        } else {

            decoder = new VideoTrackDecoder();
            setupDecoderCallback(decoder);
            decoder.setMedia(media);
            if (mSeekStartTimeUs > 0) {
                decoder.setSeekStartTimeUs(mSeekStartTimeUs);
            }
            decoder.setup(surface);
            decoder.setPresentationStartTimeUs(newDecoderStartTimeUs);
        }
        decoder.setMediaIndex(mMediaIndex);
        // In-animations are marked as such. When the factory returns null, that side gets no
        // animation.
        Animation animation = AnimationFactory.createAnimation(media.getAnimationIn(), mRender);
        if (animation != null) {
            animation.setAnimationIn(true);
            decoder.setAnimationIn(animation);
        }
        animation = AnimationFactory.createAnimation(media.getAnimationOut(), mRender);
        if (animation != null) {
            decoder.setAnimationOut(animation);
        }
        LogU.d("test-dissolve setupDecoder decoder " + decoder);
        return decoder;
    }

    public void setImageFrameAvalibleListender(IImageFrameAvailableListener listener) {
        mIImageFrameAvailableListener = listener;
    }

    /**
     * Advances the item index and opens a plain decoder for the following item, whose timeline
     * starts at the primary decoder's current time. This decoder has no callback or animations
     * until updateDecoders promotes it. Returns null, with the index unchanged, when there is no
     * following item.
     */
    public VideoTrackDecoder setupDecoder2(Surface surface) {
        LogU.d("setupDecoder2 ");
        mSurface = surface;
        if (mInputMediaList.size() <= 0 || (mMediaIndex + 1) >= mInputMediaList.size()) {
            return null;
        }
        mMediaIndex++;
        InputMedia next = mInputMediaList.get(mMediaIndex);
        VideoTrackDecoder decoder2 = new VideoTrackDecoder();
        decoder2.setMedia(next);
        decoder2.setup(surface);
        decoder2.setPresentationStartTimeUs(mVideoTrackDecoder.getPresentationTimeUs());
        decoder2.setMediaIndex(mMediaIndex);
        mVideoTrackDecoder2 = decoder2;
        decoder2.start();
        return mVideoTrackDecoder2;

    }

    /**
     * Releases the primary decoder and makes the second one primary, attaching the end, progress
     * and animation callbacks to it. Does nothing when no second decoder exists.
     */
    public void updateDecoders() {
        LogU.d("updateDecoders " + mVideoTrackDecoder2);
        if (mVideoTrackDecoder2 == null) {
            return;
        }

        if (mVideoTrackDecoder != null) {
            mVideoTrackDecoder.release();
        }
        mVideoTrackDecoder = mVideoTrackDecoder2;
        setupDecoderCallback(mVideoTrackDecoder2);
        mVideoTrackDecoder2 = null;

    }

    public void seekto(long time) {
        if (mVideoTrackDecoder != null) {
            mVideoTrackDecoder.seekto(time);
        }
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        mAutoPlayNext = autoPlayNext;
    }

    private void setupDecoderCallback (VideoTrackDecoder decoder) {
        decoder.setDecodeCallBack(new IDecoderCallBack() {

            @Override
            public void onEOF(boolean allMediaEOF, boolean hasAnimationOut) {
                LogU.d(" onEOF remind size " + mInputMediaList.size() + " mMediaIndex " + mMediaIndex + " mVideoTrackDecoder2 " + mVideoTrackDecoder2);
                // The list counts as finished only when the index is on the last item and no
                // second decoder is running. The index then returns to 0 for the next pass.
                if (mMediaIndex >= mInputMediaList.size() - 1 && mVideoTrackDecoder2 == null) {
                    mMediaIndex = 0;
                    if (mDecodeCallBack != null) {
                        mDecodeCallBack.onEOF(true, false);
                    }
                } else {
                    // The finished decoder's last time becomes the next decoder's start time,
                    // which keeps the timeline continuous. It has to be read before the release
                    // below.
                    newDecoderStartTimeUs = mVideoTrackDecoder.getPresentationTimeUs();
                    LogU.d(" test-dissolve onEOF newDecoderStartTimeUs " + newDecoderStartTimeUs);
                    synchronized (this) {

                        if (mVideoTrackDecoder != null) {
                            mVideoTrackDecoder.release();
                            mVideoTrackDecoder = null;
                        }
                    }

                    // With a second decoder, the index already points at the next item; without
                    // one, the next item is one ahead. An out-animation into a photo is reported
                    // as false.
                    boolean lastAnimationIn = hasAnimationOut;
                    if (hasAnimationOut &&
                            InputMedia.TYPE_PHOTO.equals(mInputMediaList.get(mVideoTrackDecoder2 != null ? mMediaIndex : mMediaIndex + 1).getType())) {
                        lastAnimationIn = false;
                    }

                    if (mDecodeCallBack != null) {
                        mDecodeCallBack.onEOF(false, lastAnimationIn);
                    }
                    LogU.d(" mAutoPlayNext " + mAutoPlayNext);
                    // Auto-play opens the next item only when no second decoder already covers it.
                    if (mAutoPlayNext && mVideoTrackDecoder2 == null) {
                        mMediaIndex++;
                        if (mMediaIndex < mInputMediaList.size()) {
                            mVideoTrackDecoder = setupDecoder(mSurface);
                            mVideoTrackDecoder.start();
                        }
                    }
                }

            }

            @Override
            public void onVideoResolutionChange(int width, int height) {
                LogU.d(" setVideoResolution width " + width + " height " + height);
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onVideoResolutionChange(width, height);
                }
            }


            @Override
            public void onError(MediaCodec codec, Exception e) {

            }

            @Override
            public void onDecodeProgress(int mediaIndex, float mediaProgress, float totalProgress) {
                if (InputMedia.TYPE_PHOTO.equals(mMedia.getType()) &&
                        mIImageFrameAvailableListener != null) {
                    // For photos, the frame time is the start time plus the progress in seconds,
                    // converted to microseconds: a start of 5,000,000 and progress 0.5 give
                    // 5,500,000.
                    long frameTimeUs = newDecoderStartTimeUs + (long)(mediaProgress * 1000000.0f);
                    mIImageFrameAvailableListener.onFrameAvailable(frameTimeUs);
                }
                // The incoming total is replaced by an even share per item: with 4 items, index 1
                // and progress 0.5, the total is 0.25 + 0.125 = 0.375.
                totalProgress = mediaIndex / (float)mInputMediaList.size() + mediaProgress * (1 / (float)mInputMediaList.size());

                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onDecodeProgress(mediaIndex, mediaProgress, totalProgress);
                }
            }

            @Override
            public void onAnimationPrepare(InputMedia media) {
                LogU.d("onAnimationPrepare " + media);
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onAnimationPrepare(media);
                }
            }

            @Override
            public void onAnimationInProgress(float progress, Animation animation) {
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onAnimationInProgress(progress, animation);
                }
            }

            @Override
            public void onAnimationOutProgress(float progress, Animation animation) {
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onAnimationOutProgress(progress, animation);
                }
            }

            @Override
            public void onAnimationFinished(Animation animation) {
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onAnimationFinished(animation);
                }
            }

        });

    }


    /**
     * Receives a presentation time in microseconds for each progress step while a photo plays.
     */
    public interface IImageFrameAvailableListener {
        void onFrameAvailable(long pts);
    }
}
