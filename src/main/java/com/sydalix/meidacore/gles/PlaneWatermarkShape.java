/*
 * Composes a watermarked image offscreen. A framebuffer texture is sized to the content width by
 * the content height plus the watermark height. The watermark bitmap is drawn into the bottom
 * strip and the content texture into the area above it. Two independent setups, default and
 * parallel-eye, each keep their own bitmap, aspect ratio, watermark texture and framebuffer, and
 * they share the shader programs and quad buffers. Callers run init on the GL thread, then supply
 * a bitmap and a positive content size so that drawFrame or drawParallelEyeFrame can build the
 * framebuffer lazily; until then a draw returns without rendering.
 */
package com.sydalix.meidacore.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.sydalix.meidacore.util.GLUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

class PlaneWatermarkShape {
	
	private static final String TAG = "PlaneWatermarkShape";
    
    /**
     * Both programs use this shader: uSTMatrix transforms each texture coordinate before sampling,
     * and uMatrix places the quad.
     */
    private static final String VERTEX_SHADER_CODE =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform mat4 uMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "void main() {\n" +
            "  vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
            "  gl_Position = uMatrix*aPosition;\n" +
            "}";
    
    /**
     * Used for content whose target is not GL_TEXTURE_2D; samplerExternalOES requires the
     * extension line to come first.
     */
    private static final String FRAGMENT_SHADER_CODE_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}";
    
    private static final String FRAGMENT_SHADER_CODE =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);}";
  
    /**
     * Two triangles covering the clip square from -1 to 1, as xyz per vertex; the 18 floats give
     * the 6 vertices that capacity / 3 counts in the draw calls.
     */
    static final float[] mVertexData = new float[] {
        1f, -1f, 0,
        -1f, -1f, 0,
        1f, 1f, 0,
     
        -1f, -1f, 0,
        1f, 1f, 0,
        -1f, 1f, 0,
    };

    /**
     * One uv pair per vertex above, in the same order, so clip corner (1,-1) samples (1,0) and
     * corner (-1,1) samples (0,1).
     */
    static final float[] mTextureVertexData = new float[] {
        1f, 0f,
        0f, 0f,
        1f, 1f,
   
        0f, 0f,
        1f, 1f,
        0f, 1f,
    };
    
    /**
     * Direct, native-order copies of the arrays above, as glVertexAttribPointer requires; their
     * position is reset to 0 before each use.
     */
    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTextureVertexBuffer;
     
    /**
     * Draws the content texture, and also the watermark when mTextureType is GL_TEXTURE_2D; the
     * handles below are looked up from this program only.
     */
    private int program;
    private int positionHandle;
    private int textureHandle;
    private int texCoordsHandle;
    private int uMatrixHandle;
    private int uSTMatrixHandle;
    
    private int mDefaultWatermarkWidth; // default水印的宽
    private int mDefaultWatermarkHeight; // default水印的高
    private int mDefaultContentWidth; // default内容的宽
    private int mDefaultContentHeight; // default内容的高
    
    private int mParallelEyeWatermarkWidth; // 平行眼水印的宽
    private int mParallelEyeWatermarkHeight; // 平行眼水印的高
    
    private int mParallelEyeContentWidth; // 平行眼内容的宽
    private int mParallelEyeContentHeight; // 平行眼内容的高
    
    private int mDefaultWaterMarkTextureId; // default水印的纹理id
    /**
     * -1 means no framebuffer exists yet; drawFrame builds it lazily and release sets it back to
     * -1.
     */
    private int mDefaultFrameBufferId = -1;
    private int mDefaultFrameTextureId = -1; // 生成的default完整图像的纹理
    
    private int mParallelEyeWaterMarkTextureId; // 平行眼水印的纹理id
    private int mParallelEyeFrameBufferId = -1;
    private int mParallelEyeFrameTextureId = -1; // 生成的平行眼完整图像的纹理
    
    private Bitmap mDefaultBitmap; // defalut水印bitmap
    private Bitmap mParallelEyeBitmap; // 平行眼水印bitmap
    
    private final MatrixTools matrixTools;
    /**
     * Set when a new bitmap must be uploaded into the watermark texture on the next draw, and
     * cleared once that upload is done.
     */
    private boolean mIsDefaultChanged; // default水印bitmap是否改变
    private boolean mIsParallelEyeChanged; // 平行眼水印bitmap是否改变
    
    private float mDefaultContentRatio; // default内容宽高比
    private float mParallelEyeContentRatio; // 平行眼内容宽高比
    
    /**
     * Flip matrix for the watermark's texture coordinates, filled in the constructor.
     */
    protected float[] mWatermarkTextureMatrix = new float[16];
    
    /**
     * Target that drawFrameImp binds the content texture to.
     */
    private int mTextureType;
    
    private int watermarkProgram = -1; // 2D program for the watermark when mTextureType is not GL_TEXTURE_2D

	public PlaneWatermarkShape(int textureType) {
		mTextureType = textureType;
		matrixTools = new MatrixTools();
		// Bounds of -1 to 1 on every axis match the quad's coordinates; this projection is what
		// each draw passes as uMatrix.
		matrixTools.ortho(-1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
		matrixTools.pushMatrix();
		
		// 水印纹理上下翻转
		Matrix.setIdentityM(mWatermarkTextureMatrix, 0);
		// Scales t by -1, and index 13, the y translation of a column-major matrix, adds 1, so t
		// becomes 1 - t: t = 0 maps to 1 and t = 1 maps to 0, which flips the watermark
		// vertically.
		mWatermarkTextureMatrix[5] = -1f;
		mWatermarkTextureMatrix[mWatermarkTextureMatrix.length - 3] = 1f;
	      
        mVertexBuffer = ByteBuffer.allocateDirect(mVertexData.length *4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(mVertexData);  
        
        ((Buffer) mVertexBuffer).position(0); 
        
        mTextureVertexBuffer = ByteBuffer.allocateDirect(mTextureVertexData.length *4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(mTextureVertexData);    
        
        ((Buffer) mTextureVertexBuffer).position(0);
    }
	
	/**
	 * Returns -1 until drawFrame has built the framebuffer, and again after release.
	 */
	public int getDefaultFrameTextureId() {
		return mDefaultFrameTextureId;
	}
	
	/**
	 * Returns -1 until drawParallelEyeFrame has built the framebuffer, and again after release.
	 */
	public int getParallelEyeFrameTextureId() {
		return mParallelEyeFrameTextureId;
	}
	
    /**
     * Needs a current GL context. For a non-2D target the content program samples an external
     * texture, so a second program with a 2D sampler is built for the watermark; both watermark
     * textures are newly created here.
     */
    public void init() {
    	if (mTextureType != GLES20.GL_TEXTURE_2D) {
	    	program = GLUtil.createProgram(VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE_OES);
	    	watermarkProgram = GLUtil.createProgram(VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE);
    	} else {
    		program = GLUtil.createProgram(VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE);
    	}
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        uMatrixHandle = GLES20.glGetUniformLocation(program, "uMatrix");
        uSTMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
        texCoordsHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
    		
        GLUtil.checkGLError(" createProgram");
    		
    	mDefaultWaterMarkTextureId = createTexture();
    	mParallelEyeWaterMarkTextureId = createTexture();
    }
    
    /**
     * Allocates one GL_TEXTURE_2D name with nearest minification, linear magnification and edge
     * clamping; storage comes only when a bitmap is uploaded.
     */
    private synchronized int createTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1,IntBuffer.wrap(texture));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtil.checkGLError(" createTexture");
        return texture[0];
    }
    
    /**
     * 生成default水印FBO
     */
    private void genDefaultWatermarkFBO() {
    	// Needs both a positive ratio and a bitmap; otherwise the id stays -1 and drawFrame skips
    	// drawing. Width follows the bitmap, and height follows the ratio, truncated: a 720x100
    	// bitmap with 1920x1080 content gives (int)(720 / 1.7778) = 405, so the texture is 720 by
    	// 505.
    	if (mDefaultContentRatio > 0 && mDefaultBitmap != null) {
    		mDefaultContentWidth = mDefaultBitmap.getWidth();
    		mDefaultContentHeight = (int) (mDefaultContentWidth / mDefaultContentRatio);
	        int[] mFrameBuffer = new int[1];
	        int[] mFrameTexture = new int[1];
	        int mTexWidth = mDefaultContentWidth;
	        int mTexHeight = mDefaultContentHeight + mDefaultBitmap.getHeight();
	        GLUtil.genFrameBuffer(mFrameBuffer, mFrameTexture, mTexWidth, mTexHeight, 
	        		GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
	        mDefaultFrameBufferId = mFrameBuffer[0];
	        mDefaultFrameTextureId = mFrameTexture[0];
	        Log.e(TAG, "genDefaultWatermarkFBO w: " + mDefaultContentWidth + ",h: " + mDefaultContentHeight
	        		+ ",bw: " + mDefaultWatermarkWidth + ",bh: " + mDefaultWatermarkHeight);
    	}
    }
    
    /**
     * 生成平行眼水印FBO
     */
    private void genParallelEyeWatermarkFBO() {
    	// Same sizing as the default case, using the parallel-eye bitmap width and ratio.
    	if (mParallelEyeContentRatio > 0 && mParallelEyeBitmap != null) {
    		mParallelEyeContentWidth = mParallelEyeBitmap.getWidth();
    		mParallelEyeContentHeight = (int) (mParallelEyeContentWidth / mParallelEyeContentRatio);
	        int[] mFrameBuffer = new int[1];
	        int[] mFrameTexture = new int[1];
	        int mTexWidth = mParallelEyeContentWidth;
	        int mTexHeight = mParallelEyeContentHeight + mParallelEyeBitmap.getHeight();
	        GLUtil.genFrameBuffer(mFrameBuffer, mFrameTexture, mTexWidth, mTexHeight, 
	        		GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
	        mParallelEyeFrameBufferId = mFrameBuffer[0];
	        mParallelEyeFrameTextureId = mFrameTexture[0];
	        Log.e(TAG, "genParallelEyeWatermarkFBO w: " + mParallelEyeContentWidth + ",h: " + mParallelEyeContentHeight
	        		+ ",bw: " + mParallelEyeWatermarkWidth + ",bh: " + mParallelEyeWatermarkHeight);
    	}
    }
    
	/**
	 * 计算default内容宽高比
	 */
	public void contentSizeChanged(int width, int height) {
		// Non-positive sizes are ignored and keep the previous ratio. A later change does not
		// resize an existing framebuffer, because the draw only builds one while its id is -1.
		if (width > 0 && height > 0) {
			mDefaultContentRatio = width / (float) height;
		}
	}
	
	/**
	 * 计算平行眼内容宽高比
	 */
	public void parallelEyeContentSizeChanged(int width, int height) {
		// Same rule as contentSizeChanged, but for the parallel-eye framebuffer.
		if (width > 0 && height > 0) {
			mParallelEyeContentRatio = width / (float) height;
		}
	}
     
   /**
    * 绘制default水印完整图像
    */
   public void drawFrame(int textureId, float[] texMatrix) {
	    // Builds the framebuffer on first use, and it keeps that size until release.
	    if (mDefaultFrameBufferId < 0) {
            genDefaultWatermarkFBO();
        }
	   
        // The upload runs even when no framebuffer could be built yet, so a later draw finds the
        // texture already filled.
        if (mIsDefaultChanged) { // 加载default水印bitmap
            mIsDefaultChanged = false;
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDefaultWaterMarkTextureId);
        	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mDefaultBitmap, 0);
        }
        
        // An id still at -1 means the ratio or the bitmap was missing.
        if (mDefaultFrameBufferId < 0) {
        	return;
        }
       
        // 绑定到离屏Buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mDefaultFrameBufferId);
        // The opaque black clear leaves any area not covered by the two viewports black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        
        // 画水印
        GLES20.glViewport(0, 0, mDefaultWatermarkWidth, mDefaultWatermarkHeight);
        // The viewport above puts the watermark in the bottom strip, since GL window y starts at
        // the bottom; its size is the one recorded when the bitmap was set.
        drawWatermarkImp(mDefaultWaterMarkTextureId);
        
        // 画内容
        GLES20.glViewport(0, mDefaultWatermarkHeight, mDefaultContentWidth, mDefaultContentHeight);
        // The content fills the rows above the watermark. The offscreen framebuffer and this
        // viewport are still bound when the method returns.
        drawFrameImp(textureId, texMatrix,
        		mVertexBuffer, mTextureVertexBuffer);
    }
   
   /**
    * 绘制平行眼水印完整图像
    */
   public void drawParallelEyeFrame(int textureId, float[] texMatrix,
		   FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
	    // Works like drawFrame, but the content uses the caller's vertex and texture buffers,
	    // while the watermark still uses the full-quad buffers.
	    if (mParallelEyeFrameBufferId < 0) {
            genParallelEyeWatermarkFBO();
        }
	   
        if (mIsParallelEyeChanged) { // 加载平行眼水印bitmap
            mIsParallelEyeChanged = false;
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mParallelEyeWaterMarkTextureId);
        	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mParallelEyeBitmap, 0);
        }
        
        if (mParallelEyeFrameBufferId < 0) {
        	return;
        }
       
        // 绑定到离屏Buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mParallelEyeFrameBufferId);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
       
        // 画水印
        GLES20.glViewport(0, 0, mParallelEyeWatermarkWidth, mParallelEyeWatermarkHeight);
        drawWatermarkImp(mParallelEyeWaterMarkTextureId);
       
        // 画内容
        GLES20.glViewport(0, mParallelEyeWatermarkHeight, mParallelEyeContentWidth, mParallelEyeContentHeight);
        // vertexBuffer must hold only xyz triples, because drawFrameImp draws capacity / 3
        // vertices.
        drawFrameImp(textureId, texMatrix, vertexBuffer, textureBuffer);
   }
   
   /**
    * Returns without drawing if the texture or program id is -1. It binds textureId under
    * mTextureType on unit 0, so the caller's texture must belong to that target; texMatrix
    * transforms the texture coordinates.
    */
   public void drawFrameImp(int textureId, float[] texMatrix, 
		   FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
       
        if (textureId == -1) return;

        if (program == -1) return;

        GLES20.glUseProgram(program);
        
        GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, matrixTools.getFinalMatrix(), 0);
        GLES20.glUniformMatrix4fv(uSTMatrixHandle, 1, false, texMatrix, 0);

        ((Buffer) vertexBuffer).position(0);
        // The positions are reset to 0 just before this, because glVertexAttribPointer with a
        // Buffer reads from the buffer's current position.
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3*4,
                vertexBuffer);

        ((Buffer) textureBuffer).position(0);
        GLES20.glEnableVertexAttribArray(texCoordsHandle);
        GLES20.glVertexAttribPointer(texCoordsHandle, 2, GLES20.GL_FLOAT, false, 2*4,
                textureBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(mTextureType, textureId);
        GLES20.glUniform1i(textureHandle, 0);

        // For the built-in quad this is 18 / 3 = 6 vertices, forming two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexBuffer.capacity() / 3);
    }
   
   /**
    * Draws a GL_TEXTURE_2D watermark texture with a 2D sampler, whatever mTextureType is.
    */
   private void drawWatermarkImp(int textureId) {
        // In 2D mode, program already samples a 2D texture, so it draws the watermark with the
        // flip matrix.
        if (mTextureType == GLES20.GL_TEXTURE_2D) {
            drawFrameImp(textureId, mWatermarkTextureMatrix, mVertexBuffer, mTextureVertexBuffer);
            return;
        }
        // Otherwise the 2D watermarkProgram draws it, and locations are looked up on every call
        // because the cached handles belong to program.
        if (textureId == -1 || watermarkProgram == -1) return;
        GLES20.glUseProgram(watermarkProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(watermarkProgram, "uMatrix"), 1, false, matrixTools.getFinalMatrix(), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(watermarkProgram, "uSTMatrix"), 1, false, mWatermarkTextureMatrix, 0);
        int pos = GLES20.glGetAttribLocation(watermarkProgram, "aPosition");
        int tex = GLES20.glGetAttribLocation(watermarkProgram, "aTexCoord");
        ((Buffer) mVertexBuffer).position(0);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 3, GLES20.GL_FLOAT, false, 3*4, mVertexBuffer);
        ((Buffer) mTextureVertexBuffer).position(0);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 2*4, mTextureVertexBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(watermarkProgram, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexBuffer.capacity() / 3);
   }
   
   /**
    * Deletes both watermark textures and both programs, setting each id to -1 so that a repeated
    * call skips them; framebuffers and bitmaps are left for release.
    */
   private void releaseProgram() {
	   if (mDefaultWaterMarkTextureId >= 0) {
		   try {
			   GLES20.glDeleteTextures(1, new int[]{ mDefaultWaterMarkTextureId }, 0);
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   mDefaultWaterMarkTextureId = -1;
	   }
	   if (mParallelEyeWaterMarkTextureId >= 0) {
		   try {
			   GLES20.glDeleteTextures(1, new int[]{ mParallelEyeWaterMarkTextureId }, 0);
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   mParallelEyeWaterMarkTextureId = -1;
	   }
	   if (watermarkProgram >= 0) {
		   try {
			   GLES20.glDeleteProgram(watermarkProgram);
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   watermarkProgram = -1;
	   }
	   if (program >= 0) {
		   try {
			   GLES20.glDeleteProgram(program);
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   program = -1;
	   }
   }
   
   /**
    * 释放剩余资源
    */
   public void release() {
	   // Framebuffer textures are deleted along with their framebuffers, and the bitmaps given to
	   // the setters are recycled, so those Bitmap objects cannot be drawn from afterward.
	   releaseProgram();
	   if (mDefaultFrameBufferId >= 0) {
		   GLES20.glDeleteFramebuffers(1, new int[]{ mDefaultFrameBufferId }, 0);
		   GLES20.glDeleteTextures(1, new int[]{ mDefaultFrameTextureId }, 0);
		   mDefaultFrameBufferId = -1;
		   mDefaultFrameTextureId = -1;
	   }
	   if (mParallelEyeFrameBufferId >= 0) {
		   GLES20.glDeleteFramebuffers(1, new int[]{ mParallelEyeFrameBufferId }, 0);
		   GLES20.glDeleteTextures(1, new int[]{ mParallelEyeFrameTextureId }, 0);
		   mParallelEyeFrameBufferId = -1;
		   mParallelEyeFrameTextureId = -1;
	   }
	   if (mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {
		   mDefaultBitmap.recycle();
		   mDefaultBitmap = null;
	   }
	   if (mParallelEyeBitmap != null && !mParallelEyeBitmap.isRecycled()) {
		   mParallelEyeBitmap.recycle();
		   mParallelEyeBitmap = null;
	   }
   }
   
   /**
    * Needs the GL thread whenever the type actually changes, since that rebuilds the programs and
    * the watermark textures.
    */
   public void setTextureType(int textureType) {
	   if (mTextureType != textureType) {
		   mTextureType = textureType;
		   changeTexture();
	   }
   }

	/**
	 * releaseProgram deletes the watermark textures, so the flags make the next draw re-upload any
	 * stored bitmap into the new textures created by init; the framebuffers are kept.
	 */
	private void changeTexture() {
		releaseProgram();
		init();
		mIsDefaultChanged = mDefaultBitmap != null;
		mIsParallelEyeChanged = mParallelEyeBitmap != null;
	}
	
    /**
     * Stores the bitmap and its size, and marks it for upload on the next drawFrame without any GL
     * call. Passing null clears the reference but keeps the old size and flag.
     */
    public void setDefaultBitmap(Bitmap watermarkBitmap) {
        this.mDefaultBitmap = watermarkBitmap;
        if (watermarkBitmap != null) {
        	// 加载水印bitmap，获取宽、高
        	mDefaultWatermarkWidth = watermarkBitmap.getWidth();
        	mDefaultWatermarkHeight = watermarkBitmap.getHeight();
        	mIsDefaultChanged = true;
        }
    }
    
    /**
     * Same as setDefaultBitmap, but for the watermark drawn by drawParallelEyeFrame.
     */
    public void setParallelEyeBitmap(Bitmap watermarkBitmap) {
        this.mParallelEyeBitmap = watermarkBitmap;
        if (watermarkBitmap != null) {
        	// 加载水印bitmap，获取宽、高
        	mParallelEyeWatermarkWidth = watermarkBitmap.getWidth();
        	mParallelEyeWatermarkHeight = watermarkBitmap.getHeight();
        	mIsParallelEyeChanged = true;
        }
    }
}
