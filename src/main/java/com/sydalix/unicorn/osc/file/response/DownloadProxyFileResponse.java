/*
 * Downloads a proxy video as separate streams and remuxes them into a file through an FFMuxer on a
 * background thread, instead of writing raw bytes. The session type of each chunk picks its
 * stream: first video, second video, audio, or box data that goes to a side cache file. Before
 * each video track exists, its non-frame chunks are gathered as codec config, and the track is
 * added at the first I-frame. Each frame's trailing 8-byte timestamp is split off, and the frame
 * is queued on a concurrent deque. VideoMuxerThread drains that deque, reports progress, and on
 * completion appends the box cache and reports the finish.
 */
package com.sydalix.unicorn.osc.file.response;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Size;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.AppConstant;
import com.sydalix.meidacore.encoder.FFMuxer;
import com.sydalix.meidacore.encoder.IMediaMuxer;
import com.sydalix.response.Result;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.download.Mp4Util;
import com.sydalix.unicorn.osc.decoder.InfoExtractor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载视频代理文件，并混合音频。
 */
public class DownloadProxyFileResponse extends DownloadFileResponse {
	public static final int DOWNLOAD_10BIT_TO_8BIT = 1; // 将10Bit码流转为8Bit
	public static final int DOWNLOAD_8K_TO_4K = 2; // 采集8K下载为4K
	/**
	 * Format of the single audio track: AAC (LATM) at 48 kHz, stereo.
	 */
	private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
	private static final int SAMPLE_RATE = 48000;
	private static final int CHANNEL_COUNT = 2;
	/**
	 * Every audio or video chunk carries its presentation time in its last 8 bytes, as a long in
	 * native byte order.
	 */
	private static final int PTS_BIT_COUNT = 8;

	/**
	 * Each track id is -1 until the muxer assigns one, and frames queued before then carry -1.
	 */
	private int mVideoFirstTrackId = -1;
	private int mVideoSecondTrackId = -1;
	private int mAudioTrackId = -1;

	/**
	 * Non-frame chunks collected before each video track exists. They are concatenated into that
	 * track's csd-0.
	 */
	private List<byte[]> mListFirstCSD = new ArrayList<>();
	private List<byte[]> mListSecondCSD = new ArrayList<>();
	/**
	 * Fixed size given to every video track. The stream's own dimensions are not read.
	 */
	private Size mVideoSize = new Size(3840, 3840);

	private VideoMuxerThread mVideoMuxerThread = null;
	private long mDownloadDuration; // 下载文件的总时长
	private boolean isDownloading = true;
	/**
	 * Captured from the first command that delivers bytes, so the muxer thread can report progress
	 * without a Command.
	 */
	private ICommandCallBack mCommandCallBack = null;

	FileOutputStream outVideo2 = null;
	FileOutputStream outVideo1 = null;

	/**
	 * Passes 0 as the file size because progress comes from pts against durationMs, not from
	 * bytes. The muxer file type is 2 by default and 3 for a 10-bit to 8-bit download.
	 */
	public DownloadProxyFileResponse(String savePath, long durationMs, int downloadType) {
		super(savePath, 0);
		this.mDownloadDuration = durationMs;
		// 封装器的文件类型
		int fileType = 2;
		if(downloadType == DOWNLOAD_10BIT_TO_8BIT) {
			fileType = 3;
		}
		mVideoMuxerThread = new VideoMuxerThread(savePath, fileType);
		mVideoMuxerThread.startMuxer();
	}

