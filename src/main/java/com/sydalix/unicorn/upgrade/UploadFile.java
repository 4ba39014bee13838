/*
 * Uploads a local file in three stages. A start command is queued with the file's base name and a
 * destination. On success, a background thread streams the file in chunks of up to MAX_SEND_BUFFER
 * bytes over a file-type Session. A completion command, optionally carrying a CRC of the whole
 * file, is then queued. Progress, failure and completion go to the IUploadFileCallBack.
 * stopUploadFile sets a flag that the loop checks after each read and also queues a stop command.
 */
package com.sydalix.unicorn.upgrade;

import android.util.Log;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IUploadFileCallBack;
import com.sydalix.common.util.CRCUtil;
import com.sydalix.common.util.FileUtil;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.ICommandManager;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.osc.upgrade.Upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadFile {

	/**
	 * This is 1000 * 1024 = 1,024,000 bytes, the largest chunk handed to transferData at once.
	 */
	private static final int MAX_SEND_BUFFER = (1000 * 1024);
	public static final String OTHER = "OTHER";
	public static final String PHOTO = "PHOTO";
	public static final String VIDEO = "VIDEO";
	public static final String FIREWARE = "FIREWARE";
	private String mSrcPath = "";
	private String mFileName = "";
	private Upgrade mUpgradeOSC = null;
	public ICommandManager mCommandManager;
	private long mDatatotalSize = 0;
	private IUploadFileCallBack mUploadCallBack = null;
	private Session mUploadFileSession = null;
	private int progress = 0;
	/**
	 * stopUploadFile writes this and the transfer thread reads it; each start call resets it to
	 * false.
	 */
	private boolean mStopUpload = false;

	public UploadFile(ICommandManager commandManager,
			IUploadFileCallBack uploadFileCallBack) {
		mCommandManager = commandManager;
		mUploadCallBack = uploadFileCallBack;
		mUpgradeOSC = new Upgrade();
	}

	public void startUploadFile(String srcPath, String fileName) {
		mSrcPath = srcPath;
		// Only the base name of srcPath goes into the start command and later to uploadComplete,
		// while the fileName argument is forwarded as the destination.
		mFileName = FileUtil.getFileName(srcPath);
		mStopUpload = false;
		Command cmd = mUpgradeOSC.startUploadFile(mFileName, fileName);
		cmd.setCommandCallBack(new ICommandCallBack() {
			@Override
			public void onResult(int statusCode, float fps, Object message) {
				if (statusCode >= 0) {
					// Passing true makes the completion command carry a CRC of the source file.
					transportFile(true);
				} else {
					mUploadCallBack.uploadFailure(String.valueOf(message));
				}
			}
		});
		mCommandManager.queueCommand(cmd);
	}
	
	/**
	 * This behaves like startUploadFile, except the completion step sends an empty CRC string with
	 * execCRC false.
	 */
	public void  startUploadFileNoNeedCRC(String srcPath, String fileName){
		mSrcPath = srcPath;
		mFileName = FileUtil.getFileName(srcPath);
		mStopUpload = false;
		Command cmd = mUpgradeOSC.startUploadFile(mFileName, fileName);
		cmd.setCommandCallBack(new ICommandCallBack() {
			@Override
			public void onResult(int statusCode, float fps, Object message) {
				if (statusCode >= 0) {
					transportFile(false);
				} else {
					mUploadCallBack.uploadFailure(String.valueOf(message));
				}
			}
		});
		mCommandManager.queueCommand(cmd);
	}

	public void startUploadFile(String srcPath) {
		startUploadFile(srcPath, null);
	}

	public void stopUploadFile() {
		mStopUpload = true;
		Command cmd = mUpgradeOSC.stopUploadFile();
		cmd.setCommandCallBack(new ICommandCallBack() {
			@Override
			public void onResult(int statusCode, float fps, Object message) {
			}
		});
		mCommandManager.queueCommand(cmd);
	}

	private void transportFile(final boolean execCRC) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The session is created once with no timeout and is reused by later transfers
				// from this instance.
				if (mUploadFileSession == null) {
					mUploadFileSession = new Session(
							mUpgradeOSC.getTransferFileSessionId(), Session.STATE_UPDATE, Session.TYPE_FILE);
					mUploadFileSession.setTimeout(Session.NEVER_TIME_OUT);
				}
				InputStream in = null;
				long fs = 0;
				byte[] buffer = new byte[MAX_SEND_BUFFER];
				try {
					in = new FileInputStream(mSrcPath);
					// If available() yields 0, the total size falls back to File.length().
					mDatatotalSize = in.available();
					if (mDatatotalSize == 0) {
						File one = new File(mSrcPath);
						mDatatotalSize = one.length();
					}
					while (true) {
						int len = in.read(buffer);// 每次读取固定长度
						if (len == -1 || mStopUpload) {
							break;
						} else {
							fs += len;
							// After a short read, buffer is replaced by an exact-length copy so
							// transferData gets only the bytes read, and later reads then use that
							// smaller array.
							if (len < MAX_SEND_BUFFER) {
								byte[] temp = new byte[len];
								System.arraycopy(buffer, 0, temp, 0, len);
								buffer = temp;
							}
							// Progress is cumulative bytes over total size, computed in float and
							// truncated. For example, 512,000 of 2,048,000 bytes gives 25.
							progress = (int) ((fs / (float) mDatatotalSize) * 100);
							mUploadCallBack.uploadProgress(progress);

							try {
								// Each chunk waits 50 ms after its progress report and before it
								// is sent.
								Thread.sleep(50);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// A failed chunk reports transport_error and ends the transfer without
							// the completion step below.
							if (!mCommandManager.transferData(mUploadFileSession,
									buffer)) {
								mUploadCallBack.uploadFailure("transport_error");
								return;
							}
						}
					}
					
					// A stopped upload sends no completion command and calls no callback; an
					// IOException is logged and reported through uploadFailure.
					if (!mStopUpload) {
						try {
							// The thread waits 500 ms after the last chunk before building the
							// completion command.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							 e.printStackTrace();
						}
						Log.d("upload", System.currentTimeMillis() + "first");
						uploadFileComplete(execCRC);
					}

				} catch (IOException e) {
					e.printStackTrace();
					mUploadCallBack.uploadFailure(String.valueOf(e.getMessage()));
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}).start();
	}

	private void uploadFileComplete(final boolean execCRC) {
		Log.d("upload", System.currentTimeMillis() + "start");
		String crcstr="";
		if(execCRC){
			// The CRC covers the whole source file and runs on the transfer thread after every
			// chunk is sent.
			final long crc = CRCUtil.CalCRC(mSrcPath);
			crcstr=String.valueOf(crc);
		}
		Command cmd = mUpgradeOSC.uploadFileComplete(crcstr,execCRC);
		Log.d("upload", System.currentTimeMillis() + "");
		cmd.setCommandCallBack(new ICommandCallBack() {

			@Override
			public void onResult(int statusCode, float progress, Object data) {
				Log.d("upload", System.currentTimeMillis() + "end");
				if (statusCode >= 0) {
					// This reports the base name, not the full path, and UpgradeImpl passes that
					// name to its upgrade command.
					mUploadCallBack.uploadComplete(mFileName);
				} else {
					mUploadCallBack.uploadFailure("异常错误");
				}
			}
		});
		mCommandManager.queueCommand(cmd);
	}
}
