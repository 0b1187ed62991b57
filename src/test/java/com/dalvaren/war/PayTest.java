/*
 * Drives the SDK's payment paths for a freshly registered user. start applies setting pairs to the
 * shared server, registers a user and marks the request count, so requests() returns only what
 * payment caused, minus image fetches. pay sends a pay message through the game page's JavaScript
 * interface and wraps PaymentsTools' listener to record result codes. Billing actions are checked
 * through BillingClient log lines, and purchase feeds made-up purchases into GooglePay's update
 * listener. The overridden settings are put back after each test.
 */
package com.dalvaren.war;

import static com.dalvaren.war.GameHost.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.activityswar.PaymentActivity;
import com.dalvaren.warsdk.callbacks.payListener;
import com.dalvaren.warsdk.ggpay.PayPal.OfficialPay;
import com.dalvaren.warsdk.ggpay.gp.GooglePay;
import com.dalvaren.warsdk.mgr.PaymentsTools;
import com.dalvaren.warsdk.warsdks.warImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 7-9: Google pay, official pay and the role reports, through GameActivity with a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * This is the format template for a complete pay message, with the command put in at %s, such
     * as doPay or doThirdPay.
     */
    private static final String PAY = "{\"cmd\":\"%s\",\"goods_id\":\"gem_100\",\"goods_name\":\"100 Gems\","
            + "\"role_id\":\"r1\",\"role_level\":\"5\",\"server_id\":\"s1\",\"ext\":\"x\"}";
    /**
     * These are the server settings a test may override. start saves their current values so
     * restore can put them back.
     */
    private static final String[] KEYS = {"thirdpay", "paylist", "rolelevel", "print_screen"};
    /**
     * The counter is static and keeps user names and purchase ids distinct across tests.
     */
    private static int users;
    private final Map<String, String> saved = new HashMap<>();
    private final GameHost host = new GameHost();
    /**
     * Result codes are kept in the order they arrive, from both the wrapped listener and direct
     * warImpl calls.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * This holds the request count right after registration, so requests() can skip the login
     * traffic.
     */
    private int mark;

    private void start(String... settings) {
        for (String k : KEYS) saved.put(k, SERVER.settings.get(k));
        // Settings come as alternating key and value arguments, e.g. start("thirdpay", "yes") sets
        // one key.
        for (int i = 0; i < settings.length; i += 2) SERVER.settings.put(settings[i], settings[i + 1]);
        host.start();
        host.send("{\"cmd\":\"login\"}");
        // The clock taken modulo 100000000 plus the counter gives a user name the shared server
        // has not seen.
        host.page("reg", "payer" + (System.nanoTime() % 100000000) + users++, "c2VjcmV0MTI=");
        mark = SERVER.requests().size();
    }

    @After
    public void restore() {
        SERVER.settings.putAll(saved);
    }

    /** Sends a pay message as the page does and records the codes PaymentsTools' listener gets. */
    private void pay(String cmd) {
        ((GameActivity.jsInterface) shadowOf(host.gameWebView()).getJavascriptInterface("android"))
                .ToCallFunc(String.format(PAY, cmd));
        // Wrapping happens after ToCallFunc and before settle. Results delivered during settle
        // reach the wrapper, which records the code and then forwards it to the listener that was
        // in place.
        final payListener own = PaymentsTools.getInstance().mPayListener;
        PaymentsTools.getInstance().mPayListener = code -> {
            codes.add(code);
            own.onPayResult(code);
        };
        host.settle();
    }

    private List<String> requests() {
        List<String> all = SERVER.requests();
        all = all.subList(mark, all.size());
        // Image fetches depend on which screens are shown, so they are left out of the compared
        // request list.
        all.removeIf(r -> r.startsWith("/img/"));
        return all;
    }

    private static String billingLog() {
        StringBuilder sb = new StringBuilder();
        // The billing client's actions show up as log lines under this tag, which lets tests see
        // flows, consumes and queries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    /**
     * This builds the map form of the pay arguments for direct warImpl calls. Only the role level
     * and the goods type vary between tests.
     */
    private static Map<String, String> params(String level, String type) {
        Map<String, String> p = new HashMap<>();
        p.put("goods_id", "gem_100");
        p.put("goods_name", "100 Gems");
        p.put("role_id", "r1");
        p.put("server_id", "s1");
        p.put("pay_description", "x");
        p.put("role_level", level);
        p.put("goods_type", type);
        return p;
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private void purchase(String order, String product, String token) throws Exception {
        String json = "{\"orderId\":\"" + order + "\",\"productId\":\"" + product + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":1}";
        // This delivers an OK billing result with a single purchase straight to GooglePay's
        // listener, as if the store had just finished a purchase.
        GooglePay.getInstance().purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(json, "sig")));
        host.settle();
    }

    @Test
    public void googlePayOrdersAndRunsTheUnpaidBillingFlow() {
        start();
        pay("doPay");
        assertEquals(List.of("/pay/google_order 0"), requests());
        // The flow is launched and then reported as cancelled by the user, which ends with code 1.
        assertTrue(billingLog(), billingLog().contains("launchBillingFlow") && billingLog().contains("user canceled"));
        assertEquals(List.of(1), codes);
    }

    @Test
    public void payWithAFieldMissingEndsWith2AndNoOrder() {
        start();
        // A message without ext is sent through the page. The loop then drops each required field
        // in turn from direct calls. Every call must end with 2 and none may create an order.
        host.send(String.format(PAY, "doPay").replace(",\"ext\":\"x\"", ""));
        for (String key : new String[]{"goods_id", "goods_name", "role_id", "server_id", "pay_description"}) {
            Map<String, String> p = params("5", "inapp");
            p.remove(key);
            warImpl.getInstance().cpGooglePay(p, codes::add);
            host.settle();
        }
        assertEquals(List.of(2, 2, 2, 2, 2), codes);
        assertEquals(List.of(), requests());
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumedARejectedOneIsLeft() throws Exception {
        start();
        pay("doPay");
        // The order id created by the Google order is put into the purchase tokens below.
        String order = PaymentsTools.getInstance().mPayInfo.get("order_id");
        codes.clear();
        // The product gem_999 does not match the ordered gem_100. The server rejects it with
        // google_notify 3001, nothing is consumed, the order stays unpaid and the code is 2.
        purchase("GPA.bad" + users, "gem_999", "bad" + order);
        assertFalse(billingLog().contains("consumeAsync") || billingLog().contains("acknowledgePurchase"));
        assertFalse(SERVER.isPaid(order));
        // The matching product is verified, consumed by its token, and ends with code 0.
        purchase("GPA.ok" + users, "gem_100", "ok" + order);
        assertTrue(SERVER.isPaid(order));
        assertTrue(billingLog().contains("consumeAsync ok" + order));
        assertEquals(List.of("/pay/google_order 0", "/pay/google_notify 3001", "/pay/google_notify 0"), requests());
        assertEquals(List.of(2, 0), codes);
    }

    @Test
    public void officialPayShowsPriceOrdersAndSucceeds() {
        // paylist entries are separated by ';' and read as channel, name and ratio. PayPal at 0.8
        // of $9.99 gives 7.992, shown as $7.99 and as 20% OFF.
        start("thirdpay", "yes", "paylist", "6,PayPal,0.8;7,Card,1");
        pay("doThirdPay");
        assertTrue(host.top() instanceof AllFragForWar);
        assertEquals("PayPal", text("eg_new_btn_one_pay"));
        assertEquals("$9.99", text("btn_pre_price_mu"));
        assertEquals("$7.99", text("btn_pay_price_sale_mu"));
        assertEquals("(20% OFF )", text("eg_new_pre__sale"));
        // Choosing the first method opens the payment page for channel 6.
        host.click("eg_new_one_pay");
        assertTrue(host.top() instanceof PaymentActivity);
        String url = shadowOf(GameHost.views(host.top().getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(OfficialPay.EG_PAY_HOST_URL + "?") && url.contains("channel=6"));
        // A finished page reporting status 100 counts as success. The order is placed, the code is
        // 0 and the game is back on top.
        host.finishPage("https://platform.payments.example/success.php?status=100");
        assertEquals(List.of("/pay/third_pay_user 0", "/pay/order 0"), requests());
        assertEquals(List.of(0), codes);
        assertTrue(host.top() instanceof GameActivity);
    }

    @Test
    public void officialPayBackGives1AndAFailedPageGives2() {
        start("thirdpay", "yes", "paylist", "6,PayPal,0.8;7,Card,1");
        pay("doThirdPay");
        // Backing out of the method choice gives 1. A page finishing with status 200 gives 2.
        host.click("imgbtn_pay_choose_back_img");
        assertTrue(host.top() instanceof GameActivity);
        pay("doThirdPay");
        host.click("eg_new_one_pay");
        host.finishPage("https://platform.payments.example/success.php?status=200");
        assertEquals(List.of(1, 2), codes);
        assertTrue(host.top() instanceof GameActivity);
    }

    @Test
    public void moreStartsTheSecondMethodOrListsThemAll() {
        start("thirdpay", "yes", "paylist", "6,PayPal,0.8;7,Card,1");
        pay("doThirdPay");
        // With two methods, More starts the second one directly as channel 7. With three, the
        // second round shows the list instead.
        host.click("btn_pay_more_type_mu");
        assertTrue(host.top() instanceof PaymentActivity);
        String url = shadowOf(GameHost.views(host.top().getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("channel=7"));
        SERVER.settings.put("paylist", "6,PayPal,0.8;7,Card,1;8,Wallet,0.9");
        // The payment page is closed and settled before the next pay is sent.
        host.top().finish();
        host.settle();
        pay("doThirdPay");
        host.click("btn_pay_more_type_mu");
        assertTrue(host.top() instanceof AllFragForWar);
        host.view("lv_list_all_third_pay_mu");
    }

    @Test
    public void emptyPayListGives2AndAnyOtherAnswerGoesToGoogle() throws Exception {
        // An empty method list ends at once with 2 and no choice screen.
        start("thirdpay", "yes", "paylist", "");
        pay("doThirdPay");
        assertEquals(List.of(2), codes);
        assertTrue(host.top() instanceof GameActivity);
        // Any thirdpay answer other than the one that opened the choice screen falls through to a
        // Google order, which the shadow cancels, giving 1.
        SERVER.settings.put("thirdpay", "only");
        pay("doThirdPay");
        assertEquals(List.of("/pay/third_pay_user 0", "/pay/third_pay_user 0", "/pay/google_order 0"), requests());
        assertEquals(List.of(2, 1), codes);
    }

    @Test
    public void payAboveTheRoleLevelOpensTheChoiceSubsAndLowerLevelsGoToGoogle() throws Exception {
        // With rolelevel 4, an inapp pay at level 5 gets the method choice. The subs pay at 5 and
        // the inapp pay at 4 below both go to Google, and third_pay_user is asked only once.
        start("thirdpay", "yes", "rolelevel", "4", "paylist", "1,Google,1;6,PayPal,0.8");
        warImpl.getInstance().pay(params("5", "inapp"), codes::add);
        host.settle();
        assertTrue(host.top() instanceof AllFragForWar);
        host.view("eg_new_choose_payment_google_pay_btn");
        host.view("eg_new_choose_payment_paypal_btn");
        host.top().finish();
        warImpl.getInstance().pay(params("5", "subs"), codes::add);
        host.settle();
        Thread.sleep(1100); // GooglePay takes one order a second
        warImpl.getInstance().pay(params("4", "inapp"), codes::add);
        host.settle();
        assertEquals(List.of("/pay/third_pay_user 0", "/pay/google_order 0", "/pay/google_order 0"), requests());
        assertTrue(billingLog(), billingLog().contains("(subs)") && billingLog().contains("(inapp)"));
        // Both Google flows were cancelled. Finishing the choice screen directly reported no code.
        assertEquals(List.of(1, 1), codes);
        List<Integer> subs = new ArrayList<>();
        // A query for Google subscriptions reports 2 here.
        warImpl.getInstance().getGoogleSubs(subs::add);
        host.settle();
        assertEquals(List.of(2), subs);
    }

    @Test
    public void payWithoutARoleLevelGoesOnAsLevel0() {
        start();
        Map<String, String> p = params("5", "inapp");
        p.remove("role_level");
        // Without role_level the pay goes on: it still asks third_pay_user and then orders from
        // Google.
        warImpl.getInstance().pay(p, codes::add);
        host.settle();
        assertEquals(List.of("/pay/third_pay_user 0", "/pay/google_order 0"), requests());
        assertEquals(List.of(1), codes);
    }

    @Test
    public void enterGameAndOpenShopReportTheRoleAndFollowThePrintScreenSwitch() throws Exception {
        // print_screen 0 must set FLAG_SECURE on the game window, and 1 must clear it. Each role
        // report asks the server and queries inapp purchases.
        start("print_screen", "0");
        host.send("{\"cmd\":\"onEnterGame\",\"roleId\":\"r1\",\"roleName\":\"n\",\"zoneId\":\"s1\",\"roleLvl\":3}");
        // Reflection reads GooglePay's private role map. The numeric roleLvl is stored as the
        // string "3".
        Field role = GooglePay.class.getDeclaredField("roleMessage");
        role.setAccessible(true);
        assertEquals(Map.of("role_id", "r1", "role_name", "n", "server_id", "s1", "role_level", "3"),
                role.get(GooglePay.getInstance()));
        assertTrue(billingLog(), billingLog().contains("queryPurchases inapp"));
        int secure = WindowManager.LayoutParams.FLAG_SECURE;
        assertEquals(secure, host.game.getWindow().getAttributes().flags & secure);
        SERVER.settings.put("print_screen", "1");
        // The log is cleared so the second query check sees only the lines from onOpenShop.
        ShadowLog.clear();
        host.send("{\"cmd\":\"onOpenShop\",\"roleId\":\"r2\",\"roleName\":\"m\",\"zoneId\":\"s2\",\"roleLvl\":4}");
        assertEquals("r2", ((Map<?, ?>) role.get(GooglePay.getInstance())).get("role_id"));
        assertTrue(billingLog(), billingLog().contains("queryPurchases inapp"));
        assertEquals(0, host.game.getWindow().getAttributes().flags & secure);
        assertEquals(List.of("/user/is_open_print_screen 0", "/user/is_open_print_screen 0"), requests());
    }
}
