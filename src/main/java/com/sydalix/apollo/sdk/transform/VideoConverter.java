/*
 * Re-encodes a video file by decoding its video track onto a surface owned by the renderer,
 * letting VideoEncoder encode the rendered frames, and handing the source's compressed audio
 * samples to the encoder without decoding them. start() spawns a looper thread whose DecodeHandler
 * reads the track formats and starts recording; the renderer's surface callback then queues
 * decoder start and the first frame request. Each MSG_NEXT renders at most one decoded frame and
 * copies the audio up to that point, and the encoder's frame-processed callback queues the next
 * MSG_NEXT, so decoding advances one frame per encoded frame. Duration, progress and completion go
 * to an optional listener.
 */
package com.sydalix.apollo.sdk.transform;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.apollo.encoder.VideoEncoder;

import java.nio.ByteBuffer;

public class VideoConverter {

	private static final String TAG = "VideoConverter";

	private String mInputFile;
	private String mOutputFile;
	private VideoEncoder mVideoEncoder;
	/**
	 * Written by cancel() on the caller's thread and read on the decode thread, hence volatile.
	 */
	private volatile boolean mCancelled = false;
	private EncodeFormat mEncodeFormat = null;
	private ITransformRender mRenderer;
	private final int mVideoBitrate = 4000000; // video bitrate
	private final int mAudioBitrate = 1000000; // audio bitrate
	private final int mAudioChannels = 2; // audio channels count
	private final int DEFAULT_AUDIO_SAMPLERATE = 48000; // default audio sample
														// rate
	private Handler mDecodeHandler;
	private VideoConverterListener mListener;
	public static final String MIMETYPE_AUDIO_AAC = "audio/mp4a-latm";

	public interface VideoConverterListener {
		public void onVideoDuration(long durationUs);

		public void onProgressUpdate(long timeUs);

		public void onComplete();
	}

	/**
	 * With no renderer, start() throws until setRenderer() is called.
	 */
	public VideoConverter(String inputfile, String output) {
		this(inputfile, output, null);
	}

	/**
	 * The metadata read here is only logged; the values used for encoding come from MediaExtractor
	 * in setup.
	 */
	public VideoConverter(String inputfile, String output, ITransformRender render) {
		mInputFile = inputfile;
		mOutputFile = output;
		mRenderer = render;

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(mInputFile);
		String video_width = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String video_height = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String video_frame_rate = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);

