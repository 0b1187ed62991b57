/*
 * Drives GameActivity under Robolectric and plays the parts outside it: the game page, the screens
 * the app opens, sign-in screens and the platform server. One static PlatformServer is started per
 * JVM and its base URL is published in the war.server system property. start() nulls the SDK's
 * singleton fields so each start behaves like a new process, then builds GameActivity as the first
 * entry of screens. Each action except type() ends with settle(). settle() idles the main looper,
 * turns started intents into new screens, drops finished ones and waits for the SDK's threads to
 * go quiet. top() is always the last screen, so every view lookup and page call goes to the newest
 * activity.
 */
package com.dalvaren.war;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaren.warsdk.warsdks.warImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.server.PlatformServer;

/**
 * Plays the host's part around GameActivity under Robolectric: the game page, the screens the
 * app opens, sign-in screens and the platform server stand-in. Used by the tests and GameRunner.
 */
public class GameHost {
    /**
     * A static initializer starts the server once, and its settings and request log persist across
     * every test and GameRunner in the same JVM.
     */
    public static final PlatformServer SERVER = startServer();
    /**
     * In each of these classes, start() nulls only the static fields whose type is the class
     * itself; static fields of any other type keep their values.
     */
    private static final String[] SINGLETONS = {
            "com.dalvaren.war.jsbridge.WarSdkBridge", "com.dalvaren.warsdk.warsdks.warImpl",
            "com.dalvaren.warsdk.warsdks.warSdk", "com.dalvaren.warsdk.mgr.LoginTools",
            "com.dalvaren.warsdk.mgr.BaseMgr", "com.dalvaren.warsdk.mgr.LoginBindMgr",
            "com.dalvaren.warsdk.mgr.AccountUserMgr", "com.dalvaren.warsdk.mgr.PaymentsTools",
            "com.dalvaren.warsdk.mgr.IntentUtils", "com.dalvaren.warsdk.ggpay.gp.GooglePay",
            "com.dalvaren.warsdk.thirdutils.google.Gp", "com.dalvaren.warsdk.thirdutils.facebook.Fb",
            "com.dalvaren.warsdk.activityswar.AllFragForWar"};

    /**
     * Screens in the order they were opened. Index 0 is the game, which openStarted never removes.
     */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Simple class names of the activities built, or the action of an intent that names no
     * component.
     */
    public final List<String> opened = new ArrayList<>();
    public GameActivity game;

