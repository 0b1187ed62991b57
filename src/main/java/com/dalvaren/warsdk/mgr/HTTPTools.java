/*
 * Wraps HttpURLConnection for simple server calls. open applies the timeouts, and doGet and doPost
 * read the response through readBody. encodeParams builds both the POST form body and the query
 * string of pingGetUrl. getBitmapforUrl decodes an image from the response stream instead of text.
 * Each fetching method disconnects in a finally block, while pingGetUrl only builds a string and
 * sends nothing.
 */
package com.dalvaren.warsdk.mgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.IOStreamutilstrainer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP calls to the platform server (UTF-8, 10 s timeouts). A failure of any kind gives null.
 */
public class HTTPTools {

	private static final String TAG = HTTPTools.class.getSimpleName();
	/**
	 * In milliseconds, applied separately to connecting and to each blocking read, so it does not
	 * cap the length of a whole call.
	 */
	private static final int TIMEOUT = 10 * 1000;

	public enum Method {
		GET, POST
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * getInputStream throws for error statuses such as 404, so callers turn those responses into
	 * null as well.
	 */
	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are decoded only after the whole body is read, so a multi-byte UTF-8 character
			// split across two 4096-byte chunks stays intact.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			IOStreamutilstrainer.closeInputStream(in);
		}
	}

	/**
	 * "k1=v1&k2=v2", url-encoded, null values left out.
	 */
	private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			// The separator goes only between pairs; for example a=1, b=null, c="x y" gives
			// "a=1&c=x+y", in the map's iteration order.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			return readBody(conn);
		} catch (Exception e) {
			BasicUtil.log(TAG, "doGet " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String doPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				// The body must be written and the stream closed before readBody asks for the
				// response.
				out.write(encodeParams(params).getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return readBody(conn);
		} catch (Exception e) {
			BasicUtil.log(TAG, "doPost " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The url with the parameters as its query string; unchanged when there are none.
	 */
	public static String pingGetUrl(String url, Map<String, String> params) {
		try {
			String query = encodeParams(params);
			return query.length() == 0 ? url : url + "?" + query;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			return url;
		}
	}

	public static Bitmap getBitmapforUrl(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = open(url);
			in = conn.getInputStream();
			// decodeStream gives null when the bytes are not a decodable image, so callers see
			// null for both network and format failures.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			BasicUtil.log(TAG, "getBitmapforUrl " + url + " " + e);
			return null;
		} finally {
			IOStreamutilstrainer.closeInputStream(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
