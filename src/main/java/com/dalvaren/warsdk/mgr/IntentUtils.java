/*
 * Builds parameter maps for account, binding, payment, configuration and event endpoints, posts
 * them through HTTPTools, parses the reply with JsonParserTools and reports back through callbacks
 * or by storing into other managers. Nearly every request runs inside a Runnable given to
 * SyncTask.runAsyncParallel, and callbacks are invoked from inside that Runnable;
 * handleGGPayByServer instead blocks its caller. Each map is filled first and signed last with
 * BasicUtil.getMd5Sign, either directly or through addDeviceIdAndSign, so the sign covers every
 * earlier entry. Login paths write the parsed UserMsg into LoginTools.getInstance().mUserMsg, and
 * the device and third-party entry points clear that field before starting.
 */
package com.dalvaren.warsdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.dalvaren.warsdk.callbacks.OurUseCallback;
import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.HTTPTools.Method;
import com.dalvaren.warsdk.thirdutils.facebook.Fb;
import com.dalvaren.warsdk.thirdutils.google.Gp;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.ConfigUrls;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.JsonParserTools;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.StringConfigs;
import com.dalvaren.warutils.SyncTask;
import com.dalvaren.warutils.warFileTools;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless apart from the singleton instance and the upload throttle timestamp, so every caller
 * shares one throttle window.
 */
public class IntentUtils {

	private static String TAG = IntentUtils.class.getSimpleName();

	/**
	 * Index 0 is the message networkErr uses and index 1 the one serverErr uses, so the order of
	 * the two entries matters.
	 */
	private static String[] reasons = { "please check your network", "server is error" };

	/**
	 * Plain result holder passed to EGNetCallBack. The constructor sets code to -200, the same
	 * code networkErr sets, so a fresh instance reads as a network failure until something assigns
	 * code.
	 */
	public static class NetworkResult {

		public NetworkResult() {
			code = -200;
		}

		public int code;
		public String message;

		public void networkErr() {
			code = -200;
			message = reasons[0];
		}

		public void serverErr() {
			code = -1;
			message = reasons[1];
		}

	}

	public static String UNSET_CODE = "-100";

	/**
	 * Every request path here passes result.code next to the result itself. The one exception is
	 * doBindFb and doBindGp, which pass 2 and a null result when their login step fails.
	 */
	public interface EGNetCallBack {
		public void onResult(int code, NetworkResult result);
	}

	/**
	 * Gets whatever HTTPTools.getBitmapforUrl returned; it is passed on with no null check.
	 */
	public interface EGImageCallBack {
		public void onResult(Bitmap bitmap);
	}

	private static IntentUtils mInstance;

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static IntentUtils getInstance() {
		if (mInstance == null) {
			mInstance = new IntentUtils();
		}
		return mInstance;
	}

