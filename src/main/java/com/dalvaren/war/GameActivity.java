/*
 * Sets up the game screen. onCreate configures the WebView and registers the script interface. It
 * then creates the WarSdkBridge, publishes it as WarSdkBridge.instance, starts AppsFlyer and the
 * SDK, and only then loads the page, so the bridge is ready before page script can call it.
 * Lifecycle, activity-result and save-state callbacks are forwarded to that same bridge, which
 * relies on onCreate having set it. saveString and loadString give the bridge a private
 * preferences file named "game".
 */
package com.dalvaren.war;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvaren.war.bridge.BridgeMessage;
import com.dalvaren.war.bridge.JsBridge;
import com.dalvaren.war.bridge.WebSettingsConfigurator;
import com.dalvaren.war.jsbridge.WarSdkBridge;
import com.dalvaren.war.tools.ClickableLinkMovement;
import com.dalvaren.war.tools.WebViewClickableSpan;

/**
 * Hosts the game page in a WebView. The page calls native code through the "android" interface
 * with a JSON string, which WarSdkBridge dispatches; native code answers through jsBridge.callJs.
 */
public class GameActivity extends Activity {
    private static final String PREFS = "game";
    private WebView webView;
    private TextView errorView;
    private WarSdkBridge bridge;

    /**
     * The page address can be overridden through the JVM system property war.game; otherwise the
     * built-in default is used.
     */
    public static String gameUrl() {
        return System.getProperty("war.game", "https://game.example/index.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        webView = (WebView) findViewById(R.id.game_webview);
        errorView = (TextView) findViewById(R.id.game_error_text);
        WebSettingsConfigurator.setting(webView.getSettings());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the top-level page shows the error text; failed images,
                // scripts or other subresources are ignored.
                if (request.isForMainFrame()) {
                    showLoadError();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished load hides the error text, so a later successful reload clears an
                // earlier failure message.
                errorView.setVisibility(View.GONE);
            }
        });
        // Page script sees this object as window.android, and only its @JavascriptInterface
        // methods are callable.
        webView.addJavascriptInterface(new jsInterface(), "android");

        bridge = new WarSdkBridge();
        WarSdkBridge.instance = bridge;
        // AppsFlyer starts before bridge.init, because init's first-run tracking already sends
        // AppsFlyer events.
        bridge.initAppsFlyer(getApplication());
        bridge.init(this, webView, savedInstanceState);
        webView.loadUrl(gameUrl());
    }

    public class jsInterface {
        /**
         * WebView calls this on a background thread rather than the UI thread, which is why the
         * bridge handlers post their work with runOnUiThread; the returned string becomes the
         * script call's result.
         */
        @JavascriptInterface
        public String ToCallFunc(String json) {
            BridgeMessage message = new BridgeMessage();
            message.putJson(json);
            return bridge.ToCallFunc(message);
        }
    }

    private void showLoadError() {
        SpannableString text = new SpannableString(getString(R.string.war_game_load_failed));
        // The whole message is one clickable span bound to the WebView; the movement method set
        // below is what lets taps reach it.
        text.setSpan(new WebViewClickableSpan(webView), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorView.setText(text);
        errorView.setMovementMethod(ClickableLinkMovement.getInstance());
        errorView.setVisibility(View.VISIBLE);
    }

    public void onLoginSuccess() {
        JsBridge.logNative("login success");
    }

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so a
     * following loadString sees it.
     */
    public void saveString(String key, String value) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String loadString(String key, String def) {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bridge.dispatchLifecycle("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.dispatchLifecycle("onResume");
    }

    @Override
    protected void onPause() {
        // Pause and stop reach the SDK before super runs, while start and resume reach it after
        // super, so the SDK is notified while the activity is still running.
        bridge.dispatchLifecycle("onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        bridge.dispatchLifecycle("onStop");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bridge.onSaveInstanceState(outState);
    }
}
