/*
 * Drives the whole client through Play against one reply folder per test and checks what results:
 * the screen state, popups, dialogs, toasts, the intents the app started, and the stat-record
 * JSON. Login-based tests run the same scripted login, and the server's reply to it carries the
 * packet under test. The static merchant key and BattleController.useSocket are shared by all
 * tests, so tearDown puts both back and closes the Play after every test.
 */
package com.dranoto.sg.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;

import com.alipay.sdk.app.PayTask;
import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.logic.BattleController;
import com.dranoto.sg.logic.SgPacketParser;
import com.dranoto.sg.play.Play;
import com.dranoto.sg.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wxop.stat.a.TestStatRecords;
import com.tencent.wxop.stat.y;

import java.io.File;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 28-30 and 38 and the pushed socket line: paying with Alipay and WeChat (the billing
 * stand-ins answer unpaid), sharing a link, opening a URL and the stat record's JSON. Each server
 * packet comes as the reply to the login command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w240dp-h320dp-mdpi")
public class PayAndShareJobsTest {
    private static final String REPLIES = "src/test/resources/replies/outside/";
    /**
     * Read when the class loads, before any test runs useTestKey, so tearDown can put the original
     * value back.
     */
    private static final String PLACEHOLDER_KEY = LwsgActivity.RSA_PRIVATE;
    private Play play;

    @After
    public void tearDown() throws Exception {
        LwsgActivity.RSA_PRIVATE = PLACEHOLDER_KEY;
        // Turned off again whatever the socket test left it as, so the next test starts the same
        // way.
        BattleController.useSocket = false;
        // Play stays null in the stat-record tests, which never open one, and when Play.open
        // itself throws.
        if (play != null) {
            play.close();
        }
    }

    // Title -> main menu -> login form -> account and password -> OK; the folder's reply 2 answers
    private void login(String folder) throws Exception {
        play = Play.open(new File(REPLIES + folder), new File("target/test-play"));
        // The coordinates are game-view pixels on the 240x320 screen set by @Config. The final
        // wait gives the login reply time to arrive and be parsed.
        for (String step : new String[] {"tap 120 160", "tap 120 243", "tap 100 60", "type player1",
                "button positive", "tap 100 90", "type secret1", "button positive", "tap 120 237", "wait 1500"}) {
            play.step(step);
        }
    }

    private String popupText() throws Exception {
        // Popup text is kept as bytes, and the server writes gb1/gb2 text in GB2312, so it must be
        // decoded the same way.
        return new String(play.view.state.popupText, "GB2312");
    }

    private static String dialogMessage() {
        ShadowAlertDialog dialog = Shadow.extract(Play.openDialog());
        // String.valueOf turns the CharSequence message into a String for assertEquals, or into
        // "null" when there is none.
        return String.valueOf(dialog.getMessage());
    }

