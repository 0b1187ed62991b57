package com.dalvaren.warutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers. The SDK's own counters, flags and synced config live in the file
 * CFG_PREF; the by-pref methods work on any file the caller names.
 */
public class warPerfenceutils {

	private static final String CFG_PREF = "war_sdk_cfg";

	private static final String KEY_AD_COUNT = "ad_count";
	private static final String KEY_EVENT = "event_";
	private static final String KEY_BIND_TIME = "bind_time_";
	private static final String KEY_GUEST_LOGIN_COUNT = "guest_login_count";
	private static final String KEY_ADV = "adv_";

	public static final String CFG_THIRDPAY = "thirdpay";
	public static final String CFG_ROLELEVEL = "rolelevel";
	public static final String CFG_GUEST_TIMES = "guest_times";
	public static final String CFG_GOOGLE_KEY = "google_key";

	private static SharedPreferences getPref(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static void saveByPref(Context context, String key, String value, String prefName) {
		getPref(context, prefName).edit().putString(key, value).apply();
	}

	public static String getStrByPref(Context context, String key, String def, String prefName) {
		return getPref(context, prefName).getString(key, def);
	}

	public static void removeKeyByPref(Context context, String prefName, String key) {
		getPref(context, prefName).edit().remove(key).apply();
	}

	public static void clearFileByPref(Context context, String prefName) {
		getPref(context, prefName).edit().clear().apply();
	}

	/**
	 * How many times the SDK was initialised.
	 */
	public static int getAdCount(Context context) {
		return getPref(context, CFG_PREF).getInt(KEY_AD_COUNT, 0);
	}

	public static void setAdCount(Context context, int count) {
		getPref(context, CFG_PREF).edit().putInt(KEY_AD_COUNT, count).apply();
	}

	/**
	 * The value stored when the event was fired, "" when it never was.
	 */
	public static String isFireEvent(Context context, String name) {
		return getStrByPref(context, KEY_EVENT + name, "", CFG_PREF);
	}

	public static void fireEvent(Context context, String name, String value) {
		saveByPref(context, KEY_EVENT + name, value, CFG_PREF);
	}

	/**
	 * Saves now (unix seconds) as the bind time of this login type.
	 */
	public static void saveBindTimes(Context context, int type) {
		getPref(context, CFG_PREF).edit().putLong(KEY_BIND_TIME + type, DateTools.getCurrentUnixTimestamp()).apply();
	}

	public static long getBindTime(Context context, int type) {
		return getPref(context, CFG_PREF).getLong(KEY_BIND_TIME + type, 0);
	}

	public static int getGuestLoginCount(Context context) {
		return getPref(context, CFG_PREF).getInt(KEY_GUEST_LOGIN_COUNT, 0);
	}

	public static void setGuestLoginCount(Context context, int count) {
		getPref(context, CFG_PREF).edit().putInt(KEY_GUEST_LOGIN_COUNT, count).apply();
	}

	/**
	 * Synced config: guest logins allowed before the bind tips show.
	 */
	public static String getGuestServerTimes(Context context) {
		return getCfgParams(context, CFG_GUEST_TIMES, "3");
	}

	/**
	 * Synced config: third-party pay "yes" / "no".
	 */
	public static String getCfgThirdPay(Context context) {
		return getCfgParams(context, CFG_THIRDPAY, "no");
	}

	public static String getCfgParams(Context context, String key, String def) {
		return getStrByPref(context, key, def, CFG_PREF);
	}

	public static void setCfgParams(Context context, String key, String value) {
		saveByPref(context, key, value, CFG_PREF);
	}

	/**
	 * Web page banners ("remind me later"): key to the time it was set.
	 */
	public static void setAdvId(Context context, String key, String value) {
		saveByPref(context, KEY_ADV + key, value, CFG_PREF);
	}

	public static void removeAdvKey(Context context, String key) {
		removeKeyByPref(context, CFG_PREF, KEY_ADV + key);
	}
}
