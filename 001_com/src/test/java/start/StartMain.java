package start;

import com.sun.net.httpserver.HttpServer;

import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.backend.Backend;

/**
 * The start command: starts the backend replacement on 127.0.0.1 (its setting zx.server points the app
 * at it), then runs the app under Robolectric as Android would (StartScreen).
 * Arguments: OUT.png [TARGET] [SECONDS] [STEP...]
 * TARGET: "-" for the launcher activity, a lanrera:// deep link, or an activity class name.
 * STEP: tap:ID_OR_TEXT, type:ID=TEXT (TEXT sms:PHONE: the code last sent to PHONE), back, wait:SECONDS,
 * touch:X,Y, press:X,Y, swipe:X1,Y1,X2,Y2, storage:DIR, push:JSON, notify:N, relaunch (see README).
 * relaunch: this JVM (the app's process) stops at it and a new one runs the remaining steps, with the app's data
 * and host state (start.* settings) and the backend of the first one (zx.server; start.codes serves its SMS codes).
 */
public final class StartMain {
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: StartMain OUT.png [TARGET|-] [SECONDS] [tap:ID_OR_TEXT|type:ID=TEXT|back|wait:N|touch:X,Y|press:X,Y|swipe:X1,Y1,X2,Y2|storage:DIR|push:JSON|notify:N|relaunch ...]");
            System.exit(2);
        }
        Backend backend = System.getProperty("start.data") != null ? null : Backend.start(Integer.getInteger("zx.port", 0));
        if (backend != null) { // what the user reads on the phone: the SMS code the backend last sent to a number (type:ID=sms:PHONE)
            HttpServer codes = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            codes.createContext("/", ex -> {
                byte[] code = java.util.Objects.toString(backend.smsCode(ex.getRequestURI().getQuery()), "").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, code.length);
                ex.getResponseBody().write(code);
                ex.close();
            });
            codes.start();
            System.setProperty("start.codes", "http://127.0.0.1:" + codes.getAddress().getPort() + "/?");
        }
        System.getProperties().put("start.sms", (java.util.function.Function<String, String>) phone -> {
            try {
                return new String(new URL(System.getProperty("start.codes") + phone).openStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        System.setProperty("start.out", args[0]);
        System.setProperty("start.target", args.length > 1 ? args[1] : "-");
        System.setProperty("start.seconds", args.length > 2 ? args[2] : "5");
        StringBuilder steps = new StringBuilder();
        for (int i = 3; i < args.length; i++) steps.append(args[i]).append('\n');
        System.setProperty("start.steps", steps.toString());
        Result[] result = new Result[1];
        // Robolectric's main thread inherits the daemon flag of the thread that first uses the sandbox.
        Thread runner = new Thread(() -> result[0] = new JUnitCore().run(StartScreen.class), "robolectric-runner");
        runner.setDaemon(true);
        runner.start();
        runner.join();
        try {
            Class.forName("org.robolectric.util.TempDirectory$1", false, StartMain.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
        for (Failure f : result[0].getFailures()) System.err.println(f.getTrace());
        int exit = result[0].wasSuccessful() ? 0 : 1, relaunch = Arrays.asList(args).subList(3, Math.max(3, args.length)).indexOf("relaunch") + 3;
        if (exit == 0 && relaunch >= 3) { // the app's process again: the launcher activity, then the remaining steps
            List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
            cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            for (String p : System.getProperties().stringPropertyNames()) {
                if ((p.startsWith("start.") || p.equals(Backend.SETTING)) && !p.equals("start.steps")) cmd.add("-D" + p + "=" + System.getProperty(p));
            }
            cmd.addAll(Arrays.asList(StartMain.class.getName(), args[0], "-", "2"));
            cmd.addAll(Arrays.asList(args).subList(relaunch + 1, args.length));
            exit = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        }
        if (backend != null) backend.stop();
        System.exit(exit);
    }
}