		Log.d(TAG, "video w= " + video_width + " h= " + video_height
				+ " framerate " + video_frame_rate);
	}

	public void setRenderer(ITransformRender render) {
		mRenderer = render;
	}

	public ITransformRender getRenderer() {
		return mRenderer;
	}

	public void setVideoConverterListener(VideoConverterListener listener) {
		mListener = listener;
	}

	/**
	 * Requires a renderer; the caller's format object is modified in place (audioPassthrough here,
	 * frameRate during setup).
	 */
	public void start(EncodeFormat format) {
		if (null == mRenderer) {
			throw new RuntimeException("Renderer not set.");
		}
		mCancelled = false;
		mEncodeFormat = format;
		mEncodeFormat.audioPassthrough = true; // pass the audio samples
												// through to the output
		mVideoEncoder = new VideoEncoder();
		mVideoEncoder.setRender(mRenderer);
		mRenderer.setInputListener(new ITransformRender.InputListener() {

			@Override
			public void onInputSurfaceCreated(Surface inputSurface) {
				Log.d(TAG, "onInputSurfaceCreated");
				// MSG_START is queued before MSG_NEXT on the same looper, so the decoder is
				// configured on this surface before the first frame is pulled; MSG_SETUP was
				// queued earlier still when the thread started.
				mDecodeHandler.sendMessage(mDecodeHandler.obtainMessage(
						DecodeHandler.MSG_START, inputSurface));
				mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
			}

			@Override
			public void onNewFrame(long timestampNs) {
				Log.d(TAG, "onNewFrame " + timestampNs);
				// The render timestamp of each drawn frame is forwarded so the encoder can consume
				// it.
				mVideoEncoder.frameAvailable(timestampNs);
			}

			@Override
			public void onRenderPrepared() {
			}
		});

		mVideoEncoder
				.setOnFrameProcessedListener(new VideoEncoder.IonFrameProcessedListener() {
					@Override
					public void onFrameProcessed() {
						// The handler is assigned on the worker thread, so it may still be null
						// when this callback runs.
						if (null != mDecodeHandler) {
							mDecodeHandler
									.sendEmptyMessage(DecodeHandler.MSG_NEXT);
						}
					}
				});

		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare() must run before the Handler is built so that it binds to this thread's
				// looper; loop() blocks until nextFrame() quits the looper.
				Looper.prepare();
				mDecodeHandler = new DecodeHandler(mInputFile);
				mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_SETUP);
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Takes effect only at the next MSG_NEXT, which stops recording, releases the decoder and ends
	 * the looper thread.
	 */
	public void cancel() {
		mCancelled = true;
	}

	private class DecodeHandler extends Handler {

		public static final int MSG_SETUP = 0;
		public static final int MSG_START = 1;
		public static final int MSG_NEXT = 2;

		private boolean videoEOS = false;
		/**
		 * Time in microseconds of the last video sample read; it bounds how far audio is copied.
		 */
		private long videoSampleTime = -1;
		private MediaExtractor videoExtractor;
		private MediaExtractor audioExtractor;
		private MediaCodec decoder;
		private ByteBuffer[] inputBuffers;
		private MediaFormat mAudioFormat = null;
		private MediaFormat mVideoFormat = null;
		/**
		 * Cleared when setup or decoder start fails, turning later MSG_START and MSG_NEXT into
		 * logged no-ops.
		 */
		private boolean bSetupResult = true;
		private String mInputFile;

		public DecodeHandler(String input) {
			mInputFile = input;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETUP:
				setup();
				break;
			case MSG_START:
				startDecoder((Surface) msg.obj);
				break;
			case MSG_NEXT:
				nextFrame();
				break;
			}
		}

		/**
		 * Recording starts only if a video track exists and its format carries a frame rate, which
		 * then overrides the encode frame rate.
		 */
		private void setup() {
			if (extractMediaFormatInfo()
					&& mVideoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
				mEncodeFormat.frameRate = mVideoFormat
						.getInteger(MediaFormat.KEY_FRAME_RATE);
				mVideoEncoder.startRecording(mOutputFile, mEncodeFormat, null);
			} else {
				bSetupResult = false;
			}
		}

		/**
		 * Two extractors on the same file let audio and video be read at independent positions;
		 * the first video and first audio tracks are chosen. Exceptions are only printed, so the
		 * result depends solely on whether a video track index was found.
		 */
		private boolean extractMediaFormatInfo() {
			videoExtractor = new MediaExtractor();
			audioExtractor = new MediaExtractor();

			int videoTrackIndex = -1;
			int audioTrackIndex = -1;

			try {
				videoExtractor.setDataSource(mInputFile);
				audioExtractor.setDataSource(mInputFile);

				int trackCount = videoExtractor.getTrackCount();
				Log.d(TAG, "trackCount " + trackCount);
				for (int i = 0; i < trackCount; ++i) {
					MediaFormat format = videoExtractor.getTrackFormat(i);
					String mime = format.getString(MediaFormat.KEY_MIME);
					Log.d(TAG, " mime " + mime);
					if (mime.startsWith("video/") && videoTrackIndex < 0) {
						mVideoFormat = format;
						videoTrackIndex = i;
					} else if (mime.startsWith("audio/") && audioTrackIndex < 0) {
						audioTrackIndex = i;
					}
				}

				// Set encode format frame rate to original value
				int frame_rate = mVideoFormat
						.getInteger(MediaFormat.KEY_FRAME_RATE);
				Log.d(TAG, "frame rate " + frame_rate);
				mEncodeFormat.frameRate = frame_rate;
				if (null != mListener) {
					long durationUs = mVideoFormat
							.getLong(MediaFormat.KEY_DURATION);
					mListener.onVideoDuration(durationUs);
				}

				// create default audio format
				mAudioFormat = MediaFormat.createAudioFormat(MIMETYPE_AUDIO_AAC,
						DEFAULT_AUDIO_SAMPLERATE,
						mAudioChannels);
				mAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
						MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);

				videoExtractor.selectTrack(videoTrackIndex);
				audioExtractor.selectTrack(audioTrackIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (videoTrackIndex < 0) {
				Log.e(TAG, "missing track, audio trackId= " + audioTrackIndex
						+ " video trackId= " + videoTrackIndex);
				return false;
			}
			return true;
		}

		/**
		 * The audio track is registered with the encoder before the decoder starts; the decoder
		 * renders straight to the renderer's input surface.
		 */
		private void startDecoder(Surface decoder_surface) {
			if (!bSetupResult) {
				Log.e(TAG, "Have no set up");
				return;
			}

			mVideoEncoder.addAudioTrack(mAudioFormat);

			try {
				decoder = MediaCodec.createDecoderByType(mVideoFormat
						.getString(MediaFormat.KEY_MIME));
				decoder.configure(mVideoFormat, decoder_surface, null, 0);
				decoder.start();
				inputBuffers = decoder.getInputBuffers();
			} catch (Exception e) {
				e.printStackTrace();
				bSetupResult = false;
			}
		}

		private void nextFrame() {
			if (!bSetupResult) {
				Log.e(TAG, "Have no set up");
				return;
			}
			if (mCancelled) {
				mVideoEncoder.stopRecording();
				releaseDecoder();
				Looper.myLooper().quit();
				return;
			}

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean outputDone = false;
			do {
				int inputBufIndex;
				// Waits up to 10 ms for an input buffer; the trailing break feeds at most one
				// sample per pass of the outer loop.
				while ((inputBufIndex = decoder.dequeueInputBuffer(10000)) >= 0) {

					if (videoEOS) {
						break;
					}
					ByteBuffer buffer = inputBuffers[inputBufIndex];
					int sampleSize = videoExtractor.readSampleData(buffer, 0);

					// MediaExtractor returns -1 here once no samples remain, so after the
					// end-of-stream sample, progress reports -1.
					videoSampleTime = videoExtractor.getSampleTime();
					if (sampleSize >= 0) {
						decoder.queueInputBuffer(inputBufIndex, 0, sampleSize,
								videoSampleTime, 0);
						videoExtractor.advance();
					} else {
						decoder.queueInputBuffer(inputBufIndex, 0, 0, 0,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						videoEOS = true;
						Log.d(TAG, "Reach input video end");
					}
					if (null != mListener) {
						mListener.onProgressUpdate(videoSampleTime);
					}
					break;
				}

				// Status codes are only logged and the loop tries again; only a real buffer index
				// ends it.
				int outputBufIndex = decoder.dequeueOutputBuffer(info, 10000);
				switch (outputBufIndex) {
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					Log.d(TAG, "New format " + decoder.getOutputFormat());
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					Log.d(TAG, "dequeueOutputBuffer timed out!");
					break;
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
					break;
				default:
					// Rendering sends the frame to the surface, after which the renderer reports
					// it through onNewFrame.
					decoder.releaseOutputBuffer(outputBufIndex, true /*
																	 * render
																	 */);
					outputDone = true;
					break;
				}
			} while (!outputDone && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);

			// Copies audio whose timestamp is at or before the last video sample time; for
			// example, with video at 33366 us, audio at 0 and 21333 us is copied and 42666 us
			// waits. After video end of stream, every remaining sample is drained until
			// readSampleData returns a negative size.
			while (audioExtractor.getSampleTime() <= videoSampleTime
					|| videoEOS) {
				ByteBuffer buffer = ByteBuffer.allocate(1024 * 4);
				int sampleSize = audioExtractor.readSampleData(buffer, 0);
				long presentationTimeUs = audioExtractor.getSampleTime();
				int type = audioExtractor.getSampleFlags();
				if (sampleSize < 0) {
					break;
				}
				MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
				// The extractor's sample flags are passed on as the buffer flags.
				audioInfo.set(0, sampleSize, presentationTimeUs, type);
				mVideoEncoder.appendAudioSample(buffer, audioInfo);
				audioExtractor.advance();
			}

			// The decoder's end-of-stream flag ends the job: recording stops before the decoder is
			// released, and the looper quit lets the thread exit.
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				// end of stream, call stopRecording
				mVideoEncoder.stopRecording();
				releaseDecoder();
				if (null != mListener) {
					mListener.onComplete();
				}
				Looper.myLooper().quit();
			}
		}

		/**
		 * The decoder may be null if it failed to start, but both extractors are released
		 * regardless.
		 */
		private void releaseDecoder() {
			if (null != decoder) {
				decoder.stop();
				decoder.release();
				decoder = null;
			}
			videoExtractor.release();
			audioExtractor.release();
		}
	}
}
