package com.dranoto.sg.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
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

/** Jobs 23, 26 and 27 (battle, battle end, waiting, tutorial mode, replay) and the truncated-record rule. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w240dp-h320dp-mdpi")
public class BattleJobsTest {
    private Play play;

    @After
    public void tearDown() throws Exception {
        if (play != null) {
            play.close();
        }
    }

    // Logs in; the reply to command 2 in the folder holds the records under test
    private BattleController logIn(String folder, int waitMs) throws Exception {
        play = Play.open(new File("src/test/resources/replies/battle/" + folder), new File("target/test-play"));
        for (String step : new String[] {"tap 120 160", "tap 120 243", "tap 100 60", "type player1",
                "button positive", "tap 100 90", "type secret1", "button positive", "tap 120 237", "wait " + waitMs}) {
            play.step(step);
        }
        return play.view.state;
    }

    private GameServer.Command last() {
        List<GameServer.Command> sent = play.server.commands();
        return sent.get(sent.size() - 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attackThenTwoTapsOnAnEnemySendTheActionAndTheNextHeroTakesHisTurn() throws Exception {
        // Taps count once the screen has drawn more than 10 frames
        BattleController s = logIn("fight", 5000);
        assertEquals(95, s.inputType);
        assertEquals(1, s.battleState);
        // The ground band shows battlefield 2's colour
        assertEquals(Color.rgb(214, 189, 132), play.screen().getPixel(70, 165));
        assertEquals(6, s.heroIndex);
        attack();
        play.step("wait 500");
        assertEquals("508", last().get("id"));
        assertEquals("101", last().get("a0"));
        assertEquals("1", last().get("a1"));
        assertEquals("0", last().get("a2"));
        // The reply, packet 505 sub 1, gives the turn to your second hero, whose attack goes out too
        assertEquals(7, s.heroIndex);
        attack();
        play.step("wait 500");
        assertEquals(3, play.server.commands().size());
        assertEquals("508", last().get("id"));
    }

    @Test
    public void keysMoveTheMenuHighlightAndATappedSkillIsSentOnAnEnemy() throws Exception {
        // Your hero holds skills 3 and 6; two enemies stand, so persuade (option 2) is skipped
        BattleController s = logIn("skill", 5000);
        play.step("key 20");
        play.step("key 20");
        assertEquals(3, s.menuIndex);
        play.step("key 19");
        assertEquals(1, s.menuIndex);
        play.step("tap 130 110");
        assertEquals(2, s.battleMenuMode);
        play.step("wait 1000");
        // the first row of the drawn skill list, then enemy slot 0 twice
        play.step("tap 120 115");
        assertEquals(3, s.battleMenuMode);
        play.step("tap 15 115");
        play.step("tap 15 115");
        play.step("wait 500");
        assertEquals("508", last().get("id"));
        assertEquals("101", last().get("a0"));
        assertEquals("2", last().get("a1"));
        assertEquals("3", last().get("a3"));
    }

    @Test
    public void truncatedRecordClearsBusyAndLeavesTheScreen() throws Exception {
        BattleController s = logIn("truncated", 1500);
        assertFalse(s.awaitingReply);
        assertEquals(2, s.inputType);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tutorialModeOnTabOneLetsOnlyTheExpectedCommandThrough() throws Exception {
        // The login reply holds the city and packet 128: tutorial type 2 on tab 1, expecting 205 with
        // 2103. The city has drawn frames, and the banner stays while tab 1 lists people
        BattleController s = logIn("tutorial", 2000);
        assertTrue(s.screenFrame > 10);
        assertEquals(1, s.inputType);
        assertEquals(1, s.currentTab);
        int before = play.server.commands().size();
        // The name of 守卫 (713) and the talk box of 商人 (205 with 2102) are refused
        play.step("tap 130 33");
        assertEquals(10, s.refusalBlink);
        play.step("tap 215 50");
        play.step("wait 300");
        assertEquals(2, s.tutorialMode);
        assertEquals(before, play.server.commands().size());
        // The talk box of 老者 is the expected command
        play.step("tap 190 67");
        play.step("wait 500");
        assertEquals(before + 1, play.server.commands().size());
        assertEquals("205", last().get("id"));
        assertEquals("2103", last().get("a0"));
    }

    // Pixels of about the colour rgb in the box x0..x0+w-1, y0..y0+h-1
    private static int pixels(Bitmap screen, int rgb, int x0, int y0, int w, int h) {
        int found = 0;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                int c = screen.getPixel(x, y);
                if (Math.abs(Color.red(c) - Color.red(rgb)) + Math.abs(Color.green(c) - Color.green(rgb))
                        + Math.abs(Color.blue(c) - Color.blue(rgb)) < 8) {
                    found++;
                }
            }
        }
        return found;
    }

    // Lit pixels of a bottom button's label (outlined in 255, 216, 42) in the band x0..x0+119, y 291..319
    private static int litPixels(Bitmap screen, int x0) {
        return pixels(screen, Color.rgb(255, 216, 42), x0, 291, 120, 29);
    }

    // Outline pixels of the replay mode label in front (at 173,264, before the one behind it at 180,271)
    private int frontLabelPixels(int rgb) throws Exception {
        return pixels(play.screen(), rgb, 170, 258, 10, 12);
    }

    // Popups slide in before they take taps
    private void tapAndWait(String xy) throws Exception {
        play.step("tap " + xy);
        play.step("wait 700");
    }

    // Attack, then enemy slot 0 (at 5,100): the first tap selects it, the second sends command 508
    private void attack() throws Exception {
        play.step("tap 95 95");
        play.step("tap 15 115");
        play.step("tap 15 115");
    }

    // Attacks enemy slot 0 (command 508), then lets up to maxMs pass until battleState is want
    private void attackAndWait(BattleController s, int want, int maxMs) throws Exception {
        attack();
        for (int t = 0; t < maxMs && s.battleState != want; t += 300) {
            play.step("wait 300");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundPlaysToTheEndAndTheResultTextsLeadToTicketRematchAndBack() throws Exception {
        // The reply to 508 holds the round (510), then the result texts (590), the rematch price
        // 20 with the left option on (591) and a ticket (535)
        BattleController s = logIn("end", 5000);
        attackAndWait(s, 9, 15000);
        assertEquals(9, s.battleState);
        play.step("wait 1000");
        // From the 21st frame the battle end panel shows your heroes, the hint and both buttons lit
        assertTrue(s.screenFrame > 20);
        Bitmap panel = play.screen();
        assertTrue(litPixels(panel, 0) > 10);
        assertTrue(litPixels(panel, 120) > 10);
        // each tap shows the next text; the "1" entry is the ticket popup, whose right button sends 595
        tapAndWait("120 165");
        assertEquals(1, s.popupKind);
        tapAndWait("120 165");
        assertEquals(2, s.popupKind);
        tapAndWait("175 168");
        assertEquals("595", last().get("id"));
        tapAndWait("120 165");
        // closing the last text leaves the battle
        tapAndWait("120 165");
        assertEquals("100", last().get("id"));
        // the bottom buttons: the left option, and rematch at its price
        tapAndWait("30 300");
        assertEquals("4168", last().get("id"));
        tapAndWait("200 300");
        assertEquals("500", last().get("id"));
        assertEquals("20", last().get("a0"));
        // The rematch is a new battle: its first round, with no battle end, returns to the menu
        play.step("wait 1500");
        assertEquals(1, s.battleState);
        attackAndWait(s, 3, 3000);
        assertEquals(3, s.battleState);
        assertEquals("111", last().get("a0"));
        play.step("wait 4000");
        assertEquals(1, s.battleState);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waitingPollsWith505AndEachRoundPlaysFromItsFirstScene() throws Exception {
        // 508 is answered with 505 sub 2 (wait); the poll 505 is answered with a three-scene round
        BattleController s = logIn("wait", 5000);
        assertTrue(s.heroes[1].homeY != s.heroes[6].homeY);
        for (int round = 0; round < 2; round++) {
            attackAndWait(s, 2, 1500);
            assertEquals(2, s.battleState);
            int hit = 0;
            boolean offHome = false;
            for (int t = 0; t < 20000 && s.battleState != 1; t += 200) {
                play.step("wait 200");
                if (s.heroes[6].hp < s.heroes[6].maxHp) {
                    hit = s.heroes[6].maxHp - s.heroes[6].hp;
                }
                // once the first scene is over its attacker stands at home again
                offHome |= s.actionIndex > 0 && s.heroes[1].y != s.heroes[1].homeY;
            }
            assertEquals("505", play.server.commands().get(play.server.commands().size() - 1).get("id"));
            // the second scene showed its hit effects, the last scene's damage landed on slot 6 and
            // the battle goes on
            assertEquals(20, hit);
            assertFalse(offHome);
            assertTrue(java.util.Arrays.stream(s.effects).anyMatch(e -> e.type == 9));
            assertEquals(1, s.battleState);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void replayPlaysItsPagesAndTheInfoButtonTogglesTheUnitLabels() throws Exception {
        // Packet 530 turned replay mode on for record 7001 and asked for page 2; each page (559)
        // holds a round, after which the next page is asked for
        BattleController s = logIn("replay", 1500);
        GameServer.Command first = play.server.commands().get(1);
        assertEquals("559", first.get("id"));
        assertEquals("7001", first.get("a0"));
        assertEquals("2", first.get("a1"));
        // The info button: the round ends in battleState 2 with the units' labels drawn
        tapAndWait("190 270");
        for (int t = 0; t < 6000 && s.battleState != 2; t += 300) {
            play.step("wait 300");
        }
        assertEquals(2, s.battleState);
        // Study mode: its label (outlined red) is in front of the watch mode's (outlined green)
        assertTrue(frontLabelPixels(Color.rgb(255, 0, 0)) > 0);
        assertEquals(0, frontLabelPixels(Color.rgb(0, 255, 0)));
        int frame = s.screenFrame;
        play.step("wait 300");
        assertTrue(s.screenFrame > frame);
        // A tap on your hero in slot 6 opens its info panel (name, 血, 精, 速)
        tapAndWait("180 118");
        assertEquals(6, s.infoPanelUnit);
        assertEquals(Color.rgb(30, 30, 30), play.screen().getPixel(150, 202));
        play.step("tap 30 245");
        play.step("wait 300");
        assertEquals("560", last().get("id"));
        assertEquals("7001", last().get("a0"));
        play.step("tap 190 300");
        play.step("wait 300");
        assertEquals("564", last().get("id"));
        // The info button again: the labels go and the replay goes on to the next page
        tapAndWait("190 270");
        play.step("wait 2000");
        assertEquals("559", last().get("id"));
        assertEquals("3", last().get("a1"));
        assertTrue(frontLabelPixels(Color.rgb(0, 255, 0)) > 0);
        assertEquals(0, frontLabelPixels(Color.rgb(255, 0, 0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timedEventStripShowsTheServerTextAndATapSendsItsCommand() throws Exception {
        // The login reply holds the city and packet 131: phase 300, its text, command 777 with 1..5
        BattleController s = logIn("strip", 2000);
        assertEquals(1, s.inputType);
        assertEquals("限时活动进行中", new String(s.timedEventText, "GB2312"));
        assertTrue(s.phase > 1 && s.phase < 300);
        play.step("tap 120 220");
        play.step("wait 300");
        assertEquals("777", last().get("id"));
        assertEquals("1", last().get("a0"));
        assertEquals("5", last().get("a4"));
    }
}
