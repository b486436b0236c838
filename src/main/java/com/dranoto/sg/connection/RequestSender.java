package com.dranoto.sg.connection;

import com.dranoto.sg.logic.BattleController;
import com.dranoto.sg.logic.GameController;
import com.dranoto.sg.logic.SgPacketParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * 通讯层：把指令发往服务器，把回复交给 SgPacketParser。
 * A command is an HTTP POST to BattleController.serverUrl with the UTF-8 form fields id, a0..a4,
 * s1..s3 and, once packet 3 has set it, sid (sessionId). The reply body is a run of records for
 * parsePackets. For zones of kind 1 (BattleController.useSocket) the same form string goes out
 * as one line on the zone's socket, and SocketReaderThread reads what comes back.
 */
public final class RequestSender {
    // One watchdog for every request. Its thread is started once: RequestSender.watchdog.startThread()
    public static final ConnectionWatchdog watchdog = new ConnectionWatchdog();

    public HttpURLConnection connection = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    // An HTTP request is in flight
    public boolean busy = false;
    // Set by SocketReaderThread when the socket was refused, full or closed: the next command reopens it
    public boolean socketFailed = false;
    public boolean socketClosed = false;
    // Images missing from their packs, name to pack, put here by BattleController.loadImage
    public Hashtable<String, String> missingImages = new Hashtable<String, String>();
    GameController controller;
    SgPacketParser parser;
    private final Object lock = new Object();

    public RequestSender(GameController controller, SgPacketParser parser) {
        this.controller = controller;
        this.parser = parser;
    }

    /**
     * Sends the command on its own thread and returns at once. Requests go out one at a time.
     */
    public final int submit(int id, int a0, int a1, int a2, int a3, int a4, String s1, String s2, String s3) {
        final String form = "id=" + id + "&a0=" + a0 + "&a1=" + a1 + "&a2=" + a2 + "&a3=" + a3 + "&a4=" + a4
                + "&s1=" + encode(s1) + "&s2=" + encode(s2) + "&s3=" + encode(s3)
                + (controller.canvas.state.sessionId != null ? "&sid=" + encode(controller.canvas.state.sessionId) : "");
        new Thread(new Runnable() {
            public void run() {
                synchronized (lock) {
                    watchdog.arm(controller);
                    try {
                        if (BattleController.useSocket) {
                            sendLine(form);
                        } else {
                            post(form);
                            ConnectionWatchdog.reset();
                        }
                    } catch (Exception e) {
                        // No answer: the armed watchdog closes the request and shows its message
                        e.printStackTrace();
                    }
                    busy = false;
                    fetchImages();
                }
            }
        }).start();
        return 0;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Posts the form and hands the reply body to the parser
    private void post(String form) throws IOException {
        busy = true;
        HttpURLConnection conn = (HttpURLConnection) new URL(BattleController.serverUrl).openConnection();
        connection = conn;
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        outputStream = out;
        out.write(form.getBytes("UTF-8"));
        out.close();
        outputStream = null;
        InputStream in = conn.getInputStream();
        inputStream = in;
        byte[] reply = readStreamBytes(in);
        in.close();
        inputStream = null;
        conn.disconnect();
        connection = null;
        busy = false;
        parser.parsePackets(reply);
        // The reply has come: few records clear awaitingReply by themselves
        controller.canvas.state.awaitingReply = false;
    }

    // Writes the form as one line on the zone's socket (host socketHost, port socketPort)
    private void sendLine(String form) throws IOException {
        if (BattleController.socket == null || BattleController.outputWriter == null || socketFailed || socketClosed) {
            if (BattleController.socket != null) {
                BattleController.socket.close();
            }
            Socket socket = new Socket(BattleController.socketHost, BattleController.socketPort & 0xFFFF);
            BattleController.outputWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            BattleController.inputReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            BattleController.socket = socket;
            socketFailed = false;
            socketClosed = false;
        }
        BattleController.outputWriter.println(form);
    }

    // Fetches each missing image from downloadUrlPrefix, stores it in its pack and refreshes the screen
    private void fetchImages() {
        if (missingImages.size() == 0) {
            return;
        }
        boolean stored = false;
        String[] names = missingImages.keySet().toArray(new String[0]);
        for (int i = 0; i < names.length; i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(BattleController.downloadUrlPrefix + names[i]).openConnection();
                InputStream in = conn.getInputStream();
                byte[] data = readStreamBytes(in);
                in.close();
                conn.disconnect();
                if (data.length > 0) {
                    BattleController.getPackFile(missingImages.get(names[i])).save(names[i], data);
                    stored = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            missingImages.remove(names[i]);
        }
        if (stored) {
            controller.canvas.state.refreshImages();
        }
    }

    // Reads the stream to its end
    public static byte[] readStreamBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
