/*
 * Creates cached thread pools whose threads all get the requested priority, a numbered name and a
 * handler that logs uncaught exceptions through log().
 */
package com.ralnenix.lib;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutorFactory {
	public ExecutorService getExecutor(final int priority) {
		ExecutorService exe = Executors
				.newCachedThreadPool(new ThreadFactory() {

					// Each getExecutor call makes its own factory, so each pool numbers its
					// threads from CarThread1 upward.
					int id = 0;

					@Override
					public Thread newThread(Runnable r) {
						++id;
						Thread t = new Thread(r, "CarThread" + id);
						t.setPriority(priority);
						t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
							@Override
							public void uncaughtException(Thread t, Throwable ex) {
								log(t.getName() + " Exception " + ex);
							}
						});
						return t;
					}

				});
		return exe;
	}

	void log(String info) {
		Log.d("TaskExecutorFactory", info);
	}
}
