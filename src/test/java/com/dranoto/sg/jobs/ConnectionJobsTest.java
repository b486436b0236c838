package com.dranoto.sg.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dranoto.sg.connection.ConfigStore;
import com.dranoto.sg.connection.ConnectionWatchdog;
import com.dranoto.sg.connection.RequestSender;
import com.dranoto.sg.logic.BattleController;
import com.dranoto.sg.logic.Game_Canvas;
import com.dranoto.sg.logic.LogicConstants;
import com.dranoto.sg.play.Play;
import com.dranoto.stub.GameServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 33 to 36: missing images, long-connection zones, the connection timeout and display
 * adaptation, driven as the play command does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w240dp-h320dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionJobsTest {
    private static final File REPLIES = new File("src/test/resources/replies/connection");
    private Play play;
    private ServerSocket own;

    @After
    public void tearDown() throws Exception {
        if (play != null) {
            play.close();
        }
        if (own != null) {
            own.close();
        }
        // Statics outlive the test in Robolectric's shared sandbox
        BattleController.useSocket = false;
        if (BattleController.socket != null) {
            BattleController.socket.close();
            BattleController.socket = null;
        }
        BattleController.inputReader = null;
        BattleController.outputWriter = null;
        ConnectionWatchdog.reset();
        com.dranoto.sg.connection.Config.rotateDisplay = false;
    }

    private void steps(String... steps) throws Exception {
        for (String step : steps) {
            play.step(step);
        }
    }

    // Polls until the condition holds or the time is up
    private static boolean waitFor(long ms, java.util.function.BooleanSupplier condition) throws Exception {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) {
            Play.idle(100);
        }
        return condition.getAsBoolean();
    }

    /** Job 33, and a frame of the screen drawn through drawScene into the off-screen buffer. */
    @Test
    public void missingImageIsFetchedStoredInItsPackAndDrawn() throws Exception {
        play = Play.open(new File(REPLIES, "images"), new File("target/test-play"));
        // Title -> main menu -> quick enter (command 7); packet 600 names n_hero.png, not in sg_head
        steps("tap 120 160", "tap 120 222", "wait 1500");
        assertEquals("7", play.server.commands().get(0).get("id"));
        assertEquals(110, play.view.state.inputType);
        byte[] served = Files.readAllBytes(new File(REPLIES, "images/images/n_hero.png").toPath());
        assertTrue(waitFor(3000, () -> play.view.state.iconLeft != null));
        assertArrayEquals(served, BattleController.getPackFile("sg_head").readBytes("n_hero.png"));
        assertTrue(play.view.state.sender.commandSender.missingImages.isEmpty());

        // As the render thread does, holding the holder: drawScene into the buffer; the refreshed
        // portrait sits at 160,43 (50x50)
        Field bufferField = Game_Canvas.class.getDeclaredField("buffer");
        Field canvasField = Game_Canvas.class.getDeclaredField("backCanvas");
        Method drawScene = Game_Canvas.class.getDeclaredMethod("drawScene", Canvas.class);
        bufferField.setAccessible(true);
        canvasField.setAccessible(true);
        drawScene.setAccessible(true);
        int portrait;
        int corner;
        synchronized (play.surface) {
            Bitmap buffer = (Bitmap) bufferField.get(play.view);
            Canvas backCanvas = (Canvas) canvasField.get(play.view);
            buffer.eraseColor(Color.WHITE);
            play.view.state.needRedraw = true;
            backCanvas.save();
            drawScene.invoke(play.view, backCanvas);
            backCanvas.restore();
            portrait = buffer.getPixel(185, 68);
            corner = buffer.getPixel(120, 150);
        }
        assertEquals(Color.rgb(200, 40, 40), portrait);
        assertTrue(corner != Color.WHITE);
    }

    /** The rule the packs rest on: a stored image of another size than asked is dropped. */
    @Test
    public void storedImageOfTheWrongSizeIsDroppedFromItsPack() throws Exception {
        play = Play.open(new File(REPLIES, "images"), new File("target/test-play"));
        ConfigStore pack = BattleController.getPackFile("sg_item");
        pack.save("i_sword.png", Files.readAllBytes(new File(REPLIES, "images/images/n_hero.png").toPath()));
        // An item icon is asked for at 21x21; the stored one is 50x50
        assertNull(play.view.state.loadImage("i_sword.png", 21, 21));
        assertNull(pack.readBytes("i_sword.png"));
        assertFalse(play.view.state.sender.commandSender.missingImages.containsKey("i_sword.png"));
        // A pack that cannot be opened (its folder is a file) gives no image
        Field cache = BattleController.class.getDeclaredField("imageCache");
        cache.setAccessible(true);
        ((java.util.Hashtable<?, ?>) cache.get(null)).remove("sg_fight");
        String dataDir = com.dranoto.sg.connection.Config.dataDir;
        com.dranoto.sg.connection.Config.dataDir = new File(REPLIES, "images/images/n_hero.png").getPath();
        try {
            assertNull(play.view.state.loadImage("b_axe.png", 21, 21));
        } finally {
            com.dranoto.sg.connection.Config.dataDir = dataDir;
        }
    }
    /** Job 34: a zone of kind 1 is reached over its socket; the pushed Base64 line is parsed. */
    @Test
    public void longConnectionZoneSendsOverItsSocketAndParsesThePushedLine() throws Exception {
        play = Play.open(new File(REPLIES, "zones"), new File("target/test-play"));
        // Quick enter -> zone list; the second row is the socket zone: a first tap moves the
        // cursor, a second chooses it (command 3)
        steps("tap 120 160", "tap 120 222", "wait 1500", "tap 120 80", "tap 120 80");
        assertTrue(waitFor(4000, () -> play.view.state.inputType == 60));
        GameServer.Command zone = play.server.commands().get(1);
        assertEquals("socket", zone.via);
        assertEquals("3", zone.get("id"));
        assertEquals("2", zone.get("a0"));
        // The socket went to the zone entry's note (host) and imageIndex (port)
        assertEquals(play.server.socketPort(), BattleController.socket.getPort());
        assertEquals("sid-4711", play.view.state.sessionId);
        assertEquals(502, play.view.state.roleSlots[1].roleId);
    }

    private interface LineServer {
        void serve() throws Exception;
    }

    // Starts a line server of the test's own on 'own', served by its own thread, and at the zone
    // list (the title and main menu clear useSocket) points the socket at it, as chooseZone does
    // for a zone of kind 1 on this server
    private void zoneListOnOwnLineServer(LineServer server) throws Exception {
        play = Play.open(new File(REPLIES, "zones"), new File("target/test-play"));
        own = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread lines = new Thread(() -> {
            try {
                server.serve();
            } catch (Exception e) {
            }
        });
        lines.setDaemon(true);
        lines.start();
        steps("tap 120 160", "tap 120 222", "wait 1500");
        BattleController.useSocket = true;
        BattleController.socketHost = "127.0.0.1";
        BattleController.socketPort = (short) own.getLocalPort();
    }

    /** Job 34's control lines: a full (or refusing) or closed server marks the socket for reopening. */
    @Test
    public void controlLinesMakeTheNextCommandReopenTheSocket() throws Exception {
        // Each connection reads one command, answers one control line and closes a little later
        final String[] answers = {"socket_max", "socket_closed"};
        final AtomicInteger accepted = new AtomicInteger();
        zoneListOnOwnLineServer(() -> {
            while (true) {
                Socket client = own.accept();
                int n = accepted.getAndIncrement();
                new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                new PrintWriter(client.getOutputStream(), true).println(answers[Math.min(n, 1)]);
                Thread.sleep(1500);
                client.close();
            }
        });
        RequestSender sender = play.view.state.sender.commandSender;

        play.view.state.sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
        // socket_max, then the socket found closed: socketFailed
        assertTrue(waitFor(8000, () -> sender.socketFailed));
        assertNull(BattleController.socket);
        play.view.state.sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
        assertTrue(waitFor(2000, () -> accepted.get() == 2));
        assertFalse(sender.socketFailed);
        // socket_closed: socketClosed, and again the next command opens a new socket
        assertTrue(waitFor(8000, () -> sender.socketClosed));
        play.view.state.sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
        assertTrue(waitFor(2000, () -> accepted.get() == 3));
        assertFalse(sender.socketClosed);
    }

    /** Job 34: lines pushed together are all parsed at once, not one a second. */
    @Test
    public void linesPushedTogetherAreParsedWithoutWaitingBetweenThem() throws Exception {
        zoneListOnOwnLineServer(() -> {
            Socket client = own.accept();
            new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
            PrintWriter out = new PrintWriter(client.getOutputStream(), true);
            // Five records of packet 7 (an account shown), the names u1 to u5, on five lines
            for (int n = 1; n <= 5; n++) {
                out.println(Base64.getEncoder().encodeToString(new byte[] {0, 7, 0, 0, 0, 5, 2, 'u', (byte) ('0' + n), 1, 'p'}));
            }
            Thread.sleep(20000);
        });
        play.view.state.sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
        assertTrue(waitFor(4000, () -> play.view.state.userName.matches("u[1-5]")));
        assertTrue(waitFor(1500, () -> play.view.state.userName.equals("u5")));
    }

    /** Job 35: a request with no answer is closed by the watchdog and its message shown. */
    @Test
    public void watchdogClosesAStuckRequestAndShowsItsMessage() throws Exception {
        play = Play.open(new File(REPLIES, "zones"), new File("target/test-play"));
        // A server that takes the request and never answers
        own = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        final List<Socket> held = new java.util.ArrayList<Socket>();
        Thread silent = new Thread(() -> {
            try {
                while (true) {
                    held.add(own.accept());
                }
            } catch (Exception e) {
            }
        });
        silent.setDaemon(true);
        silent.start();
        play.step("tap 120 160");
        BattleController.serverUrl = "http://127.0.0.1:" + own.getLocalPort() + "/sanguo_main/StartSF";
        // Quick enter: command 7 goes out and hangs
        play.step("tap 120 222");
        RequestSender sender = play.view.state.sender.commandSender;
        assertTrue(waitFor(3000, () -> ConnectionWatchdog.running && sender.connection != null));
        assertTrue(play.view.state.awaitingReply);
        // The watchdog counts its 30 seconds down once a second; the test skips to the last one
        Field countdown = ConnectionWatchdog.class.getDeclaredField("countdown");
        countdown.setAccessible(true);
        assertTrue(countdown.getInt(RequestSender.watchdog) > 25);
        countdown.setInt(RequestSender.watchdog, 1);
        assertTrue(waitFor(4000, () -> play.view.state.popupKind == 1));
        assertSame(LogicConstants.encodedText77, play.view.state.popupText);
        assertFalse(play.view.state.awaitingReply);
        assertTrue(waitFor(2000, () -> !sender.busy && sender.connection == null));
        steps("wait 600", "shot timeout");
    }

    /** Job 36: on a 480x640 screen a touch maps to the same logical point as on 240x320. */
    @Test
    @Config(qualifiers = "w480dp-h640dp-mdpi")
    public void touchOnABiggerScreenMapsToTheSameLogicalPoint() throws Exception {
        play = Play.open(new File(REPLIES, "zones"), new File("target/test-play"));
        assertEquals(2.0f, com.dranoto.sg.connection.Config.scaleX, 0.001f);
        assertEquals(320, play.view.screenHeight);
        // The main menu's second row (logical y 243) opens the login form
        steps("tap 240 320", "tap 240 486");
        assertEquals(2, play.view.state.inputType);
        play.step("shot login-480x640");
    }

    /** Job 36's rules: tall screens get logical height 400; the rotation flag turns touches back. */
    @Test
    @Config(qualifiers = "w240dp-h400dp-mdpi")
    public void tallScreenIsLogicallyFourHundredHighAndRotatedTouchesTurnBack() throws Exception {
        play = Play.open(new File(REPLIES, "zones"), new File("target/test-play"));
        assertEquals(400, com.dranoto.sg.connection.Config.logicalHeight);
        assertEquals(400, play.view.screenHeight);
        play.step("tap 120 160");
        // Rotated, the point (x, y) is touched at (320 - y, x): the menu's second row is 77,120
        com.dranoto.sg.connection.Config.rotateDisplay = true;
        play.step("tap 77 120");
        assertEquals(2, play.view.state.inputType);
    }

    /** The session id from packet 3 goes with every later command (over loopback HTTP). */
    @Test
    public void sessionIdFromPacketThreeGoesWithLaterCommands() throws Exception {
        play = Play.open(new File(REPLIES, "zones"), new File("target/test-play"));
        // The first row, the HTTP zone, has the cursor: OK chooses it; packet 3 opens the role list
        steps("tap 120 160", "tap 120 222", "wait 1500", "tap 120 298", "wait 1500");
        assertEquals(60, play.view.state.inputType);
        // The role list's OK sends command 5 for the first role
        steps("tap 120 285", "wait 1000");
        List<GameServer.Command> sent = play.server.commands();
        assertEquals("http", sent.get(1).via);
        assertFalse(sent.get(1).fields.containsKey("sid"));
        assertEquals("5", sent.get(2).get("id"));
        assertEquals("501", sent.get(2).get("a0"));
        assertEquals("sid-4711", sent.get(2).get("sid"));
    }
}
