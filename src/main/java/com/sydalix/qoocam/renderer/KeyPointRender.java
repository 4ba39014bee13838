/*
 * Renders stitched panoramic frames whose view is driven by a list of time-stamped key points, by
 * wrapping a StitchRenderer that is built in onSurfaceCreated. Settings stored in fields before
 * that point are applied to the new renderer, most of them in its onInitialize callback, which
 * then tells the input listener that rendering is prepared. Each drawn frame's timestamp is
 * converted to microseconds and interpolated against the key points to set field of view,
 * orientation and centre shift. onSurfaceCreated must run before onSurfaceChanged,
 * getSurfaceTexture, updateSurfaceTexture and setPosture, because these dereference the renderer
 * without a null check.
 */
package com.sydalix.qoocam.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.apollo.sdk.transform.PlanetPosture;
import com.sydalix.apollo.sdk.transform.Posture;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.transform.timepoint.TimePointUtil;
import com.sydalix.apollo.sdk.util.GLUtil;
import com.sydalix.apollo.sdk.view.KdSurface;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;
import com.sydalix.sdk.renderer.StitchRenderer;

import java.util.ArrayList;
import java.util.List;

public class KeyPointRender implements ITransformRender {
	private static final String TAG = "KeyPointRender";

	/**
	 * Replaced by setPoints and searched on every frame with a timestamp in microseconds.
	 */
	private List<TimePoint> mListPoints = new ArrayList<TimePoint>();

	private StitchRenderer mStitchRenderer = null;
	private InputListener mInputListener = null;

	private int mTextureId;
	/**
	 * Source size given to the StitchRenderer constructor; nothing in this class changes it.
	 */
	private int srcWidth = 3840;
	private int srcHeight = 1920;
	private Context mContext = null;
	private String mVideoPath = null;

	private QooCamStitcher mQooCamStitcher = null;

	private int mOutputType = 1;
	private float mFov = 100.0f;
	/**
	 * Only onSurfaceCreated and onSurfaceChanged lock on this, so creating the renderer and
	 * resizing it cannot interleave; other methods do not lock.
	 */
	private Object mInitMutex = new Object();

	/**
	 * Set by setPoints when it receives an empty list, and consumed by the next frame whose
	 * interpolation yields no point.
	 */
	private PlanetPosture mResetPosture = null;

	private String mEquiMaskPath = null;

	protected float[] mColorFilterMatrix = null;

	private boolean mIsInputEqui = false;
	private int mPanoFilterType = 0;

	public KeyPointRender(Context mContext) {
		this.mContext = mContext;
	}

	public void setVideoPath(String mVideoPath) {
		this.mVideoPath = mVideoPath;
	}

	public void setOutputType(int mOutputType) {
		this.mOutputType = mOutputType;
	}

	public void setFov(float mFov) {
		this.mFov = mFov;
	}

	@Override
	public void onSurfaceCreated() {
		synchronized (mInitMutex) {
			Log.d(TAG, "onSurfaceCreated ");

			mStitchRenderer = new StitchRenderer(this.mContext, srcWidth,
					srcHeight);
			mStitchRenderer.setFov(mFov);
			mStitchRenderer.setDragFlowInterval(10000);
			mStitchRenderer.setIfUseOptFlow(true);
			mStitchRenderer.setInputEqui(mIsInputEqui);

			mStitchRenderer
					.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
						@Override
						public void onSurfaceCreated(Surface surface) {
							Log.d(TAG, "onSurfaceCreated mInputListener= "
									+ mInputListener);
							if (mInputListener != null) {
								mInputListener.onInputSurfaceCreated(surface);
							}
						}

						@Override
						public void onInitialize() {
							Log.d(TAG, "onInitialize ");
							mStitchRenderer.setOutputType(mOutputType);
							if (mEquiMaskPath != null) {
								int id_texture = GLUtil.loadTexture(mContext,
										mEquiMaskPath);
								// A negative texture id is treated as a failed load, and no mask
								// is set.
								if (id_texture >= 0) {
									mStitchRenderer
											.setEquiMaskTextureId(id_texture);
								}
							}

							if (mColorFilterMatrix != null) {
								mStitchRenderer
										.setColorFilterMatrix(mColorFilterMatrix);
							}

							// The default type 0 is never forwarded, so the renderer keeps its own
							// default.
							if (mPanoFilterType > 0) {
								mStitchRenderer.setPanoFilterType(mPanoFilterType);
							}

							// output type 11 renders mono 3D equirectangular
							if (mOutputType == 11) {
								mStitchRenderer.set3DEquiMono(true);
							}

							// Auto drag is switched on only when a stitcher was supplied.
							if (mQooCamStitcher != null) {
								mStitchRenderer
										.setQooCamStitcherPtr(mQooCamStitcher);
								mStitchRenderer.setAutoDragEnabled(true);
							}

							// Called last, so the listener sees a renderer that already has every
							// stored setting applied.
							if (mInputListener != null) {
								mInputListener.onRenderPrepared();
							}

						}
					});
			mStitchRenderer
					.setFBOTextureListener(new StitchRenderer.FBOTextureListener() {
						@Override
						public void onFBOTextureAvailable(int id_texture) {
							Log.d(TAG, "onFBOTextureAvailable ");
						}

						@Override
						public void onVideoFrameAvailable() {
							Log.d(TAG, "onVideoFrameAvailable mInputListener= " + mInputListener);
							// Passes the surface texture's timestamp of the newly arrived frame to
							// the listener.
							if (mInputListener != null && mStitchRenderer != null) {
								long timestamp = mStitchRenderer
										.getSurfaceTexture().getTimestamp();
								mInputListener.onNewFrame(timestamp);
							}

						}
					});

