/*
 * Decodes a camera's MJPEG video and PCM audio on two worker threads and presents them: video
 * frames go onto a Surface, audio samples go to an AudioTrack. previewLaunchMode picks the source
 * for both threads: 2 reads from the live preview client, and any other value reads from the video
 * playback client. Callers construct the object, optionally set listeners, then call start and
 * later stop, which blocks until each started thread has ended. The video thread and the redraw
 * methods share the last decoded bitmap and its target rectangle. The completion flags are shared
 * between both threads.
 */
package com.lannotix.sbcapp.Thread.Decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lannotix.sbcapp.Listener.IOnCompleteListener;
import com.lannotix.sbcapp.Listener.IOnPrepareListener;
import com.lannotix.sbcapp.Listener.OnDecodeTimeListener;
import com.lannotix.sbcapp.Listener.VideoFramePtsChangedListener;
import com.lannotix.sbcapp.Log.AppLog;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.PreviewStream;
import com.lannotix.sbcapp.SdkApi.VideoPlayback;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.exception.IchAudioStreamClosedException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.exception.IchVideoStreamClosedException;
import com.lannotix.wificam.customer.type.ICatchAudioFormat;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class is responsible for decode video frame and audio frame.
 */
public class MjpgDecoderThread{
    private static final String TAG = "MjpgDecoderThread";
    private VideoThread videoThread;
    private AudioThread audioThread;
    
    private int previewLaunchMode;
    /**
     * Used only by the audio thread to fetch the audio format when previewLaunchMode is 2.
     */
    private PreviewStream previewStream = PreviewStream.getInstance();
    private VideoPlayback videoPlayback = VideoPlayback.getInstance();

    private ICatchVideoFormat videoFormat;

    private int frameWidth;

    private int frameHeight;

    private Bitmap videoFrameBitmap;
    private Rect drawFrameRect;

    private OnDecodeTimeListener onDecodeTimeListener;
    private final GLSurfaceView mPreview;
    private final ICatchWificamPreview previewStreamControl;
    private ICatchWificamVideoPlayback videoPbControl;
    private VideoFramePtsChangedListener videoPbUpdateBarLitener = null;
    private IOnCompleteListener mIOnCompleteListener = null;
    private IOnPrepareListener mIOnPrepareListener = null;
    /**
     * True when the stream was not started or has closed. start resets both flags, and completed()
     * reads only the video one.
     */
    private boolean videoCompleted = true;
    private boolean audioConpleted = true;

    private Surface mSurface;
    
    public MjpgDecoderThread(MyCamera videoCamera, Surface surface,  GLSurfaceView mPreview,
                             int previewLaunchMode, ICatchVideoFormat videoFormat, VideoFramePtsChangedListener videoPbUpdateBarLitener){
        mSurface = surface;
        this.mPreview = mPreview;
        this.previewLaunchMode = previewLaunchMode;
        this.previewStreamControl = videoCamera.getpreviewStreamClient();
        this.videoPbControl = videoCamera.getVideoPlaybackClint();
        this.videoPbUpdateBarLitener = videoPbUpdateBarLitener;
      
        this.videoFormat = videoFormat;
        // With a null format both sizes stay 0. The VideoThread constructor then calls
        // Bitmap.createBitmap with 0 by 0, which Android rejects, so video playback needs a
        // non-null format with positive dimensions.
        if (this.videoFormat != null) {
            frameWidth = this.videoFormat.getVideoW();
            frameHeight = this.videoFormat.getVideoH();
        }
        Log.d(TAG, "MjpgDecoderThread width= "+frameWidth+" frameHeight= "+frameHeight);
    }

    public void setOnDecodeTimeListener(OnDecodeTimeListener onDecodeTimeListener){
        this.onDecodeTimeListener = onDecodeTimeListener;
    }

    /**
     * Starts the audio and/or video decoding threads.
     */
    public void start(boolean isPlayAudio,boolean isPlayVideo) {
        AppLog.i(TAG, "start");

        // A stream that is not requested counts as already completed, so the other stream's end
        // alone can fire the completion callback.
        audioConpleted = true;
        videoCompleted = true;
        if (isPlayAudio) {
            audioThread = new AudioThread();
            audioThread.start();
            audioConpleted = false;
        }
        if (isPlayVideo) {
            videoThread = new VideoThread();
            videoThread.start();
            videoCompleted = false;
        }

    }
    