    private static PlatformServer startServer() {
        try {
            // Port 0 lets the system choose a free port, which baseUrl() then reports.
            PlatformServer server = new PlatformServer().start(0);
            System.setProperty("war.server", server.baseUrl());
            return server;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh install: the SDK's singletons go, as they would with a new process. */
    public GameActivity start() {
        try {
            // the SDK of the last start stops watching its screenshot folders
            Field last = warImpl.class.getDeclaredField("mInstance");
            last.setAccessible(true);
            if (last.get(null) != null) {
                // If warImpl has no destroy method, getDeclaredMethod throws, and the catch below
                // turns that into an AssertionError.
                Method destroy = warImpl.class.getDeclaredMethod("destroy");
                destroy.setAccessible(true);
                destroy.invoke(last.get(null));
            }
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    // Matching the exact type skips fields that merely hold a subclass or an
                    // interface of the class.
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Clears messages left by an earlier start so tests and js() only see this game's.
        RecordingWebView.SCRIPTS.clear();
        // The folder must exist before the activity is created, since the SDK watches it.
        screenshotDir().mkdirs();
        // setup() takes the activity through create, start and resume before settle() runs its
        // startup work.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        screens.add(controller);
        game = controller.get();
        settle();
        return game;
    }

    public static File screenshotDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Screenshots");
    }

    /** Hands a JSON message to the bridge as the game page does; returns the bridge's answer. */
    public String send(String json) {
        // The bridge is whatever object the game registered on its web view under "android".
        // ToCallFunc receives the JSON, and its String return is passed back unchanged.
        Object bridge = shadowOf(gameWebView()).getJavascriptInterface("android");
        String answer = (String) invoke(bridge, "ToCallFunc", json);
        settle();
        return answer;
    }

    public WebView gameWebView() {
        return (WebView) game.findViewById(R.id.game_webview);
    }

    /** Calls a JS interface method of a page on the screen on top (login, bind email, user center). */
    public Object page(String method, String... args) {
        for (WebView web : views(top().getWindow().getDecorView(), WebView.class)) {
            // The first interface, under either name, that has a method with this name and
            // argument count wins; pages are searched in tree order.
            for (String name : new String[]{"android", "eg_user"}) {
                Object js = shadowOf(web).getJavascriptInterface(name);
                if (js != null && find(js, method, args.length) != null) {
                    Object result = invoke(js, method, (Object[]) args);
                    settle();
                    return result;
                }
            }
        }
        throw new AssertionError("no page method " + method + " on " + top());
    }

    public void click(String idName) {
        view(idName).performClick();
        settle();
    }

    /**
     * Only sets the text; no listener work is settled here, which is why GameRunner calls settle()
     * itself after a type line.
     */
    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public View view(String idName) {
        Activity top = top();
        // getIdentifier returns 0 for an unknown name, findViewById then returns null, and the
        // check below fails with the view's name.
        View v = top.findViewById(top.getResources().getIdentifier(idName, "id", top.getPackageName()));
        if (v == null) throw new AssertionError("no view " + idName + " on " + top);
        return v;
    }

    /** Answers the sign-in screen waiting for a result: an account, or a cancel when id is null. */
    public void signIn(String id, String name, String token) {
        Activity top = top();
        // Takes the next startActivityForResult request from the top activity, which consumes it,
        // so each signIn needs a new pending request.
        ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        if (request == null) throw new AssertionError("no screen waits for a result");
        Intent data = null;
        if (id != null) {
            data = new Intent().putExtra("id", id).putExtra("name", name).putExtra("token", token);
        }
        // A cancel sends RESULT_CANCELED with null data, while an account sends RESULT_OK with the
        // id, name and token extras.
        shadowOf(top).receiveResult(request.intent, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        settle();
    }

    /** A touch down and up at the middle of a view of the screen on top. */
    public void tap(String idName) {
        View v = view(idName);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Both events hit the view's centre; a view that was never laid out has size 0, so
            // they land at 0, 0.
            MotionEvent event = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** The web page of the screen on top finishes loading the given URL. */
    public void finishPage(String url) {
        WebView web = topWebView();
        // Calls the page's own WebViewClient directly, as the WebView would once loading ends.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        settle();
    }

    /** The web page of the screen on top fails to load url (a host lookup error), in its main frame or not. */
    public void failLoad(final String url, final boolean mainFrame) {
        WebView web = topWebView();
        // Builds a minimal request for the client: a GET to url that is not a redirect and has no
        // gesture or headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebResourceError error = new WebResourceError() {
            // Error code ERROR_HOST_LOOKUP is what a failed DNS lookup reports, together with the
            // matching description text.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
        settle();
    }

    private WebView topWebView() {
        List<WebView> webs = views(top().getWindow().getDecorView(), WebView.class);
        if (webs.isEmpty()) throw new AssertionError("no web page on " + top());
        // Picks the first WebView in tree order when the screen holds several.
        return webs.get(0);
    }

    public File addScreenshot(String name) throws Exception {
        File file = new File(screenshotDir(), name);
        new FileOutputStream(file).close();
        // An empty file is created, then the sleep gives the SDK's folder watcher time to notice
        // it before settle() checks for quiet.
        Thread.sleep(300);
        settle();
        return file;
    }

    public void savePng(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so an unmeasured root is drawn into a 1x1
        // bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public Activity top() {
        // Fails with an index error if start() has not run, because screens is then empty.
        return screens.get(screens.size() - 1).get();
    }

    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        try {
            // ShadowToast keeps each toast's text in a private field, read here for every shown
            // toast in the order they appeared.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                texts.add((String) text.get(shadowOf(toast)));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return texts;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper and waits for the SDK's worker threads until all is quiet. */
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0; // ~100 ms: a task handed from one worker thread to the next can wait that long under load
        // Every round idles the main looper, checks for work and sleeps 5 ms. Twenty quiet rounds
        // in a row end the wait, and any busy round resets the count. The cap of 1000 rounds ends
        // the loop even if things never settle, after roughly 5 seconds plus the work done.
        for (int round = 0; round < 1000 && quiet < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // openStarted() runs first in every round because it also updates screens. A round
            // that opened or closed a screen counts as busy, so the pool is not even checked then.
            boolean busy = openStarted() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || appThreadsBusy();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean openStarted() {
        boolean changed = false;
        // Walking backwards keeps the indexes of unvisited entries valid as items are removed, and
        // stopping above 0 keeps the game.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                // A finishing screen is taken through pause, stop and destroy before it leaves the
                // list.
                screens.remove(i).pause().stop().destroy();
                changed = true;
            }
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent with no component, such as a link opened outside the app, is only recorded
            // by its action.
            if (next.getComponent() == null) {
                opened.add(String.valueOf(next.getAction()));
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // Building with the started intent hands its extras to the new activity, and
                // setup() brings it up to resumed.
                screens.add(Robolectric.buildActivity(cls, next).setup());
                opened.add(cls.getSimpleName());
                changed = true;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return changed;
    }

    private static boolean appThreadsBusy() {
        // The thread running settle() is skipped, since its own stack always holds frames of these
        // packages.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) continue;
            // a pool thread just started for a task shows no frames of the app yet
            if (entry.getKey().getName().startsWith("AsyncTask #") && entry.getKey().getState() == Thread.State.RUNNABLE) return true;
            for (StackTraceElement frame : entry.getValue()) {
                // Any thread currently inside the app's or the server's packages counts as busy,
                // including a server thread still answering a request.
                if (frame.getClassName().startsWith("com.dalvaren.") || frame.getClassName().startsWith("standin.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView tv : views(root, TextView.class)) {
            // isShown() is false when the view or any of its ancestors is hidden, so text on
            // hidden containers is left out.
            if (tv.isShown() && tv.getText().length() > 0) texts.add(tv.getText().toString());
        }
        return texts;
    }

    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Collects depth first, each parent before its children, which gives layout order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), type));
        }
        return found;
    }

    private static Method find(Object target, String name, int argc) {
        for (Method m : target.getClass().getMethods()) {
            // getMethods() lists the public methods, inherited ones included; among overloads with
            // the same argument count, the first one returned is used.
            if (m.getName().equals(name) && m.getParameterCount() == argc) return m;
        }
        return null;
    }

    private static Object invoke(Object target, String name, Object... args) {
        Method m = find(target, name, args.length);
        if (m == null) throw new AssertionError("no method " + name);
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            String s = String.valueOf(args[i]);
            // Each argument is turned into the parameter's type when that type is boolean or int:
            // "true" becomes Boolean.TRUE and "5" becomes 5. Any other argument is passed as
            // given, and a non-numeric string for an int throws NumberFormatException, which is
            // not caught here.
            values[i] = types[i] == boolean.class ? Boolean.valueOf(s) : types[i] == int.class ? Integer.valueOf(s) : args[i];
        }
        try {
            m.setAccessible(true);
            return m.invoke(target, values);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
