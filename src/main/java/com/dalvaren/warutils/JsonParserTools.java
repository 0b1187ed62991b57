/*
 * Turns the platform server's JSON answers into result objects or stored settings. Every parser
 * checks for a null answer first and catches JSONException. parserGetResult, parserGoogleKeyJson
 * and parserGGJson all start from parserPostJson. parserPayList writes into the PaymentsTools
 * singleton, and parserSyncCfg and parserGoogleKeyJson write stored config, instead of returning
 * data.
 */
package com.dalvaren.warutils;

import android.app.Activity;

import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.PurchaseType;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.PaymentsTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the platform server's answers: {"code":int,"message":string,"data":{...}}. A null json
 * (no connection) gives code -200, an unparsable one code -1.
 */
public class JsonParserTools {

	private static final String TAG = JsonParserTools.class.getSimpleName();

	public static UserMsg parserLoginJson(String json) {
		UserMsg userMsg = new UserMsg();
		if (json == null) {
			userMsg.code = -200;
			return userMsg;
		}
		try {
			JSONObject obj = new JSONObject(json);
			// getInt throws when "code" is missing or not a number, and that ends as code -1.
			userMsg.code = obj.getInt("code");
			// Only code 0 reads data; any other code returns with the remaining fields at their
			// defaults. If data is missing, getJSONObject throws and replaces the 0 with -1.
			if (userMsg.code == 0) {
				JSONObject data = obj.getJSONObject("data");
				userMsg.uid = data.optString("uid");
				userMsg.longUid = data.optString("long_uid");
				userMsg.token = data.optString("token");
				// name falls back to null, while the other strings fall back to "".
				userMsg.name = data.optString("name", null);
				// Each flag is true only for the integer 1; a missing value or 0 gives false.
				userMsg.isAccountBand = data.optInt("is_bind_account") == 1;
				userMsg.emailBand = data.optInt("is_bind_email") == 1;
				userMsg.isRegistEvent = data.optInt("is_regist") == 1;
				userMsg.setVisitor(data.optInt("is_visitor") == 1);
			}
		} catch (JSONException e) {
			BasicUtil.log(TAG, "parserLoginJson " + e);
			userMsg.code = -1;
		}
		return userMsg;
	}

	/**
	 * code and message; the third-pay answer (data holds "paylist") also fills PaymentsTools.
	 */
	public static IntentUtils.NetworkResult parserGetResult(String json) {
		IntentUtils.NetworkResult result = parserPostJson(json);
		// Codes -200 and -1 stop here, before data is parsed.
		if (result.code == -200 || result.code == -1) {
			return result;
		}
		try {
			// The string is parsed a second time to reach data. Any other code, error codes
			// included, is still checked for a paylist.
			JSONObject data = new JSONObject(json).optJSONObject("data");
			if (data != null && data.has("paylist")) {
				parserPayList(data);
			}
		} catch (JSONException e) {
			BasicUtil.log(TAG, "parserGetResult " + e);
			// A malformed paylist turns the whole result into a server error, even though code was
			// read.
			result.serverErr();
		}
		return result;
	}

	private static void parserPayList(JSONObject data) throws JSONException {
		// Every item needs an integer type_id. One bad item throws before the assignment below, so
		// PaymentsTools keeps its previous list.
		JSONArray array = data.getJSONArray("paylist");
		ArrayList<PurchaseType> paylist = new ArrayList<PurchaseType>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			paylist.add(new PurchaseType(item.getInt("type_id"), item.optString("images"), item.optString("payname"),
					item.optInt("app_id"), item.optInt("priority"), item.optDouble("discount", 0)));
		}
		// The previous list is replaced, not merged.
		PaymentsTools payments = PaymentsTools.getInstance();
		payments.paylist = paylist;
		Map<String, String> payInfo = payments.mPayInfo;
		// Price fields are stored only if mPayInfo was already set elsewhere.
		if (payInfo != null) {
			// An empty list is stored as the marker "not", not as "[]".
			payInfo.put("payliststr", paylist.isEmpty() ? "not" : array.toString());
			payInfo.put("pre_goods_price", data.optString("pre_goods_price"));
			payInfo.put("pre_goods_name", data.optString("pre_goods_name"));
			payInfo.put("goods_price", data.optString("goods_price"));
		}
	}

	public static IntentUtils.NetworkResult parserPostJson(String json) {
		IntentUtils.NetworkResult result = new IntentUtils.NetworkResult();
		if (json == null) {
			result.networkErr();
			return result;
		}
		try {
			JSONObject obj = new JSONObject(json);
			result.code = obj.getInt("code");
			result.message = obj.optString("message");
		} catch (JSONException e) {
			BasicUtil.log(TAG, "parserPostJson " + e);
			result.serverErr();
		}
		return result;
	}

	/**
	 * data: login type ("0", "2", "4") to the bound name.
	 */
	public static BindInfo parseBindInfoJson(String json) {
		BindInfo info = new BindInfo();
		if (json == null) {
			info.setCode(-200);
			return info;
		}
		try {
			JSONObject obj = new JSONObject(json);
			info.setCode(obj.getInt("code"));
			JSONObject data = obj.optJSONObject("data");
			if (data != null) {
				// Keys are copied as they come, in iteration order. If an exception occurs
				// partway, code becomes -1 but the entries already copied stay in the map.
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					info.getMaps().put(key, data.getString(key));
				}
			}
		} catch (JSONException e) {
			BasicUtil.log(TAG, "parseBindInfoJson " + e);
			info.setCode(-1);
		}
		return info;
	}

	/**
	 * Stores the synced config (thirdpay, rolelevel, guest_times) that data holds.
	 */
	public static void parserSyncCfg(String json, Activity activity) {
		if (json == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject data = obj.optJSONObject("data");
			// Only a successful answer with data changes anything; otherwise the stored settings
			// stay as they were.
			if (obj.getInt("code") != 0 || data == null) {
				return;
			}
			String[] keys = { warPerfenceutils.CFG_THIRDPAY, warPerfenceutils.CFG_ROLELEVEL,
					warPerfenceutils.CFG_GUEST_TIMES };
			for (String key : keys) {
				// Keys absent from data leave their stored values alone. For example, data holding
				// only the role-level key updates just that one value.
				if (data.has(key)) {
					warPerfenceutils.setCfgParams(activity, key, data.getString(key));
				}
			}
		} catch (JSONException e) {
			BasicUtil.log(TAG, "parserSyncCfg " + e);
		}
	}

	/**
	 * Stores the google key that the answer's message carries.
	 */
	public static void parserGoogleKeyJson(String json, Activity activity) {
		IntentUtils.NetworkResult result = parserPostJson(json);
		// The key travels in message, not data. Any code other than 0 keeps the key stored before.
		if (result.code == 0) {
			warPerfenceutils.setCfgParams(activity, warPerfenceutils.CFG_GOOGLE_KEY, result.message);
		}
	}

	/**
	 * Whether the server accepted the Google purchase.
	 */
	public static boolean parserGGJson(String json, Activity activity) {
		// Only code 0 counts as accepted.
		return parserPostJson(json).code == 0;
	}
}
