/*
 * Runs a "Reader-Looper" HandlerThread whose BookHandler is created on the first getHandler call,
 * starting the thread first if needed.
 */
package com.bn.nook.reader.util;

import android.os.HandlerThread;

import com.bn.nook.reader.activities.ReaderActivity;

public class ReaderLooperThread extends HandlerThread {
	private ReaderActivity activity;

	public ReaderLooperThread(ReaderActivity activity) {
		// A priority of -1 is one step more favorable than the default of 0.
		super("Reader-Looper", -1);
		this.activity = activity;
	}

	private BookHandler handler;
	private Object lock = new Object();

	public BookHandler getHandler() {
		if (handler == null) {
			synchronized (lock) {
				if (handler == null) {
					if (!isAlive()) {
						// start() may throw if the thread state changed meanwhile; the failure is ignored
						try {
							start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// getLooper blocks until the started thread has prepared its looper.
					handler = new BookHandler(activity, getLooper());
				}
			}
		}
		return handler;
	}

}
