package com.dranoto.sg.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranoto.sg.logic.Game_Canvas;
import com.dranoto.sg.play.Play;
import com.dranoto.stub.GameServer;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 1 to 3: the start, the main menu and logging in, driven as the play command does. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w240dp-h320dp-mdpi")
public class StartAndLoginTest {
    private Play play;

    @After
    public void tearDown() throws Exception {
        if (play != null) {
            play.close();
        }
    }

    @Test
    public void startShowsTitleAndAnyTapOpensMainMenu() throws Exception {
        play = Play.open(new File("stubs/replies"), new File("target/test-play"));
        // The activity shows the game view, whose render thread runs once the surface exists
        assertSame(play.view, ((android.view.ViewGroup) play.activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(0, play.view.state.inputType);
        play.step("wait 200");
        assertTrue(play.view.state.screenFrame > 0);
        // The surface going and coming back (the app sent to the background and back) leaves one
        // render thread
        long running = renderThreads();
        play.view.surfaceDestroyed(play.surface);
        play.view.surfaceCreated(play.surface);
        assertTrue(renderThreads() <= running);
        play.step("tap 120 160");
        assertEquals(20, play.view.state.inputType);
        // The main menu's second row opens the login form
        play.step("tap 120 243");
        assertEquals(2, play.view.state.inputType);
    }

    private static long renderThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(Game_Canvas.class.getName()) && f.getMethodName().equals("run"))).count();
    }

    @Test
    public void loginSendsAccountAndPasswordAndShowsTheZoneList() throws Exception {
        play = Play.open(new File("stubs/replies"), new File("target/test-play"));
        for (String step : new String[] {"tap 120 160", "tap 120 243", "tap 100 60", "type player1",
                "button positive", "tap 100 90", "type secret1", "button positive", "tap 120 237", "wait 1500"}) {
            play.step(step);
        }
        GameServer.Command login = play.server.commands().get(0);
        assertEquals("2", login.get("id"));
        assertEquals("player1", login.get("s1"));
        assertEquals("secret1", login.get("s2"));
        assertEquals(30, play.view.state.inputType);
        assertEquals(2, play.view.state.zoneList.length);
    }
}