			// Starts the wrapped renderer, which later fires the surface and initialise callbacks
			// set above.
			mStitchRenderer.onSurfaceCreated(null, null);
			LogU.d("mStitchRenderer " + mStitchRenderer + " this " + this);
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		synchronized (mInitMutex) {
			Log.d(TAG, "onSurfaceChanged w= " + width + " h= " + height
					+ " mStitchRenderer " + mStitchRenderer + " this " + this);
			mStitchRenderer.onSurfaceChanged(null, width, height);
		}
	}

	@Override
	public void setFrameBlend(float offset_norm, boolean enable) {
		if (mStitchRenderer != null) {
			mStitchRenderer.setFrameBlend(offset_norm, enable);
		}
	}

	@Override
	public void onDrawFrame(float[] surface_matrix, long timeStampNs) {
		if (mStitchRenderer == null) {
			return;
		}

		// Depth test and a full colour and depth clear run on every frame before the stitched
		// image is drawn.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		// Set the background clear color to black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);

		// A KdSurface reports its start time in microseconds; multiplying by 1000 gives
		// nanoseconds, so a start of 2,000,000 µs adds 2,000,000,000 ns and moves the frame onto
		// the key points' absolute timeline.
		if(mStitchRenderer.getTextureSurface() instanceof KdSurface) {
			Log.d(TAG, "timestampNano = " + timeStampNs + " startTimeUs = " + ((KdSurface) mStitchRenderer.getTextureSurface()).getActualStartTimeUs()*1000L);
			timeStampNs +=((KdSurface) mStitchRenderer.getTextureSurface()).getActualStartTimeUs()*1000L;
		}
		// Nanoseconds are divided by 1000 to match the key points, so 5,000,000,000 ns is looked
		// up as 5,000,000 µs.
		TimePoint p = TimePointUtil.interpolate(timeStampNs / 1000l,
				mListPoints);

		// no key point available: apply the pending reset posture once
		if (p == null && mResetPosture != null) {
			p = new TimePoint();
			p.center_shift = mResetPosture.getCenterShift();
			p.fov = mResetPosture.getFov();
			p.rotate_matrix = mResetPosture.getRotateMatrix();
			// Clearing it means later frames without a key point keep whatever posture the
			// renderer last had.
			mResetPosture = null;
		}
		// With no point, fov, orientation and centre shift are left unchanged from the previous
		// frame.
		if (p != null) {
			mStitchRenderer.setFov(p.fov);
			mStitchRenderer.setOrientationMatrix(p.rotate_matrix);
			mStitchRenderer.setGlobeCenterShift(p.center_shift);
		}
		mStitchRenderer.onDrawFrame(null);
	}

	@Override
	public void release() {
		if (mStitchRenderer != null) {
			// Nulling the field turns onDrawFrame and the null-checked setters into no-ops
			// afterwards.
			mStitchRenderer.destroy();
			mStitchRenderer = null;
		}
	}

	@Override
	public void onFrameAvailable() {
	}

	@Override
	public SurfaceTexture getSurfaceTexture() {
		return mStitchRenderer.getSurfaceTexture();
	}

	@Override
	public void setSurfaceMatrix(float[] sm) {
	}

	@Override
	public void updateSurfaceTexture() {
		mStitchRenderer.updateSurfaceTexture();
	}

	@Override
	public void setWatermarkTexture() {
		if (mStitchRenderer != null) {
			mStitchRenderer.setWatermarkTexture();
		}
	}

	@Override
	public void setTexture(int _idx, int _texture) {
		mTextureId = _texture;
	}

	@Override
	public void setPosture(Posture p) {
		// Needs a created renderer; yaw and pitch are forwarded with both leading arguments fixed
		// at -1.
		mStitchRenderer.onRotate(-1.0f, -1.0f, p.yaw, p.pitch);
	}

	@Override
	public void setPoints(List<TimePoint> points) {
		// The caller's list is kept by reference, so later changes to it are seen by the next
		// frame.
		mListPoints = points;
		// An empty list schedules a reset to the identity rotation with a centre shift of 0.7; a
		// null list throws here.
		if (mListPoints.size() == 0) {
			mResetPosture = new PlanetPosture();
			float[] identity_mat = new float[16];
			Matrix.setIdentityM(identity_mat, 0);
			mResetPosture.setRotateMatrix(identity_mat);
			mResetPosture.setCenterShift(0.7f);
			// Output type 11 resets to a 90 degree fov and every other type to 100, which is also
			// the default of mFov.
			if (mOutputType == 11) {
				mResetPosture.setFov(90f);
			} else {
				mResetPosture.setFov(100f);
			}
		}
	}

	@Override
	public void setInputListener(InputListener listener) {
		Log.d(TAG, "setInputListener ");
		mInputListener = listener;
	}

	public void setQooCamStitcher(QooCamStitcher qooCamStitcher) {
		mQooCamStitcher = qooCamStitcher;
	}

	public void setCurrentFrameAlpha(float alpha) {
		if (mStitchRenderer != null) {
			mStitchRenderer.setCurrentFrameAlpha(alpha);
		}
	}

	@Override
	public void setInputEqui(boolean isEqui) {
		// The flag is also stored, so a renderer created later in onSurfaceCreated starts with the
		// same input mode.
		if (mStitchRenderer != null) {
			mStitchRenderer.setInputEqui(isEqui);
		}
		mIsInputEqui = isEqui;
	}

	public void setEquiMaskPath(String path) {
		mEquiMaskPath = path;
	}

	public void setColorFilterMatrix(float[] mat) {
		mColorFilterMatrix = mat;
	}

	public void setPanoFilterType(int type) {
		mPanoFilterType = type;
	}
}
