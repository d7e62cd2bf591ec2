package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the Adobe AIR runtime's com.adobe.fre.FREContext (FlashRuntimeExtensions.jar),
 * which only the AIR runtime provides. Whoever plays the runtime sets the Activity the extension
 * runs in and receives each status event.
 */
public abstract class FREContext {

	public static Activity activity;

	/** Receives (code, level) of every status event the extension dispatches. */
	public static BiConsumer<String, String> statusListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (statusListener != null) {
			statusListener.accept(code, level);
		}
	}
}
