package start;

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
 */
public final class StartMain {
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: StartMain OUT.png [TARGET|-] [SECONDS] [tap:ID_OR_TEXT|type:ID=TEXT|back|wait:N|touch:X,Y|press:X,Y|swipe:X1,Y1,X2,Y2|storage:DIR|push:JSON|notify:N|relaunch ...]");
            System.exit(2);
        }
        Backend backend = Backend.start(Integer.getInteger("zx.port", 0));
        // what the user reads on the phone: the SMS code the backend last sent to a number (type:ID=sms:PHONE)
        System.getProperties().put("start.sms", (java.util.function.Function<String, String>) backend::smsCode);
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
        backend.stop();
        for (Failure f : result[0].getFailures()) System.err.println(f.getTrace());
        System.exit(result[0].wasSuccessful() ? 0 : 1);
    }
}
