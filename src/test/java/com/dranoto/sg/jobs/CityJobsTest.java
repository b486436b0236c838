package com.dranoto.sg.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import com.dranoto.sg.logic.BattleController;
import com.dranoto.sg.play.Play;
import com.dranoto.stub.GameServer;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 8 to 14, 20 and 21: the zone list, the character list and the create screen, then the
 * city screen with its four tabs, the conversation and the footer button, driven as the play
 * command does over the replies in replies/city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w240dp-h320dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityJobsTest {
    private Play play;

    @After
    public void tearDown() throws Exception {
        if (play != null) {
            play.close();
        }
    }

    private void steps(String... steps) throws Exception {
        for (String step : steps) {
            play.step(step);
        }
    }

    // Title -> main menu -> login -> zone list
    private BattleController toZones() throws Exception {
        play = Play.open(new File("src/test/resources/replies/city"), new File("target/test-play"));
        steps("tap 120 160", "tap 120 243", "tap 100 60", "type player1", "button positive", "tap 100 90",
                "type secret1", "button positive", "tap 120 237", "wait 1500");
        return play.view.state;
    }

    // Zone 1, then the first character: the city of reply 5
    private BattleController toCity() throws Exception {
        toZones();
        steps("tap 120 50", "wait 1500", "tap 120 70", "wait 2000");
        BattleController state = play.view.state;
        // Touches count only once the city's request is done (awaitingReply clear); a loaded machine takes longer
        for (int t = 0; t < 10000 && (state.inputType != 1 || state.awaitingReply); t += 100) {
            Play.idle(100);
        }
        return state;
    }

    // The newest command the server got, once the sending thread has delivered it
    private GameServer.Command last() throws Exception {
        Play.idle(200);
        List<GameServer.Command> sent = play.server.commands();
        return sent.get(sent.size() - 1);
    }

    private static String gb(byte[] text) throws Exception {
        return new String(text, "GB2312");
    }

    @Test
    public void job8_zoneListPagesAndTheChosenZonesUrlCarriesCommand3() throws Exception {
        BattleController state = toZones();
        assertEquals(30, state.inputType);
        assertEquals(7, state.zoneList.length);
        // Zone 3 is closed (state 0): tapping its row twice neither selects nor sends
        steps("tap 120 110", "tap 120 110", "wait 300");
        assertEquals(0, state.selectedRow);
        assertEquals(1, play.server.commands().size());
        // The next-page button shows zones 6 and 7; a tap selects zone 7 and OK sends it
        steps("tap 180 210", "tap 120 80", "tap 120 298", "wait 1500");
        assertEquals(1, state.currentPage);
        GameServer.Command choose = last();
        assertEquals("3", choose.get("id"));
        assertEquals("17", choose.get("a0"));
        assertTrue(BattleController.serverUrl.endsWith("/zone7/StartSF"));
        assertEquals(60, state.inputType);
    }

    @Test
    public void job9_noCharacterOpensCreateWhoseChoicesGoOutWithCommand390ThenCommand5() throws Exception {
        BattleController state = toZones();
        // Zone 2 answers with no character: the create screen
        steps("tap 120 80", "tap 120 80", "wait 1500");
        assertEquals(50, state.inputType);
        // Female, third job, second portrait, then the create button
        steps("tap 160 82", "tap 185 115", "tap 125 190", "tap 120 294", "wait 1500");
        GameServer.Command create = play.server.commands().get(2);
        assertEquals("390", create.get("id"));
        assertEquals("0", create.get("a0"));
        assertEquals("3", create.get("a1"));
        assertEquals("2", create.get("a2"));
        // The answer lists the new character; choosing it sends command 5 with its id
        assertEquals(60, state.inputType);
        steps("tap 120 70", "wait 1500");
        assertEquals("5", last().get("id"));
        assertEquals("777", last().get("a0"));
    }

    @Test
    public void job10_cityScreenShowsLocationPlayerAndMapPackets() throws Exception {
        BattleController state = toCity();
        assertEquals(1, state.inputType);
        assertEquals("长安城", gb(state.location.name));
        // The people include some to act on (packet 200's last field), so tab 1 opens first;
        // the city flags give the facilities of tab 2, four exits fill tab 3
        assertEquals(1, state.currentTab);
        assertEquals(6, state.buildingCount);
        assertEquals(4, state.exitCount);
        assertEquals(1, state.location.mapId);
        assertEquals(120, state.menuState2.maxHp);
        assertEquals(1500, state.menuState2.stat1);
        assertEquals(1, state.hotCount);
        assertEquals(2, state.markerCount);
        // The 99x75 map, fetched from dl_file, is drawn at (3, 99) on tab 3
        steps("tap 150 190", "wait 500");
        assertNotNull(state.iconLeft);
        assertEquals(Color.rgb(40, 120, 60), play.screen().getPixel(15, 165));
    }

    @Test
    public void job11_peopleTabSendsFightAndThe713And715Commands() throws Exception {
        BattleController state = toCity();
        steps("tap 30 190", "wait 300");
        assertEquals(1, state.currentTab);
        // Left column: row 0 (kind 1) sends 713, row 1 (kind 2) sends 715 with -1
        steps("tap 130 33", "wait 300");
        assertEquals("713", last().get("id"));
        assertEquals("2101", last().get("a0"));
        steps("tap 130 50", "wait 300");
        assertEquals("715", last().get("id"));
        assertEquals("-1", last().get("a1"));
        // The fight box of row 0 sends 500 (the battle screen it opens is job 23's)
        steps("tap 185 33", "wait 300");
        GameServer.Command fight = play.server.commands().get(5);
        assertEquals("500", fight.get("id"));
        assertEquals("2101", fight.get("a0"));
    }

    @Test
    public void job12_talkOpensTheConversationAndAChoiceIsSentWithCommand205() throws Exception {
        BattleController state = toCity();
        steps("tap 30 190", "wait 300", "tap 215 50", "wait 1500");
        assertEquals("205", last().get("id"));
        assertEquals("-1", last().get("a1"));
        assertEquals(205, state.inputType);
        assertEquals(3, state.choiceCount);
        assertEquals("买粮", gb(state.labels[1]));
        // Tap the second choice where the screen put it
        steps("wait 1500");
        int x = (state.hitAreas[1].left + state.hitAreas[1].right) / 2;
        int y = (state.hitAreas[1].top + state.hitAreas[1].bottom) / 2;
        steps("tap " + x + " " + y, "wait 300");
        assertEquals("205", last().get("id"));
        assertEquals("2102", last().get("a0"));
        assertEquals("1", last().get("a1"));
    }

    @Test
    public void job13_facilityTapSendsCommand210WithTheFacility() throws Exception {
        toCity();
        steps("tap 90 190", "wait 300", "tap 120 40", "wait 300");
        assertEquals("210", last().get("id"));
        assertEquals("1", last().get("a0"));
    }

    @Test
    public void job14_movingThroughAnExitSends201AndTheNewLocationReplacesTheCity() throws Exception {
        BattleController state = toCity();
        // Tab 3 lists the exits in the order 4, 3, 1, 2, 9; the first row is exit 4
        steps("tap 150 190", "wait 300", "tap 170 40", "wait 1500");
        assertEquals("201", last().get("id"));
        assertEquals("4", last().get("a0"));
        assertEquals("东市", gb(state.location.name));
        assertEquals(23, state.location.mapId);
        assertEquals(1, state.exitCount);
        assertEquals(3, state.currentTab);
    }

    @Test
    public void job20_functionTabSendsTheEntrysCommandAndEntry1AsksFirst() throws Exception {
        BattleController state = toCity();
        steps("tap 210 190", "wait 300", "tap 160 38", "wait 300");
        assertEquals("1024", last().get("id"));
        assertEquals("3", last().get("a0"));
        // Entry 1 (back to the title) opens a local confirm and sends nothing
        int sent = play.server.commands().size();
        steps("tap 205 38", "wait 300");
        assertEquals(2, state.popupKind);
        assertEquals(sent, play.server.commands().size());
    }

    @Test
    public void job21_footerButtonSends1023WithItsArgumentOnce() throws Exception {
        BattleController state = toCity();
        assertEquals(1, state.footerAction);
        steps("tap 225 10", "wait 300");
        assertEquals("1023", last().get("id"));
        assertEquals("88", last().get("a0"));
        // The reply's batch then drops the used button (footerAction 10 -> 0): a second tap sends nothing
        steps("tap 225 10", "wait 300");
        assertEquals(0, state.footerAction);
        assertEquals("1023", last().get("id"));
        assertEquals(4, play.server.commands().size());
    }
}
