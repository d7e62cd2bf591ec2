package com.adobe.air;

import com.adobe.fre.FREExtension;

/**
 * Base class of the extension that the AIR runtime creates; the subclass supplies createContext.
 */
public abstract class BaseExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public void dispose() {
	}
}
