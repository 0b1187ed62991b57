/*
 * Builds parameter maps for an account and payment backend and sends them over HTTP, covering
 * registration, password, device, Facebook and Google logins, account binding, order creation,
 * purchase verification, config and key fetches, and event reporting. Most public methods fill a
 * HashMap and then either pass it to doReqForEGNetCall or doReqForEGNetCallWithDeviceId, or run
 * their own Runnable through SyncTask.runAsyncParallel. They finish by parsing the reply with
 * JsonParserTools and invoking a callback. In each method the sign key is put last, and
 * addDeveiceIdAndSign adds device_id just before it. The login paths share state through
 * LoginTools.getInstance().mUserMsg, which the fast-login entry points clear first and the workers
 * set from the parsed reply. User, app and channel data come from the warImpl singleton.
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

public class IntetnUtilsFirst
{

    /**
     * Lazily created single instance: getInstance builds it on the first call and returns the same
     * object afterwards, so every helper below runs on one shared object that keeps no instance
     * fields of its own.
     */
    private static IntetnUtilsFirst mInstance = null;
    private static String TAG = IntetnUtilsFirst.class.getSimpleName();

    public static IntetnUtilsFirst getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new IntetnUtilsFirst();
        }
        return mInstance;
    }

    /**
     * Builds and sends the request inside a Runnable handed to SyncTask.runAsyncParallel. GET
     * appends paras to the URL through HTTPTools.pingGetUrl and parses with parserGetResult. POST
     * sends paras as the body and parses with parserPostJson. The callback is invoked from inside
     * that Runnable, so it runs on whatever thread executes it.
     */
    public void doReqForEGNetCall(final HTTPTools.Method method, final String url, final Map<String, String> paras, final EGNetCallBack callback)
    {
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                IntentUtils.NetworkResult result = null;
                String res = null;
                // Any other Method value leaves result null, and the null check below then skips
                // the callback, so the caller is never notified.
                if (method == HTTPTools.Method.GET)
                {
                    res = HTTPTools.doGet(HTTPTools.pingGetUrl(url, paras));
                    result = JsonParserTools.parserGetResult(res);
                }
                else if (method == HTTPTools.Method.POST)
                {
                    res = HTTPTools.doPost(url, paras);
                    result = JsonParserTools.parserPostJson(res);
                }
                BasicUtil.log(TAG, "doReqForEGNetCall " + url + " " + res);
                // The callback fires only when a result was parsed. result.code is passed both as
                // the first argument and inside result itself.
                if (callback != null && result != null)
                {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

    /**
     * Fetches a bitmap inside the SyncTask Runnable and hands it to the callback. Nothing here
     * filters out a null bitmap coming back from HTTPTools.getBitmapforUrl.
     */
    public void dogetImageforUrl(final String url, final EGImageCallBack callback)
    {
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                Bitmap bitmap = HTTPTools.getBitmapforUrl(url);
                BasicUtil.log(TAG, "doReqForEGNetCall " + url + " " + bitmap);
                if (callback != null)
                {
                    callback.onResult(bitmap);
                }
            }
        });

    }

    /**
     * Same flow as doReqForEGNetCall, except that addDeveiceIdAndSign runs first inside the
     * Runnable. As a result, device_id and sign are written into the caller's own map while the
     * request is in flight.
     */
    public void doReqForEGNetCallWithDeviceId(final HTTPTools.Method method, final String url, final Map<String, String> paras, final EGNetCallBack callback)
    {
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                IntentUtils.NetworkResult result = null;
                String res = null;
                // Runs before the GET/POST branch so that both the URL built for GET and the POST
                // body include device_id and sign.
                addDeveiceIdAndSign(paras);
                if (method == HTTPTools.Method.GET)
                {
                    res = HTTPTools.doGet(HTTPTools.pingGetUrl(url, paras));
                    result = JsonParserTools.parserGetResult(res);
                }
                else if (method == HTTPTools.Method.POST)
                {
                    res = HTTPTools.doPost(url, paras);
                    result = JsonParserTools.parserPostJson(res);
                }
                BasicUtil.log(TAG, "doReqForEGNetCall " + url + " " + res);
                if (callback != null && result != null)
                {
                    callback.onResult(result.code, result);
                }
            }
        });
    }

    /**
     * Puts device_id from BasicUtil.getAdvertiseIdInThread, then puts sign computed by
     * BasicUtil.getMd5Sign over the map that already holds that id, so the order of these two puts
     * matters. A NullPointerException in the block is printed and swallowed. The request can then
     * go out without sign, or without both device_id and sign.
     */
    private void addDeveiceIdAndSign(Map<String, String> paras)
    {
        Activity context = warImpl.getInstance().getContext();
        try
        {
            paras.put("device_id", BasicUtil.getAdvertiseIdInThread(context));
            paras.put("sign", BasicUtil.getMd5Sign(paras));
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Result callback for the generic request helpers. loginFastDeviceInternal treats code 0 as
     * success. doBindFb and doBindGp call it with code 2 and a null result on failure, so
     * implementations must accept a null result.
     */
    public interface EGNetCallBack
    {
        public abstract void onResult(int code, IntentUtils.NetworkResult result);
    }

    /**
     * Receives whatever dogetImageforUrl downloaded, unfiltered, so the bitmap may be null.
     */
    public interface EGImageCallBack
    {
        public abstract void onResult(Bitmap bitmap);
    }

    /**
     * Builds an order-creation request from the current user and PaymentsTools' pending pay info,
     * then posts it through the device-id helper. If mPayInfo is null, the method returns before
     * any request and the callback is never invoked, so a caller waiting on it must cover that
     * case.
     */
    public void doGetPurchaseOrderId(String payType, EGNetCallBack callback)
    {
        BasicUtil.log(TAG, "doGetPurchaseOrderId ......");
        UserMsg userMsg = warImpl.getInstance().getUserInfo();
        Map<String, String> payMap = PaymentsTools.getInstance().mPayInfo;
        Map<String, String> paras = new HashMap<String, String>();
        // With no current user, uid and cp_uid are simply left out of the map here.
        if (userMsg != null)
        {
            paras.put("uid", userMsg.longUid);
            paras.put("cp_uid", userMsg.uid);
        }
        if (payMap == null)
        {
            return;
        }
        paras.put("order_type", payType);
        paras.put("goods_count", "1");
        paras.put("app_id", warImpl.getInstance().getAppId());
        paras.put("app_platform_id", warImpl.getInstance().CHANNEL_ID);
        paras.put("os", "android ");
        paras.put("phone_model", BasicUtil.getLocalInfo());
        paras.put("pay_description", payMap.get("pay_description"));// 商品描述
        paras.put("server_id", payMap.get("server_id"));
        paras.put("role_id", payMap.get("role_id"));
        // An empty or missing weight in the pay info is sent as "0", so the key is always present
        // in the request.
        if (!TextUtils.isEmpty(payMap.get("weight")))
        {
            paras.put("weight", payMap.get("weight"));
        }
        else
        {
            paras.put("weight", "0");
        }
        paras.put("goods_id", payMap.get("goods_id"));// 商品ID
        paras.put("notify_cp_url", payMap.get("notify_cp_url"));
        paras.put("access_token", warImpl.getInstance().getUserInfo().token);
        // Only "1" selects the Google order endpoint. "6", "7" and every other type post to
        // HOST_GET_ORDERID_URL, so the middle branch behaves exactly like the else branch; for
        // example, payType "3" also goes to HOST_GET_ORDERID_URL.
        if ("1".equals(payType))
        {// 谷歌支付
            this.doReqForEGNetCallWithDeviceId(HTTPTools.Method.POST, ConfigUrls.HOST_GET_GOOGLE_ORDERID_URL, paras, callback);
        }
        else if ("6".equals(payType) || "7".equals(payType))
        {
            this.doReqForEGNetCallWithDeviceId(HTTPTools.Method.POST, ConfigUrls.HOST_GET_ORDERID_URL, paras, callback);
        }
        else
        {
            this.doReqForEGNetCallWithDeviceId(HTTPTools.Method.POST, ConfigUrls.HOST_GET_ORDERID_URL, paras, callback);
        }
    }

    private static String[] reasons = new String[] { "please check your network", "server is error" };
    public static String egpoint = "-100";

    /**
     * Posts a registration with fixed os and phone_pattern values plus app and channel ids.
     * device_id and sign are added later by the WithDeviceId helper, and the reply arrives through
     * callback.
     */
    public void doRegister(String username, String password, EGNetCallBack callback)
    {
        BasicUtil.log(TAG, "doRegister .....");
        Map<String, String> paras = new HashMap<String, String>();

        paras.put("username", username);
        paras.put("password", password);
        paras.put("os", "android");
        paras.put("phone_pattern", "android");
        paras.put("platform_id", warImpl.getInstance().CHANNEL_ID);
        paras.put("app_id", warImpl.getInstance().getAppId());
        paras.put("phone_model", BasicUtil.getLocalInfo());
        doReqForEGNetCallWithDeviceId(HTTPTools.Method.POST, ConfigUrls.LOGIN_HOST_REG_URL, paras, callback);
    }

    /**
     * Same fields as doRegister, plus the current user's uid and access_token when a user is
     * present, posted to LOGIN_HOST_BINDING_REGIST.
     */
    public void doBindingRegister(String username, String password, EGNetCallBack callback)
    {
        BasicUtil.log(TAG, "doBindingRegister .....");
        Map<String, String> paras = new HashMap<String, String>();
        UserMsg mUserMsg = warImpl.getInstance().getUserInfo();
        paras.put("username", username);
        paras.put("password", password);
        if (mUserMsg != null)
        {
            paras.put("uid", mUserMsg.longUid);
            paras.put("access_token", mUserMsg.token);
        }
        paras.put("platform_id", warImpl.getInstance().CHANNEL_ID);
        paras.put("os", "android");
        paras.put("phone_pattern", "android");
        paras.put("app_id", warImpl.getInstance().getAppId());
        paras.put("phone_model", BasicUtil.getLocalInfo());
        doReqForEGNetCallWithDeviceId(HTTPTools.Method.POST, ConfigUrls.LOGIN_HOST_BINDING_REGIST, paras, callback);
    }

    /**
     * Signs only the uid, or an empty map when no user is present, and sends it as a GET query
     * through doReqForEGNetCall. Unlike doRegister, no device_id is added.
     */
    public void doGetBindEmail(EGNetCallBack callback)
    {
        BasicUtil.log(TAG, "doGetBindEmail .....");
        UserMsg mUserMsg = warImpl.getInstance().getUserInfo();
        Map<String, String> paras = new HashMap<String, String>();
        if (mUserMsg != null)
        {
            paras.put("uid", mUserMsg.longUid);
        }
        paras.put("sign", BasicUtil.getMd5Sign(paras));
        doReqForEGNetCall(HTTPTools.Method.GET, ConfigUrls.HOST_GET_EMAIL_URL, paras, callback);
    }

    /**
     * uid, email and app_id are all put before sign is computed. The signature input is therefore
     * those three keys when a user is present, or email and app_id alone otherwise.
     */
    public void doBindingEmail(String email, EGNetCallBack callback)
    {
        BasicUtil.log(TAG, "doBindingEmail .....");
        UserMsg mUserMsg = warImpl.getInstance().getUserInfo();
        Map<String, String> paras = new HashMap<String, String>();
        if (mUserMsg != null)
        {
            paras.put("uid", mUserMsg.longUid);
        }
        paras.put("email", email);
        paras.put("app_id", warImpl.getInstance().getAppId());
        paras.put("sign", BasicUtil.getMd5Sign(paras));
        doReqForEGNetCall(HTTPTools.Method.POST, ConfigUrls.HOST_BIND_EMAIL_URL, paras, callback);
    }

    /**
     * Logs in by a third-party identity. The map build, addDeveiceIdAndSign, the POST and the
     * parse all run inside the SyncTask Runnable.
     */
    public void doFastRegister(final String third_uid, final String third_type, final String third_name, final boolean silent, final OurUseCallback.LoginCallback callback)
    {
        BasicUtil.log(TAG, "doFastRegister third_uid=" + third_uid + " third_type=" + third_type + " third_name=" + third_name);
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("third_id", third_uid);
                paras.put("third_name", third_name);
                paras.put("third_type", third_type);
                paras.put("app_id", warImpl.getInstance().getAppId());
                paras.put("phone_model", BasicUtil.getLocalInfo());
                paras.put("sdk_ver", ConfigUrls.SDK_VER);
                paras.put("client_plat", "android");
                paras.put("app_channel", warImpl.getInstance().CHANNEL_ID);
                addDeveiceIdAndSign(paras);
                String res = HTTPTools.doPost(ConfigUrls.LOGIN_HOST_FAST_LOGIN_URL, paras);
                BasicUtil.log(TAG, "doFastRegister " + ConfigUrls.LOGIN_HOST_FAST_LOGIN_URL + " " + res);
                UserMsg msg = JsonParserTools.parserLoginJson(res);
                // These fields are set after parsing, replacing whatever the parser put in them.
                msg.thirdUid = third_uid;
                msg.thirdAccountType = third_type;
                msg.isSlient = silent;
                // A silent call leaves LoginTools' current user untouched and only reports to the
                // callback. A non-silent call stores msg whatever its code, unlike doLogin, which
                // keeps it only on success.
                if (!silent)
                {
                    LoginTools.getInstance().mUserMsg = msg;
                }
                if (callback != null)
                {
                    callback.onLoginResult(msg.code, msg);
                }
            }
        });

    }

    /**
     * Password login. The keys here are login_name and password, not the username key that
     * doRegister sends.
     */
    public void doLogin(final String username, final String new_pwd, final OurUseCallback.LoginCallback callback)
    {
        BasicUtil.log(TAG, "doLogin .....");
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("login_name", username);
                paras.put("password", new_pwd);

                paras.put("app_id", warImpl.getInstance().getAppId());
                paras.put("phone_model", BasicUtil.getLocalInfo());
                paras.put("sdk_ver", ConfigUrls.SDK_VER);
                paras.put("client_plat", "android");
                paras.put("app_channel", warImpl.getInstance().CHANNEL_ID);
                addDeveiceIdAndSign(paras);
                String res = HTTPTools.doPost(ConfigUrls.LOGIN_HOST_LOGIN_URL, paras);
                BasicUtil.log(TAG, "doLogin " + ConfigUrls.LOGIN_HOST_LOGIN_URL + " " + res);
                UserMsg msg = JsonParserTools.parserLoginJson(res);
                msg.isSlient = false;
                // Only code 0 keeps the user; any other code clears the stored user to null while
                // the callback still receives msg. For example, code 1 leaves mUserMsg null and
                // calls onLoginResult(1, msg).
                LoginTools.getInstance().mUserMsg = msg.code == 0 ? msg : null;
                if (callback != null)
                {
                    callback.onLoginResult(msg.code, msg);
                }
            }
        });

    }

    /**
     * Device login entry point. It clears the stored user, then compares the previously saved
     * device id with the id from BasicUtil.getAdvertiseIdBySave.
     */
    public void loginFastDeviceInternal(final OurUseCallback.LoginCallback callback)
    {
        LoginTools.getInstance().mUserMsg = null;
        final Context context = warImpl.getInstance().getContext();
        String oldId = LoginTools.getInstance().getExistSaveDeviseId(context);
        String newId = BasicUtil.getAdvertiseIdBySave(context);
        boolean isDone = BasicUtil.isGetAdidDone();
        // A server-generated id is requested only when both ids are empty and
        // BasicUtil.isGetAdidDone() is true. Otherwise the else branch logs in with whatever ids
        // exist, even if both are empty.
        if (TextUtils.isEmpty(oldId) && TextUtils.isEmpty(newId) && isDone)
        {
            IntetnUtilsFirst.getInstance().getFaseLoginGenneId(new EGNetCallBack()
            {

                @Override
                public void onResult(int code, IntentUtils.NetworkResult result)
                {
                    if (code == 0 && result != null)
                    {
                        // The generated id is saved under StringConfigs.EG_SDK_ADID first, then
                        // used as the new id with no old id.
                        warFileTools.saveString(context, StringConfigs.EG_SDK_ADID, result.message);
                        IntetnUtilsFirst.getInstance().doFastDeviceLogin(null, result.message, callback);
                    }
                    else
                    {
                        // The casts hold because getContext() already returns an Activity, as the
                        // assignment in addDeveiceIdAndSign shows. On failure the loading dialog
                        // is dismissed and a message chosen by StateCodeUtil is shown; the login
                        // callback is not called on this path.
                        DialogTools.dissmissLoading((Activity) context);
                        DialogTools.showToast((Activity) context, StateCodeUtil.getStringByCode((Activity) context, code));
                    }

                }
            });
        }
        else
        {
            IntetnUtilsFirst.getInstance().doFastDeviceLogin(oldId, newId, callback);
        }
    }

    /**
     * Posts the device login with app, channel and SDK fields plus optional old_device_id and
     * new_device_id. It signs without adding device_id, then stores the parsed user in LoginTools
     * whatever its code.
     */
    private void doFastDeviceLogin(final String oldDeviceId, final String newDeviceid, final OurUseCallback.LoginCallback callback)
    {
        BasicUtil.log(TAG, "doFastDeviceLogin ....." + oldDeviceId + " new " + newDeviceid);
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                warImpl sdk = warImpl.getInstance();
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("app_id", sdk.getAppId());
                paras.put("phone_model", BasicUtil.getLocalInfo());
                paras.put("sdk_ver", ConfigUrls.SDK_VER);
                paras.put("client_plat", "android");
                paras.put("app_channel", sdk.CHANNEL_ID);
                if (oldDeviceId != null)
                {
                    paras.put("old_device_id", oldDeviceId);
                }
                // A non-null newDeviceid is sent unchanged. Only a null one triggers
                // BasicUtil.getAdvertiseIdByFastLogin, and that value is sent only when non-empty.
                // adId keeps the chosen value for tagging below.
                String adId = newDeviceid;
                if (newDeviceid != null)
                {
                    paras.put("new_device_id", adId);
                }
                else if (!TextUtils.isEmpty((adId = BasicUtil.getAdvertiseIdByFastLogin(warImpl.getInstance().getContext()))))
                {
                    paras.put("new_device_id", adId);
                }
                paras.put("sign", BasicUtil.getMd5Sign(paras));

                String res = HTTPTools.doPost(ConfigUrls.LOGIN_HOST_FAST_DEVICE_URL, paras);
                BasicUtil.log(TAG, "doFastDeviceLogin " + ConfigUrls.LOGIN_HOST_FAST_DEVICE_URL + " " + res);
                UserMsg msg = JsonParserTools.parserLoginJson(res);
                // When both ids are known, the new one wins because the adId assignment runs
                // second. For example, old "a1" with new "b2" gives thirdUid "b2". Old "a1" with a
                // null new id and a null lookup leaves thirdUid "a1".
                if (oldDeviceId != null)
                {
                    msg.thirdUid = oldDeviceId;
                }
                if (adId != null)
                {
                    msg.thirdUid = adId;
                }
                // Device logins are tagged with account type "1", next to "2" for the Facebook
                // paths and "4" for the Google paths in this class.
                msg.thirdAccountType = "1";
                msg.isSlient = false;
                LoginTools.getInstance().mUserMsg = msg;
                if (callback != null)
                {
                    callback.onLoginResult(msg.code, msg);
                }
            }
        });
    }

    /**
     * Requests third-party pay user data for the current user and pending goods. Precondition:
     * there must be a current user and a non-null PaymentsTools mPayInfo, because both are read
     * inside the Runnable without checks.
     */
    public void getThirdpayUser(final EGNetCallBack callback)
    {
        BasicUtil.log(TAG, "getThirdpayUser ......");
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                warImpl sdk = warImpl.getInstance();
                UserMsg userMsg = warImpl.getInstance().getUserInfo();
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("uid", userMsg.longUid);
                paras.put("cp_uid", userMsg.uid);
                paras.put("app_id", sdk.getAppId());
                paras.put("platform", "android");
                paras.put("language", BasicUtil.getLanguage(warImpl.getInstance().getContext()));
                paras.put("goods_id", PaymentsTools.getInstance().mPayInfo.get("goods_id"));
                String roleVip = PaymentsTools.getInstance().mPayInfo.get("role_vip");
                // role_vip is sent, and signed, only when the pay info holds a non-empty value.
                if (!TextUtils.isEmpty(roleVip))
                {
                    paras.put("role_vip", roleVip);
                }
                paras.put("sign", BasicUtil.getMd5Sign(paras));
                String res = HTTPTools.doPost(ConfigUrls.HOST_GET_THIRD_PAY_USER, paras);
                BasicUtil.log(TAG, "getThirdpayUser " + ConfigUrls.HOST_GET_THIRD_PAY_USER + " " + res);
                // The reply is parsed with parserGetResult; a null parse skips the callback.
                IntentUtils.NetworkResult result = JsonParserTools.parserGetResult(res);
                if (callback != null && result != null)
                {
                    callback.onResult(result.code, result);
                }
            }
        });

    }

    /**
     * Clears the stored user, runs Fb login, and on success passes the token, Facebook id and name
     * to doFbRegister. Any failure, including a missing or empty token, reports code 2 with a null
     * user. tmpLoginCallback must be non-null because it is called without a check.
     */
    public void loginFastFbInternal(final OurUseCallback.LoginCallback tmpLoginCallback)
    {
        LoginTools.getInstance().mUserMsg = null;
        Fb.getInstance().login(false, new Fb.LoginCallback()
        {

            @Override
            public void onLoginResult(Fb.FbUserInfo info, int code)
            {
                BasicUtil.log(TAG, "loginFb result:" + code);
                // Success needs code 0, non-null info and a non-empty getBtoken(). The token, id
                // and name are read from static members of Fb.FbUserInfo, not from info.
                if (code == 0 && info != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0)
                {
                    String btoken = Fb.FbUserInfo.getBtoken();
                    IntetnUtilsFirst.getInstance().doFbRegister(btoken, Fb.FbUserInfo.FbId, Fb.FbUserInfo.Name, tmpLoginCallback);
                }
                else
                {
                    tmpLoginCallback.onLoginResult(2, null);
                }

            }
        });

    }

    /**
     * Posts the Facebook fast login with the token as third_id and the Facebook id as fb_id, then
     * adds device_id and sign. It tags the parsed user with type "2" and stores it in LoginTools
     * before calling back, whatever the code.
     */
    private void doFbRegister(final String third_uid, final String fb_id, final String third_name, final OurUseCallback.LoginCallback callback)
    {
        BasicUtil.log(TAG, "doFbRegister third_uid=" + third_uid + " third_name=" + third_name);
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("third_id", third_uid);
                paras.put("third_name", third_name);
                paras.put("fb_id", fb_id);
                paras.put("client_plat", "android");
                paras.put("app_channel", warImpl.getInstance().CHANNEL_ID);
                paras.put("sdk_ver", ConfigUrls.SDK_VER);
                paras.put("app_id", warImpl.getInstance().getAppId());
                paras.put("phone_model", BasicUtil.getLocalInfo());
                addDeveiceIdAndSign(paras);

                String res = HTTPTools.doPost(ConfigUrls.LOGIN_HOST_FB_FAST_LOGIN_URL, paras);
                BasicUtil.log(TAG, "doFbRegister " + ConfigUrls.LOGIN_HOST_FB_FAST_LOGIN_URL + " " + res);
                UserMsg msg = JsonParserTools.parserLoginJson(res);
                msg.thirdUid = third_uid;
                msg.thirdAccountType = "2";
                msg.isSlient = false;
                LoginTools.getInstance().mUserMsg = msg;
                if (callback != null)
                {
                    callback.onLoginResult(msg.code, msg);
                }
            }
        });
    }

    /**
     * Google counterpart of loginFastFbInternal. It clears the stored user, logs in through Gp,
     * and on a non-empty id calls doFastRegister with type "4" and silent false, so the result
     * replaces the stored user.
     */
    public void loginFastGoogle(final OurUseCallback.LoginCallback tmpLoginCallback)
    {
        BasicUtil.log(TAG, "loginFastGoogle....");
        LoginTools.getInstance().mUserMsg = null;
        warImpl.getInstance().getContext();
        Gp.getInstance().login(false, new Gp.GpLoginCallback()
        {

            @Override
            public void OnLoginResult(Gp.GpUserInfo info, int code)
            {
                // The id comes from info, but the name comes from the static Gp.GpUserInfo.Name.
                if (code == 0 && info != null && info.getId() != null && info.getId().length() > 0)
                {
                    String uid = info.getId();
                    BasicUtil.log(TAG, "uid = " + uid);
                    IntetnUtilsFirst.getInstance().doFastRegister(uid, "4", Gp.GpUserInfo.Name, false, tmpLoginCallback);
                }
                else
                {
                    tmpLoginCallback.onLoginResult(2, null);
                }
            }
        });
    }

    /**
     * Verifies a Play Billing purchase with the backend; unlike the other senders, the POST and
     * the parse run on the calling thread, which blocks for the whole request. Returns whatever
     * JsonParserTools.parserGGJson decides from the reply.
     */
    public boolean handleGGPayByServer(Purchase purchase, Map<String, String> cpData, String egOrderId, Activity mContext)
    {
        UserMsg mUserMsg = warImpl.getInstance().getUserInfo();
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("signed_data", purchase.getOriginalJson());// 商品原始信息
        paras.put("eg_order_id", egOrderId);// 订单号
        paras.put("google_signature", purchase.getSignature());
        paras.put("app_id", warImpl.getInstance().getAppId());
        paras.put("os", "android ");
        paras.put("phone_model", BasicUtil.getLocalInfo());
        if (mUserMsg != null)
        {
            paras.put("uid", mUserMsg.longUid);
            paras.put("cp_uid", mUserMsg.uid);
            paras.put("access_token", mUserMsg.token);
        }
        // Role and server details from cpData are sent only when cpData is present and egOrderId
        // is "0". egOrderId must be non-null, because equals is called on it.
        if (cpData != null && egOrderId.equals("0"))
        {
            paras.put("player_role_id", cpData.get("role_id"));// 角色ID
            paras.put("player_role_level", cpData.get("role_level"));// 角色等级
            paras.put("player_server_id", cpData.get("server_id"));// 服务器ID
            paras.put("server_id", cpData.get("server_id"));// 服务器ID
            paras.put("player_role_name", cpData.get("role_name"));// 角色名
        }
        paras.put("platform_id", warImpl.getInstance().CHANNEL_ID);
        addDeveiceIdAndSign(paras);

        String res = HTTPTools.doPost(ConfigUrls.GOOGLE_EG_NOTIFY, paras);
        BasicUtil.log(TAG, "handleGGPayByServer获取得数据是 .... " + ConfigUrls.GOOGLE_EG_NOTIFY + "---->" + res);
        boolean sign = JsonParserTools.parserGGJson(res, mContext);
        return sign;
    }

    // sync
    public void doGetSyncCfg(final String platform_id, final String appId, final Activity mActivity)
    {
        // Fetches online config for the given app and platform with version "1". The reply goes to
        // JsonParserTools.parserSyncCfg with the activity; nothing is returned or called back.
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("app_id", appId);
                paras.put("platform_id", platform_id);
                paras.put("version", "1");
                paras.put("os", "android");
                // device_id is put before sign, so that key is part of the signature input.
                paras.put("device_id", "");
                paras.put("sign", BasicUtil.getMd5Sign(paras));
                String res = HTTPTools.doPost(ConfigUrls.HOST_OLCFG_URL, paras);
                BasicUtil.log(TAG, "syncCfg " + ConfigUrls.HOST_OLCFG_URL + " " + res);
                JsonParserTools.parserSyncCfg(res, mActivity);
            }
        });
    }

    /**
     * Reports an event; the reply is only logged. event_value is left out when null or empty,
     * which also removes it from the signature input.
     */
    public void postEvent(final String event_name, final String event_value, final String appId)
    {
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("app_id", appId);
                paras.put("event_name", event_name);
                if (!TextUtils.isEmpty(event_value))
                {
                    paras.put("event_value", event_value);
                }
                paras.put("phone_type", "android");
                paras.put("sign", BasicUtil.getMd5Sign(paras));
                String res = HTTPTools.doPost(ConfigUrls.PUT_EVENT_INSERT, paras);
                BasicUtil.log(TAG, "syncCfg " + ConfigUrls.PUT_EVENT_INSERT + " " + res);
            }
        });

    }

    /**
     * Same as postEvent, but adds phone_model and posts to PUT_EVENT_ONCREATE. The log line reuses
     * the syncCfg label.
     */
    public void postOnCreate(final String event_name, final String event_value, final String appId)
    {
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("app_id", appId);
                paras.put("phone_model", BasicUtil.getLocalInfo());
                paras.put("event_name", event_name);
                if (!TextUtils.isEmpty(event_value))
                {
                    paras.put("event_value", event_value);
                }
                paras.put("phone_type", "android");
                paras.put("sign", BasicUtil.getMd5Sign(paras));
                String res = HTTPTools.doPost(ConfigUrls.PUT_EVENT_ONCREATE, paras);
                BasicUtil.log(TAG, "syncCfg " + ConfigUrls.PUT_EVENT_ONCREATE + " " + res);
            }
        });

    }

    // getGoogleKey
    public void doGetGoogleKey(final String platform_id, final String appId, final Activity mActivity)
    {
        // Requests the Google key with a GET: the signed map becomes the query through pingGetUrl,
        // and parserGoogleKeyJson handles the reply with the activity.
        SyncTask.runAsyncParallel(new Runnable()
        {

            @Override
            public void run()
            {
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("platform_id", platform_id);
                paras.put("device_id", "");
                paras.put("app_id", appId);
                paras.put("sign", BasicUtil.getMd5Sign(paras));
                String url = HTTPTools.pingGetUrl(ConfigUrls.HOST_GET_GOOGLE_KEY_URL, paras);
                String res = HTTPTools.doGet(url);
                BasicUtil.log(TAG, "syncGetKey " + url + " GoogleKey json " + res);
                JsonParserTools.parserGoogleKeyJson(res, mActivity);
            }
        });
    }

    /**
     * getBindInfo
     */
    public void doGetBindInfo(final OurUseCallback.BindInfoCallback callback)
    {
        // Loads the current user's bind info with a signed GET. LoginBindMgr's mBindInfo is set
        // only on code 0 and cleared to null otherwise, while the callback receives the parsed
        // info either way.
        BasicUtil.log(TAG, "doGetBindInfo....");
        SyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                UserMsg mUserMsg = warImpl.getInstance().getUserInfo();
                Map<String, String> paras = new HashMap<String, String>();
                if (mUserMsg != null)
                {
                    paras.put("uid", mUserMsg.longUid);
                }
                paras.put("sign", BasicUtil.getMd5Sign(paras));
                String url = HTTPTools.pingGetUrl(ConfigUrls.LOGIN_GET_BIND_INFO_URL, paras);
                String res = HTTPTools.doGet(url);
                BasicUtil.log(TAG, "doGetBindInfo.." + ConfigUrls.LOGIN_GET_BIND_INFO_URL + "result " + res);
                BindInfo info = JsonParserTools.parseBindInfoJson(res);
                LoginBindMgr.getInstance().mBindInfo = info.getCode() == 0 ? info : null;
                if (callback != null)
                {
                    callback.onBindInfoResult(info.getCode(), info);
                }
            }
        });
    }

    /**
     * Signs uid and third_type and posts the unbind request through doReqForEGNetCall, so no
     * device_id is added.
     */
    public void doRemoveThirdBind(String third_type, EGNetCallBack callback)
    {
        Map<String, String> paras = new HashMap<String, String>();
        UserMsg mUserMsg = warImpl.getInstance().getUserInfo();
        if (mUserMsg != null)
        {
            paras.put("uid", mUserMsg.longUid);
        }
        paras.put("third_type", third_type);
        paras.put("sign", BasicUtil.getMd5Sign(paras));
        doReqForEGNetCall(HTTPTools.Method.POST, ConfigUrls.LOGIN_REMOVE_BIND_URL, paras, callback);
    }

    /**
     * Shared by doBindFb and doBindGp. It posts the third-party id, type and name for the current
     * uid, signed, without a device_id.
     */
    private void doThirdBind(String thirdId, String thirdType, String thirdName, EGNetCallBack callback)
    {
        Map<String, String> paras = new HashMap<String, String>();
        UserMsg mUserMsg = warImpl.getInstance().getUserInfo();
        if (mUserMsg != null)
        {
            paras.put("uid", mUserMsg.longUid);
        }
        paras.put("third_id", thirdId);
        paras.put("third_type", thirdType);
        paras.put("third_name", thirdName);
        paras.put("sign", BasicUtil.getMd5Sign(paras));
        doReqForEGNetCall(HTTPTools.Method.POST, ConfigUrls.LOGIN_BIND_THIRD_URL, paras, callback);
    }

    /**
     * Binds Facebook to the current account. It runs Fb login, then passes getBtoken() as third_id
     * with type "2" to doThirdBind. Any failure calls back code 2 with a null result, so callback
     * must be non-null.
     */
    public void doBindFb(final EGNetCallBack callback)
    {
        warImpl.getInstance().getContext();
        Fb.getInstance().login(false, new Fb.LoginCallback()
        {

            @Override
            public void onLoginResult(Fb.FbUserInfo info, int code)
            {
                BasicUtil.log(TAG, "loginFb result:" + code);
                if (code == 0 && info != null && Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0)
                {
                    String btoken = Fb.FbUserInfo.getBtoken();
                    IntetnUtilsFirst.getInstance().doThirdBind(btoken, "2", Fb.FbUserInfo.Name, callback);
                }
                else
                {
                    callback.onResult(2, null);
                }

            }
        });

    }

    /**
     * Google binding: a non-empty id from Gp login is bound with type "4", and failure reports
     * code 2 with a null result. The log text is the same as in loginFastGoogle.
     */
    public void doBindGp(final EGNetCallBack tmpCallback)
    {
        BasicUtil.log(TAG, "loginFastGoogle....");
        Gp.getInstance().login(false, new Gp.GpLoginCallback()
        {

            @Override
            public void OnLoginResult(Gp.GpUserInfo info, int code)
            {
                if (code == 0 && info != null && info.getId() != null && info.getId().length() > 0)
                {
                    String uid = info.getId();
                    BasicUtil.log(TAG, "uid = " + uid);
                    IntetnUtilsFirst.getInstance().doThirdBind(uid, "4", Gp.GpUserInfo.Name, tmpCallback);
                }
                else
                {
                    tmpCallback.onResult(2, null);
                }
            }
        });
    }

    /**
     * getFaseLoginGenneId
     */
    public void getFaseLoginGenneId(EGNetCallBack callback)
    {
        // Asks the server for a generated device id with a POST whose map holds only the sign.
        // loginFastDeviceInternal reads the id from result.message.
        BasicUtil.log(TAG, "getFaseLoginGenneId .....");
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("sign", BasicUtil.getMd5Sign(paras));
        doReqForEGNetCall(HTTPTools.Method.POST, ConfigUrls.HOST_GET_GENE_URL, paras, callback);
    }

}
