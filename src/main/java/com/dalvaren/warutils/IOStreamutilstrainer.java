/*
 * Stream helpers: closing an input stream quietly, and writing a string map to a file as UTF-8
 * text.
 */
package com.dalvaren.warutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class IOStreamutilstrainer {

	/**
	 * Closes the stream, ignoring null and errors.
	 */
	public static void closeInputStream(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the map in warFileTools' "k1=v1|k2=v2" format, each entry ending with '|'.
	 */
	public static boolean writeMapByOs(Map<String, String> map, File file) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Keys and values go out raw, so they must not contain '=' or '|'. For example {a=1,
			// b=2} gives "a=1|b=2|" in the map's iteration order.
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('|');
		}
		FileOutputStream out = null;
		try {
			// Replaces any existing contents; an empty map leaves an empty file.
			out = new FileOutputStream(file);
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes in finally, so the stream is released even when the write fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
