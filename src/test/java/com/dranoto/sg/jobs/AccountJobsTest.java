package com.dranoto.sg.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.RecordStore;
import com.dranoto.sg.logic.LogicConstants;
import com.dranoto.sg.logic.SgPacketParser;
import com.dranoto.sg.play.Play;
import com.dranoto.stub.GameServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 4-7, 31, 32 and 37: saved accounts, registering, quick registering, changing the password,
 * logging out and exiting, the partner sign-in and the saved credentials file, driven as the play
 * command does; then the account rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35, qualifiers = "w240dp-h320dp-mdpi")
public class AccountJobsTest {
    private static final String REPLIES = "src/test/resources/replies/accounts";
    private static final String TALL = "w240dp-h400dp-mdpi";
    private Play play;

    @After
    public void tearDown() throws Exception {
        Config.debugFlag = false;
        if (play != null) {
            play.close();
        }
    }

    private void open(String folder, String... steps) throws Exception {
        play = Play.open(new File(REPLIES + folder), new File("target/test-play"));
        steps(steps);
    }

    private void steps(String... steps) throws Exception {
        for (String step : steps) {
            play.step(step);
        }
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Play.idle(100);
        }
    }

    private List<GameServer.Command> sent() {
        return play.server.commands();
    }

    // Writes the six sg_user records: name and password of the oldest, middle and newest account
    private static void saveAccounts(String... records) throws Exception {
        RecordStore store = RecordStore.open("sg_user");
        for (String r : records) {
            store.insert(r.getBytes(), r.getBytes().length);
        }
        store.close();
    }

    private static String[] savedAccounts() throws Exception {
        RecordStore store = RecordStore.open("sg_user");
        String[] records = new String[store.size()];
        for (int i = 0; i < records.length; i++) {
            records[i] = new String(store.readRecord(i + 1));
        }
        store.close();
        return records;
    }

    @Test
    public void pickingASavedAccountFillsTheLoginForm() throws Exception {
        open("", "wait 200");
        // The newest account's password is blank: main menu -> the login form shows carol and
        // goes on drawing
        saveAccounts("alice", "pa", "bob", "pb", "carol", " ");
        steps("tap 120 160", "tap 120 243", "wait 300");
        assertEquals("carol", play.view.state.userName);
        int frame = play.view.state.screenFrame;
        play.step("wait 300");
        assertTrue(play.view.state.screenFrame > frame);
        // The drop-down button opens the saved accounts (state 12)
        play.step("tap 183 61");
        assertEquals(12, play.view.state.inputType);
        // The newest account is the first row; the second row is bob
        steps("wait 300", "tap 100 83");
        assertEquals(2, play.view.state.inputType);
        assertEquals("bob", play.view.state.userName);
        steps("tap 120 237");
        waitFor(() -> sent().size() > 0);
        assertEquals("2", sent().get(0).get("id"));
        assertEquals("bob", sent().get(0).get("s1"));
        assertEquals("pb", sent().get(0).get("s2"));
    }

    @Test
    public void registeringSendsCommand6AndOpensTheFilledLoginFormWithTheAccountSaved() throws Exception {
        open("", "tap 120 160", "tap 120 264");
        assertEquals(6, play.view.state.inputType);
        steps("tap 150 46", "type newbie", "button positive", "tap 150 63", "type np123", "button positive", "tap 120 240");
        waitFor(() -> play.view.state.inputType == 2);
        GameServer.Command register = sent().get(0);
        assertEquals("6", register.get("id"));
        assertEquals("newbie", register.get("s1"));
        assertEquals("np123", register.get("s2"));
        // Packet 2 opens the login form with the new account filled in; packet 4 saved it
        assertEquals(2, play.view.state.inputType);
        assertEquals("newbie", play.view.state.userName);
        assertEquals("np123", play.view.state.password);
        assertArrayEquals(new String[] {"newbie", "np123", " ", " ", " ", " "}, savedAccounts());
    }

    @Test
    public void quickEnterWithNoSavedAccountRegistersThenLogsInWithTheShownAccount() throws Exception {
        open("", "tap 120 160", "tap 120 222");
        waitFor(() -> play.view.state.inputType == 7);
        assertEquals("7", sent().get(0).get("id"));
        assertEquals(7, play.view.state.inputType);
        assertEquals("guest42", play.view.state.userName);
        // Any touch logs in with the shown account
        steps("wait 300", "tap 120 160");
        waitFor(() -> play.view.state.inputType == 30);
        GameServer.Command login = sent().get(1);
        assertEquals("2", login.get("id"));
        assertEquals("guest42", login.get("s1"));
        assertEquals("gp4242", login.get("s2"));
        assertEquals(30, play.view.state.inputType);
    }

    @Test
    public void changingThePasswordSendsTheNewOneAndUpdatesTheSavedAccount() throws Exception {
        open("", "wait 200");
        saveAccounts("newbie", "np123", " ", " ", " ", " ");
        // The login form fills in the saved account; its bottom-right button opens state 9
        steps("tap 120 160", "tap 120 243", "wait 300", "tap 200 302");
        assertEquals(9, play.view.state.inputType);
        steps("wait 300", "tap 100 80", "type changed9", "button positive", "tap 120 240");
        waitFor(() -> sent().size() > 0);
        GameServer.Command change = sent().get(0);
        assertEquals("9", change.get("id"));
        assertEquals("newbie", change.get("s1"));
        assertEquals("np123", change.get("s2"));
        assertEquals("changed9", change.get("s3"));
        waitFor(() -> "changed9".equals(play.view.state.password));
        Play.idle(300);
        assertEquals("changed9", savedAccounts()[1]);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = TALL)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logoutFromTheCityBarReturnsToTheTitleAndExitStopsTheGame() throws Exception {
        // Quick enter (command 7) lands in the city; MENU twice shows the bar's third page
        open("/logout", "tap 120 160", "tap 120 222");
        waitFor(() -> play.view.state.inputType == 1 && !play.view.state.awaitingReply);
        steps("wait 500", "key MENU", "key MENU", "tap 216 360");
        assertEquals(2, play.view.state.popupKind);
        // The confirm's OK button dispatches 9090, handled locally: the title screen, nothing sent
        waitFor(() -> play.view.state.popupShownHeight >= play.view.state.popupHeight);
        steps("tap 168 170");
        assertEquals(0, play.view.state.inputType);
        assertEquals(1, sent().size());
        steps("wait 300", "tap 120 160");
        assertEquals(20, play.view.state.inputType);
        // The fourth row of the main menu stops the game loop (its killProcess is Robolectric's)
        steps("tap 120 285");
        assertTrue(play.view.stopped);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = TALL)
    public void partnerSignInSends360LoginAndEntersTheZoneList() throws Exception {
        open("", "tap 120 160", "wait 300", "tap 80 330");
        assertTrue(Play.openDialog() instanceof android.app.ProgressDialog);
        waitFor(() -> play.view.state.inputType == 30 && Play.openDialog() == null);
        GameServer.Command signIn = sent().get(0);
        assertEquals("1", signIn.get("id"));
        assertEquals("360login", signIn.get("s1"));
        // Packet 4 saved the partner account; the zone list follows and hides the loading dialog
        assertEquals(30, play.view.state.inputType);
        assertNull(Play.openDialog());
        assertArrayEquals(new String[] {"qh360user", "qhpass", " ", " ", " ", " "}, savedAccounts());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = TALL)
    public void debugTapOnTheMainMenuWritesTheCredentialsFile() throws Exception {
        open("", "wait 200");
        saveAccounts("alice", "pa", " ", " ", " ", " ");
        Config.debugFlag = true;
        // The login form fills in the saved account; back to the menu, then the top-right corner
        steps("tap 120 160", "tap 120 243", "wait 300", "tap 40 302", "wait 300", "tap 200 20");
        File file = new File(Config.userStore, "sg_user");
        waitFor(() -> file.exists() && file.length() >= 20);
        assertEquals(Arrays.asList("alice", "pa", "null", "null", "null", "null", ""), Files.readAllLines(file.toPath()));
    }

    @Test
    public void accountEntriesMustBeAsciiWhileAnEmptyOneIsSentAsIs() throws Exception {
        open("", "tap 120 160", "tap 120 264", "tap 150 46", "type 玩家", "button positive");
        // The register form refuses the account with the code's own prompt and keeps the old one
        assertEquals(1, play.view.state.popupKind);
        assertArrayEquals(LogicConstants.encodedText190, play.view.state.popupText);
        assertEquals("", play.view.state.userName);
        // Closing the prompt; an empty password is taken and sent without a check
        steps("wait 300", "tap 120 176", "tap 150 46", "type abc", "button positive",
                "tap 150 63", "type  ", "button positive", "tap 120 240");
        waitFor(() -> sent().size() > 0);
        assertEquals("abc", sent().get(0).get("s1"));
        assertEquals("", sent().get(0).get("s2"));
    }

    @Test
    public void savedAccountsKeepTheThreeNewestAndMoveAKnownOneToTheFront() throws Exception {
        open("", "wait 200");
        saveAccounts("alice", "pa", "bob", "pb", "carol", "pc");
        SgPacketParser parser = new SgPacketParser(play.view);
        // A new account pushes out the oldest one
        parser.parsePackets(play.server.encode(new File(REPLIES + "/rotate/new")));
        assertArrayEquals(new String[] {"bob", "pb", "carol", "pc", "dave", "pd"}, savedAccounts());
        // A saved one moves to the newest slot with its new password
        parser.parsePackets(play.server.encode(new File(REPLIES + "/rotate/known")));
        assertArrayEquals(new String[] {"bob", "pb", "dave", "pd", "carol", "pc2"}, savedAccounts());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serverStatusCode6700OpensTheRegisterFormWithoutSending() throws Exception {
        // Quick enter answers with a confirm popup whose OK carries 6700
        open("/popup", "tap 120 160", "tap 120 222");
        waitFor(() -> play.view.state.popupKind == 2 && play.view.state.popupShownHeight >= play.view.state.popupHeight);
        steps("tap 168 170");
        assertEquals(6, play.view.state.inputType);
        assertEquals(1, sent().size());
    }
}
