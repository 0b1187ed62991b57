package com.dalvaren.war;

import android.app.Activity;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (./start SCRIPT): launches GameActivity and plays the host's part line by line
 * from the script, printing after each line what came back. Lines:
 * server KEY VALUE | send JSON | page METHOD ARGS.. | click ID | tap ID | type ID TEXT |
 * signin ID NAME TOKEN | signin cancel | finish URL | fail URL | screenshot NAME | png FILE.
 * Lines starting with # are skipped; server lines before any other line apply before the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class GameRunner {
    /** Tags of the stand-ins that only log what they are given (Facebook, AppsFlyer, Play Billing). */
    private static final Set<String> LOGGED = Set.of("AppEventsLogger", "AppsFlyerLib", "BillingClient");
    private final GameHost host = new GameHost();
    private int scripts, toasts, requests, opened, logs;
    private Object returned;

    @Test
    public void run() throws Exception {
        boolean started = false;
        for (String line : Files.readAllLines(new File(System.getProperty("war.script")).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split(" ");
            if (!started && !w[0].equals("server")) {
                // the config that the SDK syncs at start is read then: leading server lines come first
                host.start();
                report("start " + GameActivity.class.getName() + " on " + host.SERVER.baseUrl());
                started = true;
            }
            switch (w[0]) {
                case "server": GameHost.SERVER.settings.put(w[1], w.length > 2 ? line.split(" ", 3)[2] : ""); break;
                case "send": host.send(line.substring(5)); break;
                case "page": returned = host.page(w[1], java.util.Arrays.copyOfRange(w, 2, w.length)); break;
                case "click": host.click(w[1]); break;
                case "tap": host.tap(w[1]); break;
                case "type": host.type(w[1], line.split(" ", 3)[2]); host.settle(); break;
                case "signin": host.signIn("cancel".equals(w[1]) ? null : w[1], w.length > 2 ? w[2] : null, w.length > 3 ? w[3] : null); break;
                case "finish": host.finishPage(w[1]); break;
                case "fail": host.failLoad(w[1], true); break;
                case "screenshot": host.addScreenshot(w[1]); break;
                case "png": host.savePng(new File(w[1])); break;
                default: throw new IllegalArgumentException("unknown line: " + line);
            }
            if (started) {
                report(line);
            } else {
                System.out.println("> " + line);
            }
        }
    }

    private void report(String line) {
        System.out.println("> " + line);
        if (returned != null) System.out.println("  returned: " + returned);
        returned = null;
        List<String> sent = RecordingWebView.SCRIPTS;
        for (; scripts < sent.size(); scripts++) System.out.println("  js: " + sent.get(scripts));
        List<String> shown = host.toasts();
        for (; toasts < shown.size(); toasts++) System.out.println("  toast: " + shown.get(toasts));
        for (; opened < host.opened.size(); opened++) {
            System.out.println("  opened: " + host.opened.get(opened));
        }
        List<ShadowLog.LogItem> logged = ShadowLog.getLogs();
        for (; logs < logged.size(); logs++) {
            ShadowLog.LogItem item = logged.get(logs);
            if (LOGGED.contains(item.tag)) System.out.println("  log: " + item.tag + " " + item.msg);
        }
        Activity top = host.top();
        boolean secure = (top.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
        StringBuilder screen = new StringBuilder("  screen: " + top.getClass().getSimpleName() + (secure ? " secure " : " ")
                + GameHost.texts(top.getWindow().getDecorView()));
        for (WebView web : GameHost.views(top.getWindow().getDecorView(), WebView.class)) {
            screen.append(" page=").append(shadowOf(web).getLastLoadedUrl());
            int reloads = shadowOf(web).getReloadInvocations();
            if (reloads > 0) screen.append(" reloaded=").append(reloads);
        }
        System.out.println(screen);
        List<String> answered = GameHost.SERVER.requests();
        for (; requests < answered.size(); requests++) System.out.println("  server: " + answered.get(requests));
    }
}
