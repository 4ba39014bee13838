/*
 * Implements ITransformRender by drawing decoded video through one or two InnerRender pipelines.
 * Each InnerRender filters its Renderer's external texture into a shared output framebuffer and
 * then draws that texture onto the default framebuffer inside the viewport with an alpha. For a
 * dissolve a second InnerRender is added, and onDrawFrame draws the main one with mAlpha and the
 * second with 1 - mAlpha. releaseRender2 only sets a flag, so the swap or destroy happens at the
 * next draw on the GL thread. onSurfaceChanged must run before drawing, because it sets the canvas
 * size and creates the framebuffer.
 */
package com.sydalix.qoocam.module.transform;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Size;

import com.sydalix.apollo.sdk.gles.RectShape;
import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.apollo.sdk.transform.Posture;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.util.GLUtil;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.sdk.renderer.NativeFilter;
import com.sydalix.sdk.renderer.Renderer;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoRender implements ITransformRender {

	/**
	 * One video pipeline. mAlpha is its draw opacity; mShakeEnable replaces the frame with a white
	 * clear; mHasNewFrame lets notifyNewFrame pair frames between two instances.
	 */
	class InnerRender extends Renderer {

		boolean mShakeEnable = false;
		float mAlpha = 1.0f;
		RectShape mRectShape = null;
		boolean mInited = false;
		boolean mHasNewFrame = false;
		NativeFilter mNativeFilter = null;
		String name;
		
		public InnerRender(String name){
			super();
			this.name = name;
		}
		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			super.onSurfaceCreated(gl, config);
			mRectShape = new RectShape();
			mNativeFilter = new NativeFilter(mContext);
			// The filter samples the external OES texture that the base Renderer's SurfaceTexture
			// fills.
			mNativeFilter.setTextureId(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getTextureId());
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {

			super.onSurfaceChanged(gl, width, height);
			mRectShape.onSurfaceChange(width, height);
			// mInited turns true only here; PanoRender checks it to decide whether render2 must
			// still be set up, can be drawn, or can replace the main renderer.
			mInited = true;
		}

		public void setVideoResolution(int width, int height) {

			// Writes the outer PanoRender's mVideoRes, which both instances share; the shape picks
			// it up on the next onNewFrame.
			mVideoRes = new Size(width, height);
		}

		@Override
		protected void onFrameAvailable() {
			super.onFrameAvailable();
			mHasNewFrame = true;
			// PanoRender decides whether this frame is passed on to the input listener.
			notifyNewFrame(this);
		}

		@Override
		protected void onNewFrame() {
			super.onNewFrame();

			if (mVideoRes != null) {
				mRectShape.setVideoResolution(mVideoRes.getWidth(), mVideoRes.getHeight());
			}
		}
		
		
		/**
		 * First pass: filter into the output FBO at canvas size. Second pass: bind the default
		 * framebuffer and draw the FBO texture with mRectShape inside mRectViewport. With shake
		 * on, the screen is cleared to white at mAlpha instead of drawing the frame.
		 */
		@Override
		public void onDrawFrame(GL10 gl) {

			super.onDrawFrame(gl);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBufferId);
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glClearColor(0f, 0f, 0f, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glViewport(0, 0, mCanvasSize.getWidth(), mCanvasSize.getHeight());
			mNativeFilter.setFilterType(mFilterType);
			float[] m = new float[16];
			if (getSurfaceTexture() != null) {
				getSurfaceTexture().getTransformMatrix(m);
				mNativeFilter.setTextureMatrix(m);
			}
			mNativeFilter.onDrawFilter();
			mRectShape.setTextureId(GLES20.GL_TEXTURE_2D, mOutputFrameTextureId);
			
			GLES20.glViewport(mRectViewport.left, mRectViewport.top, mRectViewport.width(), mRectViewport.height());
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			
			if (mShakeEnable) {
				GLES20.glClearColor(1, 1, 1, mAlpha);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			} else {
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				mRectShape.setAlpha(mAlpha);
				mRectShape.draw();
			}
		}

		// 设置Shake效果
		public void setShakeFrame(float alpha, boolean clear) {

			LogU.d(" setShakeFrame alpha " + alpha + " clear " + clear);
			mAlpha = alpha;
			mShakeEnable = clear;
		}

		// 设置卫星图动画
		public void setPosture(Posture posture) {

			if (mRectShape != null) {
				mRectShape.setRotateRollAngle(posture.roll);
				mRectShape.setScale(posture.zOffset);
				mRectShape.setTranslateX(posture.xOffset);
			}
		}

		public boolean isInited() {

			return mInited;
		}
		
		public boolean hasNewFrame(){
			return mHasNewFrame;
		}
		
		public void setNewFrame(boolean newFrame){
			mHasNewFrame = newFrame;
		}

		public void setAlpha(float alpha) {

			mAlpha = alpha;
		}
		
		@Override
		public void destroy() {
			super.destroy();
			if (mNativeFilter != null) {
				mNativeFilter.release();
			}
			mNativeFilter = null;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}

	//surface 输入监听
	InputListener mInputListener = null;

	//渲染器
	InnerRender mInnerRender = new InnerRender("render1");
	/**
	 * Exists only from addRender2 until the draw that follows releaseRender2.
	 */
	InnerRender mRender2 = null;
	//透明度
	float mAlpha = 1.0f;
	// 是否需求更新SurfaceTexture
	boolean mNeedUpdateSurfaceTexture = false;
	/**
	 * Set by releaseRender2 and consumed at the start of onDrawFrame, so render changes happen on
	 * the GL thread.
	 */
	boolean mReleaseRender2 = false;
	//输出FBO纹理
	private Rect mRectViewport = new Rect();
	/**
	 * A value of -1 means nothing is allocated, and deleteFrameBuffer skips it.
	 */
	private int mOutputFrameBufferId = -1;
	private int mOutputFrameTextureId = -1;
	private int mOutputRenderBufferId = -1;
	//context
	private Context mContext = null;
	
	/**
	 * Null until onSurfaceChanged, so drawing before that fails.
	 */
	Size mCanvasSize;
	Size mVideoRes;
	//滤镜
	private int mFilterType = 0;

	public PanoRender(Context context) {
		mContext = context;
	}

	@Override
	public void onSurfaceCreated() {

		LogU.d("onSurfaceCreated");
		mInnerRender.onSurfaceCreated(null, null);
		if (mInputListener != null) {
			// The listener gets the main renderer's input surface as the target for decoded
			// frames.
			mInputListener.onInputSurfaceCreated(mInnerRender.getTextureSurface());
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) {

		
		LogU.d("onSurfaceChanged");	
		mCanvasSize = new Size(width,height);
		mRectViewport = new Rect(0, 0, width, height);
		mInnerRender.onSurfaceChanged(null, width, height);
		// The old FBO is deleted before one is created at the new size.
		deleteFrameBuffer();
		genOutputFBO(width, height);
		 GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}


	public void setVideoResolution(int width, int height) {
		mInnerRender.setVideoResolution(width, height);
	}
	
	public void setVideo2Resolution(int width, int height) {
		LogU.d(" setVideo2Resolution width " + width +" height " + height);
		if(mRender2 != null){
			mRender2.setVideoResolution(width, height);
		}
	}
	
	public void setViewport(Rect rect){
		mRectViewport.set(rect);
	}

	@Override
	public void onFrameAvailable() {
		LogU.d("onFrameAvailable");
		mInnerRender.onNewFrame();
	}

	@Override
	public void onDrawFrame(float[] is1024, long tt1024) {

		
		// An initialised render2 replaces the main renderer and the old one is destroyed; an
		// uninitialised render2 is destroyed instead. If render2 was never
		// added, only the alpha is reset.
		if(mReleaseRender2){
			//释放渲染器2
			if(mRender2 != null){
				if(mRender2.isInited()){
					mInnerRender.destroy();
					mInnerRender = mRender2;
				} else {
					mRender2.destroy();
				}
				mRender2 = null;
			}
			mAlpha = 1.0f;
			mReleaseRender2 = false;
		}
	
		// The main renderer is drawn first with mAlpha, and render2 is blended over it.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glViewport(0, 0, mCanvasSize.getWidth(), mCanvasSize.getHeight());
		GLES20.glClearColor(0f, 0f, 0f, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		mInnerRender.setAlpha(mAlpha);
		
		mInnerRender.onDrawFrame(null);
		if(mRender2 != null){
			LogU.d(" onDrawFrame has inited " + mRender2.isInited());
			// An uninitialised render2 is only set up on this GL thread in this pass and is not
			// drawn; onRenderPrepared tells the listener that it is ready.
			if(!mRender2.isInited()){
				mRender2.onSurfaceCreated(null, null);
				mRender2.onSurfaceChanged(null, mCanvasSize.getWidth(), mCanvasSize.getHeight());
				mInputListener.onRenderPrepared();
			} else {
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				// Complementary alphas: mAlpha 0.25 shows the main frame at 0.25 and render2 at
				// 0.75.
				mRender2.setAlpha(1- mAlpha);
				mRender2.onDrawFrame(null);
			}
		}
	}

	

	@Override
	public void release() {
		if(mInnerRender!= null){
			mInnerRender.destroy();
			mInnerRender = null;
		}
		if(mRender2 != null){
			mRender2.destroy();
			mRender2 = null;
		}
		
		deleteFrameBuffer();
	}

	/*
	 * 视频
	 */
	@Override
	public SurfaceTexture getSurfaceTexture() {

		// While render2 exists, callers get its texture instead of the main one.
		if(mRender2 != null){
			return mRender2.getSurfaceTexture();
		}
		return mInnerRender.getSurfaceTexture();
	}
	
	
	
	/*
	 * 标记更新SurfaceTexture
	 */
	@Override
	public void updateSurfaceTexture() {
		mNeedUpdateSurfaceTexture = true;
	}

	@Override
	public void setPosture(Posture posture) {
		if(mInnerRender != null){
			mInnerRender.setPosture(posture);
		}
	}

	@Override
	public void setWatermarkTexture() {

	}

	@Override
	public void setTexture(int textureId,int textureTarget) {

	}
	
	@Override
	public void setSurfaceMatrix(float[] v) {

	}

	@Override
	public void setPoints(List<TimePoint> points) {

	}

	@Override
	public void setInputListener(InputListener listener) {

		mInputListener = listener;
	}

	public void setShakeFrame(float alpha, boolean clear) {

		mInnerRender.setShakeFrame(alpha, clear);
	}

	public void setFrameAlpha(float alpha) {

		mAlpha = alpha;
	}
	
	@Override
	public void setFrameBlend(float alpha,boolean clear){
	
	}

	@Override
	public void  setInputEqui(boolean equi){
	}

	/**
	 * The new renderer is uninitialised; the next onDrawFrame builds its GL state.
	 */
	public void addRender2(){
		LogU.d(" addRender2 ");
		mRender2 = new InnerRender("render2");
	}
	
	public void releaseRender2(){
		LogU.d("releaseRender2 ");
		mReleaseRender2 = true;
	}
	
	/**
	 * Restores full alpha, turns shake off, sets a neutral posture and schedules render2's
	 * release.
	 */
	public void resetRender(){
		setFrameAlpha(1.0f);
		setShakeFrame(1.0f, false);
		Posture posture = new Posture(0, 0, 1, 0, 0, 0);
		setPosture(posture);
		releaseRender2();
	}
	

	/*
	 * 通知
	 */
	public void notifyNewFrame(InnerRender render){
		
	  boolean bNewFrame = false;
	  // 两个渲染器都就绪时，需双方都有新帧才通知
	  if(mRender2 != null && mRender2.isInited()){
		  bNewFrame = mRender2.hasNewFrame() && mInnerRender.hasNewFrame();
		  if(bNewFrame){
			  mInnerRender.setNewFrame(false);
			  mRender2.setNewFrame(false);
		  } 
	  } else {
		  bNewFrame = true;
	  }
	  if (mInputListener != null && bNewFrame) {
		mInputListener.onNewFrame(mInnerRender.getSurfaceTextureTimeStame());
	  }
		  
	}
	
	public void setFilterType(int type){
		mFilterType = type;
	}
	
	public int getFilterType(){
		return mFilterType;
	}
	
	
	/**
	 * GLUtil creates a colour texture, a depth renderbuffer and a framebuffer of the given size;
	 * their ids are kept for drawing and for deleteFrameBuffer.
	 */
	private void genOutputFBO(int width,int height){

		int[] mFrameTexture = new int[1];
		int[] mFrameDepthBuffer = new int[1];
		int[] mFrameBuffer = new int[1];
		GLUtil.genFrameBuffer(mFrameBuffer, mFrameDepthBuffer, mFrameTexture, width, height,
				GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
		mOutputFrameBufferId = mFrameBuffer[0];
		mOutputFrameTextureId = mFrameTexture[0];
		mOutputRenderBufferId = mFrameDepthBuffer[0];
		LogU.d("mOutputFrameBufferId " + mOutputFrameBufferId + " mOutputFrameTextureId " + mOutputFrameTextureId + " mOutputRenderBufferId " + mOutputRenderBufferId);
		mOutputFrameBufferId = mFrameBuffer[0];
		mOutputFrameTextureId = mFrameTexture[0];
		mOutputRenderBufferId = mFrameDepthBuffer[0];
	}
	
	/**
	 * Deletes each GL object whose stored id is 0 or more.
	 */
	private void deleteFrameBuffer(){
		
		if (mOutputFrameBufferId >= 0) { 
			GLES20.glDeleteFramebuffers(1, new int[] { mOutputFrameBufferId }, 0);
			
		}
		if (mOutputRenderBufferId >= 0) {
			GLES20.glDeleteRenderbuffers(1, new int[] { mOutputRenderBufferId }, 0);
		}
		if (mOutputFrameTextureId >= 0) {
			GLES20.glDeleteTextures(1, new int[] { mOutputFrameTextureId }, 0);
		}
	}

}