    /**
     * Reports true while at least one started worker is still running. It is false before start
     * and after both threads have ended.
     */
    public boolean isAlive() {
        if (videoThread != null && videoThread.isAlive()) {
            return true;
        }
        if(audioThread != null && audioThread.isAlive()){
            return true;
        }
        return false;
    }

    /**
     * Audio is stopped first, then video. Each call sets the thread's exit flag and joins it, so
     * stop returns only after the current blocking frame fetch comes back and the loop sees the
     * flag.
     */
    public void stop() {
        if (audioThread != null) {
            audioThread.requestExitAndWait();
        }
        if (videoThread != null) {
            videoThread.requestExitAndWait();
        }
      
    }

    /**
     * Repaints the last decoded frame without decoding a new one. The canvas is locked and
     * posted through mPreview's holder.
     */
    public void redrawBitmap(){

        AppLog.i(TAG, "redrawBitmap");
        // Before the first VideoThread is built the bitmap is null and nothing is drawn. The
        // bitmap is scaled into drawFrameRect, since a null source rectangle means the whole
        // bitmap.
        if(videoFrameBitmap!=null){
            Canvas canvas = mPreview.getHolder().lockCanvas();
            if(canvas==null){
                return;
            }
            AppLog.i(TAG, "redrawBitmap mPreview.getWidth()="+mPreview.getWidth());
            AppLog.i(TAG, "redrawBitmap mPreview.getHeight()="+mPreview.getHeight());
            canvas.drawBitmap(videoFrameBitmap,null,drawFrameRect,null);
            mPreview.getHolder().unlockCanvasAndPost(canvas);
        }
    }
    
