package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's com.adobe.fre.FREObject: here only an ActionScript String.
 */
public class FREObject {

	private final String value;

	private FREObject(String value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return value;
	}
}
