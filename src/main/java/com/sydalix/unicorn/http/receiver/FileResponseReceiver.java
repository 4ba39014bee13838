/*
 * Saves an HTTP response body to the file at mSavePath, creating missing parent directories, and
 * reports progress to the command's callback after every block written.
 */
package com.sydalix.unicorn.http.receiver;

import android.util.Log;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IHttpResponseReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * This receiver is used to receive file
 *
 */
public class FileResponseReceiver implements IHttpResponseReceiver {
    private String TAG = "FileResponseReceiver";
    private String mSavePath;
    private Command mCommand;

    public FileResponseReceiver(Command command, String savePath) {
        mCommand = command;
        mSavePath = savePath;
    }

    @Override
    public Object receiveResponse(HttpURLConnection conn) {
        try {
            // getContentLength returns -1 when the server sends no length, which makes the
            // progress ratio below negative.
            int fileLength = conn.getContentLength();
            InputStream inputStream = new BufferedInputStream(conn.getInputStream());
            // create file
            File saveFile = new File(mSavePath);
            // A path with no parent directory makes getParentFile null; the NullPointerException
            // lands in the Throwable catch and null is returned.
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }
            Log.d(TAG, "FileResponseReceiver fileLength " + fileLength);

            OutputStream outputStream = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024];
            int size = 0;
            int totalSize = 0;
            while ((size = inputStream.read(buffer)) != -1) {
            	Log.d(TAG, "receiveResponse size " + size);
                totalSize += size;
                outputStream.write(buffer, 0, size);
                if (mCommand.getCommandCallBack() != null) {
                    // Progress is the fraction received so far: 512 of 2048 bytes gives 0.25,
                    // reaching 1.0 when the declared length is met.
                    mCommand.getCommandCallBack().onResult(0, totalSize * 1.0f / fileLength, null);
                }
            }
            inputStream.close();
            outputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            // any other failure is reported as no result
            return null;
        }
        // The connection is returned only on success; any failure, including a null connection,
        // gives null.
        return conn;
    }

}
