package com.dranoto.sg.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dranoto.sg.logic.BattleController;
import com.dranoto.sg.logic.LogicConstants;
import com.dranoto.sg.play.Play;
import com.dranoto.stub.GameServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 15-19, 22, 24 and 25: chat, messages strip, server pages, quick slots, the tall-screen
 * command bar, server popups, the quest helper and the table overlay, reached from the city that
 * the reply to command 7 (quick enter with no saved account) pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w240dp-h320dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageJobsTest {
    private Play play;
    private BattleController state;

    @After
    public void tearDown() throws Exception {
        if (play != null) {
            play.close();
        }
    }

    // Title -> main menu -> quick enter: command 7, answered with the city and its strips
    private void enterCity() throws Exception {
        play = Play.open(new File("src/test/resources/replies/pages"), new File("target/test-play"));
        state = play.view.state;
        play.step("tap 120 160");
        play.step("tap 120 222");
        waitFor(() -> state.inputType == 1 && !state.awaitingReply);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        waitFor(condition, 12000);
    }

    private void waitFor(BooleanSupplier condition, int ms) throws Exception {
        for (int i = 0; i < ms / 100 && !condition.getAsBoolean(); i++) {
            Play.idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    // Waits for the command the app sends next and returns it
    private GameServer.Command sent(String id) throws Exception {
        waitFor(() -> last() != null && last().get("id").equals(id));
        return last();
    }

    private GameServer.Command last() {
        List<GameServer.Command> all = play.server.commands();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    // Taps a button of the open popup once it has grown to full height
    private void tapPopupButton(int x) throws Exception {
        waitFor(() -> state.popupKind != 0 && state.popupShownHeight >= state.popupHeight);
        play.step("tap " + x + " " + (150 + state.popupHeight / 2 - 35 + 13));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void job15ChatDialogSendsTextWithTheEmoticonPickedFromTheGrid() throws Exception {
        enterCity();
        // The strip's send button opens the chat dialog; its neutral button opens the emoticon grid
        play.step("tap 220 290");
        play.step("type hi");
        play.step("button neutral");
        AlertDialog grid = (AlertDialog) Play.openDialog();
        find(grid.getWindow().getDecorView(), GridView.class).performItemClick(null, 1, 1);
        AlertDialog chat = (AlertDialog) Play.openDialog();
        EditText edit = find(chat.getWindow().getDecorView(), EditText.class);
        assertEquals("hif001", edit.getText().toString());
        assertEquals(1, ((Spanned) edit.getText()).getSpans(0, 6, ImageSpan.class).length);
        play.step("button positive");
        GameServer.Command send = sent("260");
        assertEquals("1", send.get("a0"));
        assertEquals("hi[f001]", send.get("s1"));
    }

    @Test
    public void job15ChatScreenRefreshesSwitchesChannelAndOpensASender() throws Exception {
        enterCity();
        // A tap below the strip's tabs slides the chat screen in; its layout arms the buttons
        play.step("tap 100 290");
        waitFor(() -> state.inputType == 65 && state.layoutDone != 0);
        play.step("tap 40 302");
        assertEquals("0", sent("66").get("a0"));
        waitFor(() -> state.actionCount == 3 && state.layoutDone != 0);
        // Channel tab 派 (4) lists only the third line; its sender's name opens command 1020, here
        // on a server that answers only once the screen has drawn frames with the request in flight
        play.step("tap 160 30");
        assertEquals(4, state.chatChannel);
        waitFor(() -> !state.needsUpdate && state.layoutDone != 0);
        ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        BattleController.serverUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/sanguo_main/StartSF";
        play.step("tap 50 50");
        Socket request = slow.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
        int length = 0;
        for (String header; !(header = in.readLine()).isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        char[] form = new char[length];
        for (int n = 0; n < length; n += in.read(form, n, length - n)) {
        }
        assertTrue(new String(form).startsWith("id=1020&a0=603&"));
        int frame = state.screenFrame;
        play.step("wait 500");
        assertTrue(state.awaitingReply && state.screenFrame > frame);
        request.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
        request.close();
        slow.close();
        waitFor(() -> !state.awaitingReply);
        // The back button returns to the city, which goes on drawing
        play.step("tap 200 302");
        assertEquals(1, state.inputType);
        frame = state.screenFrame;
        play.step("wait 300");
        assertTrue(state.screenFrame > frame);
    }

    @Test
    public void job16MessageIconOpensPopupWhoseButtonSends1020AndRowEndSends717() throws Exception {
        enterCity();
        play.step("tap 18 220");
        assertEquals(2, state.popupKind);
        tapPopupButton(168);
        assertEquals("9001", sent("1020").get("a0"));
        waitFor(() -> !state.awaitingReply && state.popupKind == 0);
        play.step("tap 200 222");
        sent("717");
    }

    @Test
    public void job17PageInputButtonPagingAndBack() throws Exception {
        enterCity();
        play.step("tap 50 40");
        waitFor(() -> state.inputType == 110 && state.hitAreas[0] != null && !state.awaitingReply);
        assertEquals(1000, state.currentPage);
        // Untouched, the text field sends the page's own text
        play.step("tap 45 105");
        assertEquals("关羽", sent("1100").get("s1"));
        waitFor(() -> !state.awaitingReply);
        int sentBefore = play.server.commands().size();
        play.step("tap 45 66");
        play.step("type guanyu");
        play.step("button positive");
        // The page is laid out again with the typed text before its buttons take taps
        waitFor(() -> !state.needRedraw && state.hitAreas[2] != null);
        play.step("tap 45 105");
        waitFor(() -> play.server.commands().size() > sentBefore);
        GameServer.Command button = sent("1100");
        assertEquals("7", button.get("a0"));
        assertEquals("guanyu", button.get("s1"));
        // The page holds more rows than fit: the down button moves the page start, up returns it
        waitFor(() -> !state.awaitingReply);
        play.step("tap 120 302");
        int pageStart = state.firstShownEntry;
        assertTrue(pageStart > 0);
        waitFor(() -> !state.needRedraw);
        play.step("tap 40 302");
        assertTrue(state.firstShownEntry < pageStart);
        // Back replays the page's backCmd with its args
        play.step("tap 200 302");
        assertEquals("5", sent("1001").get("a0"));
    }

    @Test
    public void job17NumericFieldRefusesLettersWithAPrompt() throws Exception {
        enterCity();
        play.step("tap 50 40");
        waitFor(() -> state.inputType == 110 && state.hitAreas[1] != null && !state.awaitingReply);
        play.step("tap 40 86");
        play.step("type abc");
        play.step("button positive");
        assertEquals(1, state.popupKind);
        assertEquals("0", new String(state.entries[2].text));
    }

    @Test
    public void job17LinkOpensARefreshingPageAndBackWithoutBackCmdReturnsToTheCity() throws Exception {
        enterCity();
        play.step("tap 50 40");
        waitFor(() -> state.inputType == 110 && state.hitAreas[0] != null && !state.awaitingReply);
        play.step("tap 55 127");
        assertEquals("3", sent("1200").get("a0"));
        waitFor(() -> state.inputType == 310);
        // Page 1028 sends its own id again every 200 frames
        waitFor(() -> last().get("id").equals("1028"), 30000);
        waitFor(() -> !state.awaitingReply);
        play.step("tap 200 302");
        assertEquals(1, state.inputType);
    }

    @Test
    public void job18HotkeyAndQuickSlotGridSendTheirSlotCommands() throws Exception {
        enterCity();
        // Number key 3 on the city is hotkey slot 2
        play.step("key 10");
        assertEquals("23", sent("1150").get("a0"));
        tapPopupButton(70);
        // The box left of the chat tabs opens the grid; slot 7 is row 3, column 2
        play.step("tap 40 247");
        assertEquals(198, state.inputType);
        play.step("tap 120 157");
        assertEquals("8", sent("4199").get("a0"));
        waitFor(() -> !state.awaitingReply);
        // Up moves the selection to slot 6, centre sends it
        play.step("key DPAD_UP");
        play.step("key DPAD_CENTER");
        assertEquals("7", sent("2072").get("a0"));
    }

    @Test
    public void job18SlotWithoutCommandKeepsItsLocalMeaning() throws Exception {
        enterCity();
        int sentBefore = play.server.commands().size();
        play.step("tap 40 247");
        // Slot 9 carries command 0: it opens the chat screen instead of sending
        play.step("tap 60 187");
        assertEquals(65, state.inputType);
        assertEquals(sentBefore, play.server.commands().size());
    }

    @Test
    @Config(qualifiers = "w240dp-h400dp-mdpi")
    public void job19TallScreenBarSendsItsCommandsAndLogsOut() throws Exception {
        enterCity();
        play.step("tap 20 360");
        sent("1000");
        // Touches count only once the page's request is done (awaitingReply clear), as after the bar's others
        waitFor(() -> state.inputType == 110 && !state.awaitingReply);
        // The menu key turns the bar's page: page 2 slot 3 is 4199, page 3 slot 3 is 90
        play.step("key MENU");
        play.step("tap 120 360");
        sent("4199");
        waitFor(() -> !state.awaitingReply);
        play.step("key MENU");
        play.step("tap 120 360");
        sent("90");
        waitFor(() -> !state.awaitingReply);
        // Page 3 slot 5 asks to log out; its confirm button goes back to the title screen
        play.step("tap 210 360");
        assertEquals(2, state.popupKind);
        tapPopupButton(168);
        assertEquals(0, state.inputType);
    }

    @Test
    public void job22ServerPopupsOfEachKindSendTheirButtonsCommands() throws Exception {
        enterCity();
        play.step("tap 40 247");
        // Kind 1 (reply to 1055): OK only closes
        play.step("tap 120 97");
        sent("1055");
        waitFor(() -> state.popupKind == 1);
        int sentBefore = play.server.commands().size();
        tapPopupButton(120);
        assertEquals(0, state.popupKind);
        assertEquals(sentBefore, play.server.commands().size());
        // Kind 2 (reply to 1150): the right button sends its command
        play.step("tap 180 97");
        waitFor(() -> state.popupKind == 2);
        tapPopupButton(168);
        assertEquals("5", sent("1151").get("a0"));
        waitFor(() -> !state.awaitingReply && state.popupKind == 0);
        // Kind 3 (reply to 1160): a tap outside the buttons does not close it; left sends altCmd
        play.step("tap 60 127");
        waitFor(() -> state.popupKind == 3);
        tapPopupButton(220);
        assertEquals(3, state.popupKind);
        tapPopupButton(70);
        assertEquals("7", sent("1162").get("a0"));
        waitFor(() -> !state.awaitingReply && state.popupKind == 0);
        // Kind 5 (reply to 2072): its one button sends the command
        play.step("tap 60 157");
        waitFor(() -> state.popupKind == 5);
        tapPopupButton(120);
        assertEquals("8", sent("2073").get("a0"));
    }

    @Test
    public void job24QuestHelperPopupSendsTheQuestCommand() throws Exception {
        enterCity();
        // Tab 1 (people) shows the helper entry under the people
        play.step("tap 30 190");
        waitFor(() -> state.currentTab == 1 && state.questHelperShown == 1);
        play.step("tap 170 127");
        assertEquals(9, state.popupKind);
        tapPopupButton(168);
        assertEquals("12", sent("1300").get("a0"));
    }

    @Test
    public void job25TableOverlayShowsRowsAndAnyTapClosesIt() throws Exception {
        enterCity();
        play.step("tap 40 247");
        play.step("tap 120 127");
        sent("1192");
        waitFor(() -> LogicConstants.tableShown == 1);
        assertEquals(3, state.entryCount);
        waitFor(() -> state.currentY == state.targetY);
        int sentBefore = play.server.commands().size();
        play.step("tap 120 127");
        assertEquals(0, LogicConstants.tableShown);
        assertEquals(sentBefore, play.server.commands().size());
    }
}
