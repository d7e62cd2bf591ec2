package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's com.adobe.fre.FREExtension.
 */
public interface FREExtension {
	FREContext createContext(String contextType);

	void initialize();

	void dispose();
}
