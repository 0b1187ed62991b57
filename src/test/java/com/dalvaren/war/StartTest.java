/*
 * Checks what the game activity does on start and for bridge commands outside login and pay:
 * WebView settings and the page load, SDK init with install events, the Google client's lifecycle,
 * analytics events, sharing, screenshots, load errors and script escaping. Analytics calls are
 * seen as log lines under AppEventsLogger and AppsFlyerLib. Server effects are seen through
 * GameHost.SERVER, and page messages through RecordingWebView.SCRIPTS. All server settings are
 * copied when the test object is built and put back after each test.
 */
package com.dalvaren.war;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvaren.war.bridge.BridgeMessage;
import com.dalvaren.war.bridge.JsBridge;
import com.dalvaren.warsdk.thirdutils.facebook.Fb;
import com.dalvaren.warsdk.thirdutils.google.Gp;
import com.dalvaren.warutils.warPerfenceutils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 1 (start), 10 (events), 11 (screenshots) and 12 (load error, unknown command) through GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * This is the exact script the page receives when a new screenshot is seen.
     */
    private static final String PRINT_SCREEN = "javascript:jsBridge.callJs('{\"cmd\":\"printScreen\"}')";
    private final GameHost host = new GameHost();
    private final Map<String, String> saved = new HashMap<>(GameHost.SERVER.settings);

    @After
    public void restore() {
        GameHost.SERVER.settings.putAll(saved);
    }

    @Test
    public void startLoadsPageAndInitsSdkWithInstallWorkOncePerInstall() {
        GameHost.SERVER.settings.put("thirdpay", "yes");
        // A new google_key shows that the value saved locally came from this start.
        GameHost.SERVER.settings.put("google_key", "key" + System.nanoTime());
        // The server is shared, so install events are counted from this baseline.
        int installs = count(GameHost.SERVER.events(), "app_install");
        GameActivity game = host.start();

        WebView web = host.gameWebView();
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(GameActivity.gameUrl(), shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        // The ad count counts starts: 1 after the first start and 2 after the second.
        assertEquals(1, warPerfenceutils.getAdCount(game));
        assertEquals(installs + 1, count(GameHost.SERVER.events(), "app_install"));
        assertEquals("yes", warPerfenceutils.getCfgThirdPay(game));
        assertEquals(GameHost.SERVER.settings.get("google_key"),
                warPerfenceutils.getCfgParams(game, warPerfenceutils.CFG_GOOGLE_KEY, null));
        assertEquals(List.of("event App Installs null", "event Firstopen null"), logs("AppEventsLogger"));
        assertEquals(List.of("start YOUR_APPSFLYER_DEV_KEY", "event App Installs {}", "event Firstopen {}"), logs("AppsFlyerLib"));

        GameHost.SERVER.settings.put("thirdpay", "no");
        // The second start refreshes the config to "no" but sends no new install event to the
        // server or to the Facebook logger. First-open is logged again in both.
        game = host.start();
        assertEquals(2, warPerfenceutils.getAdCount(game));
        assertEquals(installs + 1, count(GameHost.SERVER.events(), "app_install"));
        assertEquals("no", warPerfenceutils.getCfgThirdPay(game));
        List<String> fb = logs("AppEventsLogger");
        assertEquals(1, count(fb, "event App Installs null"));
        assertEquals(2, count(fb, "event Firstopen null"));
        assertEquals(2, count(logs("AppsFlyerLib"), "event Firstopen {}"));
    }

    @Test
    public void lifecycleReachesGoogleClient() throws Exception {
        host.start();
        // The first controller belongs to the game activity that start created.
        ActivityController<?> screen = host.screens.get(0);
        assertTrue(googleConnected());
        // Pausing and stopping disconnects the Google client. Restarting and resuming connects it
        // again.
        screen.pause().stop();
        assertFalse(googleConnected());
        screen.restart().resume();
        assertTrue(googleConnected());
    }

    @Test
    public void customEventsLevelAndTutorialReachTheirLoggers() {
        host.start();
        ShadowLog.clear();
        // market picks the logger: FB goes to Facebook, AF goes to AppsFlyer, and any other value
        // goes nowhere. The call answers "".
        assertEquals("", host.send("{\"cmd\":\"onCustomEvent\",\"event\":\"fbEvt\",\"market\":\"FB\"}"));
        host.send("{\"cmd\":\"onCustomEvent\",\"event\":\"afEvt\",\"market\":\"AF\"}");
        host.send("{\"cmd\":\"onCustomEvent\",\"event\":\"noEvt\",\"market\":\"XX\"}");
        host.send("{\"cmd\":\"onRoleLvlUp\",\"level\":7}");
        host.send("{\"cmd\":\"onTutorial\"}");
        // A level-up carries the level in a Bundle, while the tutorial event has no parameters.
        assertEquals(List.of("event fbEvt null", "event fb_mobile_level_achieved Bundle[{fb_level=7}]",
                "event fb_mobile_tutorial_completion null"), logs("AppEventsLogger"));
        assertEquals(List.of("event afEvt {}"), logs("AppsFlyerLib"));
    }

    @Test
    public void rechargeLogsPurchaseToFacebookAndAppsFlyer() {
        host.start();
        ShadowLog.clear();
        host.send("{\"cmd\":\"onRechargeSuccess\",\"cost\":4.99,\"currency\":\"USD\",\"goods_name\":\"gems\"}");
        assertEquals(List.of("purchase 4.99 USD"), logs("AppEventsLogger"));
        String af = logs("AppsFlyerLib").get(0);
        // The parameter map's order is not fixed, so each entry is checked with contains.
        assertTrue(af, af.startsWith("event purchase {") && af.contains("af_revenue=4.99")
                && af.contains("af_currency=USD") && af.contains("af_content_id=gems"));
    }

    @Test
    public void feedOpensShareScreenAndItsResultReachesFacebook() {
        host.start();
        // doFeed opens the share intent and leaves FEED pending. A signIn with an id then delivers
        // the share result, and the pending action is cleared.
        host.send("{\"cmd\":\"doFeed\",\"url\":\"https://game.example/share\"}");
        assertTrue(host.opened.toString(), host.opened.contains("com.facebook.SHARE"));
        assertEquals(Fb.PendingAction.FEED, Fb.getInstance().pendingAction);
        host.signIn("post1", null, null);
        assertEquals(Fb.PendingAction.NONE, Fb.getInstance().pendingAction);
    }

    @Test
    public void screenshotReachesPageAndItsLogIsPostedOncePerThreeSeconds() throws Exception {
        host.start();
        host.screens.get(0).pause().resume(); // the watchers of the first resume stop
        host.addScreenshot("shot" + System.nanoTime() + ".png");
        assertEquals(List.of(PRINT_SCREEN), RecordingWebView.SCRIPTS);

        host.send("{\"cmd\":\"login\"}");
        host.page("reg", "shot" + System.nanoTime() % 100000000, "c2VjcmV0MTI=");
        // This counts the logs posted so far, since the server is shared across tests.
        int posted = GameHost.SERVER.printScreenLogs().size();
        host.send("{\"cmd\":\"onPrintScreen\",\"msg\":\"first\"}");
        host.send("{\"cmd\":\"onPrintScreen\",\"msg\":\"second\"}");
        List<String> logs = GameHost.SERVER.printScreenLogs();
        // The second report, within three seconds of the first, is dropped.
        assertEquals(posted + 1, logs.size());
        assertTrue(logs.get(posted), logs.get(posted).contains("first"));
        // After three seconds the next report is posted again.
        Thread.sleep(3000);
        host.send("{\"cmd\":\"onPrintScreen\",\"msg\":\"third\"}");
        assertEquals(posted + 2, GameHost.SERVER.printScreenLogs().size());
    }

    @Test
    public void failedMainFrameLoadShowsLinkThatReloads() {
        host.start();
        WebView web = host.gameWebView();
        TextView error = (TextView) host.game.findViewById(R.id.game_error_text);
        // A failure with false, which is not the main frame, leaves the error hidden. Only a
        // main-frame failure shows it.
        host.failLoad(GameActivity.gameUrl(), false);
        assertEquals(View.GONE, error.getVisibility());
        host.failLoad(GameActivity.gameUrl(), true);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Tapping the error reloads once, and finishing the page hides the error again.
        host.tap("game_error_text");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        host.finishPage(GameActivity.gameUrl());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void quotesAndBackslashesReachThePageInsideItsQuotedLiteral() {
        host.start();
        BridgeMessage msg = new BridgeMessage();
        msg.putString("cmd", "note");
        msg.putString("text", "it's C:\\dir");
        JsBridge.callJsMessage(msg, host.gameWebView());
        // The single quote becomes \' and the backslash is doubled twice: once by the JSON
        // encoding and once for the quoted literal, so the text's one backslash becomes four in
        // the script.
        assertEquals(List.of("javascript:jsBridge.callJs('{\"cmd\":\"note\",\"text\":\"it\\'s C:\\\\\\\\dir\"}')"),
                RecordingWebView.SCRIPTS);
    }

    @Test
    public void unknownCommandAnswersEmptyAndSendsNothing() {
        host.start();
        // An unknown command answers "" and sends no script to the page.
        assertEquals("", host.send("{\"cmd\":\"noSuchCmd\"}"));
        assertEquals(Collections.emptyList(), RecordingWebView.SCRIPTS);
    }

    private static boolean googleConnected() throws Exception {
        // Reflection reads Gp's private client, and isConnected is looked up by name because the
        // client's type is not referenced here.
        Field client = Gp.class.getDeclaredField("client");
        client.setAccessible(true);
        Object api = client.get(Gp.getInstance());
        return (Boolean) api.getClass().getMethod("isConnected").invoke(api);
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        return msgs;
    }

    private static int count(List<String> list, String value) {
        return Collections.frequency(list, value);
    }
}
