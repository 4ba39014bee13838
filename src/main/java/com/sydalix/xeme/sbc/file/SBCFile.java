/*
 * Adapts the SDK's ICatchFile to the app's IFile interface, so files listed by FileManager can be
 * handled generically and cast back to reach the wrapped record. Each getter reads straight from
 * the wrapped ICatchFile, and setFileProtection writes through to it, so the wrapper keeps no
 * state of its own.
 */
package com.sydalix.xeme.sbc.file;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.sydalix.file.IFile;

public class SBCFile implements IFile {

    private ICatchFile mCatchFile = null;

    /**
     * Builds a record from raw fields; any file not flagged as video is typed as an image, so
     * other SDK file types cannot be created this way.
     */
    public SBCFile(int fileHandle, boolean isVideo, String filePath, String fileName, long size) {

        ICatchFileType fileType = ICatchFileType.ICH_TYPE_IMAGE;
        if (isVideo) {
            fileType = ICatchFileType.ICH_TYPE_VIDEO;
        }
        mCatchFile = new ICatchFile(fileHandle, fileType, filePath, fileName, size);

    }

    /**
     * Keeps the given ICatchFile itself, so protection changes made through this wrapper are seen
     * by every holder of that object.
     */
    public SBCFile(ICatchFile iCatchFile) {
        this.mCatchFile = iCatchFile;
    }

    public int getFileHandle() {
        return mCatchFile.getFileHandle();
    }

    public String getFilePath() {
        return mCatchFile.getFilePath();
    }

    public String getFileName() {
        return mCatchFile.getFileName();
    }

    public String getFileDate() {
        return mCatchFile.getFileDate();
    }

    public ICatchFileType getFileType() {
        return mCatchFile.getFileType();
    }

    public long getFileSize() {
        return mCatchFile.getFileSize();
    }

    public double getFrameRate() {
        return mCatchFile.getFrameRate();
    }

    public long getFileWidth() {
        return mCatchFile.getFileWidth();
    }

    public long getFileHeight() {
        return mCatchFile.getFileHeight();
    }

    public int getFileDuration() {
        return mCatchFile.getFileDuration();
    }

    public int getFileProtection() {
        return mCatchFile.getFileProtection();
    }

    public void setFileProtection(int protection) {
        mCatchFile.setFileProtection(protection);
    }

    public ICatchFile getCatchFile() {
        return mCatchFile;
    }

    /**
     * True only for the video type; images and all other types return false.
     */
    public boolean isVideo() {
        return (getFileType() == ICatchFileType.ICH_TYPE_VIDEO);
    }

    @Override
    public void setDownloadProxyFile(boolean downloadProxyFile) {
    }

}
