// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the camera's file store: list, download, delete, thumbnails. File data comes base64-encoded in
// the reply body.
package com.lannotix.wificam.customer;

import android.util.Base64;

import com.lannotix.wificam.customer.exception.IchNoSuchFileException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ICatchWificamPlayback {
    private final ICatchWificamSession mSession;
    private volatile boolean mCancelDownload = false;

    ICatchWificamPlayback(ICatchWificamSession session) {
        mSession = session;
    }

    /** Entries of the reply are separated by ';', see {@link ICatchFile#parse(String)}. */
    public List<ICatchFile> listFiles(ICatchFileType type) {
        String reply = mSession.request(ICatchWificamSession.CMD_FILE_LIST, type.name());
        List<ICatchFile> files = new ArrayList<>();
        for (String entry : reply.split(";")) {
            if (!entry.isEmpty()) {
                files.add(ICatchFile.parse(entry));
            }
        }
        return files;
    }

    public boolean downloadFile(ICatchFile file, String path) {
        mCancelDownload = false;
        byte[] data = fetch("file", file);
        if (mCancelDownload) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean downloadFile(ICatchFile file, ICatchFrameBuffer buffer) {
        buffer.fill(fetch("file", file), 0);
        return true;
    }

    public boolean cancelFileDownload() {
        mCancelDownload = true;
        return true;
    }

    public boolean deleteFile(ICatchFile file) {
        return "OK".equals(mSession.request(ICatchWificamSession.CMD_FILE_DELETE,
                String.valueOf(file.getFileHandle())));
    }

    public boolean getThumbnail(ICatchFile file, ICatchFrameBuffer buffer) {
        buffer.fill(fetch("thumbnail", file), 0);
        return true;
    }

    public boolean getQuickview(ICatchFile file, ICatchFrameBuffer buffer) {
        buffer.fill(fetch("quickview", file), 0);
        return true;
    }

    private byte[] fetch(String kind, ICatchFile file) {
        String reply = mSession.request(ICatchWificamSession.CMD_FILE_GET, kind + "," + file.getFileHandle());
        if (reply.isEmpty()) {
            throw new IchNoSuchFileException(file.getFilePath());
        }
        return Base64.decode(reply, Base64.NO_WRAP);
    }
}
