/*
 * Downloads a file from a set URL to a given path on a worker thread and reports progress, success
 * or failure to a callback through a Handler. Callers set the mode and URL, then call
 * downloadFile. The worker counts bytes and the Handler turns them into a percentage. When the
 * stream ends, UpdateFile either launches the package installer (UPDATE_APK) or just reports
 * completion (DOWNLOAD_FIRMWARE). stopDownLoad sets the stop flag, interrupts the thread and
 * clears mConnected, so a failure caused by the stop is not reported.
 */
package com.sydalix.qoocam.model.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
	
	private String             mSavePath;
	private int                progress;
	
	private static final int   DOWN_UPDATE  = 1;
	private static final int   DOWN_OVER    = 2;
	private static final int   DOWN_FAIL    = 3;
	//
	public static final int    UPDATE_APK      = 1;
	public static final int    UPDATE_FIRMWARE = 2;
	public static final int    DOWNLOAD_FIRMWARE = 3;   //download but not update
	private int                mCurUpdateMode = UPDATE_APK;  
	
	private Context            mContext;
	private String             mDownLoadUrl = "";
	
	/**
	 * volatile because the worker polls it after each chunk while stopDownLoad sets it from
	 * another thread.
	 */
	private volatile boolean   interceptFlag = false;
	private updateCallBack     mCallBack = null;
	//进度
	private long               mDatatotalSize = 0;
	private long               mCurSize = 0;
	private int                mCurprogress = 0;
	private Thread             downLoadThread;
	private boolean                  mConnected  = true;// 主动停止下载后不再提示下载失败

	public UpdateManager(Context context) {
		mContext = context;
	}
	
	public void setCallBack(updateCallBack callBack) {
		mCallBack = callBack;
	}
	
	public int getCurUpdateMode() {
		return mCurUpdateMode;
	}	
	
	public void setCurUpdateMode(int curUpdateMode) {
		mCurUpdateMode = curUpdateMode;
	}
	
	public void setDownLoadUrl(String url) {
		mDownLoadUrl = url;
	}
	
	/**
	 * Resets counters and flags, then starts a new thread; mDownLoadUrl and mCurUpdateMode must be
	 * set first because the worker reads them when it runs.
	 */
	public void downloadFile(String savePath){
		LogU.d(" savePath " + savePath);
		mSavePath = savePath;
		downLoadThread  = new Thread(mdownApkRunnable);
		mCurSize = 0;
		mCurprogress = 0;
		mConnected  = true;
		interceptFlag = false;
		downLoadThread.start();
	}
	
	public void stopDownLoad() {
		// Acts only on a thread that is still running; the loop checks interceptFlag after its
		// current read returns.
		if(downLoadThread != null && downLoadThread.isAlive()) {
			mConnected = false;
			interceptFlag = true;
			downLoadThread.interrupt();
		}
	}
	
	public interface updateCallBack {
		public void updatecomplete();
		public void updateFailure(String content);
		public void updatePrograss(int prograss);
	}
	
	/*
	 * 从服务器中下载文件
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(mDownLoadUrl);  
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.connect();
				int length = conn.getContentLength();
				// In firmware-update mode the total is doubled, so the download alone reaches at
				// most 50%: 1000 bytes read of 2000 counted gives 50. If the length is unknown,
				// getContentLength returns -1, the percentage comes out negative, and progress is
				// never reported.
				if(mCurUpdateMode == UPDATE_FIRMWARE)
					mDatatotalSize = 2 * length;
				else 
					mDatatotalSize = length;
				
				InputStream ins = conn.getInputStream();
				File file = new File(mSavePath);
		
				FileOutputStream fos = new FileOutputStream(file);  
				// 缓存  
				byte buf[] = new byte[1024];  
				// 写入到文件中  
				do{  
					// A read of -1 at the end of the stream still sends one progress message
					// before DOWN_OVER.
					int numread = ins.read(buf);  
					if(numread > 0) {
						mCurSize += numread;
					} 
					// 更新进度条  
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if(numread <= 0) {  
						// 下载完成  
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;  
					}
					// 写入文件  
					fos.write(buf, 0, numread);  
				} while (!interceptFlag);

				fos.close();
				ins.close();
				
			} catch (MalformedURLException e) { 
				mHandler.sendEmptyMessage(DOWN_FAIL);
				e.printStackTrace();
			} catch (IOException e) {
				mHandler.sendEmptyMessage(DOWN_FAIL);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds UpdateManager, and all
	 * callbacks run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				if(mCallBack != null) {
					// Example: 512 of 2048 bytes gives 25. A value is sent only when it rises
					// above the last one sent, so the progress message sent for every chunk does
					// not repeat the same percentage.
					progress = (int) ((((float) mCurSize / mDatatotalSize) * 100));
					if(progress > mCurprogress) {
						mCurprogress = progress;
						mCallBack.updatePrograss(mCurprogress);
					}
				}
				break;
			case DOWN_OVER:
				LogU.d("Download file finished! ");
				boolean exist = new File(mSavePath).exists();
				LogU.d(" mSavePath " + mSavePath + " exist " + exist);
				UpdateFile();
				break;
			case DOWN_FAIL:
				LogU.d("Download DOWN_FAIL ");
				// false after stopDownLoad, so a failure caused by the user's stop shows no
				// message.
				if(mConnected) {
					mCallBack.updateFailure(Util.getStringById(R.string.download_faile_content));
				}
				break;
			default:
				break;
			}
		};
	};
	
	// 下载完成更新文件
	private void UpdateFile(){
		LogU.d(" mCurUpdateMode " + mCurUpdateMode);
		// Only UPDATE_APK and DOWNLOAD_FIRMWARE act here; any other mode ends with no callback.
		switch (mCurUpdateMode) {
		case UPDATE_APK:
			installApk();
			break;
		case DOWNLOAD_FIRMWARE:
			mCallBack.updatecomplete();
			break;
		}
	}
	
	// 若为apk文件，安装
	private void installApk() {
		File apkfile = new File(mSavePath);
		// If the downloaded file is missing, the method returns without calling the callback or
		// starting the installer.
		if (!apkfile.exists()) {
			return;
		}
		if(mCallBack != null) {
			mCallBack.updatecomplete();
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
		"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	

}