    // A merchant key of the test's own, so that the order can be signed
    private static void useTestKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // RSA private keys encode as PKCS#8 by default, and the Base64 of that becomes the key the
        // app signs with.
        LwsgActivity.RSA_PRIVATE = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
    }

    @Test
    public void alipayOrderIsSignedAndTheUnpaidAnswerIsShown() throws Exception {
        useTestKey();
        login("alipay");
        assertEquals(1, play.view.state.popupKind);
        assertEquals("支付失败[4000]", popupText());
        assertFalse(play.view.paying);
    }

    @Test
    public void alipayWithThePlaceholderKeyFailsBeforePaying() throws Exception {
        login("alipay");
        // Without useTestKey, the order fails before payment starts, so only a toast shows and
        // popupKind stays 0.
        assertEquals("远程调用失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, play.view.state.popupKind);
    }

    @Test
    public void alipayPaidAnswerEndsThePaymentWithoutAMessage() throws Exception {
        useTestKey();
        // With "9000" queued, payment ends quietly; the default answer gives the "[4000]" popup of
        // the previous test.
        PayTask.setNextResultStatusForTests("9000");
        login("alipay");
        assertEquals(0, play.view.state.popupKind);
        assertFalse(play.view.paying);
    }

    @Test
    public void wechatOrderWithoutWeChatShowsNotSupported() throws Exception {
        login("wechat");
        assertEquals(1, play.view.state.popupKind);
        assertEquals("您当前手机上的微信版本不支持支付！", popupText());
        // Neither a dialog nor a pay request to the WeChat API comes out of this order.
        assertNull(Play.openDialog());
        assertNull(WXAPIFactory.getSentReq());
    }

    @Test
    public void wechatPayResultScreenShowsTheResultInTheGame() throws Exception {
        // No login is needed; the game only has to exist so the result screen has something to
        // report to.
        play = Play.open(new File(REPLIES + "wechat"), new File("target/test-play"));
        WXPayEntryActivity result = payResult(5, -1).get();
        // Runs the main-looper tasks that the result activity posted, which is what shows the
        // dialog.
        Play.idle(0);
        assertTrue(result.isFinishing());
        assertEquals("微信支付失败！[-1]", dialogMessage());
    }

    /**
     * Type 5 is treated as a pay result by these tests; each errCode (0, -1, -2) has its own text.
     * setup() takes the activity through create, start and resume.
     */
    private static ActivityController<WXPayEntryActivity> payResult(int type, int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtra(WXAPIFactory.EXTRA_TYPE, type);
        intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    @Test
    public void wechatResultTextsForSuccessAndCancelAndOtherTypesIgnored() throws Exception {
        play = Play.open(new File(REPLIES + "wechat"), new File("target/test-play"));
        payResult(5, 0);
        Play.idle(0);
        assertTrue(dialogMessage().startsWith("微信支付成功"));
        payResult(5, -2);
        Play.idle(0);
        assertEquals("您中断了微信支付过程！", dialogMessage());
        // A result of another type is not a pay result: no dialog, the screen stays
        int shown = ShadowDialog.getShownDialogs().size();
        assertFalse(payResult(1, 0).get().isFinishing());
        Play.idle(0);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareRequestShowsItsDownloadLink() throws Exception {
        login("share");
        ShadowAlertDialog dialog = Shadow.extract(Play.openDialog());
        assertEquals("Invite friends", String.valueOf(dialog.getTitle()));
        // The link is derived from startUrl: .../sanguo_main/StartSF becomes
        // .../sanguo_main/dl_file/sg.apk.
        assertEquals(play.server.startUrl().replace("StartSF", "dl_file/sg.apk"), dialogMessage());
    }

    @Test
    public void openUrlStartsTheBrowserAndEndsTheProcess() throws Exception {
        login("url");
        // the play command reports the activity that the app started
        assertEquals(1, play.started.size());
        Intent view = play.started.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(play.server.startUrl().replace("StartSF", "notice.html"), view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void shareWithoutLinkAndUnknownPayTypeOpenThePageScreen() throws Exception {
        play = Play.open(new File(REPLIES + "rules"), new File("target/test-play"));
        // Packets go straight into the parser, encoded from reply files by the server, without any
        // network round trip.
        SgPacketParser parser = new SgPacketParser(play.view);
        parser.parsePackets(play.server.encode(new File(REPLIES + "rules/share-no-link")));
        assertEquals(110, play.view.state.inputType);
        assertNull(Play.openDialog());
        // Moving the screen back to state 20 means the next 110 is a fresh change caused by the
        // pay-type packet.
        play.view.state.setState(20);
        parser.parsePackets(play.server.encode(new File(REPLIES + "rules/pay-type-4")));
        assertEquals(110, play.view.state.inputType);
        assertNull(WXAPIFactory.getSentReq());
    }

    @Test
    public void pushedSocketLineIsDecodedAndShown() throws Exception {
        login("socket");
        // The zone list's cursor is on the long-connection zone; the centre key chooses it
        play.step("key 23");
        play.step("wait 3000");
        // Command 0 is the HTTP login, so the second command must have come over the socket with
        // id 3.
        assertEquals("socket", play.server.commands().get(1).via);
        assertEquals("3", play.server.commands().get(1).get("id"));
        assertEquals(1, play.view.state.popupKind);
        assertEquals("欢迎来到长连一区", popupText());
    }

    @Test
    public void statRecordWritesItsJson() throws Exception {
        JSONObject json = new JSONObject(new TestStatRecords.Session(RuntimeEnvironment.getApplication(), 7,
                new y("2.0", "APPKEY1", "channel1", true)).g());
        assertEquals("APPKEY1", json.getString("ky"));
        assertEquals(2, json.getInt("et"));
        assertEquals(1, json.getInt("impt"));
        assertEquals("0", json.getString("mid"));
        assertEquals(7, json.getInt("si"));
        // ts is in seconds; a five-second gap allows for a slow run.
        assertTrue(Math.abs(json.getLong("ts") - System.currentTimeMillis() / 1000) < 5);
        assertEquals("value", json.getString("own"));
        // SESSION_ENV records leave out the version and channel
        assertFalse(json.has("av") || json.has("ch"));
    }

    @Test
    public void statRecordRulesForNetworkRecordsConfigAndFailure() throws Exception {
        JSONObject json = new JSONObject(new TestStatRecords.Network(RuntimeEnvironment.getApplication(), 1,
                new y("2.0", " ", "channel1", false)).g());
        // The network record's idx is its negated type code; a blank app key is not taken
        assertEquals(-1005, json.getInt("idx"));
        // A network record writes the version and channel, which the session record leaves out.
        assertEquals("2.0", json.getString("av"));
        assertEquals("channel1", json.getString("ch"));
        assertFalse(json.has("ky") || json.has("impt"));
        // A failing subclass keeps the keys written before it
        assertFalse(json.has("own"));
        // dts is present even though the subclass's own part threw.
        assertTrue(json.has("dts"));
    }
}
