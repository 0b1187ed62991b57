package com.dalvaren.warutils;

import android.os.AsyncTask;

/**
 * Runs SDK work (network requests) on the shared thread pool.
 */
public class SyncTask {

	public static void runAsyncParallel(Runnable runnable) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
	}
}
