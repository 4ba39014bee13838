/*
 * Runs submitted tasks on one process-wide pool of at most ten worker threads, created when the
 * class first loads.
 */
package com.sydalix.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * manage thread pool
 */

public class ThreadPoolManager {
	
	private static final int MAX_THREAD_COUNT = 10;
	/**
	 * Fixed-size pool, so once ten tasks are running any further Runnable waits in the pool's
	 * queue.
	 */
	private static ExecutorService mExecutorServce = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
	
	public static void executeTaskInThread(Runnable r) {
		mExecutorServce.execute(r);
	}
	
}
