/*
 * Shows a single still image from the camera through the IMediaPlayer interface. prepareAsync has
 * the camera download the file into a cache directory and forwards download progress as buffering
 * updates. When the download finishes, a background task decodes the file to a Bitmap, records its
 * size, draws it onto the surface set earlier and then fires the prepared listener. Many playback
 * controls do nothing, and stop deletes the cache directory.
 */
package com.sydalix.unicorn.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Size;
import android.view.Surface;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.file.IFile;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.response.Result;
import com.sydalix.unicorn.osc.file.FileEntity;

import java.io.File;
import java.io.IOException;

public class ImagePlayBackPlayer implements IMediaPlayer {
  Size mImageSize;
  /**
   * Cache folder: the constructor creates it if absent, and stop deletes it whole.
   */
  String mCachePath = AppConstant.ROOT_DIR_QOOCAM_PRIVATE + "/Cache/Playback/";
  ICamera mCamera;
  FileEntity mFile;
  private IOnPreparedListener mOnPreparedListener;
  private IOnVideoSizeChangedListener mOnVideoSizeChangedListener;
  private IOnBufferingUpdateListener mIOnBufferingUpdateListener;
  String mPath;
  Surface mSurface;

  public ImagePlayBackPlayer(ICamera camera, IFile file) {
    mCamera = camera;
    // The cast requires the passed IFile to be a FileEntity; any other implementation throws
    // ClassCastException here.
    mFile = (FileEntity) file;
    if (!new File(mCachePath).exists()) {
      FileUtil.createFileDirectorys(mCachePath);
    }
  }

  @Override
  public void setSurface(Surface surface) {
    // Only stored here; onPostExecute draws on it later, so it needs to be set before the download
    // finishes.
    mSurface = surface;
  }

  @Override
  public void setDataSource(String path)
                                        throws IOException,
                                        IllegalArgumentException,
                                        IllegalStateException {
    LogU.d(" path " + path);
    // Only stored and returned by getDataSource; the download uses mFile's name, not this path.
    mPath = path;
  }

  @Override
  public String getDataSource() {
    return mPath;
  }

  @Override
  public void prepareAsync()
                            throws IllegalStateException {
    // The local target is the cache folder plus the camera file's name.
    final String path = mCachePath + mFile.getName();
    // Without a camera nothing is downloaded and the prepared listener never fires.
    if (mCamera != null) {
      mCamera.downloadFile(mFile, path, new ICommandCallBack() {
        @Override
        public void onResult(int code, float progress, Object result) {
          LogU.d(" code " + Integer.toHexString(code) + " progress= " + progress + " result= "
              + result);
          // Code 1 carries download progress, which is passed through unchanged as the buffering
          // value. On finish the file is decoded off the UI thread, and the result is drawn and
          // reported in onPostExecute on the UI thread.
          if (code == 1) {
            // download progress
            if (mIOnBufferingUpdateListener != null) {
              mIOnBufferingUpdateListener.onBufferingUpdate(ImagePlayBackPlayer.this, progress);
            }
          } else if (code == Result.STATUS_CODE_FINISH) {
            // download finished
            new GetPhotoAsyncTask(mFile).execute(new String[] {
                path
            });
          } else if (code == -1) {
            // A failed download is only logged; no listener is told.
            LogU.e(" download error " + code + " result " + result);
          }
        }

      });
    }
  }

  @Override
  public void start()
                     throws IllegalStateException {

  }

  @Override
  public void stop()
                    throws IllegalStateException {
    // Removes the whole cache folder, including the downloaded image.
    FileUtil.deleteFolder(mCachePath);
  }

  @Override
  public void pause()
                     throws IllegalStateException {

  }

  @Override
  public Size getVideoRes() {
    // Null until a decode succeeds in onPostExecute.
    return mImageSize;
  }

  @Override
  public boolean isPlaying() {
    // Reports playing in every state.
    return true;
  }

  @Override
  public void seekTo(long msec)
                                throws IllegalStateException {

  }

  @Override
  public long getCurrentPosition() {
    return 0;
  }

  @Override
  public void setDataSource(Context context, Uri uri)
                                                     throws IOException,
                                                     IllegalArgumentException,
                                                     IllegalStateException {

  }

  @Override
  public long getDuration() {
    return 0;
  }

  @Override
  public void release() {

  }

  @Override
  public void reset() {

  }

  @Override
  public void setOnPreparedListener(IOnPreparedListener listener) {
    mOnPreparedListener = listener;
  }

  @Override
  public void setOnCompletionListener(IOnCompletionListener listener) {

  }

  @Override
  public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {

  }

  @Override
  public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {

  }

  @Override
  public void setOnProgressChangedListener(IOnProgressChangeListener listener) {

  }

  @Override
  public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {
    mIOnBufferingUpdateListener = listener;
  }

  @Override
  public void nextFrame() {

  }

  class GetPhotoAsyncTask extends AsyncTask<String, Integer, Bitmap> {

    /**
     * The file argument is not kept; the task works only from the path passed to execute.
     */
    public GetPhotoAsyncTask(IFile file) {
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      if (bitmap == null) {
        LogU.e("onPostExecute bitmap is null");
        return;
      }
      LogU.d("onPostExecute " + bitmap.getWidth() + " bitmap.getHeight() " + bitmap.getHeight());
      // Recorded before drawing, so getVideoRes returns the image size even if no surface is set
      // or drawing fails.
      mImageSize = new Size(bitmap.getWidth(), bitmap.getHeight());
      if (mSurface != null) {
        try {
          // The bitmap is scaled to fill a fixed 4320x2160 rectangle whatever its own size, and
          // lockCanvas restricts drawing to that dirty region.
          Rect targetRect = new Rect(0, 0, 4320, 2160);
          Canvas canvas = mSurface.lockCanvas(targetRect);
          canvas.drawBitmap(bitmap, null, targetRect, null);
          mSurface.unlockCanvasAndPost(canvas);
          // Recycling after the post frees the pixel memory; the bitmap cannot be used again.
          bitmap.recycle();
          System.gc();

        } catch (Exception e) {
          // On any drawing exception the stored surface itself is released.
          mSurface.release();
          System.gc();
          e.printStackTrace();
        }
      }

      // Prepared fires after the drawing attempt, even if drawing failed or no surface was set; a
      // null decode result returns earlier and never reaches here.
      if (mOnPreparedListener != null) {
        mOnPreparedListener.onPrepared(ImagePlayBackPlayer.this);
      }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
      Bitmap result = null;
      // Decoding is skipped once mImageSize is set, so a later prepareAsync on the same player
      // yields null and stops at the null check without firing prepared.
      if (params[0] != null && mImageSize == null) {
        result = BitmapFactory.decodeFile(params[0]);
      }
      return result;

    }

  }

}
