package com.dranoto.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game server, so the client can be started and used on this machine. It is not a
 * rebuild of the game server: it holds no game rules and answers each command only with what the
 * reply folder holds.
 *
 * Start: java stubs/server/com/dranoto/stub/GameServer.java REPLY_DIR [HTTP_PORT [SOCKET_PORT]]
 * (a port of 0 or none takes a free port). It listens on 127.0.0.1 only and prints its ports.
 *
 * HTTP: a POST (or GET) to any path ending in /StartSF carries the URL-encoded UTF-8 form fields
 * id, a0..a4, s1..s3 and sid. GET any path holding /dl_file/NAME serves REPLY_DIR/images/NAME.
 * Socket: each line the client writes is the same form string; the answer is the reply body in
 * Base64 on one line.
 * Each command is printed. Its answer is the reply file REPLY_DIR/<id>_<a0> if present, else
 * REPLY_DIR/<id>, else an empty body. Files are read again for each command.
 *
 * Reply file notation: one item per line; blank lines and lines starting with # are skipped.
 *   rec TYPE     starts a record [type:2][length:4][payload]; the length is counted for you
 *   u1 N         1-byte number   (N may be negative: u1 -1 is ff)
 *   u2 N         2-byte number, big-endian
 *   u4 N         4-byte number, big-endian
 *   gb1 TEXT     GB2312 text after a 1-byte length
 *   gb2 TEXT     GB2312 text after a 2-byte length
 *   a1 TEXT      ASCII text (written as UTF-8) after a 1-byte length
 *   a2 TEXT      ASCII text (written as UTF-8) after a 2-byte length
 *   hex HEX      raw bytes, e.g. hex 00ff 10 (spaces are ignored)
 * TEXT is the rest of the line after one space; gb1 or a1 alone is an empty text.
 * $HTTP_PORT and $SOCKET_PORT anywhere in a line become this server's ports, e.g.
 *   a1 http://127.0.0.1:$HTTP_PORT/sanguo_main/StartSF
 * Example, a record of type 15 with a 1-byte 1 and a text:
 *   rec 15
 *   u1 1
 *   gb2 你好
 */
public class GameServer {

    // One command as received: how it came (http or socket) and its form fields.
    public static class Command {
        public final String via;
        public final Map<String, String> fields;
        public String reply;

        Command(String via, Map<String, String> fields) {
            this.via = via;
            this.fields = fields;
        }

