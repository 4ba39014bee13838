/*
 * Runs queued commands on a shared pool of ten threads. queueCommand wraps each command in a task.
 * That task opens the command's HTTP request through HttpClient.httpRequest and hands the
 * resulting connection, possibly null, to the command's response receiver. The receiver then does
 * all reading and processing on that pool thread.
 */
package com.sydalix.unicorn.http;

import android.util.Log;

import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.ICommandManager;
import com.sydalix.unicorn.cmdengin.Session;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class will take over request and return response
 *
 */
public class HttpCommandManager implements ICommandManager {

    private static HttpCommandManager mInstance;
    /**
     * Static, so clearCommands and every caller share one pool.
     */
    private static ExecutorService mExecutorService = Executors.newFixedThreadPool(10);
    private String TAG = "HttpCommandManager";

    private HttpCommandManager() {

    }

    /**
     * Exec task
     * @param runnable
     */
	private void executeTaskInThread(Runnable runnable) {
		mExecutorService.execute(runnable);
    }

    /**
     * Get http command manager instance
     * @return
     */
    public static HttpCommandManager getInstance() {
        // Created lazily on the first call.
        if (mInstance == null) {
            mInstance = new HttpCommandManager();
        }
        return mInstance;
    }

    /**
     * Exec command
     * @param command
     * @return
     */
    private boolean executeCommand(final Command command){
        HttpURLConnection connection = HttpClient.httpRequest(command.getRequest());
        Log.d(TAG, "executeCommand " + command.getResponseReceiver() + " connection " + connection);
        if (command.getResponseReceiver() != null) {
        	// The receiver gets the connection even when it is null.
        	command.getResponseReceiver().receiveResponse(connection);
        }

        return true;
    }

    @Override
    public void setEventCallBack(ICameraEventCallBack callBack) {

    }

    /**
     * Push command to queue
     * @param command
     * @return
     */
    @Override
    public boolean queueCommand(final Command command) {
    	executeTaskInThread(new Runnable() {
			
			@Override
			public void run() {
				executeCommand(command);
			}
		});
        // Always returns true; failures show up only through the receiver.
        return true;
    }

    public void clearCommands() {
        // shutdown rejects new tasks but lets queued and running ones finish; the fresh pool takes
        // commands queued from here on.
        mExecutorService.shutdown();
        mExecutorService = Executors.newFixedThreadPool(10);
    }

    @Override
    public void disConnect() {

    }

    @Override
    public boolean transferData(Session session, byte[] data) {
        return false;
    }
}
