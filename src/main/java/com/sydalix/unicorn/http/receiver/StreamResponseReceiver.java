/*
 * Consumes a multipart/x-mixed-replace response frame by frame through FrameIterator, handing each
 * frame to the command's response processor, and returns a Boolean.
 */
package com.sydalix.unicorn.http.receiver;

import android.util.Log;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IHttpResponseReceiver;
import com.sydalix.unicorn.http.FrameIterator;

import java.net.HttpURLConnection;

/**
 * This receiver is used to receive the http stream data.
 * For example, preview
 *
 */
public class StreamResponseReceiver implements IHttpResponseReceiver {
	private Command mCommand;
	private String TAG = "StreamResponseReceiver";
	public StreamResponseReceiver(Command mCommand) {
		this.mCommand = mCommand;
	}

	@Override
	public Object receiveResponse(HttpURLConnection conn) {

		if (conn == null) {
			Log.e(TAG, " connection failed ");
			// Boolean false for no connection or a non-multipart content type; true once the
			// stream has ended or failed.
			return false;
		}

		String contentType = conn.getContentType();
		Log.d(TAG, "contentType " + contentType);
		if (contentType != null &&
				contentType.startsWith("multipart/x-mixed-replace")) {
			// The boundary is the text after "boundary=" with quotes removed, so a content type
			// ending boundary="frame" yields frame.
			String boundaryPart = contentType.substring(contentType.indexOf("boundary=") + 9);
			boundaryPart = boundaryPart.replace("\"", "");
			FrameIterator iter;
			try {
				iter = new FrameIterator(conn, boundaryPart);
				// Blocks this thread until the iterator reports no more frames; frames handed over
				// may be empty or null.
				while (iter.hasNext()) {
					byte[] data = iter.next();
					if (mCommand.getResponseProcessor() != null) {
						mCommand.getResponseProcessor().handleResponse(data, mCommand);
					}
				}
			} catch (Exception e) {
				// A failure ends the loop but the method still returns true.
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "invalid content type");
			return false;
		}
		return true;
	}
}