        public String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("[" + via + "]");
            String[] names = {"id", "a0", "a1", "a2", "a3", "a4", "s1", "s2", "s3", "sid"};
            for (String name : names) {
                if (name.equals("sid") && !fields.containsKey("sid")) {
                    continue;
                }
                sb.append(' ').append(name).append('=').append(get(name));
            }
            return sb.append(" -> ").append(reply).toString();
        }
    }

    private static final Charset GB2312 = Charset.forName("GB2312");

    private final File replyDir;
    private final PrintStream log;
    private final List<Command> commands = new ArrayList<Command>();
    private final List<Socket> clients = new ArrayList<Socket>();
    private HttpServer http;
    private ExecutorService httpThreads;
    private ServerSocket lines;

    private GameServer(File replyDir, PrintStream log) {
        this.replyDir = replyDir;
        this.log = log;
    }

    /** Starts both listeners on 127.0.0.1 (port 0 = a free port). log may be null for no printing. */
    public static GameServer start(File replyDir, int httpPort, int socketPort, PrintStream log) throws IOException {
        GameServer server = new GameServer(replyDir, log);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        server.http.createContext("/", server::handle);
        server.httpThreads = Executors.newCachedThreadPool();
        server.http.setExecutor(server.httpThreads);
        server.http.start();
        server.lines = new ServerSocket(socketPort, 50, loopback);
        Thread acceptor = new Thread(server::acceptLines, "GameServer-socket");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return lines.getLocalPort();
    }

    // The address the client posts commands to
    public String startUrl() {
        return "http://127.0.0.1:" + httpPort() + "/sanguo_main/StartSF";
    }

    /** Every command received so far, oldest first. */
    public List<Command> commands() {
        synchronized (commands) {
            return new ArrayList<Command>(commands);
        }
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        try {
            lines.close();
        } catch (IOException e) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void print(String text) {
        if (log != null) {
            log.println(text);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            int dl = path.indexOf("/dl_file/");
            if (dl >= 0) {
                String name = path.substring(dl + "/dl_file/".length());
                File file = new File(new File(replyDir, "images"), name);
                if (name.length() > 0 && name.indexOf('/') < 0 && !name.startsWith(".") && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    print("[http] dl_file " + name + " -> " + body.length + " bytes");
                } else {
                    body = new byte[0];
                    status = 404;
                    print("[http] dl_file " + name + " -> not found");
                }
            } else if (path.endsWith("/StartSF")) {
                String form = exchange.getRequestURI().getRawQuery();
                byte[] posted = exchange.getRequestBody().readAllBytes();
                if (posted.length > 0) {
                    form = new String(posted, StandardCharsets.UTF_8);
                }
                body = answer("http", form);
            } else {
                body = new byte[0];
                status = 404;
                print("[http] " + exchange.getRequestMethod() + " " + path + " -> not found");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private void acceptLines() {
        while (!lines.isClosed()) {
            try {
                final Socket client = lines.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                Thread t = new Thread(() -> serveLines(client), "GameServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveLines(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true);
            String line;
            while ((line = in.readLine()) != null) {
                // Only form lines are commands
                if (line.indexOf('=') < 0) {
                    continue;
                }
                out.print(Base64.getEncoder().encodeToString(answer("socket", line)) + "\n");
                out.flush();
            }
        } catch (IOException e) {
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    // Logs the command and returns the bytes of its reply file
    private byte[] answer(String via, String form) {
        Command command = new Command(via, parseForm(form));
        String id = command.get("id");
        File file = new File(replyDir, id + "_" + command.get("a0"));
        if (!file.isFile()) {
            file = new File(replyDir, id);
        }
        byte[] body = new byte[0];
        if (id.length() > 0 && id.matches("[0-9]+") && file.isFile()) {
            try {
                body = encode(file);
                command.reply = file.getName() + " (" + body.length + " bytes)";
            } catch (Exception e) {
                command.reply = file.getName() + ": " + e.getMessage() + ", sent empty";
            }
        } else {
            command.reply = "no reply file, empty";
        }
        synchronized (commands) {
            commands.add(command);
        }
        print(command.toString());
        return body;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form == null) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                fields.put(name, value);
            }
        }
        return fields;
    }

    /** The bytes a reply file stands for (see the notation at the top of this file). */
    public byte[] encode(File file) throws IOException {
        List<String> text = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        ByteArrayOutputStream rec = null;
        int type = 0;
        for (int n = 0; n < text.size(); n++) {
            String line = text.get(n).replace("$HTTP_PORT", String.valueOf(httpPort()))
                    .replace("$SOCKET_PORT", String.valueOf(socketPort()));
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            line = line.replaceFirst("^\\s+", "");
            int sp = line.indexOf(' ');
            String word = sp < 0 ? line : line.substring(0, sp);
            String arg = sp < 0 ? "" : line.substring(sp + 1);
            try {
                if (word.equals("rec")) {
                    if (rec != null) {
                        close(all, type, rec);
                    }
                    type = Integer.parseInt(arg.trim());
                    rec = new ByteArrayOutputStream();
                    continue;
                }
                if (rec == null) {
                    throw new IllegalArgumentException("a 'rec TYPE' line must come first");
                }
                switch (word) {
                    case "u1": number(rec, arg, 1); break;
                    case "u2": number(rec, arg, 2); break;
                    case "u4": number(rec, arg, 4); break;
                    case "gb1": text(rec, arg.getBytes(GB2312), 1); break;
                    case "gb2": text(rec, arg.getBytes(GB2312), 2); break;
                    case "a1": text(rec, arg.getBytes(StandardCharsets.UTF_8), 1); break;
                    case "a2": text(rec, arg.getBytes(StandardCharsets.UTF_8), 2); break;
                    case "hex": {
                        String hex = arg.replaceAll("\\s", "");
                        if (hex.length() % 2 != 0) {
                            throw new IllegalArgumentException("odd number of hex digits");
                        }
                        for (int i = 0; i < hex.length(); i += 2) {
                            rec.write(Integer.parseInt(hex.substring(i, i + 2), 16));
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("unknown item '" + word + "'");
                }
            } catch (RuntimeException e) {
                throw new IOException("line " + (n + 1) + ": " + e.getMessage(), e);
            }
        }
        if (rec != null) {
            close(all, type, rec);
        }
        return all.toByteArray();
    }

    private static void close(ByteArrayOutputStream all, int type, ByteArrayOutputStream rec) {
        byte[] payload = rec.toByteArray();
        put(all, type, 2);
        put(all, payload.length, 4);
        all.write(payload, 0, payload.length);
    }

    private static void number(ByteArrayOutputStream out, String arg, int size) {
        put(out, (int) Long.parseLong(arg.trim()), size);
    }

    private static void text(ByteArrayOutputStream out, byte[] bytes, int size) {
        if (bytes.length >= (size == 1 ? 256 : 65536)) {
            throw new IllegalArgumentException("text of " + bytes.length + " bytes is too long for a " + size + "-byte length");
        }
        put(out, bytes.length, size);
        out.write(bytes, 0, bytes.length);
    }

    // Big-endian, the low size bytes of value
    private static void put(ByteArrayOutputStream out, int value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            out.write(value >>> (8 * i));
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/com/dranoto/stub/GameServer.java REPLY_DIR [HTTP_PORT [SOCKET_PORT]]");
            System.exit(2);
        }
        File dir = new File(args[0]);
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int socketPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        GameServer server = start(dir, httpPort, socketPort, System.out);
        System.out.println("stand-in game server, replies from " + dir.getAbsolutePath());
        System.out.println("http   " + server.startUrl() + "  (files: http://127.0.0.1:" + server.httpPort() + "/sanguo_main/dl_file/NAME)");
        System.out.println("socket 127.0.0.1:" + server.socketPort());
    }
}
