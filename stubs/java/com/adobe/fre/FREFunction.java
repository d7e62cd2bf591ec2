package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's com.adobe.fre.FREFunction.
 */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
