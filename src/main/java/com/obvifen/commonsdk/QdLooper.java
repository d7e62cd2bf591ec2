package com.obvifen.commonsdk;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One worker thread that runs the appended tasks in order; loop() starts it once.
 */
public class QdLooper {

	private Handler handler = null;

	public synchronized void loop() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("QdLooper");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	public synchronized void appendInLoop(Runnable task) {
		handler.post(task);
	}
}
