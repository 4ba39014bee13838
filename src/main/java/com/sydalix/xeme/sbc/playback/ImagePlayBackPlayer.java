/*
 * Shows a single camera photo through the IMediaPlayer interface. prepareAsync starts
 * GetPhotoAsyncTask, which downloads the file's bytes from the camera on a background thread and
 * decodes them to a Bitmap. Back on the UI thread, the task records the image size, draws the
 * bitmap on the Surface and notifies the prepared listener. Playback controls such as start,
 * pause, seek and stop do nothing here, and position and duration are always 0.
 */
package com.sydalix.xeme.sbc.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Size;
import android.view.Surface;

import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.sydalix.common.util.BitmapTools;
import com.sydalix.common.util.LogU;
import com.sydalix.file.IFile;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.xeme.sbc.file.FileOperation;
import com.sydalix.xeme.sbc.file.SBCFile;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.io.IOException;
import java.lang.ref.WeakReference;

class ImagePlayBackPlayer implements IMediaPlayer {

	private WeakReference<ISDKSession> mSDKSessionRef;

	Surface mSurface;

	Size mImageSize;

	String mPath;

	/**
	 * The camera file that is actually fetched. The string from setDataSource is only echoed back
	 * by getDataSource.
	 */
	SBCFile mSBCFile;

	private IOnPreparedListener mOnPreparedListener;
	private IOnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private IOnBufferingUpdateListener mIOnBufferingUpdateListener;

	public ImagePlayBackPlayer(ISDKSession isdkSession, IFile file) {
		mSDKSessionRef = new WeakReference<ISDKSession>(isdkSession);
		mSBCFile = (SBCFile) file;
	}

	@Override
	public void setSurface(Surface surface) {
		mSurface = surface;
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
		this.mPath = path;
	}

	@Override
	public String getDataSource() {
		return mPath;
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		// Each call creates a new task with an empty buffer, so the photo is downloaded again
		// every time.
		new GetPhotoAsyncTask(mSBCFile.getCatchFile()).execute();
	}

	@Override
	public Size getVideoRes() {
		// Null until a photo has been decoded and posted.
		return mImageSize;
	}

	@Override
	public void setOnPreparedListener(IOnPreparedListener l) {
		mOnPreparedListener = l;
	}

	@Override
	public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener l) {

	}

	@Override
	public void setOnCompletionListener(IOnCompletionListener l) {

	}

	@Override
	public void setDataSource(Context context, Uri photoUri)
			throws IOException, IllegalArgumentException, IllegalStateException {

	}

	@Override
	public void start() throws IllegalStateException {

	}

	@Override
	public void pause() throws IllegalStateException {

	}

	@Override
	public void nextFrame() {

	}

	@Override
	public void stop() throws IllegalStateException {

	}

	@Override
	public void seekTo(long msec) throws IllegalStateException {

	}

	@Override
	public void reset() {

	}

	@Override
	public void release() {

	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {
		mIOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(IOnSeekCompleteListener l) {
		
	}

	@Override
	public void setOnProgressChangedListener(IOnProgressChangeListener l) {

	}

	class GetPhotoAsyncTask extends AsyncTask<String, Integer, Bitmap> {

		ICatchFile iCatchFile;
		int fileHandle;
		int position;
		FileOperation mFileOperation = new FileOperation();
		ICatchFrameBuffer buffer;
		boolean isZoom = false;

		public GetPhotoAsyncTask(ICatchFile iCatchFile) {
			this.iCatchFile = iCatchFile;
		}

		protected Bitmap doInBackground(String... param) {
			LogU.d(" iCatchFile=" + iCatchFile.toString());
			// Download only when this task has no bytes yet.
			if (buffer == null || buffer.getFrameSize() <= 0) {
				ICatchWificamPlayback playbackClient = null;
				try {
					// If the session reference was cleared or the lookup throws, the exception is
					// caught and playbackClient stays null, which is still passed on to
					// downloadFile.
					playbackClient = mSDKSessionRef.get().getSDKSession()
							.getPlaybackClient();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				buffer = mFileOperation.downloadFile(playbackClient,
						iCatchFile);
				LogU.d(" buffer " + (buffer != null ? buffer.getFrameSize() : 0));
				isZoom = true;
			}
			if (buffer != null && buffer.getFrameSize() > 0) {
				Bitmap bm = BitmapTools.decodeByteArray(buffer.getBuffer());
				LogU.d("position= " + position + " decodeByteArray bm= " + bm);
				// A decode failure returns null, so onPostExecute draws nothing and the prepared
				// listener is not called.
				if (bm == null) {
					return null;
				}
				LogU.d("11 position= " + position + "filePath= " + fileHandle
						+ " buffer size= " + buffer.getFrameSize()
						+ " bm size=" + bm.getByteCount());
				return bm;
			} else {
				LogU.e("buffer == null  send _LOAD_BITMAP_FAILED 02");
				return null;
			}
		}

		/**
		 * 异步操作结束时调用该方法，在UI线程中把图片绘制到Surface上
		 */
		protected void onPostExecute(Bitmap bm) {
			if (bm == null) {
				LogU.e("onPostExecute bitmap is null");
				return;
			}
			LogU.d("onPostExecute " + bm.getWidth() + " bitmap.getHeight() "
					+ bm.getHeight());

			// Set before drawing, so getVideoRes reports the decoded size even when there is no
			// surface to draw on.
			mImageSize=new Size(bm.getWidth(),bm.getHeight());

			{
				if (mSurface != null) {
					// The bitmap is stretched into this fixed 4320 by 2160 region whatever its own
					// size; for example, a 4000 by 3000 photo is drawn with its aspect ratio
					// changed.
					Rect bounds = new Rect(0, 0, 4320, 2160);
					try {
						Canvas canvas = mSurface.lockCanvas(bounds);
						canvas.drawBitmap(bm, null, bounds, null);
						mSurface.unlockCanvasAndPost(canvas);
						// Recycled right after posting, so the Bitmap cannot be reused after this
						// point.
						bm.recycle();
						System.gc();
					} catch (Exception e) {
						// On any drawing error the surface is released, and the prepared listener
						// below is still called.
						mSurface.release();
						System.gc();
						e.printStackTrace();
					}
				}
			}

			// Runs after the draw attempt, also when mSurface is null, so listeners can call
			// getVideoRes.
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(ImagePlayBackPlayer.this);
			}
		}

	}

}
