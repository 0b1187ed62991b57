/*
 * Drives the SDK's login flows end to end through a GameHost. Each test starts the game screen,
 * sends bridge commands such as login and logout, and fills the login page with host.page. It then
 * checks what reached the page's scripts, the fake server's request log, the toasts and the top
 * activity. The scripts that RecordingWebView records are filtered by command name, so loggedIn
 * can count onLoginSuccess messages and pull out the plat_uid they carry. Each loggedIn call is
 * given the number of successes the test has already seen. The shared server's guest_times setting
 * is overridden by one test and put back after every test.
 */
package com.dalvaren.war;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.activityswar.UserActivity;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.AccountUserMgr;
import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warutils.ConfigUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 2-4: login (account, guest, Facebook, Google, auto-login), logout / switch, user center. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * These are the two bridge messages the game page sends to open the login flow and to log out.
     */
    private static final String LOGIN = "{\"cmd\":\"login\"}", LOGOUT = "{\"cmd\":\"logout\"}";
    /**
     * PWD is the password used by every registration and every correct login. BAD_PWD is a
     * different value, used to get the server's wrong-password answer.
     */
    private static final String PWD = "c2VjcmV0MTI=", BAD_PWD = "d3JvbmcxMjM="; // "secret12", "wrong123"
    /**
     * This counter is static and only grows, so names stay distinct across all tests in the run.
     */
    private static int seq;
    private final GameHost host = new GameHost();
    /**
     * The value is captured when the test object is built, so restore can put back the server-wide
     * value that the guest test overrides.
     */
    private final String guestTimes = GameHost.SERVER.settings.get("guest_times");

    @After
    public void restore() {
        // SERVER is static and shared by every test, so without this the guest test's limit of 1
        // would leak into later tests.
        GameHost.SERVER.settings.put("guest_times", guestTimes);
    }

    private static String name(String prefix) {
        // The counter plus the nanosecond clock in base 36 gives names the shared server has not
        // seen, e.g. "ra", then 1, then the clock digits. Reusing a name would hit the taken-name
        // answer.
        return prefix + (++seq) + Long.toString(System.nanoTime(), 36);
    }

    private static List<String> sent(String cmd) {
        List<String> found = new ArrayList<>();
        // Matching on the quoted cmd key and value counts only scripts whose command is cmd.
        for (String s : RecordingWebView.SCRIPTS) if (s.contains("\"cmd\":\"" + cmd + "\"")) found.add(s);
        return found;
    }

    /** plat_uid of the last onLoginSuccess, checking that one more arrived than before. */
    private static String loggedIn(int before) {
        List<String> ok = sent("onLoginSuccess");
        // The failure message dumps the scripts, the server requests and the last toast, so a
        // wrong count shows what actually happened. Exactly one success must have arrived beyond
        // the before already seen.
        assertEquals(RecordingWebView.SCRIPTS + " " + GameHost.SERVER.requests() + " " + GameHost.lastToast(), before + 1, ok.size());
        // The newest success sits at index before. Its plat_uid must be "cp" followed by digits,
        // and the user-center test relies on that prefix when it strips two characters.
        Matcher m = Pattern.compile("\"plat_uid\":\"(cp\\d+)\"").matcher(ok.get(before));
        assertTrue(ok.get(before), m.find());
        return m.group(1);
    }

    private void assertLoginScreen() {
        Activity top = host.top();
        // The login page lives in AllFragForWar. The opened intents, the requests and the toasts
        // go into the message for diagnosis.
        assertTrue(top + " " + host.opened + " " + GameHost.SERVER.requests() + host.toasts(), top instanceof AllFragForWar);
        WebView web = GameHost.views(top.getWindow().getDecorView(), WebView.class).get(0);
        // The login form is a bundled asset page. startsWith still accepts a query after the path.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/web/login.html"));
    }

    private String lastRequest() {
        List<String> r = GameHost.SERVER.requests();
        // Log entries read as "path code", e.g. "/user/login 2007". The last one answers the most
        // recent page action.
        return r.get(r.size() - 1);
    }

    @Test
    public void registerLogsInAndNextLoginIsAutomatic() throws Exception {
        host.start();
        host.send(LOGIN);
        assertLoginScreen();
        String a = name("ra");
        host.page("reg", a, PWD);
        String uid = loggedIn(0);
        // A freshly registered account reports an account bound but no email.
        assertTrue(sent("onLoginSuccess").get(0).contains("\"isBindAccount\":\"1\",\"isBindEmail\":\"0\""));
        assertEquals(a + ",welcome!", GameHost.lastToast());
        assertSame(host.game, host.top());
        // Reflection reads BaseMgr's private activity list to confirm the finished login screen
        // was removed from it.
        Field screensKept = BaseMgr.class.getDeclaredField("activityList");
        screensKept.setAccessible(true);
        assertEquals(List.of(), screensKept.get(BaseMgr.getInstance())); // the finished login screen is let go

        // The count of opened screens lets the next check prove that the automatic login opened
        // none.
        int screens = host.opened.size();
        host.send(LOGIN);
        assertEquals(uid, loggedIn(1));
        assertEquals(screens, host.opened.size());
        assertSame(host.game, host.top());
    }

    @Test
    public void logoutOpensLoginAgainAndLoginSavesTheDefaultAccount() {
        host.start();
        String a = name("la"), b = name("lb");
        host.send(LOGIN);
        host.page("reg", a, PWD);
        String uidA = loggedIn(0);
        // Logout must reach the page once and bring the login screen back.
        host.send(LOGOUT);
        assertEquals(1, sent("onLoginOut").size());
        assertLoginScreen();
        host.page("reg", b, PWD);
        assertNotEquals(uidA, loggedIn(1));
        host.send(LOGOUT);
        assertEquals(2, sent("onLoginOut").size());

        // With both accounts logged out, a password login to a makes it the saved account for the
        // automatic login below.
        host.page("login", a, PWD);
        assertEquals(uidA, loggedIn(2));
        assertEquals(a + ",welcome!", GameHost.lastToast());
        host.send(LOGIN); // auto-login with the account last logged in, not the one last registered
        assertEquals(uidA, loggedIn(3));
        assertSame(host.game, host.top());
    }

    @Test
    public void autoLoginWithoutASavedAccountOpensTheLoginScreen() {
        host.start();
        // Setting the flags directly skips any registration, so an account login is due while
        // nothing is saved. The login command must fall back to the screen.
        LoginTools.getInstance().setAutoLogin(true);
        LoginTools.getInstance().setLastLoginType(LoginTools.EG_LOGIN_TYPE);
        host.send(LOGIN);
        assertLoginScreen();
    }

    @Test
    public void loginWhoseBindInfoFailsStillReachesThePage() {
        host.start();
        host.send(LOGIN);
        UserMsg unknown = new UserMsg(); // an account the server does not know: bind info answers 2002
        unknown.uid = "cp9";
        unknown.longUid = "9";
        LoginTools.getInstance().mUserMsg = unknown;
        // notifyLoginDone is called directly with code 0 and bypasses the page, so the only server
        // call that follows is the bind-info lookup.
        LoginTools.getInstance().notifyLoginDone(0, unknown);
        // settle runs the pending work so the bind request and its reply finish before the
        // asserts.
        host.settle();
        assertEquals("/user/bind_info 2002", lastRequest());
        // The failed bind lookup still lets the success reach the page, with the uid taken from
        // the UserMsg.
        assertEquals("cp9", loggedIn(0));
    }

    @Test
    public void savedAccountsBearAnEmptyListAndANamelessAccount() {
        host.start();
        AccountUserMgr.getInstance().deleteDefaultPassword();
        host.send(LOGIN);
        String a = name("sa");
        host.page("reg", a, PWD);
        // The nameless account must be accepted, and a must then sit at index 1 of the saved list.
        AccountUserMgr.getInstance().addDefaultAccount(new AccountUserMgr.Account(null, "p", "p", "0"));
        assertEquals(a, AccountUserMgr.getInstance().getAccountAt(1).account);
    }

    @Test
    public void wrongPasswordAndTakenNameShowTheServersMessage() {
        host.start();
        String a = name("wa");
        host.send(LOGIN);
        host.page("reg", a, PWD);
        host.send(LOGOUT);
        // This counts the successes from registration, so the two failures below can be shown to
        // add none.
        int before = sent("onLoginSuccess").size();

        host.page("login", a, BAD_PWD);
        // The request log records the server's reply code for the login, and the toast shows the
        // server's message.
        assertEquals("/user/login 2007", lastRequest());
        assertEquals("Wrong password.", GameHost.lastToast());
        // Registering the same name again gets the taken-name answer.
        host.page("reg", a, PWD);
        assertEquals("/user/register 2001", lastRequest());
        assertEquals("This account name is already taken.", GameHost.lastToast());
        assertEquals(before, sent("onLoginSuccess").size());
        assertLoginScreen();
    }

    @Test
    public void guestIsTheSameOnThisDeviceAndPastTheServerCountSeesBindTips() {
        // With guest_times at 1, the first two guest logins below go straight to the game and the
        // third stops at the bind tips.
        GameHost.SERVER.settings.put("guest_times", "1");
        host.start();
        host.send(LOGIN);
        host.page("loginguest");
        String guest = loggedIn(0);
        assertTrue(sent("onLoginSuccess").get(0).contains("\"isBindAccount\":\"0\""));
        host.send(LOGOUT);
        host.page("loginguest");
        // A second guest login on the same device must return the same uid.
        assertEquals(guest, loggedIn(1));
        host.send(LOGOUT);

        host.page("loginguest"); // third guest login: past guest_times 1
        assertTrue(host.top() instanceof AllFragForWar);
        assertTrue(host.view("btn_band_guest_tips_content_mu").isShown()); // warBindTipsFragment
        // No third success yet: the tips screen holds the login until it is clicked.
        assertEquals(2, sent("onLoginSuccess").size());
        // Clicking the tips content completes the login as the same guest and returns to the game.
        host.click("btn_band_guest_tips_content_mu");
        assertEquals(guest, loggedIn(2));
        assertSame(host.game, host.top());
    }

    @Test
    public void facebookRegistersWithTheServerAndCancelKeepsTheLoginScreen() {
        host.start();
        host.send(LOGIN);
        host.page("loginfb");
        // Null id, name and token stand for a sign-in that returned nothing. No success is sent
        // and a failure toast is shown.
        host.signIn(null, null, null);
        assertEquals(0, sent("onLoginSuccess").size());
        assertEquals("Login failed. Please try again.", GameHost.lastToast());
        assertLoginScreen();

        String id = name("fb");
        host.page("loginfb");
        // The id comes from name and the token from the id, so the pair is new to the server,
        // which registers it on fb_login.
        host.signIn(id, "Fay", "tok" + id);
        String uid = loggedIn(0);
        assertTrue(GameHost.SERVER.requests().contains("/user/fb_login 0"));
        assertEquals("Fay,welcome!", GameHost.lastToast());
        assertSame(host.game, host.top());
        host.send(LOGOUT);
        host.page("loginfb");
        // Signing in again with the same id must map to the same uid.
        host.signIn(id, "Fay", "tok" + id);
        assertEquals(uid, loggedIn(1));
    }

    @Test
    public void googleRegistersWithTheServerAndAutoLoginUsesGoogleAgain() {
        host.start();
        host.send(LOGIN);
        host.page("loginGoogle");
        host.signIn(null, null, null);
        assertEquals(0, sent("onLoginSuccess").size());
        assertLoginScreen();

        String id = name("gp");
        host.page("loginGoogle");
        host.signIn(id, "Gus", "tok" + id);
        String uid = loggedIn(0);
        // Google sign-ins are registered through fast_login, unlike Facebook's fb_login.
        assertTrue(GameHost.SERVER.requests().contains("/user/fast_login 0"));
        assertEquals("Gus,welcome!", GameHost.lastToast());

        int screens = host.opened.size();
        host.send(LOGIN); // last login type Google: its sign-in, no login screen
        // Only the Google sign-in intent opens after the recorded count.
        assertEquals(List.of("com.google.android.gms.auth.GOOGLE_SIGN_IN"), host.opened.subList(screens, host.opened.size()));
        host.signIn(id, "Gus", "tok" + id);
        assertEquals(uid, loggedIn(1));
    }

    @Test
    public void userCenterNeedsALoginAndItsPageTalksToTheSdk() {
        host.start();
        // Before any login the center is refused with a toast, and the game stays on top.
        host.send("{\"cmd\":\"doOpenCenter\"}");
        assertEquals("You are not logged in.", GameHost.lastToast());
        assertSame(host.game, host.top());

        host.send(LOGIN);
        host.page("reg", name("uc"), PWD);
        String uid = loggedIn(0);
        host.send("{\"cmd\":\"doOpenCenter\"}");
        Activity center = host.top();
        assertTrue(center instanceof UserActivity);
        WebView web = GameHost.views(center.getWindow().getDecorView(), WebView.class).get(0);
        // The center page may not read files or load plain content into a secure page.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The center URL carries the full uid as cp_uid and the uid without its "cp" prefix as
        // uid, e.g. cp123 gives 123.
        assertTrue(url.toString(), url.toString().startsWith(ConfigUrls.CENTER_HOST_USER_CENTER_URL + "?"));
        assertEquals(uid, url.getQueryParameter("cp_uid"));
        assertEquals(uid.substring(2), url.getQueryParameter("uid"));

        // getToken must answer the same token the URL carried.
        assertEquals(url.getQueryParameter("token"), host.page("getToken"));
        // The clipboard gets the trimmed text, while the toast shows the text as sent. That is why
        // two spaces come before "copied."
        host.page("toCopy", " CODE42 ");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE42", clip.getText().toString());
        assertEquals(" CODE42  copied.", GameHost.lastToast());
        android.content.SharedPreferences cfg = center.getSharedPreferences("war_sdk_cfg", Context.MODE_PRIVATE);
        // noMoreShow true stores the key "adv_" plus the id in war_sdk_cfg, and false removes it.
        host.page("noMoreShow", "banner1", "true");
        assertTrue(cfg.contains("adv_banner1"));
        host.page("noMoreShow", "banner1", "false");
        assertFalse(cfg.contains("adv_banner1"));
        host.page("cancel");
        assertSame(host.game, host.top());

        host.send("{\"cmd\":\"doOpenCenter\"}");
        assertTrue(host.top() instanceof UserActivity);
        // Logging out from the center page closes it, tells the game once and leaves no user, so
        // the center is refused again.
        host.page("logout");
        assertSame(host.game, host.top());
        assertEquals(1, sent("onLoginOut").size());
        host.send("{\"cmd\":\"doOpenCenter\"}");
        assertEquals("You are not logged in.", GameHost.lastToast());
    }
}
