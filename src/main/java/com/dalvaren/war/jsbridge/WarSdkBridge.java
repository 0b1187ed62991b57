/*
 * Connects a WebView game to a native SDK, Facebook logging and AppsFlyer tracking. init stores
 * the host activity and WebView, fills methodMap with the JS-callable methods, then sets the SDK
 * login callback, initialises the SDK and logs install and open events. init must run before
 * ToCallFunc, which hands each incoming BridgeMessage to JsBridge.dispatch with that map. Most
 * bridge methods read fields from the message, pass the SDK or logging call to host.runOnUiThread
 * and return an empty string at once. Results go back to the page later, as BridgeMessage objects
 * or commands sent through JsBridge to the stored webView.
 */
package com.dalvaren.war.jsbridge;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.dalvaren.war.GameActivity;
import com.dalvaren.war.tools.LogicTools;
import com.dalvaren.war.tools.Tools;
import com.dalvaren.war.bridge.BridgeMessage;
import com.dalvaren.war.bridge.JsBridge;
import com.dalvaren.warsdk.callbacks.BandListener;
import com.dalvaren.warsdk.callbacks.LoginListener;
import com.dalvaren.warsdk.callbacks.payListener;
import com.dalvaren.warsdk.entrys.UserInfo;
import com.dalvaren.warsdk.thirdutils.facebook.Fb;
import com.dalvaren.warsdk.warsdks.warSdk;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class WarSdkBridge {
    /**
     * Preference key marking that install events were already sent; isFirstApp treats an empty
     * stored value as a first launch.
     */
    private static final String FIRST_APP_KEY = "first_app";
    /**
     * Application id handed to warSdk.init together with gameId.
     */
    public static final String APP_ID = "2060";
    public static WarSdkBridge instance;
    protected GameActivity host;
    protected WebView webView;
    /**
     * Game id passed to warSdk.init; this class reads it only there.
     */
    private String gameId = "104";
    /**
     * Filled by registerMethods and passed to JsBridge.dispatch; it stays null until init runs, so
     * dispatching before init passes a null map.
     */
    private Map<String, Method> methodMap;


    /**
     * Entry point for messages from the page; the string from JsBridge.dispatch is returned
     * unchanged to the caller.
     */
    public String ToCallFunc(BridgeMessage requestMsg) {
        return JsBridge.dispatch(this, methodMap, requestMsg);
    }


    public void init(GameActivity host, WebView webView, Bundle savedInstanceState) {
        this.host = host;
        this.webView = webView;
        // The map must exist before registerMethods writes into it, and a second init call
        // replaces it with a fresh one.
        methodMap = new HashMap<>();
        registerMethods();
        // The login callback is set inside initSdk before warSdk.init, so a login result produced
        // during init still reaches onLoginResult.
        initSdk(savedInstanceState);
    }

    // Maps each JS command to the bridge method of this class that is resolved by name via reflection
    private void registerMethods() {
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "onPrintScreen", "onPrintScreen");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "onOpenShop", "onOpenShop");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "logout", "logout");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "onCustomEvent", "onCustomEvent");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "onEnterGame", "onEnterGame");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "exit", "exit");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "onRechargeSuccess", "onRechargeSuccess");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "doFeed", "doFeed");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "onRoleLvlUp", "onRoleLvlUp");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "doThirdPay", "doThirdPay");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "doBindAccount", "doBindAccount");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "login", "login");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "onTutorial", "onTutorial");
        // Only in this entry do the two names differ, and only in the case of the first letter;
        // every other entry repeats the same name.
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "OnCreateRole", "onCreateRole");
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "doPay", "doPay");
        // notifyBindAccount, notifyPrintScreen and emptyAction are public but are not entered in
        // methodMap here.
        JsBridge.registerMethod("com.dalvaren.war.jsbridge.WarSdkBridge", methodMap, "doOpenCenter", "doOpenCenter");
    }


    /**
     * Forwards activity lifecycle names to the SDK; an unmatched name does nothing, and a null cmd
     * throws NullPointerException because a switch on a String dereferences it.
     */
    public void dispatchLifecycle(String cmd) {

        switch (cmd) {
            case "onStart":
                warSdk.getInstance().onStart();
                break;
            case "onResume":
                warSdk.getInstance().onResume();
                break;
            case "onPause":
                warSdk.getInstance().onPause();

                break;
            case "onDestroy":

                break;
            case "onStop":
                warSdk.getInstance().onStop();
                break;
        }
    }


    public void initAppsFlyer(Application application) {
        // Starts AppsFlyer with the key from Tools.AF_DEV_KEY(); trackAppsFlyerEvent and
        // onRechargeSuccess later send events through the same AppsFlyerLib singleton.
        AppsFlyerLib.getInstance().startTracking(application, Tools.AF_DEV_KEY());//appsflyer
    }

    public void onSaveInstanceState(Bundle outState) {
        warSdk.getInstance().onSaveInstanceState(outState);
    }

    /**
     * Every activity result goes to the SDK unfiltered; no request code is handled in this class.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        warSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the login callback, initialises the SDK with the host activity, APP_ID, gameId and
     * saved state, then logs install and open events; the method is final, so subclasses cannot
     * reorder these steps.
     */
    protected final void initSdk(Bundle savedInstanceState) {//初始化，并且在在打一次开应用事件
        warSdk.getInstance().setLoginCallback(new LoginListener() {


            @Override
            public void onLoginResult(int code, UserInfo userInfo) {
                // Code 0 sends an onLoginSuccess message with the user fields and then tells the
                // host, code 3 tells the page about a logout, and any other code is ignored.
                if (code == 0) {   //success
                    BridgeMessage json = new BridgeMessage();
                    json.putString("cmd", "onLoginSuccess");
                    // If userInfo is null, sendUserInfo sends nothing to the page, yet
                    // host.onLoginSuccess still runs.
                    sendUserInfo(userInfo, json);
                    host.onLoginSuccess();
                } else if (code == 3) {   // logout
                    notifyLogout();
                }
            }

        });
        warSdk.getInstance().init(host, APP_ID, gameId, savedInstanceState);
        trackInstallAndOpen();
    }


    protected void trackInstallAndOpen() {//记录 安装  和 打开
        LogicTools.UselessCall1(11);
        // Install events fire only when the stored first_app value is empty; saving 1 before
        // logging means a later launch reads 1, isFirstApp returns false, and only the open events
        // run.
        if (LogicTools.GetTrue1() && isFirstApp(false)) {

            host.saveString(FIRST_APP_KEY, "1");
            logFbEvent(Tools.APP_INSTALL());
            trackAppsFlyerEvent(Tools.AF_APP_INSTALL());
        }
        // Checked separately from the install branch, so a first launch can log both install and
        // open events.
        if (LogicTools.GetTrue3()) {
            logFbEvent(Tools.APP_OPEN());
            trackAppsFlyerEvent(Tools.AF_APP_OPEN());
        }
    }

    /**
     * Example: a stored empty string has length 0 and gives true, while a stored 1 has length 1
     * and gives false; logMessage only decides whether the length is passed to
     * LogicTools.UselessCall2.
     */
    private boolean isFirstApp(boolean logMessage) {
        String value = host.loadString(FIRST_APP_KEY, "");
        int len = value.length();
        if (logMessage) LogicTools.UselessCall2(len);
        return len <= 0;
    }

    /**
     * Posts an empty Runnable to the UI thread unless LogicTools.GetTrue4() returns true; the
     * message argument is never read.
     */
    public void emptyAction(BridgeMessage message) {
        if (LogicTools.GetTrue4()) return;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /***
     * log facebook event
     *
     * @param eventName
     */
    private void logFbEvent(String eventName) {

        LogicTools.UselessCall3(22);
        // The native log line and the Facebook event are both sent only when LogicTools.GetTrue3()
        // returns true; trackInstallAndOpen and onCustomEvent with market FB both come through
        // here.
        if (LogicTools.GetTrue3()) {
            JsBridge.logNative("fb_logger even_tStr" + eventName);
            Fb.getInstance().logEvent(eventName);
        }

    }

    /**
     * The message is not read, and the empty return does not wait for the user centre to open.
     */
    public String doOpenCenter(final BridgeMessage message) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                warSdk.getInstance().openUCenter();
            }
        });
        return "";
    }

    private void trackAppsFlyerEvent(String event) {//log Appsflyer event
        JsBridge.logNative("Trig_ger  Apps_Flyer :" + event);
        // The log line is always written, but the event, with an empty value map, is sent only
        // when LogicTools.GetTrue1() returns true.
        if (LogicTools.GetTrue1())
            AppsFlyerLib.getInstance().trackEvent(host, event, new HashMap<String, Object>());
    }

    /**
     * Builds the payment map shared by doPay and doThirdPay. Each value is copied from the message
     * key of the same name, except pay_description, which comes from ext, and goods_type, which is
     * always inapp. Keys guarded by GetTrue1 or GetTrue2 are left out when that check returns
     * false.
     */
    private Map<String, String> buildPayParams(BridgeMessage requestMsg) {
        Map<String, String> params = new HashMap<>();
        if (LogicTools.GetTrue1()) {
            params.put("goods_id", requestMsg.getString("goods_id"));
        }
        LogicTools.UselessCall2(1);
        if (LogicTools.GetTrue2()) {
            params.put("goods_name", requestMsg.getString("goods_name"));
            params.put("role_id", requestMsg.getString("role_id"));
            params.put("role_level", requestMsg.getString("role_level"));
            params.put("server_id", requestMsg.getString("server_id"));
            params.put("pay_description", requestMsg.getString("ext"));
            params.put("notify_cp_url", requestMsg.getString("notify_cp_url"));
            params.put("role_vip", requestMsg.getString("role_vip"));
        }
        params.put("goods_type", "inapp");

        return params;
    }


    /**
     * notify logout
     */
    private void notifyLogout() {
        // The message is built on the calling thread; the UI-thread task then sends onLoginOut to
        // the page through JsBridge.
        final BridgeMessage json = new BridgeMessage();
        if (LogicTools.GetTrue3()) {

            json.putString("cmd", "onLoginOut");
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsBridge.callJsMessage(json, webView);
                }
            });
        } else {
            json.putString("fdaf", "aaa");
        }
    }


    /**
     * Reads level inside the UI-thread task and passes it to Facebook; returns null where the
     * other bridge methods return an empty string.
     */
    public String onRoleLvlUp(final BridgeMessage json) {

        if (LogicTools.GetTrue4()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int level = json.getInt("level");
                    JsBridge.logNative("fb  log_ger _level" + level);
                    Fb.getInstance().loggerLevel(level);
                }
            });
        }
        return null;
    }

    public String onTutorial(final BridgeMessage requestMsg) {
        if (LogicTools.GetTrue5()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsBridge.logNative("fb logger_ tutorial");
                }
            });
        }
        // Runs on the calling thread whatever GetTrue5 returns; only the log line is handed to the
        // UI thread.
        Fb.getInstance().loggerTutorial();
        return "";
    }


    /**
     * The market field picks the channel: FB sends eventName through logFbEvent, AF through
     * trackAppsFlyerEvent, and any other value logs nothing. The comparison is case-sensitive, so
     * fb logs nothing.
     */
    public String onCustomEvent(final BridgeMessage json) {
        if (LogicTools.GetTrue6()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String eventName = json.getString("event");
                    String market = json.getString("market");
                    if (market.equals("FB")) {
                        logFbEvent(eventName);
                    } else if (market.equals("AF")) {
                        trackAppsFlyerEvent(eventName);
                    }

                }
            });
        }
        return "";
    }


    public String doFeed(final BridgeMessage json) {
        if (LogicTools.GetTrue6()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    // The page's url field is passed to Facebook under the key Url.
                    params.put("Url", json.getString("url"));
                    Fb.getInstance().feed(params, new Fb.FeedCallback() {
                        @Override
                        public void onFeedResult(int resultCode) {
                        }
                    });
                }
            });
        }
        return "";
    }


    /**
     * Starts a Google payment with the map from buildPayParams; the map is built inside the
     * UI-thread task, so the message fields are read when that task runs.
     */
    public String doPay(final BridgeMessage requestMsg) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                warSdk.getInstance().cpGooglepay(buildPayParams(requestMsg), new payListener() {
                    @Override
                    public void onPayResult(int resultCode) {
                    }
                });
            }
        });
        return "";
    }


    /**
     * Uses the same parameters as doPay but sends them to cpOfficialpay.
     */
    public String doThirdPay(final BridgeMessage requestMsg) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                warSdk.getInstance().cpOfficialpay(buildPayParams(requestMsg), new payListener() {
                    @Override
                    public void onPayResult(int code) {
                    }
                });
            }
        });
        return "";
    }


    /**
     * Binds the account type named in the message. Every bind result, whatever its code, goes to
     * the page as onBindAccount with the user fields, and nothing is sent when userInfo is null.
     */
    public String doBindAccount(final BridgeMessage requestMsg) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = requestMsg.getString("type");
                warSdk.getInstance().bindingUser(type, new BandListener() {
                    @Override
                    public void onBindResult(int code, UserInfo userInfo) {
                        BridgeMessage json = new BridgeMessage();
                        json.putString("cmd", "onBindAccount");
                        sendUserInfo(userInfo, json);

                    }
                });
            }
        });
        return "";
    }


    /**
     * Starts SDK login; the outcome arrives later through the LoginListener set in initSdk.
     */
    public String login(BridgeMessage requestMsg) {
        JsBridge.logNative("to login at once ");
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                warSdk.getInstance().login();
            }
        });
        return "";
    }


    /**
     * Calls switchAccount rather than a separate logout call; any later login result is handled by
     * the listener set in initSdk.
     */
    public String logout(BridgeMessage requestMsg) {

        JsBridge.logNative("to logout at once ");
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                warSdk.getInstance().switchAccount();
            }
        });
        return "";
    }


    /**
     * Sends role data to the SDK only when GetTrue3 returns true, and role_id, server_id and
     * role_name are included only when GetTrue2 also does. TreeMap keeps the keys sorted: role_id,
     * role_level, role_name, server_id.
     */
    public String onEnterGame(final BridgeMessage requestMsg) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String roleid = requestMsg.getString("roleId");
                String name = requestMsg.getString("roleName");
                String serverid = requestMsg.getString("zoneId");
                // The message keys roleId, roleName, zoneId and roleLvl become the SDK keys
                // role_id, role_name, server_id and role_level.
                int level = requestMsg.getInt("roleLvl");
                TreeMap<String, String> param = new TreeMap<>();
                if (LogicTools.GetTrue2()) {
                    param.put("role_id", roleid);
                    param.put("server_id", serverid);
                    param.put("role_name", name);

                }
                if (LogicTools.GetTrue3()) {
                    param.put("role_level", String.valueOf(level));
                    warSdk.getInstance().setRoleMessage(param);
                }

            }
        });
        return "";
    }


    /**
     * Sends the same four role fields as onEnterGame but with no checks, so all four keys are
     * always present.
     */
    public String onOpenShop(final BridgeMessage requestMsg) {

        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String roleid = requestMsg.getString("roleId");
                String name = requestMsg.getString("roleName");
                String serverid = requestMsg.getString("zoneId");
                int level = requestMsg.getInt("roleLvl");
                TreeMap<String, String> param = new TreeMap<>();
                param.put("role_id", roleid);
                param.put("server_id", serverid);
                param.put("role_name", name);
                param.put("role_level", String.valueOf(level));
                warSdk.getInstance().setRoleMessage(param);
            }
        });
        return "";
    }


    public String onPrintScreen(final BridgeMessage json) {

        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The whole message is serialised with toJson and handed to the SDK.
                warSdk.getInstance().printscreen(json.toJson());
            }
        });
        return "";
    }


    /**
     * Logs a purchase to both Facebook and AppsFlyer when GetTrue3 returns true. Example: cost
     * 4.99, currency USD and no goods_name give af_revenue 4.99, with default as both content type
     * and content id.
     */
    public String onRechargeSuccess(final BridgeMessage json) {
        if (LogicTools.GetTrue3()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    double price = json.getDouble("cost");
                    String currency = json.getString("currency");
                    String goodsName = json.getString("goods_name");
                    if (goodsName == null) {
                        goodsName = "default";
                    }
                    JsBridge.logNative("money:" + price + " currency:" + currency);
                    Fb.getInstance().logPurchase(price, currency);
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("af_revenue", price);
                    eventValue.put("af_content_type", goodsName);
                    eventValue.put("af_content_id", goodsName);
                    eventValue.put("af_currency", currency);
                    // Uses the application context and the event name purchase.
                    AppsFlyerLib.getInstance().trackEvent(host.getApplicationContext(), "purchase", eventValue);
                }
            });

        }
        return "";
    }

    /**
     * Unlike doBindAccount, only result codes 0 and 4 reach the page, and only as the bare
     * bindSuccess command without user fields.
     */
    public String notifyBindAccount(final BridgeMessage json) {
        if (LogicTools.GetTrue7()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String type = json.getString("type");
                    warSdk.getInstance().bindingUser(type, new BandListener() {
                        @Override
                        public void onBindResult(int resultCode, UserInfo userInfo) {
                            if (resultCode == 4 || resultCode == 0) {
                                JsBridge.callJsCommand("bindSuccess", webView);
                            }
                        }
                    });
                }
            });
        }

        return "";
    }

    /**
     * Adds plat_uid and the two bound flags, then hands the send to the UI thread. For example,
     * account bound but email not gives isBindAccount 1 and isBindEmail 0. A null userInfo leaves
     * json unchanged and unsent.
     */
    protected void sendUserInfo(UserInfo userInfo, final BridgeMessage json) {
        if (userInfo != null) {
            json.putString("plat_uid", userInfo.cp_uid);
            json.putString("isBindAccount", userInfo.is_account_bound ? "1" : "0");
            json.putString("isBindEmail", userInfo.is_email_bound ? "1" : "0");
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsBridge.callJsMessage(json, webView);
                }
            });
        }
    }

    /**
     * Asks the page to run its printScreen command; it takes no message and is not registered in
     * methodMap.
     */
    public String notifyPrintScreen() {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsBridge.callJsCommand("printScreen", webView);
            }
        });
        return "";
    }

    public String exit(BridgeMessage requestMsg) {

        return "";
    }

    public String onCreateRole(BridgeMessage requestMsg) {

        return "";
    }
}
