/*
 * Turns one camera video into a finished vlog clip, moving through a chain of messages on
 * mHandler: pick the source media, show a thumbnail, download the file, prepare stabilization,
 * then render and encode. Camera type 260 skips the download and renders its selected media's URI
 * directly. Callbacks from the camera, download manager, thread pool and converter only post
 * messages or update fields, so each step runs on the handler's thread. Progress is split into two
 * equal steps, download then conversion, tracked by mCurStepCount, which stopVlog also reads to
 * decide what to cancel.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.common.util.ThreadPoolManager;
import com.sydalix.file.IFile;
import com.sydalix.meidacore.bean.VideoMetaData;
import com.sydalix.meidacore.converter.VideoConverterNew;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.parser.BaseParser;
import com.sydalix.meidacore.parser.BasicInfo;
import com.sydalix.meidacore.renderer.KeyPointRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.media.manage.RenderConfigUtil;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VlogTemplate;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.LoadVlogCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadVlogPresenter extends BasePresenter<LoadVlogCallBack> {
	private static final String TAG = LoadVlogPresenter.class.getName();

	private ICamera mCamera = null;
	private Context mContext = null;
	private Media mRemoteMedia = null;
	private Bitmap mBmThumbnail = null;
	/**
	 * mCurStepCount is 0 while downloading and 1 once conversion begins; MAX_STEP_COUNT sets each
	 * step's share of the bar.
	 */
	private int mCurStepCount = 0, MAX_STEP_COUNT = 2;

	private boolean isFirst = true;

	protected VideoConverterNew converter = null;

	private String mLocalVideoPath = null;

	private String mOutputPath = null;
	/**
	 * Keyed by width/height ratio; save2DMedia looks up the ratio from getResolutionRatioByIndex
	 * here, so a lookup only succeeds when that float equals one of these keys exactly.
	 */
	private Map<Float, EncodeFormat> mFormatMap = new HashMap<>();
	private QooCamStitcher mQooCamStitcher = null;
	private BaseParser mMediaParser = null;

	private static final int PULL_CAMERA_FILE = 100;
	private static final int GET_THUMBNAIL = 101;
	private static final int SHOW_THUMBNAIL = 102;
	private static final int START_DOWNLOAD = 103;
	private static final int START_EXPORT = 104;
	private static final int UPDATE_PROGRESS = 105;

	private boolean isGenerateVlogSussess = false;

	public LoadVlogPresenter(Context context) {
		mContext = context;
		mCamera = CameraManager.getInstance().getCamera();
		initEncodeFormat();
	}

	/**
	 * Base outputs at 10 Mbit/s; save2DMedia may double both sides and quadruple the bitrate for
	 * 4K.
	 */
	private void initEncodeFormat() {
		// 9/16
		mFormatMap.put(9 / 16f, new EncodeFormat(1080, 1920, 10000000));

		// 1/1
		mFormatMap.put(1f, new EncodeFormat(1080, 1080, 10000000));
		// 4/3
		mFormatMap.put(4 / 3f,
				new EncodeFormat(1440, 1080, 10000000));
		// 16/9
		mFormatMap.put(16 / 9f,
				new EncodeFormat(1920, 1080, 10000000));

		//3:4
		mFormatMap.put(3 / 4f,
				new EncodeFormat(1080, 1440, 10000000));

		FileUtils.createDcimFloders();
	}

	public void onResume() {

		// Only the first resume starts the pipeline; later resumes, such as returning from the
		// share screen, do nothing.
		if (isFirst) {
			isFirst = false;
			isGenerateVlogSussess = false;
			CameraManager.getInstance().getCamera().enterPlaybackNetMode(new ICommandCallBack() {

				@Override
				public void onResult(int resultCode, float progress, Object obj) {
					// A negative result leaves the pipeline stopped, with no message sent.
					if (resultCode >= 0) {
						if (isRhinoCamera()) {
							mRemoteMedia = TemplateSampleManager.getInstance().getCurSelectMedia();
							mLocalVideoPath = mRemoteMedia.getUri();
						} else {
							mRemoteMedia = existVlogMeida();
						}
						// With no known media, fall back to listing the camera's files and taking
						// the first video.
						if (mRemoteMedia != null) {
							mHandler.sendEmptyMessage(GET_THUMBNAIL);
						} else {
							mHandler.sendEmptyMessage(PULL_CAMERA_FILE);
						}
					}
				}
			});
		}

	}

	/**
	 * Converts the template manager's current download file into a Media through the camera's
	 * converter, returning null when there is none.
	 */
	private Media existVlogMeida() {
		Media media = null;
		IFile icamerFile = TemplateSampleManager.getInstance().getCurDownloadFile();
		if (icamerFile != null) {
			media = (Media) mCamera.getFileInfoConverter().forward(icamerFile);
			LogU.d("existVlogMeida media--00--" + media.toString());
		}
		return media;
	}

	/**
	 * Created with no Looper argument, so it binds to the creating thread's looper; every pipeline
	 * step in the switch below runs there.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case PULL_CAMERA_FILE:
					pullCameraFile();
					break;
				case GET_THUMBNAIL:
					getThumbnail();
					break;
				case SHOW_THUMBNAIL:
					if (getView() != null)
						getView().showVlogThumbnail(mBmThumbnail);
					break;
				case START_DOWNLOAD:
					startDownloadFile();
					break;

				case START_EXPORT:
					setupQooCamStitcher();
					break;
				case UPDATE_PROGRESS:
					updateProgress(msg.arg1);
					break;
				default:
			}
		};
	};

	private DownLoadManager.IDownLoadListener downLoadListener = new DownLoadManager.IDownLoadListener() {
		@Override
		public void onDownLoadStateChange(String filename, DownloadWorker.DOWNLOAD_STATE state) {
			LogU.i(TAG, "state=" + state + "  ,name=" + filename);
			switch (state) {
				// FINISH reports one file; the path is stored here so setupQooCamStitcher and
				// save2DMedia read the downloaded copy.
				case FINISH:
					if (filename != null) {
						String localPathsUri = FileUtils.getCameraDownloadDir() + File.separator
								+ CameraManager.getInstance().getCamera().getName() + File.separator;

						// Proxy files sit in a "Proxy" subfolder; for example a name ending "MP4"
						// with the proxy switch on, or 10-bit media, resolves to
						// downloadDir/cameraName/Proxy/name. The suffix check is case-sensitive.
						if (GlobalSetting.getInstance().isDownloadProxyFileSwitch() ||
								mRemoteMedia.getBits() == 10) {
							if (filename.endsWith("MP4")) {
								localPathsUri += "Proxy" + File.separator;
							}
						}

						mLocalVideoPath = localPathsUri + filename;

					}
					break;
				// ALL_FINISH closes the download step at 100% and starts stitching setup, which
				// later triggers conversion.
				case ALL_FINISH:
					postSingleStepProgress(100);
					mHandler.sendEmptyMessage(START_EXPORT);
					break;
				default:
					break;
			}
		}

		@Override
		public void onProgressChanged(String filename, int percent) {
			LogU.i(TAG, "percent  --00--=" + percent + "  ,name=" + filename);
			postSingleStepProgress(percent);
		}
	};

	/**
	 * Removes the listener that startDownloadFile registers.
	 */
	public void onDestroy() {
		DownLoadManager.getInstance().unRegisterDownloadStateListener(downLoadListener);
	}

	private void pullCameraFile() {
		// Without a connected camera nothing is posted and the pipeline stops here.
		if (mCamera != null && mCamera.isConnect()) {
			FileManager.getInstance().getRemoteFileList(new FileManager.FileOperationsCallBack() {

				@Override
				public void onFinish(int result, Object msg) {
					if (result >= 0) {
						List<Media> media = FileManager.getInstance().getListCameraVideo();
						// An empty list or failed listing leaves the pipeline stopped.
						if (media != null && media.size() > 0) {
							mRemoteMedia = media.get(0);
							mHandler.sendEmptyMessage(GET_THUMBNAIL);
						}
					}
				}
			}, 0);
		}
	}

	private void startDownloadFile() {
		// Resetting to step 0 tells stopVlog to stop the download rather than the converter.
		mCurStepCount = 0;
		List<Media> list = new ArrayList<>();
		list.add(mRemoteMedia);
		DownLoadManager.getInstance().download(list);
		DownLoadManager.getInstance().registerDownloadStateListener(downLoadListener);
		DownLoadManager.getInstance().startDownload();

	}

	private void getThumbnail() {
		ThreadPoolManager.executeTaskInThread(new Runnable() {

			@Override
			public void run() {
				// Runs on a pool thread; a cached thumbnail file is preferred, otherwise a
				// 640x1280 camera thumbnail is flattened from fisheye to plane.
				mBmThumbnail = BitmapFactory.decodeFile(FileUtils.CACHE_DIR + File.separator
						+ "vlog_thumbnail.thumb");
				if (mBmThumbnail == null) {
					IFile remoteFile = mCamera.getFileInfoConverter().backward(mRemoteMedia);
					Bitmap bm = mCamera.getThumbnail(remoteFile, 640,
							1280);
					Bitmap bmPlane = ThumbnailManager.getInstance().fisheyeToPlane(
							mRemoteMedia, bm, false, true);
					mBmThumbnail = bmPlane;
				}
				// SHOW_THUMBNAIL is posted before the next step, so the preview is queued first.
				mHandler.sendEmptyMessage(SHOW_THUMBNAIL);
				if (isRhinoCamera()) {
					mHandler.sendEmptyMessage(START_EXPORT);
				} else {
					mHandler.sendEmptyMessage(START_DOWNLOAD);
				}

			}
		});
	}

	private boolean isRhinoCamera() {
		return CameraManager.getInstance().getCameraType() == 260;
	}

	/**
	 * Has no effect once generation succeeded; for type 260 the step stays 0 until save2DMedia
	 * sets it to 1.
	 */
	public void stopVlog() {
		if (!isGenerateVlogSussess) {
			if (mCurStepCount == 0) {
				DownLoadManager.getInstance().stop();
			} else {
				if (converter != null && converter.isConvertering()) {
					converter.cancel();
				}
			}
		}
	}

	public boolean isVlogGenerateSussess() {
		return isGenerateVlogSussess;
	}

	/**
	 * For example at step 1 with 40%: 0.4 * 0.5 + 1 * 0.5 = 0.7. Type 260 has no download step, so
	 * its percent maps straight to 0..1.
	 */
	private void updateProgress(int proPercent) {
		float progress;
		float curStepProgress = 1f / MAX_STEP_COUNT;
		if (isRhinoCamera()) {
			progress = proPercent / 100f;
		} else {
			progress = proPercent / 100f * curStepProgress + mCurStepCount * curStepProgress;
		}

		if (getView() != null)
			getView().updateProgress(progress);
	}

	/**
	 * Indices outside the ratio array fall back to 3:4.
	 */
	private float getResolutionRatioByIndex(int index) {
		float ratio = 0;
		if (index >= 0 && index < Constants.RES_RATIO_ARRAY.length) {
			ratio = Constants.RES_RATIO_ARRAY[index];
		} else {
			ratio = 3f / 4f;
		}

		return ratio;
	}

	/**
	 * With no template, index 0 is used.
	 */
	public float getResolutionRatio() {
		VlogTemplate vlogTemplate = TemplateSampleManager.getInstance().getVlogTemplate();
		int resolutionRatioIndex = 0;
		if (vlogTemplate != null) {
			resolutionRatioIndex = vlogTemplate.getResolutionRatio();
		}
		return getResolutionRatioByIndex(resolutionRatioIndex);
	}

	/**
	 * Called from the stabilizationPrepared callback, so the stitcher is ready before rendering
	 * starts. Setting step 1 first lets stopVlog cancel the converter even when this returns
	 * early.
	 */
	private void save2DMedia() {
		mCurStepCount = 1;
		VlogTemplate vlogTemplate = TemplateSampleManager.getInstance().getVlogTemplate();
		if (mLocalVideoPath == null) {
			return;
		}

		// A running conversion is never replaced; this call just returns.
		if (converter != null && converter.isConvertering()) {
			LogU.e("converter busy!");
			return;
		}
		mMediaParser = new BaseParser(mLocalVideoPath);
		int inputTextureCount = mMediaParser.getInfo().getVideoTrackCount();
		boolean canExport4KVideo = canExport4KVideoPlane();

		KeyPointRender render = new KeyPointRender(mContext);
		render.setQooCamStitcher(mQooCamStitcher);
		RenderConfig config = RenderConfigUtil.getPlaneConfig(mRemoteMedia);
		config.inputTextureCount = inputTextureCount;
		LogU.d(" config.inputTextureCount= " + config.inputTextureCount);
		render.setRenderConfig(config);
		render.setVideoPath(mLocalVideoPath);
		render.setPoints(vlogTemplate.getPoints());

		float ratio = getResolutionRatioByIndex(vlogTemplate.getResolutionRatio());
		// For example 16:9 with 4K on gives 1920x1080 scaled to 3840x2160 and 10,000,000 scaled to
		// 40,000,000 bit/s, since bitrate grows with pixel count.
		EncodeFormat outputFormat = EncodeFormat.copy(mFormatMap.get(ratio));

		int ratioScale = 1;
		if (GlobalSetting.getInstance().is4KPlaneVideo() && canExport4KVideo) {
			ratioScale = 2;
		}
		outputFormat.width *= ratioScale;
		outputFormat.height *= ratioScale;
		LogU.d("resolution=  " + outputFormat.width + "x" + outputFormat.height + " scale " + ratioScale);
		outputFormat.videoBitrate *= ratioScale * ratioScale;

		mOutputPath = getOutputFileName();

		converter = new VideoConverterNew(mContext, mLocalVideoPath, mOutputPath, render);
		// plane logo visible
		if (GlobalSetting.getInstance().isPlaneWatermarkSwitch()) {
			converter.setPlaneLogoVisible(true);
		}

		converter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {

			@Override
			public void onProgressUpdate(float progress) {
				LogU.d(TAG, "onProgressUpdate progress " + progress);
				int proPercent = (int) (progress * 100);
				postSingleStepProgress(proPercent);
			}

			@Override
			public void onComplete(boolean result) {
				if (result) {
					isGenerateVlogSussess = true;
					FileManager.getInstance().changeFileList(mOutputPath, 101);
					postSingleStepProgress(100);

					LogU.i("install11   --11--11--=" + mOutputPath);
					// Besides the private output, a copy goes to the public DCIM folder under a
					// millisecond timestamp name.
					MediaStoreUtils.saveMediaSourceToDCIM(
							18,
							mOutputPath,
							FileUtils.QOOCAM_DIR_DCIM_PUBLIC + System.currentTimeMillis() + ".mp4",
							false);

					// Sharing waits one second and is skipped if the view has detached meanwhile.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (getView() != null)
								getView().shareMedia(mOutputPath);

						}
					}, 1000);

				}
			}
		});
		converter.setVideoFrameRateMode(1);
		converter.start(outputFormat);
	}

	/**
	 * 4K is allowed when the source has several video tracks or either side is at least 3840.
	 */
	private boolean canExport4KVideoPlane() {
		BasicInfo info = mMediaParser.getInfo();
		return info.getVideoTrackCount() > 1 || info.getResolution().getWidth() >= 3840
				|| info.getResolution().getHeight() >= 3840;
	}

	/**
	 * Goes through the handler so the view is updated on the handler's thread whichever thread
	 * reports progress.
	 */
	private void postSingleStepProgress(int proPercent) {
		Message message = mHandler.obtainMessage(UPDATE_PROGRESS);
		message.arg1 = proPercent;
		mHandler.sendMessage(message);
	}

	protected void setupQooCamStitcher() {
		LogU.d("setupQooCamStitcher");
		mQooCamStitcher = new QooCamStitcher();
		mQooCamStitcher.setStabilizationMode(QooCamStitcher.ANTISHAKE_STABILIZATION);
		mQooCamStitcher.setStablizationEnable(true);
		mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {

			@Override
			public void stabilizationPrepared() {
				LogU.d("stabilizationPrepared ");
				save2DMedia();
			}
		});
		List<String> lensParamStrList = new ArrayList();
		// Lens parameters are read from the local file, so mLocalVideoPath must already point at
		// the downloaded or selected video.
		LensUtil.getLensParams(mRemoteMedia.getMediaType(), mLocalVideoPath, lensParamStrList);
		LogU.d("lensParamStrList  size " + lensParamStrList.size());
		// 2: front/back (default), 0: top/bottom, 1: left/right
		int layoutMode = 2;
		// The parser is created here from the local video so the layout is known before the
		// stitcher receives its lens parameters.
		if (mLocalVideoPath != null) {
			mMediaParser = new BaseParser(mLocalVideoPath);
		}
		// If the path is null, any parser left from an earlier run is read instead, and an
		// unrecognized layout keeps the default 2.
		if (mMediaParser != null) {
			String layout = mMediaParser.getInfo().getLayout();
			if (BasicInfo.LAYOUT_FISHEYE_FB_EQUI.equals(layout)) {
				layoutMode = 2;
			} else if (BasicInfo.LAYOUT_FISHEYE_TB_EQUI.equals(layout)) {
				layoutMode = 0;
			} else if (BasicInfo.LAYOUT_FISHEYE_LR_EQUI.equals(layout)) {
				layoutMode = 1;
			}
		}
		LogU.d("layoutMode " + layoutMode);
		mQooCamStitcher.setLensParamList(lensParamStrList, layoutMode);
		VideoMetaData data = new VideoMetaData(mLocalVideoPath, -1,
				-1, -1L);
		mQooCamStitcher.setMataData(data);
		// The file is handed to start before video mode and warping type are set; save2DMedia
		// waits for the stabilizationPrepared callback registered above.
		mQooCamStitcher.start(mLocalVideoPath);
		mQooCamStitcher.setIsVideo(true);
		mQooCamStitcher.setMediaWarppingType(true);
	}

	/**
	 * Builds privateDcimDir + inputName + "_" + currentMillis + ".mp4", so repeated exports of one
	 * input get distinct names; returns null without a local path.
	 */
	private String getOutputFileName() {
		if (mLocalVideoPath == null) {
			LogU.e("video path is null ");
			return null;
		}
		String inputFileName = FileUtils.getFileNameFromPath(mLocalVideoPath);
		String name = FileUtils.QOOCAM_DIR_DCIM_PRIVATE
				+ inputFileName + "_" + System.currentTimeMillis() + ".mp4";
		LogU.d("getOutputFileName " + name);
		return name;
	}
}
