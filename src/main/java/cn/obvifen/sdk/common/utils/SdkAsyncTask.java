/*
 * Runs doInBackground on a new thread for each execute call and posts the result to the main
 * looper. cancel only sets a flag, so work already running carries on, and onCancelled then
 * replaces onPostExecute.
 */
package cn.obvifen.sdk.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务：doInBackground 在工作线程执行，结果在主线程交给 onPostExecute；已取消的任务改调 onCancelled
 */
public abstract class SdkAsyncTask<T> {

	private volatile boolean cancelled = false;

	protected abstract T doInBackground();

	protected void onPostExecute(T result) {
	}

	protected void onCancelled() {
	}

	public abstract Activity getOwnerActivity();

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// A task cancelled before its thread starts skips the work and posts null.
				final T result = cancelled ? null : doInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled) {
							onCancelled();
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		}.start();
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return true;
	}
}
