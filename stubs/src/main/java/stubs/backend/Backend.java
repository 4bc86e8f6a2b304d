// Stand-in for the app's backend servers: one port on 127.0.0.1 serving every host the app calls (a JDK HttpServer, and the live-log WebSocket).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the server; every host of the app points here when the system property {@value #SETTING} is set. */
public class Backend {
    /** The one setting the app's host definitions read: the base URL of this server. */
    public static final String SETTING = "zx.server";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final HttpServer http;
    final ServerSocket front;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Api api;
    public final String url;
    /** The lines the app's live-log socket (ws://.../logger) sent, in order. */
    public final List<String> liveLog = new CopyOnWriteArrayList<>();

    public Backend(int port, File data) throws Exception {
        // The port's connections go through front: a WebSocket upgrade is served there, the rest piped to http.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        url = "http://127.0.0.1:" + front.getLocalPort() + "/";
        api = new Api(data, url);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket s = front.accept();
                    pool.execute(() -> connection(s));
                } catch (Exception ignored) {
                }
            }
        }, "backend-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void connection(Socket s) {
        try (Socket client = s) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int c, tail = 0; tail != 0x0d0a0d0a && (c = in.read()) >= 0; tail = tail << 8 | c) head.write(c);
            Matcher key = Pattern.compile("(?im)^Sec-WebSocket-Key:\\s*(\\S+)").matcher(head.toString("ISO-8859-1"));
            if (key.find()) {
                logSocket(s, head.toString("ISO-8859-1"), key.group(1));
                return;
            }
            try (Socket back = new Socket("127.0.0.1", http.getAddress().getPort())) {
                back.getOutputStream().write(head.toByteArray());
                pool.execute(() -> pipe(in, back));
                pipe(back.getInputStream(), s);
            }
        } catch (Exception ignored) {
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) to.getOutputStream().write(buf, 0, n);
            to.shutdownOutput();
        } catch (Exception ignored) {
        }
    }

    /** The live log: the WebSocket handshake, then each text frame the app sends is stored; a close is answered. */
    private void logSocket(Socket s, String head, String key) throws Exception {
        OutputStream out = s.getOutputStream();
        if (!head.startsWith("GET /logger ")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        DataInputStream frames = new DataInputStream(s.getInputStream());
        while (true) {
            // Only text frames (opcode 1) are stored, and a close (opcode 8) gets its payload
            // echoed back. RFC 6455 requires a pong for every ping, but a ping (opcode 9) gets no
            // answer here. Continuation frames (opcode 0) are read and then dropped, so a message
            // the app splits over several frames keeps only its first fragment in liveLog. The FIN
            // bit is masked off along with the other high bits and is never checked.
            int op = frames.readUnsignedByte() & 15, len = frames.readUnsignedByte() & 127;
            byte[] mask = new byte[4], data = new byte[len == 126 ? frames.readUnsignedShort() : len == 127 ? (int) frames.readLong() : len];
            frames.readFully(mask);
            frames.readFully(data);
            for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
            if (op == 1) liveLog.add(new String(data, StandardCharsets.UTF_8));
            if (op == 8) {
                out.write(new byte[]{(byte) 0x88, (byte) data.length});
                out.write(data);
                return;
            }
        }
    }

    /** Starts a server on the port (0 = any free one) over stubs/data and points the app's setting at it. */
    public static Backend start(int port) throws Exception {
        Backend b = new Backend(port, new File(System.getProperty("zx.data", "stubs/data")));
        b.previous = System.getProperty(SETTING);
        RUNNING.add(b);
        System.setProperty(SETTING, b.url);
        System.out.println("backend listening on " + b.url);
        return b;
    }

    private static final List<Backend> RUNNING = new CopyOnWriteArrayList<>();
    private String previous;

    /** The running server the setting points at (tests share it), or a new one. */
    public static synchronized Backend shared() throws Exception {
        for (Backend b : RUNNING) if (b.url.equals(System.getProperty(SETTING))) return b;
        return start(0);
    }

    /** Stops the server; the setting points back where it pointed before start. */
    public void stop() {
        try {
            front.close();
        } catch (Exception ignored) {
        }
        http.stop(0);
        RUNNING.remove(this);
        if (url.equals(System.getProperty(SETTING))) {
            if (previous == null) System.clearProperty(SETTING);
            else System.setProperty(SETTING, previous);
        }
    }

    /** The SMS code last sent to a phone (what the user would read on the phone). */
    public String smsCode(String phone) {
        return api.sms.get(phone);
    }

    /** The statistics events the app sent to /v1/event/upload: their names, per device. */
    public Map<String, List<String>> events() {
        return api.events;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            Object out;
            int status = 200;
            try {
                out = api.call(r);
            } catch (Fail f) {
                status = f.status;
                out = f.status == 200 ? new Plain(envelope(f.code, f.getMessage(), null)) : f.getMessage();
            }
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (out instanceof Raw) {
                body = ((Raw) out).bytes;
                type = ((Raw) out).type;
                String range = r.header("Range");
                if (range != null && range.matches("bytes=\\d+-\\d*")) {
                    String[] ab = range.substring(6).split("-", -1);
                    int a = Integer.parseInt(ab[0]), b = ab[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ab[1]), body.length - 1);
                    // A range that starts past the end of the body throws here, and the catch
                    // below answers 500. HTTP instead defines 416 for a range that cannot be
                    // satisfied. Ranges that are not of the form "bytes=a-" or "bytes=a-b" skip
                    // this block entirely. That covers suffix ranges such as "bytes=-500" and
                    // lists of several ranges, which get the whole body with status 200.
                    if (a > b) throw new IllegalStateException("range " + range + " of " + body.length);
                    ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + body.length);
                    body = java.util.Arrays.copyOfRange(body, a, b + 1);
                    status = 206;
                }
            } else if (out instanceof String && status != 200) {
                body = ((String) out).getBytes(StandardCharsets.UTF_8);
            } else {
                body = GSON.toJson(out instanceof Plain ? ((Plain) out).json : envelope(200, "ok", out)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(r.method)) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, "HEAD".equals(r.method) ? -1 : body.length);
            if (!"HEAD".equals(r.method)) {
                ex.getResponseBody().write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> envelope(int code, String message, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("value", value);
        return m;
    }

    /** A refusal: status 200 with the envelope's code, or an HTTP status. */
    static class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A body sent as is. */
    static class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** JSON sent without the envelope. */
    static class Plain {
        final Object json;

        Plain(Object json) {
            this.json = json;
        }
    }

    /** One request: path, headers, query and form fields, body. */
    static class Req {
        final String method, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            parse(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            body = bytes.toByteArray();
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(text());
            }
        }

        private void parse(String q) throws Exception {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            return new JsonParser().parse(text());
        }

        String s(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        String s(String name, String def) {
            String v = s(name);
            return v == null || v.isEmpty() ? def : v;
        }

        long l(String name, long def) {
            String v = s(name);
            return v == null || v.isEmpty() ? def : Long.parseLong(v);
        }

        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(name, new ArrayList<>())) {
                for (String p : v.split(",")) {
                    if (!p.isEmpty()) out.add(p.trim());
                }
            }
            return out;
        }

        /** A multipart field: its text, or for a file part its bytes as ISO-8859-1. */
        String part(String name) {
            String b = new String(body, StandardCharsets.ISO_8859_1);
            int i = b.indexOf("name=\"" + name + "\"");
            if (i < 0) return null;
            int start = b.indexOf("\r\n\r\n", i) + 4;
            int end = b.indexOf("\r\n--", start);
            return b.substring(start, end);
        }
    }
}
