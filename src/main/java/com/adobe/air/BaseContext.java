package com.adobe.air;

import android.content.Intent;

import com.adobe.fre.FREContext;

/**
 * Base class of the extension context. The host calls these hooks as its Activity goes through its
 * lifecycle; a subclass overrides the ones it needs.
 */
public abstract class BaseContext extends FREContext {

	@Override
	public void dispose() {
	}

	public void extensionActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void extensionOnStart() {
	}

	public void extensionOnRestart() {
	}

	public void extensionOnResume() {
	}

	public void extensionOnPause() {
	}

	public void extensionOnStop() {
	}

	public void extensionOnDestroy() {
	}
}
