package com.dalvaren.war;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (./start SCRIPT): launches GameActivity and plays the host's part line by line
 * from the script, printing after each line what came back. Lines:
 * send JSON | page METHOD ARGS.. | click ID | type ID TEXT | signin ID NAME TOKEN | signin cancel |
 * finish URL | screenshot NAME | png FILE. Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {
    private final GameHost host = new GameHost();
    private int scripts, toasts, requests, opened;

    @Test
    public void run() throws Exception {
        host.start();
        report("start " + GameActivity.class.getName() + " on " + host.SERVER.baseUrl());
        for (String line : Files.readAllLines(new File(System.getProperty("war.script")).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split(" ");
            switch (w[0]) {
                case "send": host.send(line.substring(5)); break;
                case "page": host.page(w[1], java.util.Arrays.copyOfRange(w, 2, w.length)); break;
                case "click": host.click(w[1]); break;
                case "type": host.type(w[1], line.substring(line.indexOf(w[1]) + w[1].length() + 1)); host.settle(); break;
                case "signin": host.signIn("cancel".equals(w[1]) ? null : w[1], w.length > 2 ? w[2] : null, w.length > 3 ? w[3] : null); break;
                case "finish": host.finishPage(w[1]); break;
                case "screenshot": host.addScreenshot(w[1]); break;
                case "png": host.savePng(new File(w[1])); break;
                default: throw new IllegalArgumentException("unknown line: " + line);
            }
            report(line);
        }
    }

    private void report(String line) {
        System.out.println("> " + line);
        List<String> sent = RecordingWebView.SCRIPTS;
        for (; scripts < sent.size(); scripts++) System.out.println("  js: " + sent.get(scripts));
        List<String> shown = host.toasts();
        for (; toasts < shown.size(); toasts++) System.out.println("  toast: " + shown.get(toasts));
        for (; opened < host.opened.size(); opened++) {
            System.out.println("  opened: " + host.opened.get(opened));
        }
        Activity top = host.top();
        StringBuilder screen = new StringBuilder("  screen: " + top.getClass().getSimpleName() + " " + GameHost.texts(top.getWindow().getDecorView()));
        for (WebView web : GameHost.views(top.getWindow().getDecorView(), WebView.class)) {
            screen.append(" page=").append(shadowOf(web).getLastLoadedUrl());
        }
        System.out.println(screen);
        List<String> answered = GameHost.SERVER.requests();
        for (; requests < answered.size(); requests++) System.out.println("  server: " + answered.get(requests));
    }
}
