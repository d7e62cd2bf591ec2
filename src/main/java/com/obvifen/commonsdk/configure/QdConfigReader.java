/*
 * Fills the sectioned parameter table from QdConfigIni at construction and answers lookups by
 * section and key, by section alone, or for the whole table.
 */
package com.obvifen.commonsdk.configure;

import android.content.Context;
import android.util.Log;

import com.obvifen.sourcecodes.QdConfigIni;

import java.util.HashMap;
import java.util.Map;

public class QdConfigReader {
	
	public static final String TAG = QdConfigReader.class.getName();
	
	HashMap <String, HashMap <String, String> > paramsMap = null;
	
	private String currentSection = null;
	
	public QdConfigReader(Context context, String fullPathConfigFile){
		QdConfigIni.initParams();
		paramsMap = QdConfigIni.getParams();
	}
	
	/**
	 * The section must already exist, since this path, unlike get(section), does not check for it
	 * first.
	 */
	public String get(String section, String key){
		Log.i(TAG, String.format("get key and value : %s - %s ", section, key));
		
		return paramsMap.get(section).get(key);
	}
	
	public Map<String, String> get(String section){
		
		if(paramsMap.containsKey(section))
			return paramsMap.get(section);
		
		return null;
	}
	
	public HashMap <String, HashMap <String, String> > get(){
		return paramsMap;
	}

}
