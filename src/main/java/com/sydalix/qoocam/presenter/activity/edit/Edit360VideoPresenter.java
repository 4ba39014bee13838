package com.sydalix.qoocam.presenter.activity.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;

import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.apollo.sdk.bean.VideoMetaData;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.transform.timepoint.TimePointUtil;
import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.apollo.sdk.util.GLUtil;
import com.sydalix.apollo.sdk.util.NativeMathUtil;
import com.sydalix.apollo.sdk.view.TwoPointsGestureDetector;
import com.sydalix.qoocam.module.VideoConverterNew;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.ffmpeg.KdMediaPlayer;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.file.MediaFormatInfo;
import com.sydalix.qoocam.module.file.VideoTemplate;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.Edit360VideoCallBack;
import com.sydalix.qoocam.renderer.CommonStitchRender;
import com.sydalix.qoocam.renderer.KeyPointRender;
import com.sydalix.qoocam.renderer.MonoRender;
import com.sydalix.qoocam.util.LensUtil;
import com.sydalix.qoocam.util.Util;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;
import com.sydalix.sdk.renderer.StitchRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Edit360VideoPresenter extends BasePresenter<Edit360VideoCallBack> {

	/**
	 * Bounds for the accumulated pinch zoom factor mScale; onScale clamps every new value into
	 * 0.7..4.0 before handing it to the renderer.
	 */
	private static final float MAX_SCALE = 4.0f;
	private static final float MIN_SCALE = 0.7f;

	/**
	 * Horizontal field of view in degrees that matches a 100 degree vertical view at 16:9:
	 * tan(50°) is 1.192, times 16/9 gives 2.119, atan of that is about 64.7°, doubled to about
	 * 129.5°. onScroll uses it to turn a horizontal drag in pixels into yaw degrees.
	 */
	protected static float DEFAULT_FOV_HORIZONTAL = (float) (Math.toDegrees(Math.atan(Math.tan(Math.toRadians(50))
			* (16.0f / 9.f))) * 2.0);

	// 3:4, 9:16, 16:9, 1:1, 4:3
	public static float[] RES_RATIO_ARRAY = { 0.75f, 0.5625f, 16.f / 9.f, 1.f, 4.f / 3.f };
	/**
	 * Projection codes for setProjection, indexed by mCurrentProjectionIndex. Entry i lines up
	 * with CENTER_SHIFT_ARRAY[i], since setProjection(3) sets shift 0.7, (2) sets 1.0 and (0) sets
	 * 0.0; getPointProjectionIndex relies on that pairing to recover a point's projection from its
	 * center shift.
	 */
	public static int[] PROJECTION_ARRAY = { 3, 2, 0 };

	private Context mContext = null;
	private KdMediaPlayer mPlayer = null;

	private String mVideoPath = null;
	private String mOutputPath = null;

	private VideoConverterNew converter = null;
	/** touch obj begin */
	protected float[] mCurrentAngles = { 0.0f, 0.0f, 0.0f };
	/**
	 * Previous finger span in pixels for pinch zoom, reset by onBegin and by span jumps; its
	 * partner newDist is declared near the gesture detector.
	 */
	private float oldDist;
	private Bitmap mBitmapPreview = null;
	/**
	 * Set by setPlayerDateSource when the file name gives time-lapse mode 0; decides whether
	 * setupQooCamStitcher prepares stabilization or loads lens parameters.
	 */
	private boolean mStabilizationEnable = false;

	/** touch obj end */

	protected boolean mDoubleFingerScale = true;
	protected boolean mIsPlaying = false;
	private boolean mIsClickPlay = true;
	/** gesture */
	private GestureDetector mGestureDetector = null;

	/**
	 * Key points of the edit, kept sorted by time by addOnePoint; type 1 points come from
	 * addTempPoint, type 2 start a smart track and hold tracked children, type 3 carry a playback
	 * speed. loadPoints may replace this list object, so a reference taken earlier can go stale.
	 */
	protected List<TimePoint> mPoints = new ArrayList<TimePoint>();
	/**
	 * Preview renderer created in setRenderer; most methods dereference it directly, so they must
	 * not be called after onDestroy clears it.
	 */
	protected MonoRender mStitchRenderer = null;
	/**
	 * Stream length in microseconds from the player, 0 until onPrepare runs.
	 */
	private long mDuration = 0;

	/**
	 * Set by playComplete and cleared only when playOrPause actually starts playback.
	 */
	private boolean mCompleted = false;
	/**
	 * True while the user drives the seek bar; onVideoFrameAvailable stops interpolating key
	 * points meanwhile and forwards it to the view with each progress update.
	 */
	private boolean fromUser = false;
	/**
	 * Position recorded by setPlayedOver before playComplete checks it.
	 */
	private int mStartPosition = 0;

	private Surface mSurface = null;
	private Media mCurrentMedia = null;

	/**
	 * Trim start in microseconds; start seeks, the tap-to-restart seek and both exports begin
	 * here.
	 */
	protected long mStartTime = 0;
	/**
	 * Trim end in microseconds; 0 means unset, and onPrepare then fills in the full duration.
	 * onVideoFrameAvailable calls playComplete for any frame past it.
	 */
	protected long mEndTime = 0;
	private boolean mTrimEnable = false;
	/**
	 * View captured by addTempPoint after a seek, waiting to be applied by onVideoFrameAvailable
	 * or setTimePointState; addPoint, playComplete and the 2D export discard it.
	 */
	protected TimePoint mTempPoint = null;
	/**
	 * Set by a single tap so the following setFromUser(false) skips creating a temp point once.
	 */
	private boolean isClickChangePlaying = false;

	private String mFileName = "";
	private String mQooCamAlbumPath = "";

	private MediaFormatInfo mFormatInfo = null;

	private CommonStitchRender mVideoTransformRender = null;
	private VideoConverterNew mVideoConverter = null;
	private GlobalSetting mGlobalSetting = null;
	protected boolean mIsVr360Mode = true;
	/**
	 * Source frame size used as the VR export size; the defaults hold unless stabilization is
	 * enabled, when setupQooCamStitcher derives a 2:1 size from the file's height.
	 */
	private int mSourceWidth = 3840;
	private int mSourceHeight = 1920;
	private boolean mDeletedVideo = false;
	/**
	 * mBSeeking stays true from seekTo until the player reports onSeekComplete; mPlayerPrepared
	 * becomes true at the end of onPrepare and lets loadPoints seek to a loaded start time.
	 */
	private boolean mBSeeking = false, mPlayerPrepared = false;
	/**
	 * True between onTrackStart and stopSmartTrack; guards stopSmartTrack so a track is closed
	 * only once.
	 */
	private boolean mSmartTrackStart = false;
	/**
	 * Bound to the looper of the thread that constructs the presenter; seekStartPosition posts its
	 * delayed seek here.
	 */
	private Handler mHandler = new Handler();

	/**
	 * True when the media warping says the input is already an equirectangular mono sphere, so no
	 * stitcher is built and the player is created straight from onInitialize.
	 */
	private boolean mIsInputEqui = false;
	private boolean mSurroundEnable = false;

	private int mFilterMode = 0;

	public void onResume() {
	}

	/**
	 * Index into RES_RATIO_ARRAY (width over height), 0 meaning 3:4; it also picks the 2D export
	 * size from mFormatMap and the perspective aspect in getKeyPointPosition.
	 */
	protected int mCurrentRatioIndex = 0;

	private int mCurrentProjectionIndex = 0;

	/**
	 * Center shift per projection index, paired with PROJECTION_ARRAY; getKeyPointPosition uses it
	 * to push the projected point back along the view axis.
	 */
	private float[] CENTER_SHIFT_ARRAY = { 0.7f, 1.0f, 0.0f };
	/**
	 * Playback speed multipliers for speed points, selected by mSpeedIndex; an index past 6 makes
	 * setSpeedIndex throw ArrayIndexOutOfBoundsException.
	 */
	private float SPEED_ARRAY[] = { 1.0f, 2.0f, 4.0f, 6.0f, 8.0f, 16f, 32.0f };
	private int mSpeedIndex = 0;
	/**
	 * 2D export size and bitrate per aspect ratio, keyed by the same float expressions as
	 * RES_RATIO_ARRAY so the exact-match lookup in save2DMedia finds each entry.
	 */
	private Map<Float, EncodeFormat> mFormatMap = new HashMap<Float, EncodeFormat>();
	private boolean mDisplayAddKeypointTips = true;
	/**
	 * When set, onPrepare schedules a seek to the trim start and onPlayPrepare starts playback
	 * once, then clears it.
	 */
	private boolean mPLayDefault = false;
	/**
	 * Optional mask image path; onInitialize loads it as a texture and save2DMedia passes it to
	 * the export renderer.
	 */
	protected String mEquiMaskPath = null;
	/**
	 * Optional color matrix applied to the preview in onInitialize and to the 2D export renderer.
	 */
	protected float[] mColorFilterMatrix = null;
	private VideoMetaData mMetaData = new VideoMetaData(null, -1, -1, -1);
	private QooCamStitcher mQooCamStitcher = null;

	/**
	 * Uses the globally selected media rather than a template sample.
	 */
	public Edit360VideoPresenter(Context context) {
		this(context, false);
	}

	/**
	 * The media must already be selected, since getWarping is called on it at once. mIsInputEqui
	 * is decided before setRenderer because the renderer is configured from it; setRenderer only
	 * registers callbacks, and the player or stitcher is built later from onInitialize using the
	 * path, mode and format info that setPlayerDateSource fills in here.
	 */
	public Edit360VideoPresenter(Context context, boolean isTemplateSample) {
		mContext = context;
		mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());

		mGlobalSetting = GlobalSetting.getInstance();
		if (isTemplateSample) {
			mCurrentMedia = TemplateSampleManager.getInstance().getCurSelectMedia();
		} else {
			mCurrentMedia = mGlobalSetting.getCurSelectedMedia();
		}
		LogU.d("DEFAULT_FOV_HORIZENTAL " + DEFAULT_FOV_HORIZONTAL);

		if ("equi_360x180_sphere_mono".equals(mCurrentMedia.getWarping())) {
			mIsInputEqui = true;
		}
		setRenderer();

		setPlayerDateSource();
		initEncodeFormat();

	}

	/**
	 * Fixed 12 Mbps 2D export sizes with the short side at 1080 pixels; for example the 4:3 entry
	 * is 1440 wide by 1080 high.
	 */
	private void initEncodeFormat() {
		mFormatMap.put(0.5625f, new EncodeFormat(1080, 1920, 12000000));// WHRatio 9:16
		mFormatMap.put(16.f / 9.f, new EncodeFormat(1920, 1080, 12000000));// WHRatio 16:9
		mFormatMap.put(1f, new EncodeFormat(1080, 1080, 12000000));// WHRatio 1:1
		mFormatMap.put(4.f / 3.f, new EncodeFormat(1440, 1080, 12000000));// WHRatio 4:3
		mFormatMap.put(0.75f, new EncodeFormat(1080, 1440, 12000000));// WHRatio 3:4

	}

	/**
	 * Player first, then renderer, then stitcher; each field is nulled so a second call does
	 * nothing.
	 */
	public void onDestroy() {
		releasePlayer();
		if (mStitchRenderer != null) {
			mStitchRenderer.destroy();
			mStitchRenderer = null;
		}

		if (mQooCamStitcher != null) {
			mQooCamStitcher.release();
			mQooCamStitcher = null;
		}
	}

	public void onPause() {

		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	/**
	 * Two-pointer events go only to the pinch/rotate detector and everything else to the drag/tap
	 * detector, so one gesture never drives both.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// two fingers scale or rotate, otherwise drag/tap
		if (event.getPointerCount() == 2) {
			return mTwoPointsGestureDetector.onTouchEvent(event);
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Preview renderer at 3840x1920 with the field of view for ratio index 0 and angle 100;
	 * non-equi input enables optical flow with a drag-flow interval of 10000. The callbacks hooked
	 * here drive the rest of startup, per-frame view updates and frame stepping.
	 */
	private void setRenderer() {
		mStitchRenderer = new MonoRender(mContext, 3840, 1920);
		mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], 100));
		LogU.d("setRenderer mCurrentMedia " + mCurrentMedia);
		if (mIsInputEqui) {
			mStitchRenderer.setInputEqui(true);
		} else {
			mStitchRenderer.setDragFlowInterval(10000);
			mStitchRenderer.setIfUseOptFlow(true);
		}
		mStitchRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
			@Override
			public void onSurfaceCreated(Surface surface) {
				// createPlayer passes this surface to the player, so it should run after this
				// callback has stored it.
				mSurface = surface;
			}

			@Override
			public void onInitialize() {
				LogU.d(" onInitialize mEquiMaskPath " + mEquiMaskPath + " mColorFilterMatrix "
						+ mColorFilterMatrix);

				if (mEquiMaskPath != null) {
					int textureId = GLUtil.loadTexture(mContext, mEquiMaskPath);
					// A negative texture id means loading failed and the mask is skipped.
					if (textureId >= 0) {
						mStitchRenderer.setEquiMaskTextureId(textureId);
					}
				}
				if (mColorFilterMatrix != null) {
					LogU.d("onInitialize mColorFilterMatrix length " + mColorFilterMatrix.length);
					mStitchRenderer.setColorFilterMatrix(mColorFilterMatrix);
				}
				mStitchRenderer.setSmartTrackLIstener(new StitchRenderer.SmartTrackListener() {

					@Override
					public void onTrackSuccess(long surfaceTextureTimeStame, float center_shift,
							float[] rotateMatrix) {
						LogU.d("adding TrackKeyPoint");
						TimePoint point = createTrackPoint(surfaceTextureTimeStame, center_shift, rotateMatrix);
						boolean added = addSmartTrackPoint(point);
						// A failed add (empty key point list or the next key point under 500 ms
						// away) turns tracking off through the toggle.
						if (!added) {
							mStitchRenderer.onOffTracking();
						}
					}

					@Override
					public void onTrackStop() {
						LogU.d(" onTrackStop ");
						// Stop and loss are handled alike: pause, then close the track so its end
						// time and smoothed matrices are stored.
						getView().trackStopped();
						playOrPause(false);

						stopSmartTrack();
					}

					@Override
					public void onTrackStart() {
						LogU.d("onTrackStart");
						// The label is shown only on the first start of a track; stopSmartTrack
						// clears the flag.
						if (!mSmartTrackStart) {
							mSmartTrackStart = true;
							if (getView() != null) {
								getView().showTrackLabel();
							}
						}
					}

					@Override
					public void onTrackLost() {
						LogU.d("onTrackLost");
						getView().trackStopped();
						playOrPause(false);

						stopSmartTrack();
					}

				});

				// VR360 media uses output type 4; other media (180-degree left-right) uses 11 with
				// 3D-equi-mono on and the projection switch disabled.
				if (mIsVr360Mode) {
					mStitchRenderer.setOutputType(4);

				} else {
					mStitchRenderer.setOutputType(11);

					mStitchRenderer.set3DEquiMono(true);
					if (getView() != null) {
						getView().setProjectionIconEnable(false);
					}
				}
				// For non-VR360 media getCurrentProjectionIndex pins the index to 2, which maps to
				// projection 0 with no center shift.
				mCurrentProjectionIndex = getCurrentProjectionIndex();
				setProjection(PROJECTION_ARRAY[mCurrentProjectionIndex]);
				if (getView() != null) {
					// The icon update touches views, so it is posted to the UI thread from this
					// renderer callback.
					ThreadUtils.postOnUiThread(new Runnable() {

						@Override
						public void run() {
							getView().setProjectionIcon(mCurrentProjectionIndex);
						}
					});

				}
				LogU.d("setRenderer onInitialize mCurrentMedia " + mCurrentMedia);

				// Equirectangular input needs no stitching, so the player starts now; otherwise
				// setupQooCamStitcher creates it from the stabilization-prepared callback.
				if (mIsInputEqui) {
					createPlayer();

					if (getView() != null) {
						getView().startLoadSeekBarBg();
					}


				} else {
					setupQooCamStitcher();
				}

			}

		});

		mStitchRenderer.setFBOTextureListener(new StitchRenderer.FBOTextureListener() {

			@Override
			public void onFBOTextureAvailable(int texture) {
			}

			@Override
			public void onVideoFrameAvailable() {

				// Any frame past the trim end stops playback through playComplete instead of
				// updating the view.
				if (getCurrentPosition() > mEndTime) {
					playComplete();
					return;
				}
				if (getView() != null) {
					getView().setSeekBarProgress((int) getCurrentPosition(), fromUser);
				}
				if (mStitchRenderer == null) {
					return;
				}
				// The surface timestamp is in nanoseconds; dividing by 1000 gives microseconds to
				// match TimePoint.timeus.
				long surfaceTextureTimeStame = mStitchRenderer.getSurfaceTextureTimeStame();
				// During plain playback the view follows the key points, interpolated at the frame
				// time together with any pending temp point; while the user drags, playback is
				// paused or tracking is on, the view is left alone except for applying the temp
				// point.
				if (mIsPlaying && !fromUser && !mStitchRenderer.getIsTracking()) {
					TimePoint point = TimePointUtil.interpolateWithTempPoint(surfaceTextureTimeStame / 1000,
							mPoints, mTempPoint);
					if (point != null) {
						mStitchRenderer.setFov(point.fov);
						mStitchRenderer.setGlobeCenterShift(point.center_shift);
						mStitchRenderer.setOrientationMatrix(point.rotate_matrix);
					}
				} else {
					if (null != mTempPoint) {
						long diffTime = Math.abs(surfaceTextureTimeStame / 1000 - mTempPoint.timeus);
						// 33000 µs is about one frame at 30 fps, so the temp point is applied once
						// the shown frame reaches its time: a temp point at 5,000,000 µs and a
						// frame at 4,980,000 µs differ by 20,000 and it is applied.
						if (diffTime < 33000L) {
							setTimePointState();
						}
					}
				}
			}
		});

		mStitchRenderer.setFrameRenderListener(new MonoRender.IFrameRenderListener() {

			@Override
			public void onFrameRenderFinish() {
				LogU.d(" onFrameRenderFinish ");
				if (mPlayer != null) {
					// In play mode 2, set while tracking, the player advances one frame per
					// finished render, so decoding moves only as fast as rendering.
					if (mPlayer.getPlayMode() == 2) {
						mPlayer.nextFrame();
					}
				}
			}
		});

	}

	/**
	 * Applies the temp point's fov, center shift and orientation and syncs the projection index
	 * from its shift; the temp point is cleared even when it was already null.
	 */
	public void setTimePointState() {
		if (null != mTempPoint) {
			mStitchRenderer.setFov(mTempPoint.fov);
			mStitchRenderer.setGlobeCenterShift(mTempPoint.center_shift);
			mStitchRenderer.setOrientationMatrix(mTempPoint.rotate_matrix);
			mCurrentProjectionIndex = getPointProjectionIndex(mTempPoint);
		}
		mTempPoint = null;
	}

	/**
	 * Projects a key point's view direction into the current preview to place its marker. A point
	 * 10 units down -Z is rotated by the point's camera matrix, then by the transpose of the
	 * renderer's current rotation, moved along Z by -10 times the current projection's center
	 * shift (times 0.999), and projected with the current zoom and aspect. Coordinates come back
	 * normalized with y flipped so positive is down; (-2, -2) lies outside -1..1 to mark a point
	 * behind the camera.
	 */
	public PointF getKeyPointPosition(TimePoint point) {
		float[] projMat = new float[16];
		Matrix.perspectiveM(projMat, 0, mStitchRenderer.getScaleFov(),
				Edit360VideoPresenter.RES_RATIO_ARRAY[mCurrentRatioIndex], 0.01f, 100f);
		float depth = -10;
		float[] rot = point.rotate_matrix;
		float[] camMat = new float[16];
		float[] shiftMat = new float[16];
		Matrix.setIdentityM(shiftMat, 0);
		final float MY_EPS = 0.999f;

		Matrix.translateM(shiftMat, 0, shiftMat, 0, 0f, 0f, depth * CENTER_SHIFT_ARRAY[mCurrentProjectionIndex] * MY_EPS);

		Matrix.transposeM(camMat, 0, rot, 0);
		Matrix.invertM(camMat, 0, camMat, 0); // cam inv rot
		float mCompensationMatrix[] = mStitchRenderer.getmRotationMatrix();
		float transRot[] = new float[16];
		float[] vA = new float[] { 0.f, 0.f, -10, 1 }, vB = new float[4], vC = new float[4];

		Matrix.transposeM(transRot, 0, mCompensationMatrix, 0);

		Matrix.multiplyMV(vB, 0, camMat, 0, vA, 0);
		vA = vB.clone();
		Matrix.multiplyMV(vB, 0, transRot, 0, vA, 0);
		vA = vB.clone();
		Matrix.multiplyMV(vB, 0, shiftMat, 0, vA, 0);
		vA = vB;
		Matrix.multiplyMV(vC, 0, projMat, 0, vA, 0);
		vA = vC;

		// behind the camera
		if (vA[2] < 0)
			return new PointF(-2.0f, -2.0f);

		// Dividing by w gives device coordinates: clip values (0.5, 0.2, z, 2) become (0.25,
		// -0.1).
		return new PointF(vA[0] / vA[3], -vA[1] / vA[3]);

	}

	public void setDoubleFingerScale(boolean doubleScale) {
		mDoubleFingerScale = doubleScale;
	}

	/**
	 * Builds a new player on each call, at startup and after every export; decodeOneFrame shows a
	 * first frame before playback starts.
	 */
	private void createPlayer() {
		LogU.d("createPlayer");

		mPlayer = new KdMediaPlayer();
		mPlayer.setMediaPlayerListener(new KdMediaPlayer.IMediaPlayerListener() {

			@Override
			public void onProgress(long timeus) {
			}

			@Override
			public void onPrepare(KdMediaPlayer player) {
				// The duration is known only from here on, so the default trim end, seek targets
				// and point limits based on mDuration hold only after this.
				mDuration = mPlayer.getDuration();

				if (mEndTime == 0) {
					mEndTime = getDuration();
				}
				LogU.d("onPrepare  " + mDuration);

				ThreadUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getView().disLoadingDialog();
						if (mIsVr360Mode) {
							if (mDisplayAddKeypointTips) {
								mDisplayAddKeypointTips = false;
							}
						}
					}
				});

				// The start seek runs 500 ms later through seekStartPosition.
				if (mPLayDefault) {
					seekStartPosition();
				}

				mPlayerPrepared = true;
			}

			@Override
			public void onFinished(KdMediaPlayer player) {
			}

			@Override
			public void onComplete(KdMediaPlayer player) {
				LogU.d(" onComplete ");
				playComplete();
			}

			@Override
			public void onError(int errorcode, String errorMsg) {
			}

			@Override
			public void onSeekComplete() {
				LogU.d("onSeekComplete ");
				mBSeeking = false;
			}

			@Override
			public void onPlayPrepare(KdMediaPlayer player) {
				if (mPLayDefault) {
					// Starts playback once for a default-play request and keeps mIsPlaying and the
					// view in step.
					player.start();
					mIsPlaying = true;
					getView().playOrPause(mIsPlaying);
					mPLayDefault = false;

				}
			}
		});
		mPlayer.setDataSource(mVideoPath);
		mPlayer.setSurface(mSurface);
		mPlayer.decodeOneFrame();
	}

	public void setDefaultPlay(boolean isPlay) {
		mPLayDefault = isPlay;
	}

	/**
	 * With stabilization, a 2:1 source size comes from the file height (2880 gives 5760x2880) and
	 * stabilization is prepared from the path, frame rate and duration; the listener then hands
	 * the stitcher to the renderer, enables auto drag and creates the player. Without it, three
	 * lens parameter strings from the file and the warping type are set instead.
	 */
	private void setupQooCamStitcher() {

		LogU.d("setupQooCamStitcher ");
		mQooCamStitcher = new QooCamStitcher();

		mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {

			@Override
			public void stabilizationPrepared() {
				LogU.d("stabilizationPrepared ");
				if (mStitchRenderer != null) {
					mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
					mStitchRenderer.setAutoDragEnabled(true);
					if (getView() != null) {
						getView().startLoadSeekBarBg();
					}
					createPlayer();
				}

			}
		});
		if (mStabilizationEnable) {
			mMetaData.videoPath = mVideoPath;

			mSourceHeight = mFormatInfo.getResolutionSize().getHeight();
			mSourceWidth = 2 * mSourceHeight;

			mMetaData = new VideoMetaData(mVideoPath, mFormatInfo.getRational().getNumerator(), mFormatInfo
					.getRational().getDenominator(), mFormatInfo.getDuration());
			mQooCamStitcher.prepareStablization(mMetaData);
		} else {
			List<String> lensParamStrList = new ArrayList<String>();
			LensUtil.getLensParamsFromFile(mVideoPath, lensParamStrList);
			LogU.d("lensParamStrList  size " + lensParamStrList.size());
			// Needs at least three lens parameter strings; fewer makes get throw
			// IndexOutOfBoundsException.
			mQooCamStitcher.setLensParams(0, 0, lensParamStrList.get(0));
			mQooCamStitcher.setLensParams(1, 1, lensParamStrList.get(1));
			mQooCamStitcher.setLensParams(2, 2, lensParamStrList.get(2));

			mQooCamStitcher.setIsVideo(true);
			if (mIsVr360Mode) {
				mQooCamStitcher.setMediaWarppingType(true);
			} else {
				mQooCamStitcher.setMediaWarppingType(false);
			}
			// 如果是gravity correction，还需要解析各种矩阵
			int mode = FileUtils.getTimeLapseModeByFileName(mVideoPath);
			if (mode == 3) {
				mQooCamStitcher.parseGravityCorrectionMatrix(mVideoPath);
			}

		}

	}

	/**
	 * Negative start times are not sought. The seek runs 500 ms later on mHandler and rechecks the
	 * player, which may be released by then.
	 */
	private void seekStartPosition() {
		if (mStartTime >= 0) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mPlayer != null) {
						mPlayer.seekto(mStartTime);
					}
				}
			}, 500L);
		}
	}

	public boolean isSeeking() {
		return mBSeeking;
	}

	public String getMeidaUrl() {
		if (null != mCurrentMedia) {
			return mCurrentMedia.getUri();
		} else
			return null;
	}

	public QooCamStitcher getQooCamStitcher() {
		return mQooCamStitcher;
	}

	/**
	 * Seeks only when the position is more than 30000 µs (30 ms) away from the trim start, so a
	 * position already there causes no seek.
	 */
	public void seekCutStartPoint() {
		if (Math.abs(getCurrentPosition() - mStartTime) > 30000) {
			seekTo(mStartTime);
		}
	}

	/**
	 * A target equal to the duration cut to whole milliseconds is moved to the exact duration:
	 * with mDuration 10,000,567 a seek to 10,000,000 becomes 10,000,567. The view then jumps to
	 * the key points interpolated at the target, orientation and fov only; without a player
	 * nothing happens.
	 */
	public void seekTo(long timeus) {
		LogU.d("seek to " + timeus);
		if (mPlayer != null) {
			if (timeus == (mDuration / 1000) * 1000 && timeus > 0) {
				timeus = mDuration;
			}
			mBSeeking = true;
			mPlayer.seekto(timeus);
			TimePoint point = TimePointUtil.interpolate(timeus, mPoints);
			LogU.d(" point " + point);
			if (point != null) {
				LogU.printFloatArray(" seekto ", point.rotate_matrix);
				mStitchRenderer.setOrientationMatrix(point.rotate_matrix);
				mStitchRenderer.setFov(point.fov);
			}
		}
	}

	public long getDuration() {
		return mDuration;
	}

	public void setIsClickPlay(Boolean clickPlay) {
		mIsClickPlay = clickPlay;
	}

	public void backtoPlayStart() {
		if (mPlayer != null) {
			if (mStartTime >= 0) {
				mPlayer.seekto(mStartTime);
			}
		}
	}

	/**
	 * Toggles from mIsPlaying, not from the player's own state.
	 */
	public void playOrPause() {
		if (null != mPlayer) {
			LogU.d("playOrPause mTrimEnable " + mTrimEnable + " mCompleted " + mCompleted
					+ " mIsPlaying " + mIsPlaying);
			playOrPause(!mIsPlaying);
		} else {
			LogU.e("player has not created! ");

		}
	}

	/**
	 * mCompleted is set just before the check, so whenever trimming is enabled the player always
	 * returns to 2 µs after the trim start; without trimming it stays where it stopped.
	 */
	private void playComplete() {
		if (null != mPlayer) {
			mCompleted = true;
			removeTempPoint();
			playOrPause(false);
			if (mTrimEnable) {
				if (getCurrentPosition() <= mStartPosition || mCompleted) {
					if (mPlayer != null) {
						mPlayer.seekto(mStartTime + 2);
					}
				}
			}
		} else {
			LogU.e("player has not created! ");
		}
	}

	/**
	 * Starts only when asked to play and the player isn't already running; every other call
	 * pauses. An IllegalStateException from the player is logged and leaves mIsPlaying as it was,
	 * and the view is updated either way.
	 */
	public void playOrPause(boolean toPlay) {
		if (null != mPlayer) {
			LogU.d("playOrPause toPlay " + toPlay + " mIsPlaying " + mIsPlaying);
			try {
				if (toPlay && !mPlayer.isPlaying()) {
					mPlayer.start();
					mCompleted = false;
					mIsPlaying = true;
				} else {
					mPlayer.pause();
					mIsPlaying = false;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			if (getView() != null) {
				getView().playOrPause(mIsPlaying);
			}

			LogU.d("playOrPause end  mIsPlaying " + mIsPlaying + " mCompleted " + mCompleted);
		} else {
			LogU.e("player has not created! ");
		}
	}

	/**
	 * Records the position checked by playComplete, then finishes playback and closes any running
	 * track.
	 */
	public void setPlayedOver(int startPosition) {
		mStartPosition = startPosition;

		playComplete();
		cancelSmartTrack();

	}

	public boolean isTrimEnable() {
		return mTrimEnable;
	}

	private void releasePlayer() {
		LogU.d("releasePlayer");
		if (mPlayer != null) {

			mPlayer.release();
			mPlayer = null;

		}
	}

	public GLSurfaceView.Renderer getRenderer() {
		return mStitchRenderer;
	}

	@Override
	public void detachView() {
		super.detachView();
		LogU.d("detachView");
		// The preview bitmap is recycled with the view, since nothing can show it afterwards.
		if (mBitmapPreview != null && !mBitmapPreview.isRecycled()) {
			mBitmapPreview.recycle();
			mBitmapPreview = null;
		}
	}

	/**
	 * 180-degree left-right warping turns VR360 mode off, and time-lapse mode 0 from the file name
	 * turns stabilization on. mFormatInfo read here later supplies the source size and frame rate.
	 */
	public void setPlayerDateSource() {
		mVideoPath = mCurrentMedia.getUri();
		if ("_180x180_sphere_lr".equals(mCurrentMedia.getWarping())) {
			mIsVr360Mode = false;
		}
		int timeLapseMode = FileUtils.getTimeLapseModeByFileName(mVideoPath);
		LogU.d(" timelapse mode " + timeLapseMode);

		if (timeLapseMode == 0) {
			mStabilizationEnable = true;

		}

		mFormatInfo = new MediaFormatInfo(mVideoPath);
		if (mStitchRenderer != null) {
			if (mIsInputEqui) {
				mStitchRenderer.setInputEqui(true);
			}
		}

	}

	public boolean isVr360Mode() {
		return mIsVr360Mode;
	}

	/**
	 * The time comes from the surface timestamp in nanoseconds divided by 1000, and the matrix is
	 * copied into a new 16-float array so the point does not share the caller's array.
	 */
	public TimePoint createTrackPoint(long surfaceTextureTimeStame, float center_shift,
			float[] rotateMatrix) {
		TimePoint point = new TimePoint();
		point.timeus = surfaceTextureTimeStame / 1000;
		LogU.d("keypoint time = " + point.timeus + " surfaceTextureTimeStamp = "
				+ surfaceTextureTimeStame);
		point.fov = mStitchRenderer.getScaleFov();
		point.center_shift = center_shift;
		point.rotate_matrix = new float[16];

		System.arraycopy(rotateMatrix, 0, point.rotate_matrix, 0, 16);
		return point;
	}

	/**
	 * Captures the current view as a point of the given type at the player position, copying the
	 * renderer's rotation matrix and reading its zoom and center shift.
	 */
	public TimePoint createPoint(int type) {
		TimePoint point = new TimePoint();
		point.type = type;

		long surfaceTextureTimeStame = mStitchRenderer.getSurfaceTextureTimeStame();
		point.timeus = getCurrentPosition();
		LogU.d("keypoint time = " + point.timeus + " surfaceTextureTimeStamp = "
				+ surfaceTextureTimeStame);
		point.fov = mStitchRenderer.getScaleFov();
		point.center_shift = mStitchRenderer.getGlobeCenterShift();
		point.rotate_matrix = new float[16];
		System.arraycopy(mStitchRenderer.getmRotationMatrix(), 0, point.rotate_matrix, 0, 16);
		LogU.printFloatArray("createPoint point rotate-matrix", point.rotate_matrix);
		return point;
	}

	private float getGlobeCenterShift() {
		return CENTER_SHIFT_ARRAY[mCurrentProjectionIndex];
	}

	/**
	 * Checks mPoints for a point at the same time. A track point (type 2) meeting a point of
	 * another type is moved 5 µs later and appended; a point of the same type as the existing one
	 * is rejected; otherwise the point is added and the list re-sorted.
	 */
	private boolean addOnePoint(TimePoint point, List<TimePoint> list) {

		LogU.d("addOnePoint " + point);
		TimePoint currentPoint = TimePointUtil.getCurrentPoint(point.timeus, mPoints);

		if (currentPoint != null) {
			if (currentPoint.type != 2
					&& point.type == 2) {
				// 不同的模式情况下会插入相同时间戳的两个点
				point.timeus += 5;
				list.add(point);
				return true;
			}
			// 已经存在同一模式的点
			if (currentPoint.type == point.type) {
				return false;
			}

		}

		list.add(point);
		TimePointUtil.sort(list);
		return true;

	}

	/**
	 * Adds to the model first and tells the view only on success; a view must be attached.
	 */
	public boolean addPointView(TimePoint point) {
		boolean added = false;
		if (addPoint(point)) {
			added = true;
			getView().addPoint(point);
		}
		LogU.d("addPointView " + added);
		return added;
	}

	/**
	 * Applies placement rules before addOnePoint inserts the point. Some paths return true without
	 * inserting anything: stopSmartTrack re-adds a finished track start point that is already in
	 * mPoints, and the true result only lets addPointView draw it. Every point that reaches the
	 * end gets the current zoom and discards the temp point.
	 */
	private boolean addPoint(TimePoint point) {

		if (point.type == 2
				|| point.type == 1) {
			TimePoint currentPoint = TimePointUtil.getCurrentPoint(point.timeus, mPoints);
			// Same type at the same time is refused for temp points; track points fall through to
			// the checks below.
			if (currentPoint != null && currentPoint.type == point.type
					&& point.type != 2) {
				return false;
			} else if (currentPoint != null) { //已经存在点
				// On an existing track point only a finished track (type 2 with an end time)
				// passes, as a redraw; anything else placed on it is refused.
				if (currentPoint.type == 2) {
					if (point.type == 2 && point.end_timeus > 0) {
						return true;
					}
					return false;
				} else if (currentPoint.type == 1) {

					return false;
				} else if (currentPoint.type == 3) {
					// A speed point already sits here, so the new point is moved 5 µs later to
					// keep distinct times.
					point.timeus += 5;
				}

			} else { // 没有点，找到前面的点，如果是track_MODE，不添加
				TimePoint preTrackPoint = TimePointUtil.getPreSmartTrackPoint(point.timeus, mPoints);
				if (null != preTrackPoint) {
					// A temp point inside the span of the preceding track is refused: a track from
					// 2 s to 6 s rejects one at 4 s.
					if (point.type == 1) {
						if (preTrackPoint.timeus <= point.timeus
								&& preTrackPoint.end_timeus > point.timeus) {
							return false;
						}
					} else {
						if (preTrackPoint.timeus == point.timeus) {
							// 播放点
							if (point.end_timeus >= point.timeus) {
								return true;
							}

						}
					}

				}
			}

		} else if (point.type == 3) {
			TimePoint currentPoint = TimePointUtil.getCurrentPoint(point.timeus, mPoints);

			if (currentPoint != null) {
				// A speed point landing on an existing speed point, or on any point already faster
				// than 1x, updates that point's speed and blend in place and returns false because
				// nothing new was inserted.
				if (currentPoint.type == 3
						|| currentPoint.speed > 1.f) {
					currentPoint.speed = point.speed;
					currentPoint.blend = point.blend;
					if (getView() != null) {
						getView().resetSingleSpeedPoint(currentPoint.timeus, currentPoint.speed);
					}
					return false;
				} else {
					point.timeus += 5;
				}
			} else {

				TimePoint preSpeedPoint = TimePointUtil.getPreSpeedPoint(point.timeus,
						mPoints);
				if (preSpeedPoint != null) {
					// Speed points must be at least 1 s after the previous one and at least 1 s
					// before the duration cut to whole seconds: with a 12.4 s duration the limit
					// is 12 s, so a point at 11.2 s (0.8 s left) is refused.
					if (point.timeus - preSpeedPoint.timeus < 1000000) {
						return false;
					}
					if (mDuration / 1000000 * 1000000 - point.timeus < 1000000) {
						return false;
					}

				} else {
					// point 是开始时间点
					long duration = mDuration / 1000000 * 1000000;
					if (duration - point.timeus < 1000000 && duration > 1 * 1000000) {
						return false;
					}
				}

			}
		}
		LogU.d(" addPoint " + point);
		point.fov = mStitchRenderer.getScaleFov();

		removeTempPoint();

		if (addOnePoint(point, mPoints)) {
			return true;
		}
		return false;
	}

	/**
	 * Acts only while tracking: toggles tracking off in the renderer, then closes the track.
	 */
	public void cancelSmartTrack() {
		if (mStitchRenderer.getIsTracking()) {
			mStitchRenderer.onOffTracking();
			stopSmartTrack();
		}
	}

	/**
	 * Gives the preceding track point its end time at the current position, smooths its tracked
	 * matrices and redraws it through addPointView, then leaves track view and sets play mode 1.
	 * Requires a player.
	 */
	public void stopSmartTrack() {
		if (mSmartTrackStart) {
			mSmartTrackStart = false;
			long currentPosition = getCurrentPosition();
			TimePoint point = TimePointUtil.getPreSmartTrackPoint(currentPosition, mPoints);
			if (point != null) {
				point.end_timeus = currentPosition;

				getView().trackStopped();
				smoothTrackMatrices(point);
				addPointView(point);
			}

			mStitchRenderer.setIsTrackView(false);
			mPlayer.setPlayMode(1);
		}
	}

	/**
	 * Returns false, which stops tracking, when there are no points or the next temp or track
	 * point is under 500 ms away; otherwise true. The point becomes a type 0 child of the
	 * preceding track point only when that point is type 2 and has no child at that time yet, so
	 * repeated frame times are not added twice.
	 */
	private boolean addSmartTrackPoint(TimePoint point) {
		if (mPoints.size() <= 0) {
			return false;
		}
		LogU.d("addSmartTrackPoint add point " + point);
		TimePoint targetPoint = TimePointUtil.getNextPoint(point.timeus, mPoints);
		LogU.d("addSmartTrackPoint targetPoint= " + targetPoint);
		if (targetPoint != null) {
			// 距离下一个点太近
			if (targetPoint.type == 1
					|| targetPoint.type == 2) {
				long time = targetPoint.timeus - point.timeus;
				LogU.d("addSmartTrackPoint deltaTime " + time);
				if (time < 500000L) {
					return false;
				}
			}
		}

		// 找到前面的track point，并添加子节点
		TimePoint preSmartPoint = TimePointUtil.getPreSmartTrackPoint(point.timeus, mPoints);
		LogU.d("addSmartTrackPoint  pre point= " + preSmartPoint);
		if (preSmartPoint != null) {
			TimePoint p = preSmartPoint.getChildPoint(point.timeus);
			if (p == null && preSmartPoint.type == 2) {
				point.fov = mStitchRenderer.getScaleFov();
				point.type = 0;
				preSmartPoint.addChildPoint(point);
			}

		}
		return true;
	}

	/**
	 * Stores the snapshot in mTempPoint, not in mPoints.
	 */
	private void addTempPoint() {
		LogU.d("add Temp point");
		mTempPoint = createPoint(1);

	}

	protected void removeTempPoint() {
		LogU.d("remove temp point");
		if (mTempPoint != null) {
			mTempPoint = null;
		}
	}

	public List<TimePoint> getPoints() {
		return mPoints;
	}

	public long getCurrentPosition() {

		if (mPlayer == null) {
			return 0;
		}

		return mPlayer.getCurrentPosition();
	}

	public Boolean isPlaying() {
		if (mPlayer == null) {
			return false;
		}
		return mPlayer.isPlaying();
	}

	/**
	 * Seeks and applies the point's orientation only; fov and center shift are not set here.
	 */
	public void setSelectedPoint(TimePoint point) {
		LogU.d("setSelectedPoint " + point);
		mPlayer.seekto(point.timeus);
		mStitchRenderer.setOrientationMatrix(point.rotate_matrix);

		int projectionIndex = getPointProjectionIndex(point);
		getView().setProjectionIcon(projectionIndex);

	}

	/**
	 * Exact float comparison against CENTER_SHIFT_ARRAY; an unmatched shift maps to index 0.
	 */
	public int getPointProjectionIndex(TimePoint point) {
		int index = 0;
		for (int i = 0; i < CENTER_SHIFT_ARRAY.length; i++) {
			if (point.center_shift == CENTER_SHIFT_ARRAY[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * When the seek bar interaction ends (fromUser false), the current view is captured as a temp
	 * point, unless the change came from a single tap, whose flag is consumed here.
	 */
	public void setFromUser(boolean fromUser, boolean isDragging) {
		this.fromUser = fromUser;
		if (!this.fromUser) {
			if (isClickChangePlaying) {
				isClickChangePlaying = false;
			} else {
				addTempPoint();
			}
		}
	}

	/**
	 * Removes by equality from the list only; the view is not told.
	 */
	public boolean removePoint(TimePoint point) {
		return mPoints.remove(point);
	}

	/**
	 * Acts on the track point found before deleteTime and reports true even when there is none.
	 */
	public boolean deleteSmartTrack(long deleteTime) {
		TimePoint point = TimePointUtil.getPreSmartTrackPoint(deleteTime, mPoints);
		if (null != point) {
			deleteSmartTrackPoint(point);
		}
		return true;
	}

	/**
	 * A track point at normal speed is removed from the view and the list; one that also carries a
	 * speed change becomes a plain speed point by dropping its children and end time.
	 */
	private void deleteSmartTrackPoint(TimePoint point) {
		if (point == null || point.speed == 1.0f) {
			getView().deleteSmartTrackPointUI(point);
			TimePointUtil.deletePoint(point, mPoints);
		} else {
			point.type = 3;
			point.removeAllChildPoints();
			point.end_timeus = -1;
		}
	}

	/**
	 * An end equal to the duration cut to whole milliseconds becomes the exact duration, and a
	 * range covering the whole duration switches trimming off: with mDuration 8,000,450,
	 * setTrimTime(0, 8,000,000) ends at 8,000,450 and trimming is disabled.
	 */
	public void setTrimTime(long startTime, long endTime) {
		LogU.d(" setTrimTime " + startTime + " endTime " + endTime);
		mTrimEnable = true;
		mStartTime = startTime;
		mEndTime = endTime;
		if (mEndTime == (mDuration / 1000) * 1000 && mEndTime > 0) {
			mEndTime = mDuration;
		}
		if (mEndTime - mStartTime == mDuration) {
			mTrimEnable = false;
		}

	}

	/**
	 * Also asks the renderer to resize its surface, so a plain read has a side effect.
	 */
	public int getCurrentRatioIndex() {
		mStitchRenderer.resizeSurface();
		return mCurrentRatioIndex;
	}

	/**
	 * Cycles 0..4 and back to 0, then resizes the surface for the new aspect.
	 */
	public int getNextRatioIndex() {
		if (mCurrentRatioIndex < RES_RATIO_ARRAY.length - 1) {
			mCurrentRatioIndex++;
		} else {
			mCurrentRatioIndex = 0;
		}
		mStitchRenderer.resizeSurface();
		return mCurrentRatioIndex;
	}

	/**
	 * Needs an exact float match with an entry of RES_RATIO_ARRAY; any other value keeps the
	 * current index but still resizes.
	 */
	public void setAspectRatio(float aspectRatio) {
		for (int i = 0; i < RES_RATIO_ARRAY.length; i++) {
			if (RES_RATIO_ARRAY[i] == aspectRatio) {
				mCurrentRatioIndex = i;
				break;
			}
		}
		if (mStitchRenderer != null) {
			mStitchRenderer.resizeSurface();
		}
	}

	/**
	 * Non-VR360 media always uses index 2, which is projection 0 with center shift 0.
	 */
	public int getCurrentProjectionIndex() {
		if (!mIsVr360Mode) {
			mCurrentProjectionIndex = 2;
		}
		return mCurrentProjectionIndex;
	}

	/**
	 * VR360 media cycles 0, 1, 2, 0; other media stays at 2.
	 */
	public int getNextProjectionIndex() {

		if (!mIsVr360Mode) {
			mCurrentProjectionIndex = 2;
		} else {
			if (mCurrentProjectionIndex < PROJECTION_ARRAY.length - 1) {
				mCurrentProjectionIndex++;
			} else {
				mCurrentProjectionIndex = 0;
			}
		}

		return mCurrentProjectionIndex;
	}

	public int getSpeedIndex() {
		return mSpeedIndex;
	}

	public void setSpeedIndex(int mSpeedIndex) {
		setSpeedIndex(mSpeedIndex, false);
	}

	/**
	 * Adds a speed point (type 3) at the current view and time: index 2 gives 4x. The index is
	 * stored even if addPoint refuses the point.
	 */
	public void setSpeedIndex(int mSpeedIndex, boolean blend) {
		this.mSpeedIndex = mSpeedIndex;
		TimePoint point = createPoint(3);
		point.speed = SPEED_ARRAY[this.mSpeedIndex];
		point.blend = blend;
		addPointView(point);
	}

	/**
	 * The mode is stored only when the renderer exists, so getFilterMode reports the last mode
	 * actually applied.
	 */
	public void setFilterMode(int mode) {

		if (mStitchRenderer != null) {
			mStitchRenderer.setPanoFilterType(mode);
			this.mFilterMode = mode;

		}
	}

	public int getFilterMode() {
		return this.mFilterMode;
	}

	/**
	 * Only true is forwarded to the stitcher; turning it off just updates the field.
	 */
	protected void setSurroundEnable(boolean enable) {
		this.mSurroundEnable = enable;
		if (mSurroundEnable && mQooCamStitcher != null) {
			mQooCamStitcher.setSurroundEnable(true);
		}
	}

	/**
	 * Before tracking turns on, a track start point must be placed; if that fails nothing changes
	 * and false is returned. Once tracking is on, the player enters play mode 2 and a first
	 * nextFrame starts the render-then-decode loop driven by onFrameRenderFinish.
	 */
	public boolean onOffTracking() {
		boolean aa = mStitchRenderer.getIsTracking();
		if (!aa) {
			boolean added = addSmartTrackStartPoint();
			if (!added) {
				return false;
			}
		}

		mStitchRenderer.onOffTracking();
		boolean isTracking = mStitchRenderer.getIsTracking();
		if (isTracking) {
			mStitchRenderer.setIsTrackView(true);
			if (mPlayer != null) {
				mPlayer.setPlayMode(2);
				mPlayer.nextFrame();
			}
		}
		return isTracking;
	}

	/**
	 * Needs at least 1 s between the current position and the trim end, or the duration when no
	 * end is set: with an end at 10 s and the position at 9.4 s the track is refused.
	 */
	private boolean addSmartTrackStartPoint() {
		TimePoint timePoint = createPoint(2);
		long endTime;
		if (0 < mEndTime) {
			endTime = mEndTime;
		} else {
			endTime = mDuration;

		}
		long deltaTime = endTime - timePoint.timeus;
		// trackpad长度不够
		if (deltaTime < 1000000L) {
			return false;
		}

		boolean ret = addPointView(timePoint);
		return ret;
	}

	/**
	 * Code 3 uses angle 100 with shift 0.7, code 2 uses 140 with 1.0, code 0 uses 90 with 0.0,
	 * each turned into a vertical fov for the current aspect by Util.caculateFovy; other codes
	 * leave the renderer as it is. mScale goes back to its starting 2.35 so pinch zoom restarts
	 * from the new view.
	 */
	public void setProjection(int projectionIndex) {
		LogU.d("projection " + projectionIndex);
		switch (projectionIndex) {
		case 3:
			mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex],
					100));
			mStitchRenderer.setGlobeCenterShift(0.7f);
			break;
		case 2:
			mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex],
					140.0f));
			mStitchRenderer.setGlobeCenterShift(1.0f);
			break;
		case 0:
			mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex],
					90.0f));
			mStitchRenderer.setGlobeCenterShift(0.0f);
			break;
		}
		mScale = 2.35f;
		TimePoint vrPoint = new TimePoint();
		vrPoint.fov = mStitchRenderer.getScaleFov();
		vrPoint.timeus = 0;
		vrPoint.center_shift = CENTER_SHIFT_ARRAY[mCurrentProjectionIndex];
		float[] matrix = new float[16];
		Matrix.setIdentityM(matrix, 0);

	}

	/**
	 * Clears points, trim, temp point, orientation and filter and seeks to 0; requires the player
	 * to exist. setTrimTime(0, mDuration) covers the whole duration, so trimming ends up off.
	 */
	public void reset() {
		mCurrentRatioIndex = 0;
		mCurrentProjectionIndex = 0;
		if (!mIsVr360Mode) {
			mCurrentProjectionIndex = 2;
		}
		mPoints.clear();
		setTrimTime(0, mDuration);
		removeTempPoint();
		resetPosture();
		setFilterMode(0);
		mPlayer.seekto(0);

	}

	/**
	 * Only once the renderer is initialized: zero yaw and pitch, identity orientation, then the
	 * current projection's zoom and shift.
	 */
	public void resetPosture() {
		if (mStitchRenderer.isInitialized()) {
			mStitchRenderer.onRotate(-1, -1, 0, 0);
			float[] newMatrix = new float[16];
			Matrix.setIdentityM(newMatrix, 0);
			mStitchRenderer.setOrientationMatrix(newMatrix);
			setProjection(PROJECTION_ARRAY[mCurrentProjectionIndex]);
		}

	}

	/**
	 * Deletes through the file manager and closes the screen when it reports back, whatever the
	 * result; mDeletedVideo stops savePoints from writing a template afterwards.
	 */
	public void deleteVideo() {
		mDeletedVideo = true;
		List<Media> medias = new ArrayList<Media>();
		medias.add(mCurrentMedia);
		FileManager.getInstance().deleteFileByAlbumType(medias, 0,
				new FileManager.FileOperationsCallBack() {

					@Override
					public void onFinish(int result, Object data) {
						FileManager.getInstance().clearListCameraFile();
						getView().finishActivity();
					}
				});
	}

	/**
	 * Appends the current millisecond time to the source name, so each call returns a new path and
	 * overwrites mOutputPath.
	 */
	private String getOutputFileName() {
		if (mVideoPath == null) {
			LogU.e("video path is null ");
			return null;
		}
		String fileName = FileUtils.getFileNameFromPath(mVideoPath);

		mOutputPath = FileUtils.QOOCAM_DIR + File.separator + fileName + "_"
				+ System.currentTimeMillis() + ".mp4";
		LogU.d("getOutputFileName " + mOutputPath);
		return mOutputPath;
	}

	/** 保存2D视频 */
	private void save2DMedia() {
		// A conversion still running blocks a new one. On first use only the bitrate options are
		// shown and the flag is cleared, so the next call exports. The player is released for the
		// conversion and recreated when it completes, whether it succeeded or not.
		if (converter != null && converter.isConvertering()) {
			LogU.e("converter busy!");
			return;
		}
		if (GlobalSetting.getInstance().get2DVideoExportTipFlag()) {
			GlobalSetting.getInstance().set2DVideoExportTipFlag(false);
			getView().showExportBitrateOptions();
		} else {

			getView().showSavingDialog();
			String outpath = getOutputFileName();
			KeyPointRender render = new KeyPointRender(mContext);
			if (mIsInputEqui) {
				render.setInputEqui(true);
			} else {
				render.setQooCamStitcher(mQooCamStitcher);
			}
			render.setVideoPath(mVideoPath);
			if (mEquiMaskPath != null) {
				render.setEquiMaskPath(mEquiMaskPath);
			}
			if (mColorFilterMatrix != null) {
				render.setColorFilterMatrix(mColorFilterMatrix);
			}
			render.setPanoFilterType(mFilterMode);
			removeTempPoint();
			if (mIsVr360Mode) {
				render.setOutputType(4);
			} else {
				render.setOutputType(11);

			}
			render.setPoints(mPoints);

			// The size comes from the current ratio: index 0 (3:4) gives 1080x1440 at 12 Mbps.
			float ratio = Edit360VideoPresenter.RES_RATIO_ARRAY[mCurrentRatioIndex];
			LogU.d(" save to phone ratio " + ratio);
			EncodeFormat format = mFormatMap.get(ratio);

			List<TimePoint> speedPoints = TimePointUtil.getSubtypeList(3,
					mPoints);
			if (speedPoints == null) {
				speedPoints = new ArrayList<TimePoint>();
			}
			List<TimePoint> points = new ArrayList<TimePoint>();
			for (TimePoint p : speedPoints) {
				// Only speed points at or after the trim start are kept, and copies of them are
				// shifted to be relative to it, so mPoints keeps its original times.
				if (p.timeus >= mStartTime) {
					TimePoint point = new TimePoint();
					point.set(p);
					point.timeus -= mStartTime;
					points.add(point);
				}
			}
			speedPoints = points;
			int mode = FileUtils.getTimeLapseModeByFileName(mVideoPath);
			// Integer division: 30000/1001 gives 29 and keeps audio, 60000/1001 gives 59 and drops
			// it.
			int frameRate = mFormatInfo.getRational().getNumerator()
					/ mFormatInfo.getRational().getDenominator();
			// Audio is dropped for time-lapse sources, any speed change, or frame rates above 30,
			// because the audio track could not stay in step with the changed video timing. The
			// format is shared by every export at this ratio, so it is set each time.
			format.hasAudio = !(mode != 0 || speedPoints.size() > 0 || frameRate > 30);

			if (outpath == null) {

				LogU.d("saveToPhone: OutputFileName = null;");
				return;

			}
			converter = new VideoConverterNew(mVideoPath, getOutputFileName(), render);

			converter.setPoints(speedPoints);
			if (GlobalSetting.getInstance().isPlaneWatermarkSwitch()) {
				converter.setPlaneLogoVisible(true);
			}
			// Unless the trim end is within 100 ms of the video end, 100 ms is added to it: an end
			// at 6 s on a 10 s video exports up to 6.1 s.
			if (mTrimEnable) {
				long endTime = mEndTime;
				if (mEndTime < mDuration - 100000L) {
					endTime = endTime + 100000L;
				}
				converter.setTrimTimeUs(mStartTime, endTime);
			}
			if (mIsPlaying) {
				mIsPlaying = false;
				getView().playOrPause(mIsPlaying);

			}
			getView().pauseLoadSeekBar();
			releasePlayer();

			converter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {

				@Override
				public void onProgressUpdate(float percent) {
					LogU.d("onProgressUpdate progress " + percent);
					int progress = (int) (percent * 100);
					if (getView() != null) {
						getView().setSavingPercent(progress);
					}
				}

				@Override
				public void onComplete(boolean isSuccess) {
					LogU.d("video convert complete " + mOutputPath);
					createPlayer();
					if (isSuccess) {
						getView().showSavingFinish(mOutputPath);
						// The part after the last slash is registered with the file list.
						int indexPotInt = mOutputPath.lastIndexOf("/");
						String fileName = mOutputPath.substring(indexPotInt + 1);
						FileManager.getInstance().changeFileList(fileName,
								101);
					}
				}
			});
			converter.setVideoFrameRateMode(1);
			converter.start(format);
		}
	}

	/**
	 * Renders the current preview to a cache JPEG, loads it and posts it to the view with code 200
	 * on the UI thread; capture errors are ignored.
	 */
	private void get2DPhoto() {
		mStitchRenderer.screenshot(FileUtils.CACHE_DIR + "/" + "screenshot.jpg",
				new Renderer.CaptureListener() {

					@Override
					public void onError(String path, String description) {
					}

					@Override
					public void onComplete(String path) {
						final Bitmap bitmap = FileUtil.loadImage(path);
						if (bitmap != null) {
							ThreadUtils.postOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (getView() != null) {
										getView().postSharePreview(bitmap, 200);
									}
								}
							});

						}
					}
				});
	}

	/**
	 * Turns 3D-equi-mono off and redraws for the capture, then turns it on again and redraws when
	 * the capture finishes or fails. The image file is deleted once loaded, before the preview is
	 * posted with code 201.
	 */
	private void getVrPhoto() {
		if (mStitchRenderer != null) {
			mStitchRenderer.capture(FileUtils.CACHE_DIR + "/" + "vrtest.jpg",
					new Renderer.CaptureListener() {

						@Override
						public void onError(String path, String description) {
							mStitchRenderer.set3DEquiMono(true);
							mStitchRenderer.onNewFrame();
						}

						@Override
						public void onComplete(String path) {
							mStitchRenderer.set3DEquiMono(true);

							mStitchRenderer.onNewFrame();
							final Bitmap bitmap = FileUtil.loadImage(path);
							FileUtils.delFilebyName(path);
							if (bitmap != null) {
								ThreadUtils.postOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (getView() != null) {
											getView().postSharePreview(bitmap,
													201);
										}
									}
								});

							}
						}
					});
			mStitchRenderer.set3DEquiMono(false);
			mStitchRenderer.onNewFrame();
		}
	}

	/** 保存VR视频/3D */
	private void saveVrMedia() {

		// Exports a VR video at the source size and the global export bitrate. For media type 0
		// the bitrate options are shown while the tip flag is set; setExportBitrateGrade clears it
		// and calls back in. prepareRenderer builds a converter only for media type 0.
		if (mGlobalSetting.getVrVideoExportTipFlag()
				&& mCurrentMedia.getMediaType() == 0) {
			getView().showExportBitrateOptions();
		} else {

			if (prepareRenderer()) {
				if (mVideoConverter != null) {
					if (mIsPlaying) {
						mIsPlaying = false;
						getView().playOrPause(mIsPlaying);

					}
					getView().checkBackSpeedUI();
					getView().pauseLoadSeekBar();
					mStitchRenderer.setAutoDragEnabled(false);
					releasePlayer();

					getView().showSavingDialog();
					EncodeFormat format = new EncodeFormat(mSourceWidth, mSourceHeight,
							mGlobalSetting.getExportBitrate());
					List<TimePoint> speedPoints = TimePointUtil.getSubtypeList(
							3, mPoints);
					if (speedPoints == null) {
						speedPoints = new ArrayList<TimePoint>();
					}
					List<TimePoint> points = new ArrayList<TimePoint>();
					// Speed points before the trim start are dropped, but unlike the 2D export the
					// kept ones go on with their original times and are not copied.
					for (TimePoint p : speedPoints) {
						if (p.timeus >= mStartTime) {
							points.add(p);
						}
					}
					speedPoints = points;

					mVideoConverter.setPoints(speedPoints);
					LogU.d("mCurVideo.getTimeLapseMode() "
							+ mCurrentMedia.getTimeLapseMode());

					int frameRate = mFormatInfo.getRational().getNumerator()
							/ mFormatInfo.getRational().getDenominator();
					// Audio follows the same rule as the 2D export, here reading the time-lapse
					// mode from the media.
					if (mCurrentMedia.getTimeLapseMode() != 0 || speedPoints.size() > 0
							|| frameRate > 30) {
						format.hasAudio = false;
					}

					mStitchRenderer.setAutoDragEnabled(false);
					mVideoConverter.setVideoFrameRateMode(1);
					mVideoConverter.start(format);

				}

			}
		}
	}

	/**
	 * 201 exports VR and 200 exports 2D; other codes are ignored.
	 */
	public void exportMedia(String name, int type) {
		// 导出
		switch (type) {
		case 201:
			saveVrMedia();
			break;
		case 200:
			save2DMedia();
			break;

		}
	}

	/**
	 * Same codes as exportMedia; each preview is posted back with the code that asked for it.
	 */
	public void getSharePreview(int type) {
		// 请求preivew
		switch (type) {
		case 201:
			getVrPhoto();
			break;
		case 200:
			get2DPhoto();
			break;

		}
	}

	/**
	 * Playback and any track are stopped before the share platforms are shown; the first flag
	 * follows VR360 mode.
	 */
	public void shareMedia() {
		// 分享
		playOrPause(false);
		cancelSmartTrack();
		if (mIsVr360Mode) {
			getView().showSharePlatform(true, false);
		} else {
			getView().showSharePlatform(false, false);
		}
	}

	/**
	 * For media type 0 builds the output name from the source name, the time in milliseconds and
	 * the bitrate in Mbps (120,000,000 gives 120Mbps), written to the cache directory with a
	 * matching album path used after the copy. Always returns true.
	 */
	private boolean prepareRenderer() {
		mFileName = FileUtils.getFileNameFromPath(mCurrentMedia.getUri());

		if (mCurrentMedia.getMediaType() == 0) {
			String bitrateStr = String.format(Locale.getDefault(), "%dMbps",
					mGlobalSetting.getExportBitrate() / 1000000);
			String fileName = mFileName + "_" + System.currentTimeMillis() + "_" + bitrateStr
					+ ".mp4";
			mOutputPath = FileUtils.CACHE_DIR + File.separator + fileName;
			mQooCamAlbumPath = FileUtils.QOOCAM_DIR + fileName;
			initVideoConverter();
		}
		return true;
	}

	/**
	 * Export renderer at 3840x1920 with the current filter and the shared stitcher; optical flow
	 * is off for time-lapse media, and the output type is 1 for VR360 and 6 otherwise. The trim
	 * range is applied as set, with no extra margin.
	 */
	private void initVideoConverter() {
		mVideoTransformRender = new CommonStitchRender(mContext, 3840, 1920);
		mVideoTransformRender.setPanoFilterType(mFilterMode);
		mVideoTransformRender.setMediaPathandType(mCurrentMedia.getUri(),
				mCurrentMedia.getMediaType());
		if (mCurrentMedia.getTimeLapseMode() != 0) {
			mVideoTransformRender.setFlowEnable(false);
		} else {
			mVideoTransformRender.setFlowEnable(true);
		}
		mVideoTransformRender.setQooCamStitcher(mQooCamStitcher);
		int outputType = mIsVr360Mode ? 1
				: 6;
		mVideoTransformRender.setOutputType(outputType);

		if (mFileName == null) {

			LogU.d("saveToPhone: OutputFileName = null;");
			return;

		}
		mVideoConverter = new VideoConverterNew(mCurrentMedia.getUri(), mOutputPath,
				mVideoTransformRender);

		if (mTrimEnable) {
			mVideoConverter.setTrimTimeUs(mStartTime, mEndTime);

		}
		if (mIsVr360Mode && GlobalSetting.getInstance().isVrWatermarkSwitch()) {
			mVideoConverter.setVrPlaneLogoEnable(true);
		}
		mVideoConverter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
			@Override
			public void onProgressUpdate(float percent) {
				final int progress = (int) (percent * 100);
				ThreadUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (getView() != null) {
							getView().setSavingPercent(progress);
						}
					}
				});

			}

			@Override
			public void onComplete(boolean isSuccess) {
				LogU.d("onComplete mOutputPath " + mOutputPath);
				// The player is recreated even after a failed export; only success copies the file
				// to the album, on the UI thread.
				createPlayer();
				if (isSuccess) {
					ThreadUtils.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							savePanoramaMedia();

						}
					});
				}
				mStitchRenderer.setAutoDragEnabled(true);

			}
		});
	}

	/**
	 * Copies the exported file into the system album, then registers the album file name and
	 * offers sharing with code 102.
	 */
	private void savePanoramaMedia() {
		FileManager.getInstance().savePanoramaMediaToSystemAlbum(mContext, mOutputPath,
				new FileManager.CopyFileCallBack() {

					@Override
					public void showCopyPrograss(int progress) {
					}

					@Override
					public void onFinish(int result, Object data) {
						String fileName = FileUtils.getFileName(mQooCamAlbumPath);
						FileManager.getInstance().changeFileList(fileName, 101);
						if (getView() != null) {
							getView().displayShareDialog(mQooCamAlbumPath, 102,
									mIsVr360Mode);
						}
					}
				}, mCurrentMedia.getMediaType(), mIsVr360Mode);
	}

	/**
	 * Stores the chosen grade and clears the tip flag, so saveVrMedia goes straight to export.
	 */
	public void setExportBitrateGrade(int grade) {
		mGlobalSetting.setCurExportBitrateGrade(grade);
		mGlobalSetting.setVrVideoExportTipFlag(false);
		saveVrMedia();
	}

	/**
	 * Cancels whichever converters exist; both may be set if each export type has run.
	 */
	public void cancelSave() {
		if (mVideoConverter != null) {
			mVideoConverter.cancel();
		}
		if (converter != null) {
			converter.cancel();
		}
	}

	/**
	 * Writes points, trim range and ratio index to a .template file beside the video; once the
	 * video is deleted nothing is written and null is returned.
	 */
	public VideoTemplate savePoints() {
		if (mPoints != null && !mDeletedVideo) {

			String path = FileUtils.getFileNameNoEx(mVideoPath) + ".template";
			LogU.d(" path " + path);
			VideoTemplate template = VideoTemplate.createTemplate(mCurrentMedia.getName(),
					mPoints);
			template.setEndTimeus(mEndTime);
			template.setStartTimeus(mStartTime);
			template.setResolutionRatio(mCurrentRatioIndex);
			VideoTemplate.saveFile(template, path);
			return template;
		}
		return null;

	}

	/**
	 * Appends copies of the template's points, except track points of type 2, to the current list
	 * without clearing it, and takes the template's ratio index. Always returns true.
	 */
	public boolean loadTemplatePoints(VideoTemplate t) {

		float duration = 0;

		List<TimePoint> points = t.getPoints();

		for (TimePoint sp : points) {
			float added = 0.5f;
			if (sp.type == 3) {
				added = 1;
			}
			duration += added;
		}
		LogU.d("loadTemplatePoints miniDuration " + (long) (duration * 1000 * 1000)
				+ " duration " + getDuration());

		mCurrentRatioIndex = t.getResolutionRatio();
		t.getEndTimeus();
		t.getStartTimeus();

		LogU.d("loadTemplatePoints listPoint " + points.size());
		for (TimePoint p : points) {
			LogU.d("loadTemplatePoints  " + p.timeus);
			TimePoint point = new TimePoint();
			if (p.type == 2) {
				continue;
			}
			point.set(p);
			mPoints.add(point);
		}
		LogU.d("loadTemplatePoints  end ");
		return true;
	}

	/**
	 * Truncates the time to whole seconds.
	 * 
	 * @param time
	 * @return
	 */
	public long changeUIShowDuration(long time) {
		// For example 12,345,678 µs becomes 12,000,000.
		time = time / (1000 * 1000) * (1000 * 1000);
		return time;
	}

	/**
	 * Reads the .template file beside the video. Only version "1.2" replaces the points list, trim
	 * range and ratio index, and then seeks to the start if the player is ready; any other result
	 * keeps the current state. A path without a dot makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public boolean loadPoints(String videoPath) {
		if (videoPath == null) {
			LogU.e(" please set video path first");
			return false;
		}
		String path = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".template";
		LogU.d(" path " + path);
		VideoTemplate template = VideoTemplate.parseFrom(path);
		LogU.d(" loadPoints template " + template);
		if (template != null && "1.2".equals(template.getVersion())) {
			mPoints = template.getPoints();
			mStartTime = template.getStartTimeus();
			mEndTime = template.getEndTimeus();
			mCurrentRatioIndex = template.getResolutionRatio();
			if (mPlayerPrepared) {
				seekStartPosition();
			}
		}
		// If the template supplied no list, an empty one takes its place so later code can use
		// mPoints.
		if (mPoints == null) {
			mPoints = new ArrayList<TimePoint>();
		}
		return true;
	}

	/**
	 * Flattens the 16-float rotation matrices of all children into one array (three children give
	 * 48 floats, child 1 at offsets 16 to 31), smooths them with NativeMathUtil, and copies each
	 * result back into that child's own matrix.
	 */
	private void smoothTrackMatrices(TimePoint inputPoint) {
		// 首先检查这个点是不是trackpoint
		if (inputPoint.type != 2) {
			LogU.d("not a smart track point. omit.");
		}
		// 分析，将矩阵集合压成数组
		int numOfMatrix = inputPoint.list_points.size();
		int matrixSize = 4 * 4;
		float[] inputMatrices = new float[numOfMatrix * matrixSize];
		for (int i = 0; i < numOfMatrix; i++) {
			System.arraycopy(inputPoint.list_points.get(i).rotate_matrix, 0, inputMatrices, i
					* matrixSize, matrixSize);
		}
		// 矩阵平滑
		float[] outputMatrices = new float[numOfMatrix * matrixSize];
		NativeMathUtil.nativeSmoothTrackMatrices(inputMatrices, outputMatrices, numOfMatrix);
		// 结果集合转化给原对象
		for (int i = 0; i < numOfMatrix; i++) {
			System.arraycopy(outputMatrices, i * matrixSize, inputPoint.list_points.get(i).rotate_matrix,
					0, matrixSize);
		}
	}

	public long getStartTime() {

		return mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	/**
	 * One-finger gestures: a drag rotates the view, touch-down notifies the renderer, a tap
	 * toggles playback.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			LogU.d("onScroll called");
			// The renderer's current yaw and pitch in degrees; the drag is added on top.
			mCurrentAngles = mStitchRenderer.getRotation();

			// Drag distance is scaled by the view size: 108 px across a 1080 px view adds about
			// 13° of yaw (129.5 × 108 / 1080), and 192 px down a 1920 px view adds 10° of pitch.
			float yaw = mCurrentAngles[0] + (distanceX * DEFAULT_FOV_HORIZONTAL)
					/ getView().getViewWidth();
			float pitch = mCurrentAngles[1] + (distanceY * 100) / getView().getViewHeight();
			// 180-degree media is clamped to ±80° on both axes; full panoramas wrap into -180..180
			// instead, so yaw 190 becomes -170.
			if (!mIsVr360Mode) {

				if (yaw > 80.0f) {
					yaw = 80.0f;
				} else if (yaw < -80.0f) {
					yaw = -80.0f;
				}
				if (pitch > 80.0f) {
					pitch = 80.0f;
				} else if (pitch < -80.0f) {
					pitch = -80.0f;
				}

			} else {
				if (yaw < -180.0f) {
					yaw = yaw + 360.0f;
				} else if (yaw >= 180.0f) {
					yaw = yaw - 360.0f;
				}
				if (pitch < -180.0f) {
					pitch = pitch + 360.0f;
				} else if (pitch >= 180.0f) {
					pitch = pitch - 360.0f;
				}
			}
			mStitchRenderer.onRotate(-1, -1, yaw, pitch);

			mCurrentAngles[0] = yaw;
			mCurrentAngles[1] = pitch;
			if (!mIsPlaying) {
				getView().onTouchAndRotate();
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			LogU.d("dsj onDown called");

			mStitchRenderer.onDown();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Marks the toggle as tap-driven so the next setFromUser(false) doesn't snapshot a
			// temp point.
			if (mIsClickPlay) {
				isClickChangePlaying = true;

				playOrPause();
			}
			return true;

		}

	}

	/**
	 * Latest finger span; with oldDist it gives the per-event pinch factor.
	 */
	private float newDist;

	/**
	 * A field initializer runs before the constructor body, so onTouchEvent can use this detector
	 * as soon as the presenter exists.
	 */
	protected TwoPointsGestureDetector mTwoPointsGestureDetector = new TwoPointsGestureDetector(new
			TwoPointsGestureDetector.ITwoPointsGestureListener() {

				@Override
				public void onBegin(MotionEvent event, float initialSpan) {
					newDist = initialSpan;
					oldDist = initialSpan;
				}

				@Override
				public void onScale(float currentSpan) {
					LogU.d("currentSpan " + currentSpan + " mDoubleFingerScale "
							+ mDoubleFingerScale);
					// Pinch zooms only when mDoubleFingerScale is on; otherwise two-finger twists
					// roll the view in onRotate.
					if (mDoubleFingerScale) {
						// no scaling while playing, on the first event or on a span jump
						if (mIsPlaying
								|| (newDist == 0.0f || oldDist == 0.0f)
								|| Math.abs(currentSpan - oldDist) > 50.0f) {
							newDist = currentSpan;
							oldDist = currentSpan;
							return;
						}
						LogU.d("onScale newDist " + newDist + " oldDist " + oldDist
								+ " currentSpan " + currentSpan);

						newDist = currentSpan;
						// Per-event ratio: a span moving from 400 to 420 px gives 1.05, turning
						// mScale 2.35 into about 2.47 before clamping to 0.7..4.0.
						float factor = newDist / oldDist;
						oldDist = newDist;
						LogU.d("mScale " + mScale + " scale " + factor);
						float scale = mScale * factor;

						if (scale < MIN_SCALE) {
							scale = MIN_SCALE;
						}
						if (scale > MAX_SCALE) {
							scale = MAX_SCALE;
						}

						float fovValue = mStitchRenderer.getScaleFov();
						// Once the field of view reaches 160° only events with a factor above 0.7
						// are passed on; the renderer returns the scale it applied and that
						// becomes mScale.
						if (fovValue < 160.0f
								|| factor > MIN_SCALE) {

							scale = mStitchRenderer.onScale(scale, factor);

							mScale = scale;

						}
						if (!mIsPlaying) {
							getView().onTouchAndRotate();
						}

					}

				}

				@Override
				public void onRotate(float angle) {
					LogU.d(" angle " + angle);
					if (!mDoubleFingerScale) {
						mStitchRenderer.onRotateRoll(angle);
					}
				}

				@Override
				public void onEnd(MotionEvent event, float currentSpan) {
				}
			});
	/**
	 * Accumulated pinch zoom; starts at 2.35 and setProjection resets it to the same value.
	 */
	private float mScale = 2.35f;

}
