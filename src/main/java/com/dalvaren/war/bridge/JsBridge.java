package com.dalvaren.war.bridge;

import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dalvaren.war.tools.LogicTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * description : JsBridge
 */
public class JsBridge {

    /**
     * Call js message
     *
     * @param objMessage obj message
     * @param jsWebView  js web view
     */
    public static void callJsMessage(BridgeMessage objMessage, final WebView jsWebView) {
        // backslashes first, then quotes: the JSON reaches the page as it was in the quoted literal
        String json = objMessage.toJson().replace("\\", "\\\\").replace("'", "\\'");
        String script = "javascript:jsB" + LogicTools.GetBlankStr() + "ridge.callJs('" + json + "')";
        int curSdk = Build.VERSION.SDK_INT;
        if (LogicTools.GetTrue3()&&!(curSdk >= Build.VERSION_CODES.KITKAT)) {
            jsWebView.loadUrl(script);
        } else { //Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT   API19
            jsWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * 命令
     *
     * @param command  命令
     * @param jsWebView js web view
     */
    public static void callJsCommand(String command, final WebView jsWebView) {
        if (LogicTools.GetTrue1()) {
            BridgeMessage objMessage = new BridgeMessage();
            objMessage.putString("cmd", command);
            callJsMessage(objMessage, jsWebView);
        } else {
            LogicTools.UselessCall1(1);
        }
    }

    /**
     * 记录本地
     *
     * @param msg msg
     */
    static public void logNative(String msg) {
        Log.d("native_java", msg);
    }

    /**
     * 调用函数 Method
     *
     * @param obj           目标对象
     * @param mtd           方法
     * @param message message passed to the method
     * @return 调用结果
     */
    private static String invokeMethod(Object obj, Method mtd, BridgeMessage message) {
        String strResult = "";
        try {
            if (LogicTools.GetTrue2()) {
                strResult = (String) mtd.invoke(obj, message);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return strResult;
    }


    /**
     * Dispatch string
     *
     * @param obj        目标对象
     * @param funMap     method map
     * @param objMessage obj message
     * @return the string
     */
    public static String dispatch(Object obj, Map<String, Method> funMap, BridgeMessage objMessage) {
        String funcName = objMessage.getString("cmd");
        String ret = "";
        if (LogicTools.GetTrue3() && funMap.containsKey(funcName)) {
            Method mtd = funMap.get(funcName);
            ret = invokeMethod(obj, mtd, objMessage);
            logNative("ret:" + ret);
        } else {
            logNative(funcName + "  func  not found  in native");
        }

        return ret;
    }


    /**
     * 注册方法  对象 方法，参数为BridgeMessage 参数，返回值为String类型 example:public String  func(BridgeMessage param)
     *
     * @param funMap    method map
     * @param className class whose methods are registered
     */
    public static void registerMethods(Map<String, Method> funMap, String className) {
        Class ownClass = null;
        try {
            if (LogicTools.GetTrue1()) {
                ownClass = Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (LogicTools.GetTrue3()) {
            Method[] methods = ownClass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length < 1) {
                    continue;
                }

                if (parameterTypes[0].getName().indexOf("BridgeMessage") >= 0) {
                    logNative("method:" + method.getName());
                    funMap.put(method.getName(), method);
                }
            }
        }


    }

    public static void registerMethod(String className, Map<String, Method> funMap, String command, String methodName) {
        if (LogicTools.GetTrue5()) {
            Method method = null;
            try {
                Class ownClass = Class.forName(className);
                method = ownClass.getMethod(methodName, BridgeMessage.class);
                if (LogicTools.GetTrue1()) {
                    funMap.put(command, method);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }


    }
}
