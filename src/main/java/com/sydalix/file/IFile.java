package com.sydalix.file;

/**
 * A file on the camera, as its driver lists it.
 */
public interface IFile {

    /**
     * Asks the driver to fetch the camera's proxy (smaller) copy of this file on download.
     */
    void setDownloadProxyFile(boolean downloadProxyFile);
}
