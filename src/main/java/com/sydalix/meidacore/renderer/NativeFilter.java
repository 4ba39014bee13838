/*
 * Wraps a native filter object reached through the handle that nativeInit returns. Callers set an
 * input texture and a filter id, then onDrawFilter draws that texture through the filter using a
 * 4x4 texture matrix. The texture and filter setters keep the last values and call native code
 * only when a value changes. release frees the native object and sets the handle to zero, so it
 * comes last; calls made after it pass a zero handle.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.opengl.Matrix;

import com.sydalix.meidacore.util.NativeLibraries;

public class NativeFilter {
	Context mContext = null;
	long mNativePtr = 0;
	public static final int FILTER_NO = 0;
	public static final int FILTER_EARLIBIRD = 1;
	public static final int FILTER_XPROLL = 2;
	public static final int FILTER_LORDKELVIN = 3;
	public static final int FILTER_SUTRO = 4;
	public static final int FILTER_LOMO = 5;
	public static final int FILTER_AMARO = 6;
	public static final int FILTER_INKEWELL = 7;
	public static final int FILTER_EDGE_DETECTION = 8;
	public static final int FILTER_ZOOMBLUR = 9;
	public static final int FILTER_1977 = 10;
	public static final int FILTER_NIGHT_ENHANCE = 11;
	public static final int FILTER_SPECIAL_EFFECT = 12;

	public NativeFilter(Context context) {
		// The starting matrix mirrors texture x. Element 0 is -1 and element 12 (the x translation
		// in column-major order) is 1, so s becomes 1 - s; for example s = 0.25 samples at 0.75.
		// setTextureMatrix replaces this matrix.
		Matrix.setIdentityM(mTextureMatrix, 0);
		// fix flip
		mTextureMatrix[0] = -1.0f;
		mTextureMatrix[12] = 1.0f;
		mContext = context;
		mNativePtr = nativeInit(false);
	}

	public NativeFilter(Context context, boolean flip) {
		Matrix.setIdentityM(mTextureMatrix, 0);
		// fix flip
		mTextureMatrix[0] = -1.0f;
		mTextureMatrix[12] = 1.0f;
		mContext = context;
		mNativePtr = nativeInit(flip);
	}

	public Context getContext() {
		return mContext;
	}

	private int mTextureId = -1;

	private int mTextureType = -1;

	public void setTextureId(int type, int id) {
		// Because both fields start at -1, the first call reaches native code unless both
		// arguments are -1.
		if (mTextureId != id || mTextureType != type) {
			mTextureId = id;
			mTextureType = type;
			nativeSetTexture(mNativePtr, mTextureType, mTextureId);
		}
	}

	public int getTextureId() {
		return mTextureId;
	}

	private int mFilterType = -1;

	public void setFilterType(int filterType) {
        if (mFilterType != filterType) {
            mFilterType = filterType;
            nativeSetFilterType(mNativePtr, mFilterType);
        }
	}

	public void onDrawFilter() {
		nativeOnDrawFilter(mNativePtr, mTextureMatrix);
	}

	float[] mTextureMatrix = new float[16];

	public void setTextureMatrix(float[] matrix) {
		// Copies exactly 16 floats, so the argument needs at least 16 elements, and later changes
		// to the caller's array do not reach the filter.
		System.arraycopy(matrix, 0, mTextureMatrix, 0, 16);
	}
	
	public void release(){
		nativeRelease(mNativePtr);
		mNativePtr = 0;
	}

	private native long nativeInit(boolean flip);

	private native void nativeRelease(long ptr);
	
	private native void nativeSetTexture(long ptr, int textureType, int textureId);

	private native void nativeSetFilterType(long ptr, int type);

	private native void nativeOnDrawFilter(long ptr, float[] texMtx);

	static {
		// Loads the native libraries when the class initializes, before any native method can run.
		NativeLibraries.loadMediaCoreLibrariesOnce();
	}

}
