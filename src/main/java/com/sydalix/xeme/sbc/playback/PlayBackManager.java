/*
 * Chooses and sets up a player for a camera file. Image files get the photo player and all other
 * types get the video player, and the file path is set as the data source before the player is
 * returned.
 */
package com.sydalix.xeme.sbc.playback;

import com.lannotix.wificam.customer.type.ICatchFileType;
import com.sydalix.common.util.LogU;
import com.sydalix.file.IFile;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.xeme.sbc.file.SBCFile;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.io.IOException;

public class PlayBackManager {
	
	public static IMediaPlayer createPlayer(ISDKSession sdkSession,IFile file) {
		
		if(!(file instanceof SBCFile)) {
			// Anything other than an SBCFile is rejected before any player is built.
			throw new RuntimeException("invalid file type ");
		}
		
		SBCFile sbcFile = (SBCFile) file;
		IMediaPlayer mediaPlayer=null;
		if(ICatchFileType.ICH_TYPE_IMAGE.equals(sbcFile.getFileType())) {
			mediaPlayer=new ImagePlayBackPlayer(sdkSession, sbcFile);
		}else {
			mediaPlayer = new VideoPlayBackPlayer(sdkSession, sbcFile);
		}
		
		
		try {
			LogU.d("xdf play " + sbcFile.getFilePath());
			mediaPlayer.setDataSource(sbcFile.getFilePath());
		} catch (IOException e) {
			// An IOException from setDataSource is only printed; the player is still returned.
			e.printStackTrace();
		}
		
		return mediaPlayer;
	}
}
