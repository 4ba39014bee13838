/*
 * Converts the camera's FileEntity into the app's Media and back. forward copies the entity's
 * fields and derives warping, time-lapse mode, media type and shoot time from the file name.
 * backward rebuilds an entity from only a few Media fields, so a round trip loses the derived
 * values and flags.
 */
package com.sydalix.qoocam.model.media.manage;

import com.sydalix.common.util.LogU;
import com.sydalix.file.IFile;
import com.sydalix.file.IFileInfoConverter;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.unicorn.osc.file.FileEntity;

public class UnicornFileInfoConverter implements IFileInfoConverter<Media> {

    @Override
    public Media forward(IFile iFile) {
        // Any IFile that is not a FileEntity throws ClassCastException here.
        FileEntity fileEntity = (FileEntity) iFile;
        Media media = new Media();
        media.setName(fileEntity.getName());
        media.setWarping(FileUtils.getWarpingByFileName(fileEntity.getName()));
        media.setUri(fileEntity.getFileUrl());
        media.setTimeLapseMode(FileUtils.getTimeLapseModeByFileName(media.getName()));
        media.setSize(fileEntity.getSize());
        media.setWarping(FileUtils.getWarpingByFileName(fileEntity.getName()));
        media.setMediaType(FileUtils.getFileType(fileEntity.getName()));
        media.setBits(fileEntity.getBits());
        media.setFramerate(fileEntity.getFramerate());
        media.setShootTime(FileUtils.getShootTimeByFileName(fileEntity.getName()));
        media.setDuration(fileEntity.getDuration());
        // Boolean flags are stored on Media as 1 or 0.
        media.setAntiShaken(fileEntity.isAntiShake() ? 1 : 0);
        media.setCorrected(fileEntity.isRectified() ? 1 : 0);
        media.setValid(fileEntity.isValid());
        // Example: 7680x3840 exceeds 6000 and is marked 8K. Otherwise the resolution keeps Media's
        // default.
        if (fileEntity.getWidth() > 6000 || fileEntity.getHeight() > 6000) {
            media.setResolution(Media.RESOLUTION_8K);
        }
        LogU.d("forward media " + media);
        return media;
    }

    @Override
    public IFile backward(Media data) {
        LogU.d("backward media " + data);
        // Only name, url, size, duration, bits and framerate are carried back.
        FileEntity fileEntity = new FileEntity();
        fileEntity.setName(data.getName());
        fileEntity.setFileUrl(data.getUri());
        fileEntity.setSize(data.getSize());
        fileEntity.setDuration(data.getDuration());
        fileEntity.setBits(data.getBits());
        fileEntity.setFramerate(data.getFramerate());
        return fileEntity;
    }
}
