/*
 * Wraps the GLES20 steps the renderers repeat: linking a program, making 2D textures from bitmaps,
 * drawables or files, and building framebuffers with a color texture and an optional depth buffer.
 * Every texture comes from genTexture2D with the same parameters. The loaders unbind afterwards,
 * while the framebuffer builders leave their objects bound. getDrawableImageSize and
 * getFlowMaskBytebufferByResource read only sContext, so initContext must run first. All calls
 * need a current GL context on the calling thread.
 */
package com.sydalix.meidacore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * OpenGL ES 2 helpers: programs, textures and framebuffers. initContext gives the application
 * context used to read drawables by id.
 */
public class GLUtil {
    private static final String TAG = "GLUtil";
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void checkGLError(String op) {
        int error;
        // Each glGetError call returns one recorded error and clears it, so the loop logs every
        // pending error until GL_NO_ERROR.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The log is read before the shader is deleted. The method then returns 0, which GL never
        // uses as a shader name.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * @return the program id, or 0 when a shader does not compile or the program does not link
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        checkGLError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGLError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link deletes the program and returns 0, the same failure value as a shader that
        // does not compile.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * A GL_TEXTURE_2D texture with linear filtering and clamped edges, left bound.
     */
    private static int genTexture2D() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The parameters apply to the texture bound here, and it stays bound for the caller's
        // upload.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Uploads the bitmap into a new texture; -1 for a missing or recycled bitmap.
     */
    public static int loadTexture(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int texture = genTexture2D();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding after the upload keeps later GL_TEXTURE_2D calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * Loads the drawable of that name; -1 when there is none.
     */
    public static int loadTexture(Context context, String drawableName) {
        Context ctx = context != null ? context : sContext;
        if (ctx == null || drawableName == null) {
            return -1;
        }
        int resId = ctx.getResources().getIdentifier(drawableName, "drawable", ctx.getPackageName());
        if (resId == 0) {
            Log.e(TAG, "no drawable " + drawableName);
            return -1;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, unscaled());
        int texture = loadTexture(ctx, bitmap);
        if (bitmap != null) {
            // GL keeps its own copy of the pixels after texImage2D, so the bitmap is freed at
            // once. A null bitmap from a failed decode has already made loadTexture return -1.
            bitmap.recycle();
        }
        return texture;
    }

    /**
     * Loads an image file; -1 when it is missing or cannot be decoded.
     */
    public static int loadTextureFromPath(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return -1;
        }
        // decodeFile returns null for a file it cannot decode, and loadTexture turns that into -1.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int texture = loadTexture(context, bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return texture;
    }

    public static void updateTexture(int textureId, Bitmap bitmap) {
        // Only negative ids are rejected, which matches the -1 the loaders return. texImage2D
        // re-specifies the whole level, so the new bitmap may have a different size from the old
        // image.
        if (textureId < 0 || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * An empty 2D texture for a framebuffer or native code to fill.
     */
    public static int initFBOTexture() {
        // No storage is allocated. The texture has no image until something calls glTexImage2D on
        // it.
        int texture = genTexture2D();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * A framebuffer with a width x height color texture attached; both stay bound.
     */
    public static void genFrameBuffer(int[] frameBuffer, int[] frameTexture, int width, int height,
                                      int internalFormat, int format, int type) {
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        frameTexture[0] = genTexture2D();
        // A null pixel pointer allocates width x height storage with undefined contents.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, null);
        // The framebuffer stays bound, so draws after this call land in frameTexture until the
        // caller binds another framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        checkGLError("genFrameBuffer");
    }

    /**
     * As above, with a 16-bit depth render buffer attached too.
     */
    public static void genFrameBuffer(int[] frameBuffer, int[] renderBuffer, int[] frameTexture, int width,
                                      int height, int internalFormat, int format, int type) {
        genFrameBuffer(frameBuffer, frameTexture, width, height, internalFormat, format, type);
        GLES20.glGenRenderbuffers(1, renderBuffer, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBuffer[0]);
        // The depth buffer must be the same size as the color texture for the framebuffer to be
        // complete, so it uses the same width and height.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, renderBuffer[0]);
        checkGLError("genFrameBuffer depth");
    }

    /**
     * Pixel size of a drawable, without decoding its pixels.
     */
    public static Size getDrawableImageSize(int resId) {
        BitmapFactory.Options options = unscaled();
        // With inJustDecodeBounds set, decodeResource returns no bitmap and only fills outWidth
        // and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(sContext.getResources(), resId, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * The RGBA pixels of a drawable mask in a direct buffer, rows top-down.
     */
    public static ByteBuffer getFlowMaskBytebufferByResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(sContext.getResources(), resId, unscaled());
        if (bitmap == null) {
            return null;
        }
        // For ARGB_8888, getByteCount is width x height x 4, so a 100 x 50 mask takes 20000 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
        // copyPixelsToBuffer leaves the position at the end, so the next line rewinds it and
        // readers start at the first pixel.
        bitmap.copyPixelsToBuffer(buffer);
        ((Buffer) buffer).position(0);
        bitmap.recycle();
        return buffer;
    }

    private static BitmapFactory.Options unscaled() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled left on, a drawable from a density folder would be resized to the screen
        // density and its sizes would differ from the image file. ARGB_8888 fixes 4 bytes per
        // pixel.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }
}
