/*
 * Wraps one org.json JSONObject as a key/value parameter bag that callers fill with strings or
 * merged JSON text, read with typed getters and serialize whole. Every method catches its own
 * exceptions and prints the stack trace, so a missing key or bad value never reaches the caller;
 * getters fall back to 0, 0.0 or an empty string.
 */
package com.dalvaren.war.store;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonParams {

	private JSONObject jsonObject = new JSONObject();
	
	public void AddString(String key, String value) {
		
		try {
			jsonObject.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void AddJsonString(String json) {
		
		try {
			
			// Parsing runs before any key is copied, so malformed text leaves the bag unchanged;
			// merged keys overwrite existing ones of the same name.
			JSONObject parsed = new JSONObject(json);
			
			Iterator<String> it = parsed.keys();
			while(it.hasNext()){//遍历JSONObject
				String key = it.next();
				Object value = parsed.get(key) ;
				jsonObject.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int GetIntVal(String key) {
		
		int val = 0;
		try {
			val = jsonObject.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	public double GetDoubleVal(String key) {
		
		double val = 0;
		try {
			val = jsonObject.getDouble(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	public String GetStrVal(String key) {
		
		String val = "";
		try {
			val = jsonObject.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	public String GetJsonStrVal() {
		return jsonObject.toString();
	}
}
