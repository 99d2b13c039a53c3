/*
 * Runs submitted tasks on one shared static pool of fifteen threads; further tasks wait in the
 * pool's queue.
 */
package com.ixtebex.alat.portrait;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {
	
	private final static int THREAD_NUMBER = 15;

	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(THREAD_NUMBER);

	public static void doAsync(Runnable command) {
		threadPool.execute(command);
	}
}
