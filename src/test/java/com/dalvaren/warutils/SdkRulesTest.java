/*
 * Robolectric tests that pin the SDK's rules through its helpers: BasicUtil's MD5 signing and
 * input checks, JsonParserTools' parsing of login, payment and bind answers, the old-game file and
 * StateCodeUtil's messages. Expected messages are read back with ResUtils, so the tests follow the
 * app's string resources rather than fixed text. Two tests reach the network: one posts to the
 * game server, the other to a closed local port. The payment and old-game tests change shared
 * singletons, so each sets what it reads first and the old-game test restores its flag.
 */
package com.dalvaren.warutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.dalvaren.war.GameHost;
import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.HTTPTools;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.PaymentsTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The rules the SDK's jobs rest on: signing, input checks, the server's answers, the old-game file. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signIsMd5OfSortedNonEmptyParamsAndTheServerChecksIt() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        params.put("sign", "old");
        // Sign rule traced: from {b=2, a=1, c="", sign=old} the empty value and the sign key are
        // dropped, the rest is sorted by key and joined as a=1&b=2, and that string is MD5 hashed.
        assertEquals(BasicUtil.md5("a=1&b=2"), BasicUtil.getMd5Sign(params));

        String url = GameHost.SERVER.baseUrl() + "/user/login";
        params.put("login_name", "nobody42");
        params.put("password", BasicUtil.md5("x"));
        // The new sign is computed while the old sign entry is still in the map; getMd5Sign skips
        // that key, as shown above.
        params.put("sign", BasicUtil.getMd5Sign(params));
        assertEquals(2002, JsonParserTools.parserPostJson(HTTPTools.doPost(url, params)).code);
        // Only the password changes here and the sign is not recomputed, so this request carries
        // the sign made for the previous password.
        params.put("password", BasicUtil.md5("y"));
        assertEquals(1001, JsonParserTools.parserPostJson(HTTPTools.doPost(url, params)).code);
    }

    @Test
    public void accountPasswordAndEmailChecks() {
        assertNull(BasicUtil.checkRegisterPwd(app, "player01", "secret"));
        // A four-character account (pl01) and one with a hyphen both get the length message; a
        // five-character password fails while six (secret) passes.
        assertEquals(ResUtils.getString(app, "war_check_account_length"), BasicUtil.checkRegisterPwd(app, "pl01", "secret"));
        assertEquals(ResUtils.getString(app, "war_check_account_length"), BasicUtil.checkRegisterPwd(app, "player-01", "secret"));
        assertEquals(ResUtils.getString(app, "war_check_pwd_length"), BasicUtil.checkRegisterPwd(app, "player01", "12345"));
        assertNull(BasicUtil.checkEmail(app, "a.b@mail.example.com"));
        assertEquals(ResUtils.getString(app, "war_check_email"), BasicUtil.checkEmail(app, "a.b@mail"));
    }

    @Test
    public void loginAnswersErrorsAndAnUnreachableServer() {
        UserMsg user = JsonParserTools.parserLoginJson(
                "{\"code\":0,\"data\":{\"uid\":\"cp7\",\"long_uid\":\"7\",\"token\":\"t\",\"is_bind_account\":1,\"is_visitor\":0}}");
        assertEquals("cp7", user.uid);
        assertEquals("7", user.longUid);
        assertTrue(user.isAccountBand);
        assertNull(user.name);
        assertEquals(2007, JsonParserTools.parserLoginJson("{\"code\":2007,\"message\":\"wrong\"}").code);
        assertEquals(-1, JsonParserTools.parserLoginJson("<html>").code);
        // Port 1 on the local host refuses the connection; whatever doPost returns then is read as
        // code -200 by both the login parser and the generic one.
        String closed = HTTPTools.doPost("http://127.0.0.1:1/user/login", new HashMap<String, String>());
        assertEquals(-200, JsonParserTools.parserLoginJson(closed).code);
        assertEquals(-200, JsonParserTools.parserGetResult(closed).code);
        assertEquals(StateCodeUtil.getStringByCode(app, -200), ResUtils.getString(app, "war_state_code_minus_200"));
    }

    @Test
    public void thirdPayAnswerFillsThePayListAndBindInfoItsMap() {
        PaymentsTools pay = PaymentsTools.getInstance();
        // The parser writes into this shared singleton, so the map is reset first and no earlier
        // entries can satisfy the checks below.
        pay.mPayInfo = new HashMap<>();
        IntentUtils.NetworkResult result = JsonParserTools.parserGetResult("{\"code\":0,\"message\":\"yes\",\"data\":{"
                + "\"paylist\":[{\"type_id\":6,\"payname\":\"PayPal\",\"discount\":0.8}],\"pre_goods_price\":\"9.99\","
                + "\"pre_goods_name\":\"Gems\",\"goods_price\":\"9.99\"}}");
        assertEquals("yes", result.message);
        assertEquals(6, pay.paylist.get(0).getTypeId());
        assertEquals(0.8, pay.paylist.get(0).getDiscount(), 0);
        assertEquals("9.99", pay.mPayInfo.get("pre_goods_price"));
        assertEquals("Gems", pay.mPayInfo.get("pre_goods_name"));
        // An empty paylist leaves the marker not under payliststr.
        JsonParserTools.parserGetResult("{\"code\":0,\"message\":\"yes\",\"data\":{\"paylist\":[]}}");
        assertEquals("not", pay.mPayInfo.get("payliststr"));

        BindInfo info = JsonParserTools.parseBindInfoJson("{\"code\":0,\"data\":{\"0\":\"player01\",\"4\":\"G\"}}");
        assertEquals("player01", info.getMaps().get("0"));
        assertEquals("G", info.getMaps().get("4"));
        assertEquals(2002, JsonParserTools.parseBindInfoJson("{\"code\":2002}").getCode());
    }

    @Test
    public void oldGameFileIsReadMovedAndUpdatedInItsFormat() throws Exception {
        // isOldGame makes warFileTools use the file on external storage; the flag lives on a
        // shared singleton, hence the reset in finally.
        BaseMgr.getInstance().isOldGame = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), StringConfigs.EG_SDK_SDCARD_DIR);
            dir.mkdirs();
            File file = new File(dir, StringConfigs.EG_SDK_SDCARD_FILE);
            // The file holds key=value pairs separated by |.
            Files.write(file.toPath(), ("other=x|" + StringConfigs.EG_SDK_DEVICEID + "=dev-1").getBytes(StandardCharsets.UTF_8));

            assertEquals("dev-1", warFileTools.readString(app, StringConfigs.EG_SDK_DEVICEID));
            warFileTools.updateFileByKey(StringConfigs.EG_SDK_DEVICEID, "dev-2");
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertFalse(text.contains("dev-1"));
            assertTrue(text.contains("other=x"));
            // The preference still holds dev-1, the value readString found, because
            // updateFileByKey changed only the file.
            assertEquals("dev-1", warPerfenceutils.getStrByPref(app, StringConfigs.EG_SDK_DEVICEID, "", StringConfigs.EG_SDK_PREF_TAG));
        } finally {
            BaseMgr.getInstance().isOldGame = false;
        }
    }

    @Test
    public void unknownServerCodesAreShownWithTheirNumber() {
        assertEquals(ResUtils.getString(app, "war_state_code_2007"), StateCodeUtil.getStringByCode(app, 2007));
        assertNotNull(StateCodeUtil.getStringByCode(app, 4242));
        // A code with no resource of its own still gets a message, and that message contains the
        // number.
        assertTrue(StateCodeUtil.getStringByCode(app, 4242).contains("4242"));
    }
}