	@Override
	public boolean handleResponse(Object response, Command command) {
		if (response instanceof ByteBuffer) {
			ByteBuffer buffer = (ByteBuffer) response;
			byte[] responseBytes = null;
			if (buffer != null) {
				responseBytes = new byte[buffer.remaining()];
				buffer.get(responseBytes, 0, responseBytes.length);
			}else{
				return false;
			}

			if(mCommandCallBack == null && command != null){
				mCommandCallBack = command.getCommandCallBack();
			}

			// Session type selects the stream: 5 is the first video, 10 the second video, 6 audio
			// and 7 box data. Any other type is dropped.
			int cmdType = command.getSession().getType();
			switch(cmdType){
				case 5: { // 下载文件，解析到视频内容后启动封装。
					if(InfoExtractor.isVideoFrame(responseBytes)){
						// The first I-frame builds the track from the config chunks gathered so
						// far. Every video frame, that one included, is then queued.
						if(InfoExtractor.isIFrame(responseBytes) && mVideoFirstTrackId < 0){
							mVideoFirstTrackId = mVideoMuxerThread.addVideoTrack(mListFirstCSD);
							if(mVideoFirstTrackId >= 0) {
								mVideoMuxerThread.startMuxer();
							}
						}
						parseDataFrameWithPts(true, true, responseBytes);
					}else if(mVideoFirstTrackId < 0){
						mListFirstCSD.add(responseBytes);
					}
					break;
				}
				case 10: { // 下载第二个视频，解析到视频内容后添加第二个视频轨道。
					if(InfoExtractor.isVideoFrame(responseBytes)){
						if(InfoExtractor.isIFrame(responseBytes) && mVideoSecondTrackId < 0){
							mVideoSecondTrackId = mVideoMuxerThread.addVideoTrack(mListSecondCSD);
							if(mVideoSecondTrackId >= 0) {
								mVideoMuxerThread.startMuxer();
							}
						}
						parseDataFrameWithPts(true, false, responseBytes);
					}else if(mVideoSecondTrackId < 0){
						mListSecondCSD.add(responseBytes);
					}
					break;
				}
				case 6:{ // 音频数据
					parseDataFrameWithPts(false, true, responseBytes);
					break;
				}
				case 7:{ // box数据
					mVideoMuxerThread.saveBoxFile(responseBytes);
					break;
				}
			}

			// State 1 marks completion. The muxer thread still writes every frame already queued
			// before it finishes.
			if(command.getSession().getState() == 1) {
				mVideoMuxerThread.stopMuxer(false);
			}
		}else if (response instanceof String) {
			try {
				JSONObject jObj = new JSONObject((String) response);
				String state = jObj.optString("state");
				if (state != null && state.equals("error")) {
					command.getCommandCallBack().onResult(-1, 0, response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Example: a 100-byte chunk gives index 92. Bytes 92 to 99 hold the pts, and bytes 0 to 91 are
	 * copied into a direct buffer that is flipped to position 0 and limit 92. Chunks of 8 bytes or
	 * fewer are dropped.
	 */
	private void parseDataFrameWithPts(boolean isVideo, boolean isMain, byte[] data){
		if(data != null && data.length > PTS_BIT_COUNT){
			int index = data.length - PTS_BIT_COUNT;
			// getLong(index) reads absolutely from the wrapped array, so it takes exactly the
			// trailing 8 bytes.
			long pts = ByteBuffer.wrap(data, index, PTS_BIT_COUNT).order(ByteOrder.nativeOrder()).getLong(index);
			ByteBuffer allocate = ByteBuffer.allocateDirect(index);
			allocate.order(ByteOrder.nativeOrder());
			allocate.put(data,0,index);
			allocate.flip();
			ProxyFrame proxyFrame = new ProxyFrame();
			if(isVideo){
				// The key-frame test sees the whole chunk, pts included.
				if(InfoExtractor.isIFrame(data)){
					proxyFrame.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
				}
				if(isMain) {
					proxyFrame.trackId = mVideoFirstTrackId;
				}else{
					proxyFrame.trackId = mVideoSecondTrackId;
				}
			}else{
				proxyFrame.trackId = mAudioTrackId;
			}

			proxyFrame.pts = pts;
			proxyFrame.frameData = allocate;
			mVideoMuxerThread.frameCacheAdd(proxyFrame);
		}
	}

	/**
	 * Joins the chunks in arrival order. An empty list gives a zero-length buffer.
	 */
	private ByteBuffer getVideoCsd(List<byte[]> listCSD){
		int totalSize = 0;
		for(byte[] bytes : listCSD){
			totalSize += bytes.length;
		}
		ByteBuffer result = ByteBuffer.allocateDirect(totalSize);
		result.order(ByteOrder.nativeOrder());
		result.position(0);
		for(byte[] bytes : listCSD){
			result.put(bytes);
		}
		result.flip();
		return result;
	}

	/**
	 * Cancels the download: the thread drops queued frames and skips the box append and the finish
	 * callback, but still stops the muxer and deletes the box cache.
	 */
	public void stopDownload(){
		mVideoMuxerThread.stopMuxer(true);
	}

	public boolean isDownloading(){
		return isDownloading;
	}

	/**
	 * Owns the muxer. The response thread adds frames to the concurrent deque, and run writes them
	 * in FIFO order.
	 */
	private class VideoMuxerThread extends Thread{
		private IMediaMuxer mFileMediaMuxer = null;
		private ConcurrentLinkedDeque<ProxyFrame> frameCache = new ConcurrentLinkedDeque<>();

		private boolean mCancelMuxer = false;
		private boolean mMuxerCompleted = false;
		private String mBoxCachePath = null;
		private OutputStream outBox = null;

		/**
		 * An exception here leaves mFileMediaMuxer null. The box cache path is box_cache.bin in
		 * the output file's directory.
		 */
		public VideoMuxerThread(String savePath, int fileType){
			try {
				mFileMediaMuxer = new FFMuxer(savePath, fileType);

				int index = mSavePath.lastIndexOf(File.separator);
				mBoxCachePath = mSavePath.substring(0, index) + File.separator + "box_cache.bin";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			ProxyFrame frame = null;
			// Loops without sleeping. A cancel discards whatever is queued, while completion exits
			// only once the queue is empty.
			while (true){
				if(!frameCache.isEmpty()){
					if (!mCancelMuxer) {
						frame = frameCache.poll();
						if(frame != null) {
							MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
							bufferInfo.offset = 0;
							bufferInfo.size = frame.frameData.remaining();
							bufferInfo.presentationTimeUs = frame.pts;
							bufferInfo.flags = frame.flags;

							if (frame.trackId == mVideoFirstTrackId) { // 第一个视频轨道的帧用于更新下载进度。
								// pts is in microseconds and durationMs in milliseconds. Example:
								// pts 5,000,000 with durationMs 10,000 gives 0.5.
								float percent = (float) frame.pts / (mDownloadDuration * 1000);
								if (mCommandCallBack != null) {
									mCommandCallBack.onResult(1, percent, null);
								}
							}
							if(mFileMediaMuxer != null) {
								mFileMediaMuxer.writeSampleData(frame.trackId, frame.frameData, bufferInfo);
							}
						}
					} else {
						frameCache.clear();
						break;
					}
				}else{
					if(mCancelMuxer || mMuxerCompleted){
						break;
					}
				}
			}
			mFileMediaMuxer.stop();
			closeAllFile();
			// Only a completed download gets the box cache appended and a finish callback with
			// 100.0.
			if(mMuxerCompleted) {
				Mp4Util.addKandaoBox(mSavePath, mBoxCachePath);
				if (mCommandCallBack != null) {
					mCommandCallBack.onResult(Result.STATUS_CODE_FINISH, 100.0f, null);
				}
			}

			// The box cache is removed whether the download was cancelled or completed.
			File outputFile = new File(mBoxCachePath);
			if(outputFile.exists()){
				outputFile.delete();
			}
		}

		private void closeAllFile(){
			if(outBox != null){
				try {
					outBox.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				outBox = null;
			}

		}

		/**
		 * isCancel picks which flag run reacts to. isDownloading turns false either way.
		 */
		public void stopMuxer(boolean isCancel){
			isDownloading = false;
			if(isCancel) {
				mCancelMuxer = true;
			}else{
				mMuxerCompleted = true;
			}
		}

		/**
		 * Appends box bytes to the cache file, opening it on first use.
		 */
		public void saveBoxFile(byte[] data) {
			if (data != null) {
				if (outBox == null) {
					try {
						outBox = new FileOutputStream(mBoxCachePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				try {
					outBox.write(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public void frameCacheAdd(ProxyFrame proxyFrame){
			frameCache.add(proxyFrame);
		}

		public int addAudioTrack(){
			MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
			return mFileMediaMuxer.addTrack(format);
		}

		/**
		 * With 3840 by 3840, KEY_MAX_INPUT_SIZE is 14,745,600. The audio track is added only when
		 * the muxer returns id 1 for this video track, so audio queued before then carries id -1.
		 */
		public int addVideoTrack(List<byte[]> listCSD){
			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, mVideoSize.getWidth(), mVideoSize.getHeight());
			format.setByteBuffer("csd-0", getVideoCsd(listCSD));
			format.setInteger(MediaFormat.KEY_WIDTH, mVideoSize.getWidth());
			format.setInteger(MediaFormat.KEY_HEIGHT, mVideoSize.getHeight());
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mVideoSize.getWidth() * mVideoSize.getHeight());
			int trackId = mFileMediaMuxer.addTrack(format);
			if(trackId == 1){ // 视频轨道ID为1时再添加音频轨道。
				mAudioTrackId = mVideoMuxerThread.addAudioTrack();
			}
			return trackId;
		}

		/**
		 * Starts the thread only when the muxer's start returns true.
		 */
		public void startMuxer(){
			if(mFileMediaMuxer.start()){
				start();
			}
		}
	}

	/**
	 * One queued sample. flags stays 0 unless the sample is a video key frame.
	 */
	private class ProxyFrame{
		int trackId = -1;
		int flags = 0;
		long pts;
		ByteBuffer frameData;
	}

	/**
	 * Appends raw bytes to a fixed file under DCIM/QooCam, opened on first use. If the open fails,
	 * the bytes are skipped. saveVideoFile2 does the same with a second file.
	 */
	public void saveVideoFile1(byte[] result) {
		if (result != null) {
			if (outVideo1 == null) {
				try {
					outVideo1 = new FileOutputStream(AppConstant.ROOT_DIR_DCIM + "/QooCam/video_test_1.mp4");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			try {
				if (outVideo1 != null) {
					outVideo1.write(result);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveVideoFile2(byte[] result) {
		if (result != null) {
			if (outVideo2 == null) {
				try {
					outVideo2 = new FileOutputStream(AppConstant.ROOT_DIR_DCIM + "/QooCam/video_test_2.mp4");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			try {
				if (outVideo2 != null) {
					outVideo2.write(result);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
