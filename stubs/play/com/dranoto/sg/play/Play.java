package com.dranoto.sg.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.logic.Game_Canvas;
import com.dranoto.stub.GameServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The play command: starts the stand-in game server on free loopback ports with a reply folder,
 * starts LwsgActivity under Robolectric pointed at it, and does the host's part from a script.
 * It holds no game logic: what the screen shows comes from the app's own classes.
 *
 *   mvn -B -q test -Pplay -Dscript=stubs/replies/login.play -Dreplies=stubs/replies -Dout=target/play
 *
 * Script, one step per line (# starts a comment line). Coordinates are the game view's pixels;
 * the screen is 240x320 (-Dqualifiers=... sets other Robolectric qualifiers).
 *   tap X Y                   a touch down and up at X,Y
 *   fling X1 Y1 X2 Y2         a touch down at X1,Y1, a move and an up at X2,Y2
 *   key CODE                  key down and up; CODE is an Android keycode number or name (BACK, DPAD_UP, 5)
 *   type TEXT                 sets the text of the EditText in the open dialog
 *   button positive|negative|neutral   clicks that button of the open dialog
 *   wait MS                   lets MS milliseconds pass (main looper and network threads)
 *   shot NAME                 writes the game screen as OUT/NAME.png
 * After each step it prints the step, the commands the server received, the activities the app
 * started (action, data, component), the screen state (inputType), the open dialog and the latest toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w240dp-h320dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Play {

    public LwsgActivity activity;
    public Game_Canvas view;
    public GameServer server;
    /** The surface the render thread locks while it draws a frame. */
    public SurfaceHolder surface;
    /** The activities that the app started, in order (Robolectric records them, none runs). */
    public final List<Intent> started = new java.util.ArrayList<>();
    private File out;
    private int seenCommands;
    private int seenToasts;
    private long downTime;

    @Test
    public void play() throws Exception {
        File script = new File(System.getProperty("script", "stubs/replies/login.play"));
        File replies = new File(System.getProperty("replies", "stubs/replies"));
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null && qualifiers.length() > 0) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Play play = open(replies, new File(System.getProperty("out", "target/play")));
        System.out.println("play: replies " + replies.getPath() + ", script " + script.getPath());
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(script), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String step = line.trim();
                if (!step.isEmpty() && !step.startsWith("#")) {
                    play.step(step);
                }
            }
            in.close();
        } finally {
            play.close();
        }
    }

    /**
     * Starts the stand-in server on free loopback ports with the reply folder and LwsgActivity
     * pointed at it, and creates the game view's surface. Tests drive the program through this too.
     */
    public static Play open(File replies, File out) throws Exception {
        Play play = new Play();
        play.out = out;
        out.mkdirs();
        play.server = GameServer.start(replies, 0, 0, null);
        String startUrl = play.server.startUrl();
        // LwsgActivity reads the extra "server" as the base address and adds StartSF and dl_file/
        String base = startUrl.substring(0, startUrl.length() - "StartSF".length());
        System.out.println("play: server " + startUrl + ", socket 127.0.0.1:" + play.server.socketPort());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LwsgActivity.class);
        intent.putExtra("server", base);
        play.activity = Robolectric.buildActivity(LwsgActivity.class, intent).setup().get();
        play.view = play.activity.gameCanvas;
        // A new process loads Game_Canvas with the scales of its screen; Robolectric keeps the
        // class loaded from one start to the next, so the scales of this screen are put back
        Game_Canvas.scaleX = com.dranoto.sg.connection.Config.scaleX;
        Game_Canvas.scaleY = com.dranoto.sg.connection.Config.scaleY;
        // The host's part: a surface whose canvas shows the frames (Robolectric's own holder hands
        // out no canvas), then the surface-created callback, so the render thread starts
        final Bitmap screen = Bitmap.createBitmap(com.dranoto.sg.connection.Config.width,
                com.dranoto.sg.connection.Config.height, Bitmap.Config.ARGB_8888);
        SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().startsWith("lockCanvas")) {
                        return new Canvas(screen);
                    }
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                });
        java.lang.reflect.Field holder = Game_Canvas.class.getDeclaredField("holder");
        holder.setAccessible(true);
        holder.set(play.view, surface);
        play.surface = surface;
        play.view.surfaceCreated(surface);
        idle(100);
        System.out.println("> start");
        play.report();
        return play;
    }

    /** Runs one script step and prints what the app sent and shows. */
    public void step(String step) throws Exception {
        System.out.println("> " + step);
        run(step, out);
        report();
    }

    /** Ends the render thread (its killProcess is Robolectric's shadow) and the server. */
    public void close() throws Exception {
        view.stopped = true;
        Thread.sleep(300);
        server.stop();
    }

    private void run(String step, File out) throws Exception {
        int sp = step.indexOf(' ');
        String word = sp < 0 ? step : step.substring(0, sp);
        String arg = sp < 0 ? "" : step.substring(sp + 1);
        String[] n = arg.trim().split("\\s+");
        switch (word) {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, n[0], n[1]);
                touch(MotionEvent.ACTION_UP, n[0], n[1]);
                idle(0);
                break;
            case "fling":
                touch(MotionEvent.ACTION_DOWN, n[0], n[1]);
                touch(MotionEvent.ACTION_MOVE, n[2], n[3]);
                touch(MotionEvent.ACTION_UP, n[2], n[3]);
                idle(0);
                break;
            case "key": {
                int code = n[0].matches("[0-9]+") ? Integer.parseInt(n[0])
                        : KeyEvent.keyCodeFromString(n[0].startsWith("KEYCODE_") ? n[0] : "KEYCODE_" + n[0]);
                view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
                view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
                idle(0);
                break;
            }
            case "type": {
                EditText edit = null;
                Dialog dialog = openDialog();
                if (dialog != null) {
                    edit = findEditText(dialog.getWindow().getDecorView());
                }
                if (edit == null) {
                    System.out.println("  ! no open dialog with a text field");
                } else {
                    edit.setText(arg);
                }
                idle(0);
                break;
            }
            case "button": {
                Dialog dialog = openDialog();
                int which = arg.trim().equals("negative") ? DialogInterface.BUTTON_NEGATIVE
                        : arg.trim().equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE;
                if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(which) != null) {
                    ((AlertDialog) dialog).getButton(which).performClick();
                } else {
                    System.out.println("  ! no open dialog with a " + arg.trim() + " button");
                }
                idle(0);
                break;
            }
            case "wait":
                idle(Long.parseLong(n[0]));
                break;
            case "shot": {
                Bitmap copy = screen();
                File png = new File(out, arg.trim() + ".png");
                FileOutputStream fos = new FileOutputStream(png);
                copy.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                System.out.println("  wrote " + png.getPath() + " (" + copy.getWidth() + "x" + copy.getHeight() + ")");
                break;
            }
            default:
                System.out.println("  ! unknown step");
        }
    }

    /** A copy of the game screen as last drawn. */
    public Bitmap screen() throws Exception {
        // The render thread draws into the view's package-private buffer while holding the surface
        java.lang.reflect.Field buffer = Game_Canvas.class.getDeclaredField("buffer");
        buffer.setAccessible(true);
        synchronized (surface) {
            return ((Bitmap) buffer.get(view)).copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private void touch(int action, String x, String y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                Float.parseFloat(x), Float.parseFloat(y), 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    // Runs the main looper's due tasks, then lets ms pass in slices for the network and render threads
    public static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    // The newest dialog that is still showing
    public static Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private void report() {
        List<GameServer.Command> commands = server.commands();
        for (int i = seenCommands; i < commands.size(); i++) {
            System.out.println("  sent " + commands.get(i));
        }
        seenCommands = commands.size();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(intent);
            System.out.println("  started action=" + intent.getAction() + " data=" + intent.getDataString()
                    + " component=" + intent.getComponent());
        }
        System.out.println("  screen inputType=" + view.state.inputType);
        Dialog dialog = openDialog();
        if (dialog != null) {
            String text = "  dialog " + dialog.getClass().getSimpleName();
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = Shadow.extract(dialog);
                text += " title=\"" + shadow.getTitle() + "\" message=\"" + shadow.getMessage() + "\"";
                EditText edit = findEditText(dialog.getWindow().getDecorView());
                if (edit != null) {
                    text += " text=\"" + edit.getText() + "\"";
                }
            }
            System.out.println(text);
        }
        if (ShadowToast.shownToastCount() != seenToasts) {
            seenToasts = ShadowToast.shownToastCount();
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }
}
