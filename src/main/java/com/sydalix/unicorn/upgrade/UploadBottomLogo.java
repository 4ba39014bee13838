/*
 * Chains two uploads and one command: the thumbnail is uploaded first, its completion starts the
 * upload of the file at equiLogoPath, and that completion queues the command that sets the bottom
 * logo from both file names. Each step starts only from the previous upload's uploadComplete, and
 * the caller's ICommandCallBack is attached only to that final command.
 */
package com.sydalix.unicorn.upgrade;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IUploadFileCallBack;
import com.sydalix.common.util.FileUtil;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.ICommandManager;
import com.sydalix.unicorn.osc.upgrade.Upgrade;

public class UploadBottomLogo {

	private ICommandCallBack mCommandCallBack;
	private ICommandManager mCommandManager;
	private String mThumbnailPath = null;
	private String mEquiLogoPath = null;
	public UploadBottomLogo(ICommandManager commandManager, ICommandCallBack commandCallBack) {
		this.mCommandManager = commandManager;
		this.mCommandCallBack = commandCallBack;
	}
	/**
	 * @param thumbnailPath  带有半径信息的缩略图路径
	 * @param equiLogoPath   等底圆图路径
	 */
	public void startUploadLogo(String thumbnailPath, String equiLogoPath) {
		mThumbnailPath = thumbnailPath;
		mEquiLogoPath = equiLogoPath;
		// Only the first upload starts here; the later steps are triggered from upload callbacks.
		uploadThumbnail();
	}
	
	private void uploadThumbnail(){
		UploadFile uploadFile = new UploadFile(mCommandManager, new IUploadFileCallBack() {
			
			@Override
			public void uploadProgress(final int progress) {
			}
			
			@Override
			public void uploadFailure(final String reason) {
			}
			
			@Override
			public void uploadComplete(String fileName) {
				uploadEquiFile();
			}
		});
		// The one-argument overload forwards a null destination.
		uploadFile.startUploadFile(mThumbnailPath);
	}
	
	private void uploadEquiFile(){
		UploadFile uploadFile = new UploadFile(mCommandManager, new IUploadFileCallBack() {
			
			@Override
			public void uploadProgress(final int progress) {
			}
			
			@Override
			public void uploadFailure(final String reason) {
			}
			
			@Override
			public void uploadComplete(String fileName) {
				startSetBottomLogo();
			}
		});
		// This upload starts only after the thumbnail upload has reported completion.
		uploadFile.startUploadFile(mEquiLogoPath);
	}
	
	private void startSetBottomLogo(){
		Upgrade upgrade = new Upgrade();
		// Only base names are sent, and these match the names UploadFile derives with the same
		// FileUtil call for its start command.
		String strEqui = FileUtil.getFileName(mEquiLogoPath);
		String strThumbnail = FileUtil.getFileName(mThumbnailPath);
		Command cmd = upgrade.startUploadBottomLogo(strThumbnail, strEqui);
		cmd.setCommandCallBack(mCommandCallBack);
		mCommandManager.queueCommand(cmd);
	}
	
}