    /**
     * Same repaint as above, but onto a caller-supplied holder. w and h are only logged, and the
     * target is still drawFrameRect.
     */
    public void redrawBitmap(SurfaceHolder holder, int w, int h){
        AppLog.d(TAG, "redrawBitmap w="+w+" h="+h);
        AppLog.d(TAG, "redrawBitmap frameWidth="+frameWidth+" frameHeight="+frameHeight);
        AppLog.d(TAG, "redrawBitmap videoFrameBitmap="+videoFrameBitmap);
        if(videoFrameBitmap!=null){
            Canvas canvas = holder.lockCanvas();
            if(canvas!=null){
                canvas.drawBitmap(videoFrameBitmap,null,drawFrameRect,null);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Fires only once the video side is done. If audio closes while video is still running,
     * nothing is reported until the video stream also closes.
     */
    private void completed() {
        Log.d(TAG, "completed "+mIOnCompleteListener);
        if (videoCompleted && mIOnCompleteListener != null) {
            mIOnCompleteListener.onCompletion();
        }
    }
    public void setIOnCompleteListener(IOnCompleteListener listener) {
        mIOnCompleteListener = listener;
    }

    public void setIOnPrepareListener(IOnPrepareListener listener) {
        mIOnPrepareListener = listener;
    }

    private class VideoThread extends Thread {

        private boolean done = false;
        private byte[] pixelBuf;
        private ByteBuffer bmpBuf;

        VideoThread() {
            // ARGB_8888 uses 4 bytes per pixel, so a 1920x1080 frame needs 1920*1080*4 = 8,294,400
            // bytes. The SDK fills this array, and bmpBuf wraps the same memory for copying into
            // the bitmap.
            pixelBuf = new byte[frameWidth * frameHeight * 4];
            bmpBuf = ByteBuffer.wrap(pixelBuf);

            videoFrameBitmap = Bitmap.createBitmap(frameWidth, frameHeight,
                    Bitmap.Config.ARGB_8888);

            // The draw rectangle has a fixed size that does not depend on the frame size. Every
            // frame and redraw is scaled to 4320 by 2160.
            drawFrameRect = new Rect(0,0,4320,2160);
            Log.d(TAG, "VideoThread frameWidth " + frameWidth + " frameHeight = " + frameHeight);
        }

        @Override
        public void run() {
            AppLog.i(TAG, "start running video thread");
            boolean firstFrame = true;
            int isCallBack = 0;
            // The frame buffer writes into pixelBuf, so each successful fetch leaves the raw
            // pixels where bmpBuf can read them without copying.
            ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer(frameWidth * frameHeight * 4);
            frameBuffer.setBuffer(pixelBuf);
            long start = System.currentTimeMillis();
        	while(!done){
                boolean ret = false;
                try {
                    // A false return or IchTryAgainException just retries at once. A closed stream
                    // marks video done, notifies completion and leaves the loop. Any other
                    // exception ends the thread without calling the completion listener.
                    if (previewLaunchMode == 2) {
                        ret = previewStreamControl.getNextVideoFrame(frameBuffer);
                    } else {
                        ret = videoPbControl.getNextVideoFrame(frameBuffer);
                    }
                    if (!ret) {
                        continue;
                    }
	        	} catch (IchTryAgainException ex) {
                    AppLog.e(TAG, "IchTryAgainException");
	        		continue;
	        	} catch (IchVideoStreamClosedException ex) {
        			videoCompleted = true;
        			completed();
        			Log.i(TAG, "IchVideoStreamClosedException");
	        		break;
	        	}catch (Exception e) {
	        		AppLog.e(TAG, "getNextVideoFrame "+ e.getClass().getSimpleName());
	        		e.printStackTrace();
	        		return;
				}

	            if (frameBuffer != null && frameBuffer.getFrameSize() != 0) {
	            	// copyPixelsFromBuffer advances the buffer position by the bytes it reads.
	            	// Without rewinding, the next copy would start at the end of the buffer and
	            	// fail.
	            	bmpBuf.rewind();
	            	if (videoFrameBitmap == null) {
	            		continue;
	            	}
	                // onPrepared runs once per thread, on the first non-empty frame, before that
	                // frame is copied or drawn.
	                if(firstFrame) {
                        // The prepare listener is called only when it is set.
                        if (mIOnPrepareListener != null) {
                            mIOnPrepareListener.onPrepared();
                        }
                        AppLog.i(TAG, "get first Frame "+String.valueOf(mIOnCompleteListener));
                        firstFrame = false;
                    }
	                
	                videoFrameBitmap.copyPixelsFromBuffer(bmpBuf);
                    
                    if(isCallBack == 0){
                        if(videoFrameBitmap!=null) {
                            if (previewLaunchMode == 2) {
                                // Placeholder task started once on the first preview frame
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }).start();
                                isCallBack = 1;
                            }
                        }
                    }

                    mPreview.getWidth();
                    mPreview.getHeight();

                    Canvas canvas = null;
                    // If the surface is missing or invalid, the decoded frame is dropped and the
                    // loop fetches the next one. The decode-time and position callbacks below are
                    // skipped for that frame.
                    if(mSurface!=null&&mSurface.isValid()){
                        canvas = mSurface.lockCanvas(drawFrameRect);
                    }
                    if(canvas==null) {
                        continue;
                    }

                    canvas.drawBitmap(videoFrameBitmap,null,drawFrameRect,null);
                    try {
                        mSurface.unlockCanvasAndPost(canvas);
                    }catch (Exception e){
                    }

	            	// Limits decode-time reports to at most one per 500 ms. For example, frames at
	            	// 30 fps give about one report every 15 frames.
	            	if(onDecodeTimeListener!=null &&frameBuffer!=null && (System.currentTimeMillis()-start) > 500) {
	                    start = System.currentTimeMillis();
	                    long decodeTime = frameBuffer.getDecodeTime();
	                    onDecodeTimeListener.decodeTime(decodeTime);
	                }
	            	// Position updates go to the progress listener only in mode 1, using each
	            	// drawn frame's presentation time.
	            	if (previewLaunchMode == 1 && videoPbUpdateBarLitener != null) {
	            		videoPbUpdateBarLitener.onFramePtsChanged(frameBuffer.getPresentationTime());
	            	}
	            }else {
                    AppLog.e(TAG, "getNextVideoFrame buffer == null\n");
                }
    		}
            AppLog.i(TAG, "stopMPreview video thread");
        }

        /**
         * Sets the loop flag and blocks until run() returns. An interrupt during the wait is
         * ignored, and the method simply returns.
         */
        public void requestExitAndWait() {
            done = true;
                try {
                    join();
                } catch (InterruptedException ex) {
                }
        }

    }

    private class AudioThread extends Thread{
        private boolean done = false;
        private AudioTrack audioTrack;
        
		@Override
		public void run() {
			AppLog.i(TAG, "Run AudioThread");
			ICatchAudioFormat audioFormat = null;
			if (previewLaunchMode == 2) {
				audioFormat = previewStream.getAudioFormat(previewStreamControl);
			} else {
				audioFormat = videoPlayback.getAudioFormat();
			}
			// Without a format no AudioTrack is created and the thread ends at once, so video
			// plays silently.
			if (audioFormat == null) {
	            AppLog.e(TAG, "Run AudioThread audioFormat is null!");
				return;
			}
            // The channel and encoding choices are binary: 2 channels gives stereo and any other
            // count gives mono, and 16 sample bits gives 16-bit PCM and anything else gives 8-bit.
            // For example, 48000 Hz, 2 channels and 16 bits builds a stereo 16-bit track sized to
            // the platform minimum.
            final int minBufSize = AudioTrack.getMinBufferSize(audioFormat.getFrequency(),(audioFormat.getNChannels() == 2)?AudioFormat.CHANNEL_OUT_STEREO: AudioFormat.CHANNEL_OUT_MONO, (audioFormat.getSampleBits() == 16)? AudioFormat.ENCODING_PCM_16BIT: AudioFormat.ENCODING_PCM_8BIT);
			audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    audioFormat.getFrequency(),
                    (audioFormat.getNChannels() == 2)?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO,
                    (audioFormat.getSampleBits() == 16)? AudioFormat.ENCODING_PCM_16BIT: AudioFormat.ENCODING_PCM_8BIT,
                    minBufSize, AudioTrack.MODE_STREAM);

            audioTrack.play();
			AppLog.i(TAG, "Run AudioThread 3");
	        // Each audio frame is read into a fixed 51,200-byte (50*1024) buffer.
	        byte[] pixelBuf = new byte[50*1024];
	        ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer(50 * 1024);
	        frameBuffer.setBuffer(pixelBuf);
			while (!done) {
		        boolean ret = false;
		        try {
		        	if (previewLaunchMode == 2) {
						ret = previewStreamControl.getNextAudioFrame(frameBuffer);
					} else {
						ret = videoPbControl.getNextAudioFrame(frameBuffer);
					}
				} catch (IchTryAgainException e) {
					continue;
				} catch (IchAudioStreamClosedException ex) {
					Log.i(TAG, "IchAudioStreamClosedException");
					audioConpleted = true;
					completed();
					break;
				} catch (Exception e) {
					AppLog.e(TAG, "getNextVideoFrame "+ e.getClass().getSimpleName());
					e.printStackTrace();
					return;
				}

		        if (ret) {
                    // In streaming mode, write blocks until the track accepts the data, which
                    // paces this loop to the playback rate.
                    audioTrack.write(frameBuffer.getBuffer(), 0, frameBuffer.getFrameSize());
		        }
			}
            // Reached after an exit request or a closed audio stream. The track is stopped and
            // released here, and the return paths above do not reach it.
            audioTrack.stop();
            audioTrack.release();
            AppLog.i(TAG, "stopMPreview audio thread");

		}
		
        public void requestExitAndWait() {
            done = true;
                try {
                    join();
                } catch (InterruptedException ex) {
                }
        }
    }
    
    /**
     * Writes the bitmap to the given path as a JPEG at quality 100. A null image is logged and
     * skipped, and the stream is closed in finally whether or not compression succeeds.
     */
    private static void saveImage(Bitmap image, String saveFilePath) { 
		if(image == null){  
			Log.e(TAG,  " bitmap is null !!");  
			return;  
		}
		FileOutputStream fos = null;
		try {  
			fos = new FileOutputStream(saveFilePath);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
		} catch (IOException e) {  
			e.printStackTrace();  
		}finally {
			if(fos!=null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
}
