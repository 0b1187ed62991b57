/*
 * Drives the bind-account and bind-email flows end to end through GameHost. Each test starts a
 * fresh game, logs in as a guest or as a newly registered account, then sends a doBindAccount
 * message to the bridge. It clicks through the screens that open and checks screen texts, toasts,
 * which activity is on top, the messages sent back to the game page (RecordingWebView.SCRIPTS) and
 * the server paths with their result codes. answered() keeps a cursor into SERVER.requests(), so a
 * bare call drops earlier traffic and the next call returns only what the checked step caused.
 * SCRIPTS is cleared before a step for the same reason, so js() sees only fresh messages.
 */
package com.dalvaren.war;

import static com.dalvaren.war.GameHost.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warutils.warPerfenceutils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 5 and 6: bind account (bind-all screen, register form, Facebook, Google, remove) and bind email. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * Both messages use the same cmd and differ only in type, which picks the screen: the bind-all
     * screen for bindAccount, the email page or a register form for bindEmail.
     */
    private static final String BIND_ACCOUNT = "{\"cmd\":\"doBindAccount\",\"type\":\"bindAccount\"}";
    private static final String BIND_EMAIL = "{\"cmd\":\"doBindAccount\",\"type\":\"bindEmail\"}";
    private final GameHost host = new GameHost();
    /**
     * Holds what settings.put returned when a test changed guest_times; it stays null in tests
     * that leave the setting alone.
     */
    private String guestTimes;
    /**
     * Number of server requests already handed out by answered(); it only moves forward inside one
     * test.
     */
    private int mark;

    @After
    public void restore() {
        // SERVER is static and shared by every test in the JVM, so a changed setting would
        // otherwise leak into the tests that run after this one.
        if (guestTimes != null) SERVER.settings.put("guest_times", guestTimes);
    }

    private static String unique(String prefix) {
        // The suffix keeps names distinct across runs against the same server: for example,
        // nanoTime 123456789012345 mod 10000000000 gives "bt6789012345".
        return prefix + System.nanoTime() % 10_000_000_000L;
    }

    private void guest() {
        host.start();
        host.send("{\"cmd\":\"login\"}");
        // Calls the login page's loginguest method, which logs in without an account.
        host.page("loginguest");
    }

    private void account() {
        host.start();
        host.send("{\"cmd\":\"login\"}");
        // Registers a fresh name through the login page's reg method, so the account is new on
        // every run.
        host.page("reg", unique("bt"), "c2VjcmV0MTI="); // "secret12"
    }

    /** Server answers since the last call, as "path code". */
    private List<String> answered() {
        List<String> all = SERVER.requests();
        // If the request list is shorter than mark, Math.min keeps subList from throwing: with
        // mark 5 and size 3 it takes subList(3, 3), which is empty, and mark drops to 3.
        List<String> since = all.subList(Math.min(mark, all.size()), all.size());
        mark = all.size();
        return since;
    }

    private String str(int id) {
        return host.game.getString(id);
    }

    private List<String> screen() {
        return GameHost.texts(host.top().getWindow().getDecorView());
    }

    /** The last message of that command sent to the game page, or null. */
    private static String js(String cmd) {
        String found = null;
        // The loop does not stop at a match, so the last matching script wins; the exact
        // "cmd":"name" substring keeps onLoginSuccess from matching other commands.
        for (String s : RecordingWebView.SCRIPTS) if (s.contains("\"cmd\":\"" + cmd + "\"")) found = s;
        return found;
    }

    /** Moves the saved bind time of a login type back past the hour. */
    private void hourPassed(int type) {
        long saved = warPerfenceutils.getBindTime(host.game, type);
        // Uses the same file and key that warPerfenceutils builds from its private constants.
        // Writing saved minus 3601 puts the bind time one second past an hour ago: saved 1000000
        // becomes 996399. commit writes synchronously, so the next click already reads the older
        // time.
        host.game.getSharedPreferences("war_sdk_cfg", 0).edit().putLong("bind_time_" + type, saved - 3601).commit();
    }

    @Test
    public void guestBindsPlatformAccountThroughRegisterForm() {
        guest();
        host.send(BIND_ACCOUNT);
        // A guest starts with all three binds open, each row showing "not bound" and a Bind
        // button.
        assertEquals(List.of("Platform account: not bound", "Bind", "Facebook: not bound", "Bind", "Google: not bound", "Bind"), screen());
        host.click("btn_bind_user_account_bind_mu");
        String name = unique("bt");
        host.type("edit_band_user_banding_reg_mu", name);
        host.type("edit_reg_banding_input_pwd_et_edit", "secret12");
        // Ticks the terms box; the register click would otherwise be refused locally, as the next
        // test shows.
        host.click("btn_reg_or_mu_banding_btn_go_banding_select");
        RecordingWebView.SCRIPTS.clear();
        // Discards the earlier traffic so the next answered() holds only the register click's
        // requests.
        answered();
        host.click("btn_reg_or_banding_btn_go_band_mu");
        assertTrue(answered().contains("/user/register_bind 0"));
        assertTrue(host.toasts().contains(str(R.string.guge_band_successs_header)));
        assertTrue(host.top() instanceof GameActivity);
        // The game page learns of the bind through an onBindAccount message carrying isBindAccount
        // 1.
        assertTrue(js("onBindAccount").contains("\"isBindAccount\":\"1\""));
        // the server keeps the bind: the bind-all screen now shows the account
        host.send(BIND_ACCOUNT);
        assertTrue(screen().contains("Platform account: " + name));
        assertFalse(host.view("btn_bind_user_account_bind_mu").isShown());
    }

    @Test
    public void registerFormRefusesBadPasswordAndUntickedTermsAndClosesBackToBindAll() {
        guest();
        host.send(BIND_ACCOUNT);
        host.click("btn_bind_user_account_bind_mu");
        answered();
        // The terms box starts unticked, and its state is kept in the view's tag.
        assertEquals("no", host.view("btn_reg_or_mu_banding_btn_go_banding_select").getTag());
        host.type("edit_band_user_banding_reg_mu", unique("bt"));
        host.type("edit_reg_banding_input_pwd_et_edit", "123");
        host.click("btn_reg_or_banding_btn_go_band_mu");
        // A three-character password is refused locally with the length toast, before any request
        // is made.
        assertEquals(str(R.string.war_check_pwd_length), GameHost.lastToast());
        host.type("edit_reg_banding_input_pwd_et_edit", "secret12");
        host.click("btn_reg_or_mu_banding_btn_go_banding_select");
        host.click("btn_reg_or_mu_banding_btn_go_banding_select"); // ticked, then unticked again
        host.click("btn_reg_or_banding_btn_go_band_mu");
        assertEquals(str(R.string.guge_user_reg_not_checked_hint), GameHost.lastToast());
        // Neither refused attempt reached the server.
        assertEquals(List.of(), answered());
        host.click("btn_close_btn_band_mu");
        // Closing the register form returns to the bind-all screen, where the Facebook bind button
        // is visible again.
        assertTrue(host.view("btn_bind_all_fb_bind_mu").isShown());
    }

    @Test
    public void facebookBindLogsGuestInUnderTheBoundAccount() {
        guest();
        // Pulls plat_uid out of the guest's login message. The later check shows that the Facebook
        // bind logs in again under this same uid, now with isBindAccount 1.
        String uid = js("onLoginSuccess").replaceAll(".*\"plat_uid\":\"([^\"]*)\".*", "$1");
        host.send(BIND_ACCOUNT);
        host.click("btn_bind_all_fb_bind_mu");
        RecordingWebView.SCRIPTS.clear();
        answered();
        // Answers the pending Facebook sign-in screen with an account; the bind then triggers
        // bind_third followed by fast_login.
        host.signIn(unique("fb"), "Fay", unique("token"));
        List<String> answers = answered();
        // Passing the list as the message shows every answer if the check fails.
        assertTrue(answers.toString(), answers.containsAll(List.of("/user/bind_third 0", "/user/fast_login 0")));
        assertTrue(js("onLoginSuccess").contains("\"plat_uid\":\"" + uid + "\",\"isBindAccount\":\"1\""));
        assertTrue(host.toasts().contains("Fay," + str(R.string.guge_welcome_you_welcome)));
        assertTrue(host.top() instanceof GameActivity);
    }

    @Test
    public void googleBindThenRemovingBindsWaitsAnHourAndKeepsTheLastLogin() {
        guest();
        host.send(BIND_ACCOUNT);
        host.click("btn_bind_all_google_bind_guge");
        RecordingWebView.SCRIPTS.clear();
        answered();
        host.signIn(unique("gp"), "Gil", "gtoken");
        assertTrue(answered().contains("/user/fast_login 0"));
        assertTrue(js("onLoginSuccess").contains("\"isBindAccount\":\"1\""));
        assertTrue(host.top() instanceof GameActivity);

        host.send(BIND_ACCOUNT); // no longer a guest: a Facebook bind only refreshes the screen
        host.click("btn_bind_all_fb_bind_mu");
        host.signIn(unique("fb"), "Fay", unique("token"));
        assertEquals(str(R.string.guge_band_successs_header), GameHost.lastToast());
        // After the Facebook bind, both third-party rows show "bound" with Remove buttons, while
        // the platform account stays unbound.
        assertEquals(List.of("Platform account: not bound", "Bind", "Facebook: bound", "Remove", "Google: bound", "Remove"), screen());

        answered();
        host.click("btn__bind_all_fb_remove_bind_btn_lianshu");
        assertEquals(str(R.string.please_unbind_time_no_bind_tips_mu), GameHost.lastToast());
        // Removing within an hour of binding is refused on the device, and no request goes out.
        assertEquals(List.of(), answered());
        // Type 2 is the login type whose bind time gates the Facebook remove button in this test;
        // type 4 gates the Google one below.
        hourPassed(2);
        host.click("btn__bind_all_fb_remove_bind_btn_lianshu");
        assertTrue(answered().contains("/user/remove_bind 0"));
        assertEquals(str(R.string.remove_bind_third_success_mu), GameHost.lastToast());
        assertTrue(screen().contains("Facebook: not bound"));

        hourPassed(4);
        host.click("eg_new_bind_all_gp_remove_bind_btn");
        // With Google as the only bind left, the server answers code 2029. The SDK then shows a
        // tip dialog and keeps the row as bound.
        assertTrue(answered().contains("/user/remove_bind 2029"));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals(str(R.string.remove_bind_dialog_tips_when_remove_mu), shadowOf(tip).getMessage().toString());
        assertTrue(screen().contains("Google: bound"));
    }

    @Test
    public void backLeavesTheGamesBindScreenButReturnsToTheGuestBindTips() {
        guestTimes = SERVER.settings.put("guest_times", "-1"); // bind tips at the first guest login
        guest();
        // The bind tips appear at the first guest login because guest_times is -1; this button
        // opens the bind screen from them.
        host.click("eg_new_login_bind_tip_relate_btn");
        host.click("imgbtn_band_all_back_btn_mu");
        // Back from a bind screen opened through the tips returns to the tips rather than to the
        // game.
        assertTrue(host.view("btn_band_guest_tips_content_mu").isShown());
        host.click("btn_band_guest_tips_content_mu"); // go on as guest
        // Going on as a guest still reports a login, with isBindAccount 0.
        assertTrue(js("onLoginSuccess").contains("\"isBindAccount\":\"0\""));
        host.send(BIND_ACCOUNT);
        assertTrue(host.top() instanceof AllFragForWar);
        host.click("imgbtn_band_all_back_btn_mu");
        // The same bind screen opened by the game's own message returns straight to the game on
        // back.
        assertTrue(host.top() instanceof GameActivity);
    }

    @Test
    public void bindEmailStoresTheAddressThenReportsItBound() {
        account();
        answered();
        host.send(BIND_EMAIL);
        // The first get_email answers 2016 for an account with no email, and the SDK then opens
        // the local bindEmail page.
        assertEquals(List.of("/user/get_email 2016"), answered());
        WebView page = GameHost.views(host.top().getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/web/bindEmail.html"));
        // The address is passed with surrounding spaces, and the server receives a single
        // bind_email request.
        host.page("bindemail", " me@example.com ");
        assertEquals(List.of("/user/bind_email 0"), answered());
        assertTrue(host.toasts().contains(str(R.string.email_fire_success_mu)));
        assertTrue(host.top() instanceof GameActivity);
        RecordingWebView.SCRIPTS.clear();
        host.send(BIND_EMAIL);
        assertEquals(List.of("/user/get_email 0"), answered());
        // Once an email is stored, get_email answers 0, and the game page gets both flags set to
        // 1.
        assertTrue(js("onBindAccount").contains("\"isBindAccount\":\"1\",\"isBindEmail\":\"1\""));
    }

    @Test
    public void bindEmailPageRefusesBadAddressAndCloseSendsNothing() {
        account();
        host.send(BIND_EMAIL);
        answered();
        host.page("bindemail", "me@example");
        // An address with no dot in the domain is refused with a toast, and the email page stays
        // on top.
        assertEquals(str(R.string.war_check_email), GameHost.lastToast());
        assertTrue(host.top() instanceof AllFragForWar);
        RecordingWebView.SCRIPTS.clear();
        host.page("close");
        assertTrue(host.top() instanceof GameActivity);
        assertEquals(List.of(), answered());
        assertEquals(List.of(), RecordingWebView.SCRIPTS); // code 1 comes without user info: not forwarded
    }

    @Test
    public void bindEmailWithoutAccountOpensRegisterFormWhoseCloseSendsNothing() {
        guest();
        answered();
        host.send(BIND_EMAIL);
        // A guest has no account to attach an email to, so a toast shows, the register form opens
        // and no request is made.
        assertEquals(str(R.string.please_band_email_before_mu), GameHost.lastToast());
        assertTrue(host.view("edit_band_user_banding_reg_mu").isShown());
        assertEquals(List.of(), answered());
        RecordingWebView.SCRIPTS.clear();
        host.click("btn_close_btn_band_mu");
        assertTrue(host.top() instanceof GameActivity);
        // Closing that form sends no onBindAccount message to the game page.
        assertNull(js("onBindAccount"));
    }
}
