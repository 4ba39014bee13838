/*
 * Reads an HTTP response as text, line by line, and passes the trimmed text with its command to
 * the command's response processor; the connection is always disconnected afterwards.
 */
package com.sydalix.unicorn.http.receiver;

import android.util.Log;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IHttpResponseReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * SimpleMessageReceiver receives the simple message
 *
 */
public class SimpleMsgResponseReceiver implements IHttpResponseReceiver {

	private Command mCommand;
	private String TAG = "SimpleMsgResponseReceiver";

	public SimpleMsgResponseReceiver(Command mCommand) {
		this.mCommand = mCommand;
	}

	public Object receiveResponse(HttpURLConnection conn) {
		StringBuilder jsonBuilder = null;
		if (conn == null) {
			Log.e(TAG, " connection failed ");
			return null;
		}
		Log.d(TAG, "fetchSimpleData conn " + conn);
		try {
			// Created before the stream is opened, so a read failure still leaves a non-null,
			// possibly empty builder, and the processor is still called with whatever text
			// arrived.
			jsonBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String line;
			while ((line = reader.readLine()) != null) {
				Log.d(TAG, "line " + line);
				jsonBuilder.append(line).append('\n');
			}
			reader.close();
			Log.d(TAG, "API response :" + jsonBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.d(TAG, "fetchSimpleData close connection ");
			conn.disconnect();
		}

		if (jsonBuilder != null && mCommand.getResponseProcessor() != null) {
			mCommand.getResponseProcessor().handleResponse(
					jsonBuilder.toString().trim(), mCommand);
		}

		// Returns the StringBuilder, not a String, or null for a null connection.
		return jsonBuilder;
	}

}
