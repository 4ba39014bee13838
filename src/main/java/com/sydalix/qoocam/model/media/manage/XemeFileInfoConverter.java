/*
 * Maps between SBCFile and Media. forward derives warping, time-lapse mode and shoot time from the
 * file name. backward rebuilds an SBCFile from the handle, the video flag, the uri, the name and
 * the size.
 */
package com.sydalix.qoocam.model.media.manage;

import com.sydalix.file.IFile;
import com.sydalix.file.IFileInfoConverter;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.xeme.sbc.file.SBCFile;

/**
 * @Description: 用来转换xeme file到局部统一视频文件信息
 */
public class XemeFileInfoConverter implements IFileInfoConverter<Media> {

    @Override
    public Media forward(IFile iFile) {
        // Any IFile that is not an SBCFile throws ClassCastException here.
        SBCFile sbcFile = (SBCFile) iFile;
        Media media = new Media();
        media.setName(sbcFile.getFileName());
        media.setWarping(FileUtils.getWarpingByFileName(sbcFile.getFileName()));
        media.setUri(sbcFile.getFilePath());
        media.setTimeLapseMode(FileUtils.getTimeLapseModeByFileName(media.getName()));
        media.setSize(sbcFile.getFileSize());
        media.setHandle(sbcFile.getFileHandle());
        media.setShootTime(FileUtils.getShootTimeByFileName(sbcFile.getFileName()));
        // Any file not flagged as video is treated as a photo.
        media.setMediaType(sbcFile.isVideo() ? Media.MEDIA_TYPE_VIDEO : Media.MEDIA_TYPE_PHOTO);
        return media;
    }

    @Override
    public IFile backward(Media media) {
        // Only Media.MEDIA_TYPE_VIDEO maps back to a video. Every other type becomes a non-video
        // SBCFile.
        boolean isVideo = media.getMediaType() == Media.MEDIA_TYPE_VIDEO;
        return new SBCFile(media.getHandle(), isVideo, media.getUri(), media.getName(), media.getSize());
    }

}