	/**
	 * GET appends params to the URL through pingGetUrl and parses with parserGetResult; POST sends
	 * them as the body and parses with parserPostJson. Params are sent exactly as given, so
	 * callers sign the map before calling. A Method other than GET or POST leaves result null, and
	 * the callback is skipped whenever result is null, so the caller then never hears back.
	 */
	public void doReqForEGNetCall(final Method method, final String url, final Map<String, String> params,
			final EGNetCallBack callback) {
		SyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				NetworkResult result = null;
				String jsonStr = null;
				if (method == HTTPTools.Method.GET) {
					jsonStr = HTTPTools.doGet(HTTPTools.pingGetUrl(url, params));
					result = JsonParserTools.parserGetResult(jsonStr);
				} else if (method == HTTPTools.Method.POST) {
					jsonStr = HTTPTools.doPost(url, params);
					result = JsonParserTools.parserPostJson(jsonStr);
				}
				BasicUtil.log(TAG, "doReqForEGNetCall " + url + " " + jsonStr);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});

	}

	/**
	 * Fetches the bitmap on the background task and always calls the callback when one is given,
	 * even if the fetch produced null.
	 */
	public void dogetImageforUrl(final String url, final EGImageCallBack callback) {
		SyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Bitmap logo = HTTPTools.getBitmapforUrl(url);
				BasicUtil.log(TAG, "doReqForEGNetCall " + url + " " + logo);
				if (callback != null) {
					callback.onResult(logo);
				}
			}
		});

	}

	/**
	 * Same request and parsing rules as doReqForEGNetCall, but the caller's map is changed in
	 * place on the background task: device_id and sign are added before it is sent. Every account
	 * and order method in this class that lacks its own sign step relies on this.
	 */
	public void doReqForEGNetCallWithDeviceId(final Method method, final String url, final Map<String, String> params,
			final EGNetCallBack callback) {
		SyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				// Runs inside the Runnable, so the device id lookup and signing happen off the
				// caller's thread and before the map is read for sending.
				addDeviceIdAndSign(params);

				NetworkResult result = null;
				String jsonStr = null;
				if (method == HTTPTools.Method.GET) {
					jsonStr = HTTPTools.doGet(HTTPTools.pingGetUrl(url, params));
					result = JsonParserTools.parserGetResult(jsonStr);
				} else if (method == HTTPTools.Method.POST) {
					jsonStr = HTTPTools.doPost(url, params);
					result = JsonParserTools.parserPostJson(jsonStr);
				}
				BasicUtil.log(TAG,"doReqForEGNetCall " + url + " " + jsonStr);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});

	}

	/**
	 * device_id is put before sign so that the sign is computed over it too. A
	 * NullPointerException from either step is printed and swallowed, so the request still goes
	 * out without whatever had not yet been added.
	 */
	private void addDeviceIdAndSign(Map<String, String> map) {
		Activity context = warImpl.getInstance().getContext();
		try {
			map.put("device_id", BasicUtil.getAdvertiseIdInThread(context));
			map.put("sign", BasicUtil.getMd5Sign(map));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a logged-in user, because userMsg.longUid is read without a null check. The reply to
	 * this POST is parsed with parserGetResult, not parserPostJson.
	 */
	public void getOpenPrintScreen(final String role_level, final EGNetCallBack callback) {
		BasicUtil.log(TAG, "getThirdpayUser ......");
		SyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				warImpl impl = warImpl.getInstance();
				UserMsg userMsg = impl.getUserInfo();
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", userMsg.longUid);
				postParams.put("app_id", impl.getAppId());
				postParams.put("client", "android");
				postParams.put("role_level", role_level);
				postParams.put("sign", BasicUtil.getMd5Sign(postParams));
				String url = ConfigUrls.LOGIN_HOST_URL + "/user/is_open_print_screen";
				String jsonStr = HTTPTools.doPost(url, postParams);
				BasicUtil.log(TAG, "getOpenScreen " + ConfigUrls.LOGIN_HOST_URL + "/user/is_open_print_screen" + jsonStr);
				NetworkResult result = JsonParserTools.parserGetResult(jsonStr);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});

	}

	/**
	 * Example of the throttle: with a last accepted call at 10000 ms, a call at 12500 gives 2500 <
	 * 3000 and returns with no callback, while a call at 13000 gives 3000 and is accepted. The
	 * timestamp moves before the background work starts, so an upload that later stops on a null
	 * user still blocks the next 3 seconds.
	 */
	public void uploadPrintScreen(final String printscreen_msg, final EGNetCallBack callback) {

		// ignore uploads less than 3 seconds apart
		long now = System.currentTimeMillis();
		if (now - update_time < 3000)
			return;
		else
			update_time = now;

		BasicUtil.log(TAG, "uploadPrintScreen ......");
		SyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				warImpl impl = warImpl.getInstance();
				UserMsg userMsg = impl.getUserInfo();
				// With no logged-in user the task ends silently and the callback is never called.
				if (userMsg == null) {
					return;
				}
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", userMsg.longUid);
				postParams.put("cp_uid", userMsg.uid);
				postParams.put("app_id", impl.getAppId());
				postParams.put("client", "android");
				postParams.put("phone_model", BasicUtil.getLocalInfo());
				postParams.put("printscreen_msg", printscreen_msg);
				postParams.put("sign", BasicUtil.getMd5Sign(postParams));
				String url = ConfigUrls.LOGIN_HOST_URL + "/user/print_screen_logs";
				String jsonStr = HTTPTools.doPost(url, postParams);
				BasicUtil.log(TAG, "uploadPrintScreen " + ConfigUrls.LOGIN_HOST_URL + "/user/print_screen_logs" + jsonStr);
				NetworkResult result = JsonParserTools.parserPostJson(jsonStr);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});

	}

	/**
	 * Starts at 0, so the first call to uploadPrintScreen always passes the 3 second check.
	 */
	long update_time = 0;

	public void doGetPurchaseOrderId(String payType, EGNetCallBack callback) {
		BasicUtil.log(TAG, "doGetPurchaseOrderId ......");
		UserMsg userMsg = warImpl.getInstance().getUserInfo();
		Map<String, String> payMap = PaymentsTools.getInstance().mPayInfo;

		Map<String, String> postParams = new HashMap<String, String>();

		if (userMsg != null) {
			postParams.put("uid", userMsg.longUid);
			postParams.put("cp_uid", userMsg.uid);
		}

		// With no stored pay info the method returns before sending anything, and the callback is
		// never called.
		if (payMap == null) {
			return;
		}

		postParams.put("order_type", payType);
		postParams.put("goods_count", "1");
		postParams.put("app_id", warImpl.getInstance().getAppId());
		postParams.put("app_platform_id", warImpl.getInstance().CHANNEL_ID);
		postParams.put("os", "android " );
		postParams.put("phone_model", BasicUtil.getLocalInfo());

		postParams.put("pay_description", payMap.get("pay_description"));
		postParams.put("server_id", payMap.get("server_id"));
		postParams.put("role_id", payMap.get("role_id"));

		// A missing or empty weight is sent as "0", so the field is always present in the signed
		// map.
		if (!TextUtils.isEmpty(payMap.get("weight"))) {
			postParams.put("weight", payMap.get("weight"));
		} else {
			postParams.put("weight", "0");
		}

		postParams.put("goods_id", payMap.get("goods_id"));
		postParams.put("notify_cp_url", payMap.get("notify_cp_url"));

		postParams.put("access_token", warImpl.getInstance().getUserInfo().token);

		// Types "6", "7" and the fallback branch all post to the same HOST_GET_ORDERID_URL; only
		// the first branch uses HOST_GET_GOOGLE_ORDERID_URL.
		if (payType == "1") {
			doReqForEGNetCallWithDeviceId(Method.POST, ConfigUrls.HOST_GET_GOOGLE_ORDERID_URL, postParams, callback);
		} else if (payType == "6" || payType == "7") {
			doReqForEGNetCallWithDeviceId(Method.POST, ConfigUrls.HOST_GET_ORDERID_URL, postParams, callback);
		} else {
			doReqForEGNetCallWithDeviceId(Method.POST, ConfigUrls.HOST_GET_ORDERID_URL, postParams, callback);
		}
	}

	/**
	 * Not signed here; doReqForEGNetCallWithDeviceId adds device_id and sign before the post.
	 */
	public void doRegister(String username, String password, EGNetCallBack callback) {
		BasicUtil.log(TAG, "doRegister .....");
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("username", username);
		postParams.put("password", password);
		postParams.put("os", "android");
		postParams.put("phone_pattern", "android");
		postParams.put("platform_id", warImpl.getInstance().CHANNEL_ID);
		postParams.put("app_id", warImpl.getInstance().getAppId());
		postParams.put("phone_model", BasicUtil.getLocalInfo());

		doReqForEGNetCallWithDeviceId(Method.POST, ConfigUrls.LOGIN_HOST_REG_URL, postParams, callback);

	}
	
	/**
	 * uid and access_token are sent only when a user is logged in; without one the request goes
	 * out with just the account fields.
	 */
	public void doBindingRegister(String username, String password, EGNetCallBack callback) {
		BasicUtil.log(TAG, "doBindingRegister .....");
		UserMsg userMsg = warImpl.getInstance().getUserInfo();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("username", username);
		postParams.put("password", password);
		if(userMsg != null){
			postParams.put("uid", userMsg.longUid);
			postParams.put("access_token", userMsg.token);
		}
		postParams.put("platform_id", warImpl.getInstance().CHANNEL_ID);
		postParams.put("os", "android");
		postParams.put("phone_pattern", "android");
		postParams.put("app_id", warImpl.getInstance().getAppId());
		postParams.put("phone_model", BasicUtil.getLocalInfo());

		doReqForEGNetCallWithDeviceId(Method.POST, ConfigUrls.LOGIN_HOST_BINDING_REGIST, postParams, callback);

	}

	/**
	 * doReqForEGNetCall adds nothing to the map, so this method signs the map itself, and the
	 * request carries no device_id. With no logged-in user the signed map holds only the sign.
	 */
	public void doGetBindEmail(EGNetCallBack callback) {
		BasicUtil.log(TAG, "doGetBindEmail .....");
		UserMsg userMsg = warImpl.getInstance().getUserInfo();

		Map<String, String> postParams = new HashMap<String, String>();
		if (userMsg != null) {
			postParams.put("uid", userMsg.longUid);
		}

		postParams.put("sign", BasicUtil.getMd5Sign(postParams));

		doReqForEGNetCall(Method.GET, ConfigUrls.HOST_GET_EMAIL_URL, postParams, callback);
	}

	/**
	 * Signed here after email and app_id are added, because the plain doReqForEGNetCall path does
	 * no signing.
	 */
	public void doBindingEmail(String email, EGNetCallBack callback) {
		BasicUtil.log(TAG, "doBindingEmail .....");
		UserMsg userMsg = warImpl.getInstance().getUserInfo();

		Map<String, String> postParams = new HashMap<String, String>();
		if (userMsg != null) {
			postParams.put("uid", userMsg.longUid);
		}

		postParams.put("email", email);
		postParams.put("app_id", warImpl.getInstance().getAppId());
		postParams.put("sign", BasicUtil.getMd5Sign(postParams));

		doReqForEGNetCall(Method.POST, ConfigUrls.HOST_BIND_EMAIL_URL, postParams, callback);
	}

	/**
	 * 快速注册登录
	 * 
	 * @param third_uid
	 * @param third_type
	 * @param third_name
	 * @param silent
	 * @param callback
	 */
	public void doFastRegister(final String third_uid, final String third_type, final String third_name,
			final boolean silent, final OurUseCallback.LoginCallback callback) {
		BasicUtil.log(TAG, "doFastRegister third_uid=" + third_uid + " third_type=" + third_type + " third_name="
				+ third_name);
		// The third-party fields plus app and device info are signed by addDeviceIdAndSign before
		// posting to the fast-login URL.
		SyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("third_id", third_uid);
				postParams.put("third_name", third_name);
				postParams.put("third_type", third_type);
				postParams.put("app_id", warImpl.getInstance().getAppId());
				postParams.put("phone_model", BasicUtil.getLocalInfo());
				postParams.put("sdk_ver", ConfigUrls.SDK_VER);
				postParams.put("client_plat", "android");
				postParams.put("app_channel", warImpl.getInstance().CHANNEL_ID);
				addDeviceIdAndSign(postParams);

				String jsonStr = HTTPTools.doPost(ConfigUrls.LOGIN_HOST_FAST_LOGIN_URL, postParams);
				BasicUtil.log(TAG,"doFastRegister " + ConfigUrls.LOGIN_HOST_FAST_LOGIN_URL + " " + jsonStr);
				// The parsed UserMsg is used without a null check, and the caller's third id and
				// type are written onto it so later code can tell how the account was reached.
				UserMsg userMsg = JsonParserTools.parserLoginJson(jsonStr);
				userMsg.thirdUid = third_uid;
				userMsg.thirdAccountType = third_type;
				userMsg.isSlient = silent;
				// A silent registration still reaches the callback but leaves LoginTools.mUserMsg
				// untouched. A non-silent one is stored whatever its code, unlike doLogin, which
				// keeps only code 0.
				if (!userMsg.isSlient) {
					LoginTools.getInstance().mUserMsg = userMsg;
				}
				if (callback != null) {
					callback.onLoginResult(userMsg.code, userMsg);
				}
			}
		});
	}

	/**
	 * 账号登录
	 * 
	 * @param username
	 * @param new_pwd
	 * @param callback
	 */
	public void doLogin(final String username, final String new_pwd, final OurUseCallback.LoginCallback callback) {
		BasicUtil.log(TAG, "doLogin .....");
		SyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("login_name", username);
				postParams.put("password", new_pwd);
				postParams.put("app_id", warImpl.getInstance().getAppId());
				postParams.put("phone_model", BasicUtil.getLocalInfo());
				postParams.put("sdk_ver", ConfigUrls.SDK_VER);
				postParams.put("client_plat", "android");
				postParams.put("app_channel", warImpl.getInstance().CHANNEL_ID);
				addDeviceIdAndSign(postParams);
				String jsonStr = HTTPTools.doPost(ConfigUrls.LOGIN_HOST_LOGIN_URL, postParams);
				BasicUtil.log(TAG,"doLogin " + ConfigUrls.LOGIN_HOST_LOGIN_URL + " " + jsonStr);
				UserMsg userMsg = JsonParserTools.parserLoginJson(jsonStr);
				userMsg.isSlient = false;
				// Example: code 0 stores the UserMsg; any other code clears mUserMsg to null, so a
				// failed login never leaves a stale user behind.
				LoginTools.getInstance().mUserMsg = (userMsg.code == 0 ? userMsg : null);
				if (callback != null) {
					callback.onLoginResult(userMsg.code, userMsg);
				}
			}
		});
	}

	/**
	 * Clears the current user first, so mUserMsg stays null until doFastDeviceLogin stores a new
	 * result.
	 */
	public void loginFastDeviceInternal(final OurUseCallback.LoginCallback callback) {
		LoginTools.getInstance().mUserMsg = null;
		final Context context = warImpl.getInstance().getContext();

		String oldId = LoginTools.getInstance().getExistSaveDeviseId(context);
		String newId = BasicUtil.getAdvertiseIdBySave(context);
		// The server is asked for a generated id only when the ad-id lookup has finished and both
		// the saved id and the new id are empty, whether null or "". On success the id from
		// result.message is saved under EG_SDK_ADID and used as the new id with no old id. On
		// failure the loading dialog is dismissed and a toast shown, and the LoginCallback is not
		// called.
		if (BasicUtil.isGetAdidDone() && TextUtils.isEmpty(oldId) && TextUtils.isEmpty(newId)) {
			IntentUtils.getInstance().getFastLoginGeneId(new EGNetCallBack() {

				@Override
				public void onResult(int code, NetworkResult result) {
					if (code == 0 && result != null) {
						warFileTools.saveString(context, StringConfigs.EG_SDK_ADID, result.message);
						IntentUtils.getInstance().doFastDeviceLogin(null, result.message ,callback);
					} else {
						DialogTools.dissmissLoading((Activity) context);
						DialogTools.showToast((Activity) context, StateCodeUtil.getStringByCode((Activity) context,code));
					}
				}
			});
		} else {
			// Also taken while the ad-id lookup is still running, so the ids may be empty strings
			// here; a non-null "" is still sent as a field.
			IntentUtils.getInstance().doFastDeviceLogin(oldId, newId,callback);
		}
	}

	private void doFastDeviceLogin(final String oldDeviceId, final String newDeviceid, final OurUseCallback.LoginCallback callback) {
		BasicUtil.log(TAG,"doFastDeviceLogin ....." + oldDeviceId + " new " + newDeviceid);
		SyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				warImpl impl = warImpl.getInstance();
				Map<String, String> postParams = new HashMap<String, String>();
				String adId = null;
				postParams.put("app_id", impl.getAppId());
				postParams.put("phone_model", BasicUtil.getLocalInfo());
				postParams.put("sdk_ver", ConfigUrls.SDK_VER);
				postParams.put("client_plat", "android");
				postParams.put("app_channel", impl.CHANNEL_ID);
				// Each id is added only when non-null, so the request can carry either id, both,
				// or neither.
				if (oldDeviceId != null) {
					postParams.put("old_device_id", oldDeviceId);
				}
				if (newDeviceid != null) {
					postParams.put("new_device_id", newDeviceid);
					adId = newDeviceid;
				} else {
					adId = BasicUtil.getAdvertiseIdByFastLogin(warImpl.getInstance().getContext());
					if (!TextUtils.isEmpty(adId)) {
						postParams.put("new_device_id", adId);
					}
				}
				postParams.put("sign", BasicUtil.getMd5Sign(postParams));
				String jsonStr = HTTPTools.doPost(ConfigUrls.LOGIN_HOST_FAST_DEVICE_URL, postParams);
				BasicUtil.log(TAG,"doFastDeviceLogin " + ConfigUrls.LOGIN_HOST_FAST_DEVICE_URL + " " + jsonStr);
				UserMsg userMsg = JsonParserTools.parserLoginJson(jsonStr);
				// adId wins over the old id. Example: old "a" with no new id and a null lookup
				// leaves thirdUid "a", while a lookup returning "" sets thirdUid to "".
				if (oldDeviceId != null) {
					userMsg.thirdUid = oldDeviceId;
				}
				if (adId != null) {
					userMsg.thirdUid = adId;
				}
				userMsg.thirdAccountType = "1";
				userMsg.isSlient = false;
				// Stored whatever the result code, and the callback always receives the same
				// UserMsg.
				LoginTools.getInstance().mUserMsg = userMsg;
				if (callback != null) {
					callback.onLoginResult(userMsg.code, userMsg);
				}
			}
		});
	}

	/**
	 * Needs both a logged-in user and non-null PaymentsTools pay info, since both are read without
	 * null checks. role_vip is added only when non-empty, so the sign covers it only in that case.
	 */
	public void getThirdpayUser(final EGNetCallBack callback) {
		BasicUtil.log(TAG, "getThirdpayUser ......");
		SyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				warImpl impl = warImpl.getInstance();
				UserMsg userMsg = impl.getUserInfo();
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", userMsg.longUid);
				postParams.put("cp_uid", userMsg.uid);
				postParams.put("app_id", impl.getAppId());
				postParams.put("platform", "android");
				postParams.put("language", BasicUtil.getLanguage(warImpl.getInstance().getContext()));
				postParams.put("goods_id", PaymentsTools.getInstance().mPayInfo.get("goods_id"));
				String role_vip = PaymentsTools.getInstance().mPayInfo.get("role_vip");
				if (!TextUtils.isEmpty(role_vip)) {
					postParams.put("role_vip", role_vip);
				}
				postParams.put("sign", BasicUtil.getMd5Sign(postParams));
				String jsonStr = HTTPTools.doPost(ConfigUrls.HOST_GET_THIRD_PAY_USER, postParams);
				BasicUtil.log(TAG,"getThirdpayUser " + ConfigUrls.HOST_GET_THIRD_PAY_USER + " " + jsonStr);
				NetworkResult result = JsonParserTools.parserGetResult(jsonStr);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Clears the current user before the login step. On failure the callback is called with 2 and
	 * null, with no null check, so a callback is required.
	 */
	public void loginFastFbInternal(final OurUseCallback.LoginCallback tmpLoginCallback) {
		LoginTools.getInstance().mUserMsg = null;

		Fb.getInstance().login(false, new Fb.LoginCallback() {

			@Override
			public void onLoginResult(Fb.FbUserInfo info, int code) {
				BasicUtil.log(TAG, "loginFb result:" + code);
				// Only info is checked on the argument; the token, id and name are read from
				// static members of Fb.FbUserInfo, and the token goes out as third_uid.
				if (code == 0 && info != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {
					String btoken = Fb.FbUserInfo.getBtoken();
					doFbRegister(btoken, Fb.FbUserInfo.FbId, Fb.FbUserInfo.Name, tmpLoginCallback);
				} else {
					tmpLoginCallback.onLoginResult(2, null);
				}
			}

		});
	}

	/**
	 * Signed with device_id through addDeviceIdAndSign; the result is tagged with type "2" and
	 * stored in LoginTools whatever its code.
	 */
	private void doFbRegister(final String third_uid, final String fb_id, final String third_name,
			final OurUseCallback.LoginCallback callback) {
		BasicUtil.log(TAG, "doFbRegister third_name=" + third_name);
		SyncTask.runAsyncParallel(new Runnable() {
			public void run() {
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("third_id", third_uid);
				postParams.put("third_name", third_name);
				postParams.put("fb_id", fb_id);
				postParams.put("client_plat", "android");
				postParams.put("app_channel", warImpl.getInstance().CHANNEL_ID);
				postParams.put("sdk_ver", ConfigUrls.SDK_VER);
				postParams.put("app_id", warImpl.getInstance().getAppId());
				postParams.put("phone_model", BasicUtil.getLocalInfo());
				addDeviceIdAndSign(postParams);
				String jsonStr = HTTPTools.doPost(ConfigUrls.LOGIN_HOST_FB_FAST_LOGIN_URL, postParams);
				BasicUtil.log(TAG,"doFbRegister " + ConfigUrls.LOGIN_HOST_FB_FAST_LOGIN_URL + " " + jsonStr);
				UserMsg userMsg = JsonParserTools.parserLoginJson(jsonStr);
				userMsg.thirdUid = third_uid;
				userMsg.thirdAccountType = "2";
				userMsg.isSlient = false;
				LoginTools.getInstance().mUserMsg = userMsg;
				if (callback != null) {
					callback.onLoginResult(userMsg.code, userMsg);
				}
			}
		});

	}

	public void loginFastGoogle(final OurUseCallback.LoginCallback tmpLoginCallback) {
		BasicUtil.log(TAG, "loginFastGoogle....");
		
		LoginTools.getInstance().mUserMsg = null;
		final Context context = warImpl.getInstance().getContext();
		// On success the id from info and the static Gp.GpUserInfo.Name go to doFastRegister with
		// type "4" and silent false, so the result is stored as the current user. On failure the
		// callback gets 2 and null.
		Gp.getInstance().login(false, new Gp.GpLoginCallback() {

			public void OnLoginResult(Gp.GpUserInfo info, int code) {
				if (code == 0 && info != null && info.getId() != null && info.getId().length() > 0) {
					String uid = info.getId();
					BasicUtil.log(TAG, "uid = " + uid);
					doFastRegister(uid, "4", Gp.GpUserInfo.Name, false, tmpLoginCallback);
				} else {
					tmpLoginCallback.onLoginResult(2, null);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and blocks until the post returns, then returns whatever
	 * parserGGJson decides from the reply. The purchase JSON and signature come straight from the
	 * Purchase object.
	 */
	public boolean handleGGPayByServer(Purchase mPurchase, Map<String, String> mPayInfo, String order_id,
			Activity mActivity) {
		UserMsg userMsg = warImpl.getInstance().getUserInfo();
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("signed_data", mPurchase.getOriginalJson());
		postParams.put("eg_order_id", order_id);
		postParams.put("google_signature", mPurchase.getSignature());
		postParams.put("app_id", warImpl.getInstance().getAppId());
		postParams.put("os", "android " );
		postParams.put("phone_model", BasicUtil.getLocalInfo());

		if (userMsg != null) {
			postParams.put("uid", userMsg.longUid);
			postParams.put("cp_uid", userMsg.uid);
			postParams.put("access_token", userMsg.token);
		}

		// Role and server fields are added only when pay info exists and order_id is "0".
		// order_id.equals runs only when mPayInfo is non-null, so a null order_id throws only in
		// that case. server_id is sent under two keys.
		if (mPayInfo != null && order_id.equals("0")) {
			postParams.put("player_role_id", mPayInfo.get("role_id"));
			postParams.put("player_role_level", mPayInfo.get("role_level"));
			postParams.put("player_server_id", mPayInfo.get("server_id"));
			postParams.put("server_id", mPayInfo.get("server_id"));
			postParams.put("player_role_name", mPayInfo.get("role_name"));
		}
		postParams.put("platform_id", warImpl.getInstance().CHANNEL_ID);

		addDeviceIdAndSign(postParams);
		String jsonResult = HTTPTools.doPost(ConfigUrls.GOOGLE_EG_NOTIFY, postParams);
		BasicUtil.log(TAG,"handleGGPayByServer获取得数据是 .... " + ConfigUrls.GOOGLE_EG_NOTIFY + "---->" + jsonResult);
		return JsonParserTools.parserGGJson(jsonResult, mActivity);

	}

	/**
	 * Fire-and-forget: there is no callback, and the reply is handed to parserSyncCfg with the
	 * activity.
	 */
	public void doGetSyncCfg(final String platform_id, final String appId, final Activity mActivity) {
		SyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("app_id", appId);
				postParams.put("platform_id", platform_id);
				postParams.put("version", "1");
				postParams.put("os", "android");
				postParams.put("device_id", "");
				postParams.put("sign", BasicUtil.getMd5Sign(postParams));
				String jsonStr = HTTPTools.doPost(ConfigUrls.HOST_OLCFG_URL, postParams);
				BasicUtil.log(TAG, "syncCfg " + ConfigUrls.HOST_OLCFG_URL + " " + jsonStr);
				JsonParserTools.parserSyncCfg(jsonStr, mActivity);
			}
		});

	}

	/**
	 * event_value is left out when null or empty, so the sign is then computed without it. The
	 * reply is only logged.
	 */
	public void postEvent(final String event_name, final String event_value, final String appId) {
		SyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("app_id", appId);
				postParams.put("event_name", event_name);
				if (!TextUtils.isEmpty(event_value))
					postParams.put("event_value", event_value);
				postParams.put("phone_type", "android");
				postParams.put("sign", BasicUtil.getMd5Sign(postParams));
				String jsonStr = HTTPTools.doPost(ConfigUrls.PUT_EVENT_INSERT, postParams);
				BasicUtil.log(TAG, "syncCfg " + ConfigUrls.PUT_EVENT_INSERT + " " + jsonStr);
			}
		});

	}

	/**
	 * Same as postEvent, but with phone_model added and a different endpoint.
	 */
	public void postOnCreate(final String event_name, final String event_value, final String appId) {
		SyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("app_id", appId);
				postParams.put("phone_model", BasicUtil.getLocalInfo());
				postParams.put("event_name", event_name);
				if (!TextUtils.isEmpty(event_value))
					postParams.put("event_value", event_value);
				postParams.put("phone_type", "android");
				postParams.put("sign", BasicUtil.getMd5Sign(postParams));
				String jsonStr = HTTPTools.doPost(ConfigUrls.PUT_EVENT_ONCREATE, postParams);
				BasicUtil.log(TAG, "syncCfg " + ConfigUrls.PUT_EVENT_ONCREATE + " " + jsonStr);
			}
		});

	}

	/**
	 * The sign is computed before pingGetUrl builds the query, so it covers all three fields sent
	 * in the URL. The reply goes to parserGoogleKeyJson.
	 */
	public void doGetGoogleKey(final String platform_id, final String appId, final Activity mActivity) {
		SyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("platform_id", platform_id);
				postParams.put("device_id", "");
				postParams.put("app_id", appId);
				postParams.put("sign", BasicUtil.getMd5Sign(postParams));
				String url = HTTPTools.pingGetUrl(ConfigUrls.HOST_GET_GOOGLE_KEY_URL, postParams);
				String jsonStr = HTTPTools.doGet(url);
				BasicUtil.log(TAG,"syncGetKey " + url + " GoogleKey json " + jsonStr);
				JsonParserTools.parserGoogleKeyJson(jsonStr, mActivity);
			}
		});
	}

	/**
	 * The parsed BindInfo is used without a null check. It is kept in LoginBindMgr only when its
	 * code is 0 and cleared to null otherwise, then passed to the callback either way.
	 */
	public void doGetBindInfo(final OurUseCallback.BindInfoCallback callback) {

		BasicUtil.log(TAG, "doGetBindInfo....");

		SyncTask.runAsyncParallel(new Runnable() {
			public void run() {

				UserMsg userMsg = warImpl.getInstance().getUserInfo();
				Map<String, String> postParams = new HashMap<String, String>();

				if (userMsg != null) {
					postParams.put("uid", userMsg.longUid);
				}

				postParams.put("sign", BasicUtil.getMd5Sign(postParams));

				String url = HTTPTools.pingGetUrl(ConfigUrls.LOGIN_GET_BIND_INFO_URL, postParams);
				String jsonStr = HTTPTools.doGet(url);
				BasicUtil.log(TAG, "doGetBindInfo.." + ConfigUrls.LOGIN_GET_BIND_INFO_URL + "result " + jsonStr);
				BindInfo info = JsonParserTools.parseBindInfoJson(jsonStr);
				LoginBindMgr.getInstance().mBindInfo = (info.getCode() == 0 ? info : null);
				if (callback != null) {
					callback.onBindInfoResult(info.getCode(), info);
				}
			}
		});
	}

	/**
	 * Built and signed on the caller's thread; only the post runs in the background.
	 */
	public void doRemoveThirdBind(String third_type, EGNetCallBack callback) {

		Map<String, String> postParams = new HashMap<String, String>();
		UserMsg userMsg = warImpl.getInstance().getUserInfo();
		if (userMsg != null) {
			postParams.put("uid", userMsg.longUid);
		}
		postParams.put("third_type", third_type);
		postParams.put("sign", BasicUtil.getMd5Sign(postParams));
		doReqForEGNetCall(Method.POST, ConfigUrls.LOGIN_REMOVE_BIND_URL, postParams, callback);
	}

	/**
	 * Shared by doBindFb and doBindGp, which supply the third id, type and name from their login
	 * step.
	 */
	private void doThirdBind(String third_id, String third_type, String third_name, EGNetCallBack callback) {
		Map<String, String> postParams = new HashMap<String, String>();
		UserMsg userMsg = warImpl.getInstance().getUserInfo();
		if (userMsg != null) {
			postParams.put("uid", userMsg.longUid);
		}
		postParams.put("third_id", third_id);
		postParams.put("third_type", third_type);
		postParams.put("third_name", third_name);
		postParams.put("sign", BasicUtil.getMd5Sign(postParams));
		doReqForEGNetCall(Method.POST, ConfigUrls.LOGIN_BIND_THIRD_URL, postParams, callback);

	}

	/**
	 * On a failed login step the callback receives 2 and null, with no null check, so a callback
	 * is required.
	 */
	public void doBindFb(final EGNetCallBack callback) {
		Activity activity = warImpl.getInstance().getContext();
		Fb.getInstance().login(false, new Fb.LoginCallback() {

			@Override
			public void onLoginResult(Fb.FbUserInfo info, int code) {
				BasicUtil.log(TAG, "loginFb result:" + code);
				if (code == 0 && info != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {

					String btoken = Fb.FbUserInfo.getBtoken();
					doThirdBind(btoken, "2", Fb.FbUserInfo.Name, callback);
				} else {
					callback.onResult(2, null);
				}
			}

		});
	}

	/**
	 * Binds with type "4", using the id from info and the static Gp.GpUserInfo.Name.
	 */
	public void doBindGp(final EGNetCallBack tmpCallback) {

		BasicUtil.log(TAG, "loginFastGoogle....");
		Gp.getInstance().login(false, new Gp.GpLoginCallback() {

			public void OnLoginResult(Gp.GpUserInfo info, int code) {
				if (code == 0 && info != null && info.getId() != null && info.getId().length() > 0) {
					String uid = info.getId();
					BasicUtil.log(TAG, "uid = " + uid);
					doThirdBind(uid, "4", Gp.GpUserInfo.Name, tmpCallback);
				} else {
					tmpCallback.onResult(2, null);
				}
			}
		});
	}

	/**
	 * The sign is computed over an otherwise empty map. On success, result.message carries the
	 * generated id that loginFastDeviceInternal saves and logs in with.
	 */
	public void getFastLoginGeneId(final EGNetCallBack callback) {
		BasicUtil.log(TAG, "getFaseLoginGenneId .....");
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("sign", BasicUtil.getMd5Sign(postParams));
		doReqForEGNetCall(Method.POST, ConfigUrls.HOST_GET_GENE_URL, postParams, callback);

	}

}
