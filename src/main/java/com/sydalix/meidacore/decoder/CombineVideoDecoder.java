/*
 * Plays a list of media items, videos and photos, one after another as a single stream, with one
 * per-item decoder active at a time and, while two items overlap, a second one for the next item.
 * setupDecoder builds each item's decoder from mMediaIndex and gives it a start offset that
 * continues the timeline. It also attaches a wrapping callback that forwards events outward. On an
 * item's end of stream, that callback releases the finished decoder and builds the next one when
 * auto-play is on. setupDecoder2 starts the next item early and updateDecoders later makes it the
 * primary decoder.
 */
package com.sydalix.meidacore.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.converter.animation.AnimationFactory;
import com.sydalix.meidacore.transform.ITransformRender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CombineVideoDecoder extends VideoTrackDecoder {
    /**
     * Primary decoder for the current item; while it is null the time getters return 0 or -1 and
     * decodeFrame returns false.
     */
    private VideoTrackDecoder mVideoTrackDecoder = null;
    /**
     * Decoder for the following item during an overlap, else null; when set, onEOF does not build
     * a new decoder itself.
     */
    private VideoTrackDecoder mVideoTrackDecoder2 = null;
    private IDecoderCallBack mDecodeCallBack = null;
    private Surface mSurface = null;
    /**
     * Holds what InputMedia.copy returns for each given item; setAnimationType writes to these
     * entries.
     */
    private List<InputMedia> mInputMediaList = new CopyOnWriteArrayList<>();
    /**
     * Start offset in microseconds for the next decoder setupDecoder builds; playTargetMedia
     * derives it from durations and onEOF from the finished decoder's time.
     */
    private long newDecoderStartTimeUs = 0l;
    private Animation mAnimation = null;
    private ITransformRender mRender = null;
    private InputMedia mMedia = null;
    /**
     * Index of the item setupDecoder builds; setupDecoder2 and onEOF advance it, and the all-done
     * branch of onEOF resets it to 0.
     */
    private int mMediaIndex = 0;
    /**
     * When false, onEOF leaves building the next decoder to the caller.
     */
    private boolean mAutoPlayNext = true;
    private boolean mAudioExportFlag = false;
    IImageFrameAvailableListener mIImageFrameAvailableListener = null;

    public interface IImageFrameAvailableListener {

        public void onFrameAvailable(long time);
    }


    /**
     * The decoder built here is replaced by the one setup() builds.
     */
    public CombineVideoDecoder() {
        mVideoTrackDecoder = new VideoTrackDecoder();

    }

    public CombineVideoDecoder(boolean isDecodeAudio) {
        mVideoTrackDecoder = new VideoTrackDecoder(isDecodeAudio);
    }

    /**
     * Appends to the entries already held, so a second call adds after the earlier items.
     */
    public void setMediaList(List<InputMedia> list) {
        for (InputMedia inputMedia : list) {
            InputMedia media = InputMedia.copy(inputMedia);
            mInputMediaList.add(media);
        }
    }


    @Override
    public boolean setup(Surface surface) {
        mSurface = surface;
        mVideoTrackDecoder = setupDecoder(mSurface);
        LogU.d(" setup " + mVideoTrackDecoder);
        return mVideoTrackDecoder != null;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void start() {
        // Needs a successful setup(), since the field is otherwise null.
        mVideoTrackDecoder.start();
    }

    @Override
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

    @Override
    public synchronized boolean decodeFrame() {
        LogU.d(" decodeFrame " + mVideoTrackDecoder + " decoder2 " + mVideoTrackDecoder2 + " time "
                + getPresentationTimeUs());
        if (mVideoTrackDecoder2 != null) {
            mVideoTrackDecoder2.decodeFrame();
        }
        // One read of the field: onEOF may null it from the codec thread meanwhile.
        VideoTrackDecoder videoTrackDecoder = mVideoTrackDecoder;
        if (videoTrackDecoder != null) {
            videoTrackDecoder.decodeFrame();
            return true;
        }

        return false;
    }

    @Override
    public long getPresentationTimeUs() {
        return mVideoTrackDecoder != null ? mVideoTrackDecoder.getPresentationTimeUs() : 0l;
    }

    @Override
    public long getCurMeidaPresentationTimeUs() {
        return mVideoTrackDecoder != null ? mVideoTrackDecoder.getCurMeidaPresentationTimeUs() : -1;
    }

    @Override
    public void setDecodeCallBack(IDecoderCallBack callBack) {
        mDecodeCallBack = callBack;
    }

    public void setRender(ITransformRender render) {
        mRender = render;
    }

    /**
     * Releases both decoders before building one for the chosen item, so the previous items'
     * decoders are gone.
     */
    public void playTargetMedia(int index) {
        mMediaIndex = index;
        //calculate new start time
        long newStartTime = 0;
        // Durations of earlier items are summed and scaled by 1000: durations 3000 and 2000 with
        // index 2 give 5000, so the offset is 5,000,000 µs.
        for (int i = 0; i < index; i++) {
            InputMedia media = mInputMediaList.get(i);
            newStartTime += media.mDuration;
        }
        newDecoderStartTimeUs = newStartTime * 1000;
        release();
        mVideoTrackDecoder = setupDecoder(mSurface);
        mVideoTrackDecoder.start();
    }

    /**
     * The seek start lives in the field only for the setupDecoder call inside playTargetMedia,
     * then is cleared so later items start at their beginning.
     */
    public void playTargetMediaWithStartTime(int index, long seekStartTimeUs) {
        mSeekStartTimeUs = seekStartTimeUs;
        setAutoPlayNext(true);
        // A non-last item ending with DISSOLVE turns auto-play off, leaving the switch to the next
        // item to the caller.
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
     * Index i sets the boundary between items i and i+1: XTRANSLATE is never stored as an out
     * animation and DISSOLVE never as an in animation; for the last index only the out side is
     * set.
     */
    public void setAnimationType(int index, Animation.ANIMATION_TYPE animationType) {
        if (index < mInputMediaList.size()) {
            if (!animationType.equals(Animation.ANIMATION_TYPE.XTRANSLATE)) {
                mInputMediaList.get(index).setAnimationOut(animationType);
            }
        }
        if (index < mInputMediaList.size() - 1) {
            if (!animationType.equals(Animation.ANIMATION_TYPE.DISSOLVE)) {
                mInputMediaList.get(index + 1).setAnimationIn(animationType);
            }
        }
    }

    public InputMedia getCurrentMedia() {
        return mMedia;
    }

    /**
     * Also sets mMedia; returns null for an empty list or an index past the end.
     */
    private VideoTrackDecoder setupDecoder(Surface surface) {
        LogU.d("test-dissolve setupDecoder " + surface + " mSeekStartTimeUs " + mSeekStartTimeUs);
        if (mInputMediaList.size() <= 0 || mMediaIndex >= mInputMediaList.size()) {
            LogU.e("setupDecoder media list size <0");
            return null;
        }

        InputMedia media = mInputMediaList.get(mMediaIndex);
        mMedia = media;
        VideoTrackDecoder videoTrackDecoder;
        // Photo items get neither the audio export flag nor the seek start; video items get both.
        if ("photo".equals(media.getType())) {
            videoTrackDecoder = new ImageToVideoDecoder();
            setupDecoderCallback(videoTrackDecoder);
            videoTrackDecoder.setMedia(media);
            videoTrackDecoder.setup(surface);
            videoTrackDecoder.setPresentationStartTimeUs(newDecoderStartTimeUs);
        } else {
            videoTrackDecoder = new VideoTrackDecoder();
            videoTrackDecoder.setAudioExportFlag(mAudioExportFlag);
            setupDecoderCallback(videoTrackDecoder);
            videoTrackDecoder.setMedia(media);
            if (mSeekStartTimeUs > 0) {
                videoTrackDecoder.setSeekStartTimeUs(mSeekStartTimeUs);
            }
            videoTrackDecoder.setup(surface);
            videoTrackDecoder.setPresentationStartTimeUs(newDecoderStartTimeUs);
        }
        videoTrackDecoder.setMediaIndex(mMediaIndex);

        // Animations are built with the current mRender, so setRender must come before this for
        // them to use it; a null result means no animation on that side.
        Animation animationIn = AnimationFactory.createAnimation(media.getAnimationIn(), mRender);
        if (animationIn != null) {
            animationIn.setAnimationIn(true);
            videoTrackDecoder.setAnimationIn(animationIn);
        }
        Animation animationOut = AnimationFactory.createAnimation(media.getAnimationOut(), mRender);
        if (animationOut != null) {
            videoTrackDecoder.setAnimationOut(animationOut);
        }


        LogU.d("test-dissolve setupDecoder " + "decoder " + videoTrackDecoder);
        return videoTrackDecoder;
    }

    public void setImageFrameAvalibleListender(IImageFrameAvailableListener listener) {
        mIImageFrameAvailableListener = listener;
    }

    /**
     * Advances mMediaIndex and mMedia to the next item and starts it at once, timed from the
     * primary decoder's current time, so a primary decoder must exist; returns null with the index
     * unchanged when there is no next item.
     */
    public VideoTrackDecoder setupDecoder2(Surface surface) {
        LogU.d("setupDecoder2 ");
        mSurface = surface;
        if (mInputMediaList.size() <= 0 || mMediaIndex + 1 >= mInputMediaList.size()) {
            return null;
        }

        mMediaIndex++;
        InputMedia media = mInputMediaList.get(mMediaIndex);
        mMedia = media;
        VideoTrackDecoder videoTrackDecoder = "photo".equals(media.getType())
                ? new ImageToVideoDecoder() : new VideoTrackDecoder();
        videoTrackDecoder.setAudioExportFlag(mAudioExportFlag);
        videoTrackDecoder.setMedia(media);
        videoTrackDecoder.setup(surface);
        videoTrackDecoder.setPresentationStartTimeUs(mVideoTrackDecoder.getPresentationTimeUs());
        videoTrackDecoder.setMediaIndex(mMediaIndex);
        // No wrapping callback or animations are attached here; updateDecoders attaches the
        // callback on promotion.
        mVideoTrackDecoder2 = videoTrackDecoder;
        videoTrackDecoder.start();
        return videoTrackDecoder;
    }

    /**
     * Makes the overlapping decoder primary and releases the old one; does nothing when no second
     * decoder exists.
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

        // The outer callback is told to start the new item's audio before the wrapper is attached
        // to it.
        if (mDecodeCallBack != null) {
            mDecodeCallBack.onStartPlayAudio(mVideoTrackDecoder.getCurUri());
            mDecodeCallBack.onAudioStartOrEnd(true);
        }

        setupDecoderCallback(mVideoTrackDecoder);
        mVideoTrackDecoder2 = null;
    }

    @Override
    public void seekto(long timeUs) {
        if (mVideoTrackDecoder != null) {
            mVideoTrackDecoder.seekto(timeUs);
        }
    }

    public void setAutoPlayNext(boolean autoPlay) {
        mAutoPlayNext = autoPlay;
    }

    private void setupDecoderCallback(VideoTrackDecoder videoTrackDecoder) {
        videoTrackDecoder.setDecodeCallBack(new IDecoderCallBack() {
            @Override
            public void onEOF(boolean allEof, boolean indefinite) {
                LogU.d(" onEOF remind size " + mInputMediaList.size() + " mMediaIndex " + mMediaIndex + " mVideoTrackDecoder2 " + mVideoTrackDecoder2);
                // all media has play completed
                if (mMediaIndex >= (mInputMediaList.size() - 1) && mVideoTrackDecoder2 == null) {
                    mMediaIndex = 0;
                    if (mDecodeCallBack != null) {
                        mDecodeCallBack.onEOF(true, false);
                    }
                } else {
                    // Read before the release below, so the next decoder continues from where this
                    // one stopped.
                    if (mVideoTrackDecoder != null) {
                        newDecoderStartTimeUs = mVideoTrackDecoder.getPresentationTimeUs();
                    }
                    LogU.d(" test-dissolve onEOF newDecoderStartTimeUs " + newDecoderStartTimeUs);
                    // Not the outer decoder's lock: the codec thread comes here holding the inner
                    // decoder's lock, which decodeFrame takes under the outer one. decodeFrame reads
                    // the field once, so nulling it here cannot make it throw.
                    synchronized (this) {
                        if (mVideoTrackDecoder != null) {
                            mVideoTrackDecoder.release();
                            mVideoTrackDecoder = null;
                        }
                    }

                    if (indefinite) {
                        // A photo next is never reported as indefinite to the caller.
                        // setupDecoder2 has already moved the index to the next item.
                        if ("photo".equals(mInputMediaList.get(mVideoTrackDecoder2 != null
                                ? mMediaIndex : mMediaIndex + 1).getType())) {
                            indefinite = false;
                        }
                    }

                    if (mDecodeCallBack != null) {
                        mDecodeCallBack.onEOF(false, indefinite);
                    }

                    LogU.d(" mAutoPlayNext " + mAutoPlayNext);
                    // Only when no overlapping decoder already runs the next item.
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
                LogU.d(" setVideoResolution " + "width " + width + " height " + height);
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onVideoResolutionChange(width, height);
                }
            }

            @Override
            public void onDecodeProgress(int index, float currentProgress, float progress) {
                // currentProgress is scaled by 1,000,000 and added to the item's start offset to
                // give the frame's time on the whole timeline.
                if ("photo".equals(mMedia.getType()) && mIImageFrameAvailableListener != null) {/*image frame avalible broadcast*/
                    long timeUs = (long) (currentProgress * 1000000);
                    mIImageFrameAvailableListener.onFrameAvailable(newDecoderStartTimeUs + timeUs);
                }
                // With 4 items, index 1 and currentProgress 0.5: 1/4 + 1/4 × 0.5 = 0.375.
                float seriesProgress = (float) index / mInputMediaList.size()
                        + 1.f / mInputMediaList.size() * currentProgress;
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onDecodeProgress(index, currentProgress, seriesProgress);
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
            public void onAnimationFinished(Animation animation, int mediaIndex) {
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onAnimationFinished(animation, mMediaIndex);
                }
            }

            @Override
            public void onStartPlayAudio(String audioPath) {
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onStartPlayAudio(audioPath);
                }
            }

            @Override
            public void onAudioStartOrEnd(boolean isStart) {
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onAudioStartOrEnd(isStart);
                }
            }

            @Override
            public void onError(MediaCodec mc, Exception e) {
                if (mDecodeCallBack != null) {
                    mDecodeCallBack.onError(mc, e);
                }
            }

            @Override
            public void addAudioPcmData(byte[] buf, int size, long datasize) {
                if (null != mDecodeCallBack)
                    mDecodeCallBack.addAudioPcmData(buf, size, datasize);
            }

            @Override
            public void addAudioTrack(MediaFormat audioFormat) {
                if (null != mDecodeCallBack)
                    mDecodeCallBack.addAudioTrack(audioFormat);
            }

        });
    }

    @Override
    public void setAudioExportFlag(boolean audioExportFlag) {
        this.mAudioExportFlag = audioExportFlag;
    }
}
