package com.dalvaren.warsdk.entrys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The accounts bound to the logged-in user: login type ("0" account, "2" Facebook, "4" Google)
 * to the bound name, in the order the server gave them.
 */
public class BindInfo {
	private int code;
	private Map<String, String> maps = new LinkedHashMap<String, String>();

	public BindInfo() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Map<String, String> getMaps() {
		return maps;
	}
}
