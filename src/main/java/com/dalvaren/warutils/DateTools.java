package com.dalvaren.warutils;

public class DateTools {

	/**
	 * Seconds since the epoch.
	 */
	public static long getCurrentUnixTimestamp() {
		return System.currentTimeMillis() / 1000;
	}
}
