/*
 * Wraps a native stitching and stabilization engine behind a handle that the constructor creates
 * from two mask images; every native call takes that handle, and most setters skip the call or log
 * an error when it is zero. Lens parameters arrive as hex strings per camera index and state, and
 * the state 2 call fires the prepared listener. Two background tasks initialise the engine from a
 * file path and video metadata and report through the same listener. Phone orientation samples are
 * kept in a bounded queue, filled live or parsed from the media file, and looked up by timestamp.
 * release defers freeing the handle while a task still runs.
 */
package com.sydalix.meidacore.renderer;

import android.opengl.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.util.Size;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydalix.common.util.StringUtil;
import com.sydalix.qoocam.R;
import com.sydalix.meidacore.bean.VideoMetaData;
import com.sydalix.meidacore.parser.mp4.Mp4Util;
import com.sydalix.meidacore.util.ConvertUtil;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.util.MetadataUtil;
import com.sydalix.meidacore.util.NativeLibraries;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QooCamStitcher
{
	/**
	 * One orientation sample: a 4x4 matrix (16 floats, as built by getDefaultPhonePosture) and the
	 * timestamp it belongs to; Gson also fills it from JSON by these field names.
	 */
	public static class PhonePosture
	{
		public PhonePosture(float[] matrix, long imuPts)
		{
			this.matrix = matrix;
			this.imuPts = imuPts;
		}

		public float[] matrix;
		public long imuPts;
	}

	/**
	 * One recorded lens setting; entries accumulate in mLensHex until a state 0 call clears them.
	 */
	class LensParamas
	{
		int index;
		int state;
		int mappingType = -1;
		String hexLens;
	}

	private final String	TAG	                               = "QooCamStitcher";

	private long	mNativePtr = 0;
	private String mName = null;

	PrepareStabilizationTask mPrepareStabilizationTask = null;
	InitStitcherTask mInitStitcherTask = null;

	private boolean mPendingStop = false;

	private StabilizationPreparedListener mStabilizationPreparedListener;

	/**
	 * Cap on the live posture queue; because the check is strictly greater, the queue settles at
	 * 101 entries.
	 */
	private int	POSTURE_MAX_CACHE_SIZE                               = 100;
	private int	mCurPhonePostureCacheSize                               = 0;
	/**
	 * Monitor object guarding the queue together with its counter so both change as one step.
	 */
	private byte[] lockPhonePosture = new byte[0];
	private ConcurrentLinkedQueue<PhonePosture> mPhonePostureQueue = new ConcurrentLinkedQueue<PhonePosture>();

	/**
	 * Mirrors setUseCameraImu; when false, InitStitcherTask reads phone postures from the file
	 * instead.
	 */
	private boolean mUserPhoneImu = true;
	private boolean mUserDefaultPhonePosture = true;

	private List<LensParamas> mLensHex = new ArrayList<LensParamas>();
	/**
	 * Both masks are loaded at the size of equi_mask_0, so the two drawables are expected to match
	 * in size.
	 */
	public QooCamStitcher() {
		Size size = GLUtil.getDrawableImageSize(R.drawable.equi_mask_0);
		mNativePtr = nativeInit(GLUtil.getFlowMaskBytebufferByResource(R.drawable.equi_mask_0),
				GLUtil.getFlowMaskBytebufferByResource(R.drawable.equi_mask_1),
			size.getWidth(), size.getHeight());
	}

	public void setLensParams(int cameraIndex, int cameraState, String hexLens) {
		setLensParams(cameraIndex, cameraState, hexLens,  IMU_DATA_FORMAT_QOOCAM);
	}

	public void setLensParams(int cameraIndex, int cameraState, String hexLens, int mode) {
		Log.d(TAG, "setLensParams cameraIndex " + cameraIndex + " cameraState " + cameraState + " mode " + mode + " this= " + this);
		try {
			// An index of 3 or more only prints a stack trace here; the call still goes on to
			// native code.
			if (cameraIndex >= 3)
				throw new RuntimeException(" setLensParams " + cameraIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cameraState == 0){
			// 第一次设置镜头需要清空之前镜头参数
			mLensHex.clear();
		}


		LensParamas lensParams = new LensParamas();
		lensParams.index = cameraIndex;
		lensParams.state = cameraState;
		lensParams.hexLens = hexLens;
		mLensHex.add(lensParams);

        // The parsed pair carries the mapping type first and the float lens parameters second,
        // both passed unchanged to native code.
        Pair<Integer, float[]> params = ConvertUtil.XemeLensParamasHex(hexLens);
        Log.d(TAG, "initData " + params);
        nativeInitByParams(mNativePtr, cameraIndex, cameraState,
				params.first, params.second, mode);
        Log.d(TAG, "dsj initialFocal = " + params.second[2]);
		// State 2 is treated as the last lens call, so the listener is told the engine is ready.
		if (cameraState == 2){
			if (mStabilizationPreparedListener != null) {
				mStabilizationPreparedListener.stabilizationPrepared();
			}
		}
	}

    public void setIsVideo(boolean isVideo) {
    	if (mNativePtr != 0)
    		nativeSetIsVideo(mNativePtr, isVideo);
    	else
    		Log.e(TAG, "mNativePtr null. should not happen.");
    }

	public void setCameraType(int type) {
    	if (mNativePtr != 0)
    		nativeSetCameraType(mNativePtr, type);
    	else
    		Log.e(TAG, "mNativePtr null. should not happen.");
    }

	public static int FULL_STABILIZATION = 0;
    public static int ANTISHAKE_STABILIZATION = 1;
	public void setStabilizationMode(int mode) {
    	if (mNativePtr != 0)
    		nativeSetStabilizationMode(mNativePtr, mode);
    	else
    		Log.e(TAG, "mNativePtr null. should not happen.");
    }

	@Deprecated
	public void prepare3DPhotoByFileName(String path) {
		nativeInitImageByFileName(mNativePtr, path);
	}

	public void initByFileName(String path) {
		nativeInitByFileName(mNativePtr, path,-1,-1, 0);
	}

	public void setMediaWarppingType(boolean isProcessed) {
    	if (mNativePtr != 0)
    		nativeSetMediaWarppingType(mNativePtr, isProcessed);
    	else
    		Log.e(TAG, "mNativePtr null. should not happen.");
    }

	public void turnOnGravity(boolean on) {
    	if (mNativePtr != 0)
    		nativeTurnOnGravity(mNativePtr, on);
    	else
    		Log.e(TAG, "mNativePtr null. should not happen.");
    }

	public void isUpSideDown(boolean upsideDown) {
		if (mNativePtr != 0)
			nativeIsUpSideDown(mNativePtr, upsideDown);
		else
			Log.e(TAG, "isUpSideDown mNativePtr null. should not happen.");
	}

	/**
	 * Drops the oldest sample once the count passes the cap, e.g. with 101 held, adding one polls
	 * one first and the count stays 101.
	 */
	public void addPhonePostureWithPts(float[] origPosture, long imuPts) {
		synchronized(lockPhonePosture) {
			PhonePosture posture = new PhonePosture(origPosture, imuPts);
			if (mCurPhonePostureCacheSize > POSTURE_MAX_CACHE_SIZE) {
				mPhonePostureQueue.poll();
				mCurPhonePostureCacheSize--;
			}
			mCurPhonePostureCacheSize++;
			mPhonePostureQueue.add(posture);
		}
	}

	public void setUseDefaultPhonePosture(boolean used) {
		mUserDefaultPhonePosture = used;
	}

	/**
	 * Returns the first sample in queue order whose timestamp is at or after pts, e.g. samples at
	 * 10, 20, 30 and pts 15 give the one at 20; pts past every sample, or an empty queue, falls
	 * back to the default posture.
	 */
	public float[] getPhonePostureByPts(long pts) {
		if (mUserDefaultPhonePosture) {
			return getDefaultPhonePosture();
		}

		synchronized(lockPhonePosture) {
			float[] dest = null;
			Iterator<PhonePosture>  iterator = mPhonePostureQueue.iterator();
			while (iterator.hasNext()) {
				PhonePosture posture = iterator.next();
				if (posture.imuPts >= pts) {
					dest = posture.matrix;
					pts = posture.imuPts;
					break;
				}
			}

			if (dest == null) {
				dest = getDefaultPhonePosture();
			}

			return dest;
		}
	}

	private float[] mDefaultPhonePosture = null;
	/**
	 * Built once and cached: identity rotated 180 degrees about the Y axis; callers share the same
	 * array, so changing it changes later results.
	 */
	public float[] getDefaultPhonePosture() {
		if (mDefaultPhonePosture == null) {
			float[] defaultPose = new float[16];
			Matrix.setIdentityM(defaultPose, 0);
			Matrix.rotateM(defaultPose, 0, 180, 0.0f, 1.0f, 0.0f);

			mDefaultPhonePosture = defaultPose;
		}

		return mDefaultPhonePosture;
	}

	/**
	 * Starts the file initialisation in the background and returns false at once; completion is
	 * signalled only through the listener.
	 */
	public boolean prepareStablization(VideoMetaData videoMetaData) {
		Log.d(TAG, "prepareStablization ");
		mPrepareStabilizationTask = new PrepareStabilizationTask();
		mPrepareStabilizationTask.execute(videoMetaData);
		return false;
	}

	List<String> mLensParamList = null;
    int mLayoutMode = IMU_DATA_FORMAT_QOOCAM;
	public void setLensParamList(List<String> list, int layoutMode) {
		mLensParamList = list;
        mLayoutMode = layoutMode;
	}


	VideoMetaData mVideoMetaData = null;
	public void setMataData(VideoMetaData videoMetaData) {
		mVideoMetaData = videoMetaData;
	}
	public void start(String path) {

		mInitStitcherTask = new InitStitcherTask();
		mInitStitcherTask.execute(path);
	}
	
	class PrepareStabilizationTask extends AsyncTask<VideoMetaData, Void, Boolean>{
		@Override
		protected Boolean doInBackground(VideoMetaData... videoMetaDatas) {
			// The average frame rate is fpsNum divided by fpsDen as a float, e.g. 30000/1001 gives
			// about 29.97.
			boolean success = nativeInitByFileName(mNativePtr, videoMetaDatas[0].videoPath,
					videoMetaDatas[0].nbFrames,
					(float) videoMetaDatas[0].fpsNum / videoMetaDatas[0].fpsDen, videoMetaDatas[0].durationUs);
			if (!success) {
				Log.e(TAG, "error: nativePrepareStabilization fail");
			}
			Log.d(TAG, "nativeTestAPIs finished nbFrames " + videoMetaDatas[0].nbFrames);
			// release only flags a pending stop while this task runs, so the handle is freed here
			// after native work ends.
			if(mPendingStop) {
				releaseInternal();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (mStabilizationPreparedListener != null) {
				mStabilizationPreparedListener.stabilizationPrepared();
			}
		}
	}

	class InitStitcherTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			if (mVideoMetaData != null && mNativePtr != 0) {
				VideoMetaData videoMetaData = mVideoMetaData;
				Log.d(TAG, "nativeTestAPIs finished nbFrames " + videoMetaData.nbFrames + " path " + videoMetaData.videoPath);
				// Initialises from the path given to start, not from the metadata's own video
				// path.
				success = nativeInitByFileName(mNativePtr, params[0],
						videoMetaData.nbFrames,
						(float) videoMetaData.fpsNum / videoMetaData.fpsDen, videoMetaData.durationUs);
			}

			if (mUserPhoneImu == false) {
				parsePhonePosture(params[0]);
			}

			if (!success) {
				Log.e(TAG, "error: nativePrepareStabilization fail");
			}

			if(mPendingStop) {
				releaseInternal();
			}
			return success;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			if (mStabilizationPreparedListener != null) {
				mStabilizationPreparedListener.stabilizationPrepared();
			}
		}
	}

	/**
	 * Photos whose name ends in upper-case .JPG get one fixed rotation matrix, or the default
	 * posture if the JSON is missing or unreadable; anything else is read as MP4 and its PhoneImu
	 * list is appended to the posture queue without changing the counter.
	 */
	private void parsePhonePosture(String videoPath) {
		if(videoPath.endsWith(".JPG")) {
			String phonePostureJson = MetadataUtil.readPhonePostureInPhone(videoPath);
			PhonePosture tmpPhonePosture = null;
			if (phonePostureJson != null) {
				Gson gson = new Gson();
				try {
					tmpPhonePosture = gson.fromJson(phonePostureJson, PhonePosture.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (tmpPhonePosture != null && tmpPhonePosture.matrix != null) {
				setRotationMatrix(tmpPhonePosture.matrix);
			} else {
				setRotationMatrix(getDefaultPhonePosture());
			}
		} else {
			byte[] vals = Mp4Util.readTagData("kvar", "PhoneImu", videoPath);
			if (vals != null ) {
				// Bytes are read in the device's native byte order from the start of the tag data.
				ByteBuffer byteBuffer = ByteBuffer.wrap(vals).order(ByteOrder.nativeOrder());
				byteBuffer.position(0);
				String str = StringUtil.readStringByByteArray(byteBuffer);
				if (str != null) {
					Gson gson = new Gson();
					List<PhonePosture> tmpPhonePosture = gson.fromJson(str, new TypeToken<List<PhonePosture>>() {}.getType());
					mPhonePostureQueue.addAll(tmpPhonePosture);
				}
			}
		}
	}

	public long getNativePtr() {
		return mNativePtr;
	}

    /**
     * Returns 16 zeros when the handle has already been freed.
     */
    public float[] getGravityCorrectionMatrix() {
        float[] correction = new float[16];
        if (mNativePtr != 0) {
            nativeGetGravityCorrectionMatrix(mNativePtr, correction);
        }
        return correction;
    }

    public void parseGravityCorrectionMatrix(String filename) {
        if (mNativePtr != 0) {
            nativeParseGravityCorrectionMatrix(mNativePtr, filename);
        }
    }

    public boolean injectGravityCorrectionMatrixToVideo(String inputPath, String outputPath) {
        if (mNativePtr != 0) {
            return nativeInjectGravityCorrectionMatrix(mNativePtr, inputPath, outputPath);
        }
        return false;
    }

    public void setStablizationEnable(boolean enable) {
        nativeSetStablizationEnable(mNativePtr, enable);
    }

    public void setSurroundEnable(boolean enable) {
        nativeSetSurroundEnable(mNativePtr, enable);
    }

	/**
	 * PrepareStabilizationTask and InitStitcherTask are tracked. When one is still running, freeing
	 * is left to the task, so the handle is not freed while in use.
	 */
	public void release()
	{
		// A running prepare task is also asked to cancel; either way it frees the handle itself
		// once it sees the pending flag.
		if (mPrepareStabilizationTask != null && mPrepareStabilizationTask.getStatus() != AsyncTask.Status.FINISHED) {
			mPrepareStabilizationTask.cancel(true);
			mPendingStop = true;
		} else if (mInitStitcherTask != null && mInitStitcherTask.getStatus() != AsyncTask.Status.FINISHED) {
			mPendingStop = true;
		} else {
			releaseInternal();
		}
	}
	
	/**
	 * Synchronized and zeroing the handle so that a task and a direct release cannot free it
	 * twice.
	 */
	private synchronized void releaseInternal(){
		if(mNativePtr != 0){
			nativeRelease(mNativePtr);
			mNativePtr = 0;
		}
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	private native long nativeInit(Object maskFile01, Object maskFile12, int w, int h);
	private native void nativeInitByParams(long ptr, int cameraIndex, int state, int mappingType, float[] lensParamas, int mode);
	private native boolean nativeInitImageByFileName(long ptr, String imagePath);
	private native boolean nativeInitByFileName(long ptr, String path, int nbFrames, float avgFps, long duration);
	private native void nativeSetIsVideo(long ptr, boolean isVideo);
	private native void nativeSetCameraType(long ptr, int type);
	private native void nativeSetStabilizationMode(long ptr, int mode);
    private native void nativeParseGravityCorrectionMatrix(long ptr, String filename);
    private native void nativeGetGravityCorrectionMatrix(long ptr, float[] out);
    private native boolean nativeInjectGravityCorrectionMatrix(long ptr, String inputPath, String outputPath);
	private native void nativeSetMediaWarppingType(long ptr, boolean isProcessed);
	private native void nativeTurnOnGravity(long ptr, boolean on);
	private native void nativeIsUpSideDown(long ptr, boolean upsideDown);
	private native void nativeRelease(long ptr);
	private native void nativeEnableRealtimeStablization(long ptr, boolean enable);
	private native void nativeAddImuData(long ptr, int fmt, byte[] data, int offsetInBytes, int sizeInBytes);
	private native void nativeAddShrData(long ptr, int fmt, byte[] data, int offsetInBytes, int sizeInBytes);
	private native void nativeSetUseCameraImu(long ptr, boolean enable);
	private native void nativeSetRotationMatrix(long ptr, float[] matrix);
	private native boolean nativeTranslateLogo(long ptr, int logoMode, String logoPath, String outputPath, boolean enableGravity);
    private native void nativeSetStablizationEnable(long ptr, boolean enable);

    private native void nativeSetSurroundEnable(long ptr, boolean enable);



	static {
		NativeLibraries.loadMediaCoreLibrariesOnce();
	}
	
	public interface StabilizationPreparedListener {
		public void stabilizationPrepared();
	}
	
	public void setStabilizationPreparedListener(StabilizationPreparedListener l){
		mStabilizationPreparedListener = l;
	}
	public void enableRealtimeStablization(boolean enable) {
		nativeEnableRealtimeStablization(mNativePtr, enable);
	}
	
	public void addImuData(int fmt, byte[] data, int offsetInBytes, int sizeInBytes) {
        nativeAddImuData(mNativePtr, fmt, data, offsetInBytes, sizeInBytes);
    }

	public void addShrData(int fmt, byte[] data, int offsetInBytes, int sizeInBytes) {
        // The byte count must be a multiple of 16, e.g. 48 passes while 50 throws before reaching
        // native code.
        if (sizeInBytes % 16 != 0) {
            throw new RuntimeException("Length must be a multiple of 16.");
        }
        nativeAddShrData(mNativePtr, fmt, data, offsetInBytes, sizeInBytes);
    }

	public void setUseCameraImu(boolean enable) {
		mUserPhoneImu = enable;
		nativeSetUseCameraImu(mNativePtr, enable);
	}

	public boolean isUseCameraImu() {
		return mUserPhoneImu;
	}

    public void setRotationMatrix(float[] matrix) {
        if (mNativePtr != 0) {
            nativeSetRotationMatrix(mNativePtr, matrix);
        }
    }

	public boolean translateLogo(int logoMode, String outputPath, String logoPath, boolean enableGravity) {
		if (mNativePtr != 0) {
			return nativeTranslateLogo(mNativePtr, logoMode, outputPath, logoPath, enableGravity);
		}
		return false;
	}
	public static final int IMU_DATA_FORMAT_UNICORN = 1;
	/**
	 * The default mode for the three-argument setLensParams and for mLayoutMode.
	 */
	public static final int IMU_DATA_FORMAT_QOOCAM = 2;
}
