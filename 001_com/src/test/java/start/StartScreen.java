package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.IWindow;
import android.view.IWindowSession;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.TempDirectory;

/**
 * Run by StartMain (not by surefire): Robolectric creates the manifest's Application; this does the
 * rest of the host's part: start activities as their intents ask, run the main looper, show the screen.
 * At relaunch the process ends; StartMain starts a new one (start.data: the last one's data, its host state).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = DevicePackageManager.class)
public class StartScreen {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** An activity started for a result: its caller and request code. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** The notifications posted so far, in the order they were seen. */
    private final List<Notification> posted = new ArrayList<>();
    /** The started videos on screen and their players. */
    private final Map<VideoView, MediaPlayer> videos = new HashMap<>();
    private Application app;
    private int toasts;

    @Test
    public void run() throws Exception {
        if (System.getProperty("start.data") != null) { // before the Application: the app's files are where the last process left them
            TempDirectory dir = new TempDirectory();
            ReflectionHelpers.setField(dir, "basePath", new File(System.getProperty("start.data")).toPath());
            RuntimeEnvironment.setTempDirectory(dir);
        }
        ShadowView.setUseRealDrawTraversals(true); // windows draw on their surfaces, as on a device (a drag and drop starts from one)
        ShadowChoreographer.setPaused(true); // frames come with the clock, as a display's vsync does: an animation takes its time
        IWindowSession session = WindowManagerGlobal.getWindowSession();
        ReflectionHelpers.setStaticField(ShadowWindowManagerGlobal.class, "windowSession", Proxy.newProxyInstance(IWindowSession.class.getClassLoader(), new Class<?>[] {IWindowSession.class}, (o, m, a) -> {
            Object r = m.invoke(session, a); // a drag the window manager starts goes at once to the window that asked, at its touch point
            if (m.getName().equals("performDrag") && r != null) ((IWindow) a[0]).dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, (float) a[6], (float) a[7], 0, 0, 0, null, null, null, null, null, false));
            return r;
        }));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = DevicePackageManager.signatures(System.getProperty("zx.apk")); // installed from the build's signed APK
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the device is on Wi-Fi, its network named as a phone's is
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        if (System.getProperty("start.storage") != null) storage(System.getProperty("start.storage"));
        if (System.getProperty("start.granted") != null) shadowOf(app).grantPermissions(System.getProperty("start.granted").split(","));
        String target = System.getProperty("start.target", "-");
        Intent intent;
        if (target.equals("-")) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else if (target.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        } else {
            intent = new Intent().setClassName(app, target);
        }
        launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        run(Double.parseDouble(System.getProperty("start.seconds", "5")));
        print(System.getProperty("start.data") != null ? "relaunch" : "start " + target);
        for (String step : System.getProperty("start.steps", "").split("\n")) {
            if (step.isEmpty()) continue;
            if (step.equals("relaunch")) { // the process is killed here; StartMain starts the next over its data
                System.setProperty("start.data", RuntimeEnvironment.getTempDirectory().getBasePath().toString());
                return;
            }
            step(step);
            frame();
            run(0.1); // what the frame asked for (a layout, another frame)
            print(step);
        }
        shoot(new File(System.getProperty("start.out", "screen.png")).getAbsoluteFile());
    }

    /** Starts the activity the intent resolves to, as the activity manager would, per its launch mode. */
    private void launch(Intent intent, int requestCode) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && top() != null) {
            // the permission dialog: the user allows what the activity asks for
            ShadowActivity.PermissionsRequest req = shadowOf(top()).getLastRequestedPermission();
            shadowOf(app).grantPermissions(req.requestedPermissions);
            System.setProperty("start.granted", (System.getProperty("start.granted", "") + "," + String.join(",", req.requestedPermissions)).replaceFirst("^,", ""));
            int[] granted = new int[req.requestedPermissions.length];
            top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
            System.out.println(">> permissions granted: " + String.join(", ", req.requestedPermissions));
            return;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                System.out.println("!! no activity for " + intent);
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent.setComponent(cn);
        }
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        int mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        ActivityController<? extends Activity> same = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (same == null && c.get().getClass() == cls && !c.get().isFinishing()) same = c;
        }
        if (same != null && (clearTop || singleTop && same == stack.peek())) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c == same) break;
                c.get().finish(); // run() takes them down and resumes the one below
            }
            if (singleTop) {
                if (same == stack.peek()) same.pause().newIntent(intent).resume();
                else same.newIntent(intent);
                System.out.println(">> new intent to " + cls.getName());
                return;
            }
            same.get().finish();
        }
        ActivityController<? extends Activity> prev = stack.peek();
        if (prev != null) prev.pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (requestCode >= 0 && prev != null) callers.put(top(), new Object[]{prev.get(), requestCode});
        if (prev != null && !prev.get().isFinishing()) prev.stop();
        System.out.println(">> started " + cls.getName());
    }

    /** Lets the main looper run for the given seconds (its clock and real time go on together) while background threads work, following activity starts and finishes. */
    private void run(double seconds) throws Exception {
        long start = System.nanoTime();
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(Math.max(0, (i + 1) * 100 - (System.nanoTime() - start) / 1000000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View root : roots()) play(root);
            videos.forEach((v, mp) -> { if (!v.isAttachedToWindow()) mp.reset(); }); // its screen gone: the player stops
            ShadowActivity.IntentForResult next;
            while ((next = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult")) != null) {
                launch(next.intent, next.requestCode);
            }
            boolean popped = false;
            for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
                if (c.get().isFinishing()) {
                    popped |= c == stack.peek();
                    if (c == stack.peek()) c.pause();
                    c.stop().destroy();
                    stack.remove(c);
                    System.out.println("<< finished " + c.get().getClass().getName());
                    Object[] caller = callers.remove(c.get());
                    if (caller != null) shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
            if (popped && !stack.isEmpty()) stack.peek().restart().resume();
        }
    }

    private void step(String step) throws Exception {
        Activity top = top();
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            View v = find(arg);
            for (int n = 0; v == null && n < 30 && scroll(); n++) v = find(arg); // a row not yet bound: the list scrolled, as a user would
            if (v != null) { // below the fold: brought into sight first, as a user scrolls
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (v == null) {
                System.out.println("!! nothing to tap: " + arg);
            } else { // a finger on its middle: what is there on the screen gets the touch
                int[] at = new int[2];
                v.getLocationInWindow(at);
                float[] p = place(v.getRootView());
                float x = p[0] + at[0] + v.getWidth() / 2f, y = p[1] + at[1] + v.getHeight() / 2f;
                finger(x, y, x, y, 100);
            }
        } else if (step.startsWith("touch:") || step.startsWith("press:") || step.startsWith("swipe:")) {
            String[] xy = arg.split(",");
            float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
            boolean touched = step.startsWith("swipe:") ? finger(x, y, Float.parseFloat(xy[2]), Float.parseFloat(xy[3]), 200)
                    : finger(x, y, x, y, step.startsWith("press:") ? ViewConfiguration.getLongPressTimeout() * 2 : 100);
            if (!touched) System.out.println("!! nothing to touch: " + arg);
        } else if (step.startsWith("type:")) {
            View v = find(arg.substring(0, arg.indexOf('=')));
            String text = arg.substring(arg.indexOf('=') + 1);
            if (text.startsWith("sms:")) text = ((java.util.function.Function<String, String>) System.getProperties().get("start.sms")).apply(text.substring(4));
            if (v instanceof EditText) ((EditText) v).setText(text);
            else System.out.println("!! no text field: " + arg);
        } else if (step.equals("back")) { // to the top activity: its latest showing dialog, else itself
            Dialog d = null;
            List<View> windows = Arrays.asList(roots());
            for (Dialog s : ShadowDialog.getShownDialogs()) if (s.isShowing() && windows.contains(s.getWindow().getDecorView())) d = s;
            if (d != null) d.onBackPressed();
            else if (top != null) top.onBackPressed();
        } else if (step.startsWith("storage:")) {
            storage(arg);
        } else if (step.startsWith("push:")) {
            // the push service hands a transmitted message to the callback service the app registered
            Class<?> cls = ReflectionHelpers.getField(PushManager.getInstance(), "intentService");
            if (cls == null) System.out.println("!! no push service registered");
            else {
                GTIntentService service = (GTIntentService) Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
                service.onReceiveMessageData(service, new GTTransmitMessage("", "task", "message", arg.getBytes(StandardCharsets.UTF_8), app.getPackageName(), ""));
            }
        } else if (step.startsWith("notify:")) {
            int n = Integer.parseInt(arg);
            if (n < posted.size()) posted.get(n).contentIntent.send();
            else System.out.println("!! no notification " + n);
        } else if (!step.startsWith("wait:")) {
            System.out.println("!! unknown step: " + step);
        }
        run(step.startsWith("wait:") ? Double.parseDouble(arg) : step.equals("back") ? 0.5 : 2); // a second back can follow within ExitManager's 2 s
    }

    /** A started video plays as on a device: a player over its clip is prepared (its prepared listener), started, and completes at the clip's end. */
    private void play(View v) throws Exception {
        if (v instanceof VideoView && shadowOf((VideoView) v).getCurrentVideoState() == ShadowVideoView.START && !videos.containsKey(v)) {
            ShadowVideoView video = shadowOf((VideoView) v);
            String uri = video.getVideoURIString() != null ? video.getVideoURIString() : video.getVideoPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(length(uri), 0));
            MediaPlayer mp = new MediaPlayer();
            videos.put((VideoView) v, mp);
            mp.setDataSource(uri);
            mp.setOnPreparedListener(p -> {
                if (video.getOnPreparedListener() != null) video.getOnPreparedListener().onPrepared(p);
                p.start();
            });
            mp.setOnCompletionListener(video.getOnCompletionListener());
            mp.prepareAsync();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) play(((ViewGroup) v).getChildAt(i));
    }

    /** The clip's length in ms, as its MP4 header (mvhd) gives it. */
    private static int length(String uri) throws Exception {
        byte[] b;
        try (java.io.InputStream in = uri.contains("://") ? new java.net.URL(uri).openStream() : new java.io.FileInputStream(uri)) {
            b = in.readAllBytes();
        }
        java.nio.ByteBuffer mvhd = java.nio.ByteBuffer.wrap(b);
        mvhd.position(new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 4);
        boolean v1 = mvhd.getInt() >>> 24 == 1; // version, flags
        mvhd.position(mvhd.position() + (v1 ? 16 : 8)); // creation, modification times
        long scale = mvhd.getInt(), duration = v1 ? mvhd.getLong() : mvhd.getInt() & 0xffffffffL;
        return (int) (duration * 1000 / scale);
    }

    /** Gives the device an external storage volume at the folder (kept over a relaunch). */
    private void storage(String path) {
        File dir = new File(path).getAbsoluteFile();
        dir.mkdirs();
        System.setProperty("start.storage", dir.getPath());
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        shadowOf((StorageManager) app.getSystemService(android.content.Context.STORAGE_SERVICE))
                .addStorageVolume(new StorageVolumeBuilder("storage", dir, "storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }

    /** A finger on the screen (the PNG's pixels): the window it lands on, the top-most one there or one that takes every touch (a dialog), gets it; false when there is none. */
    private boolean finger(float x1, float y1, float x2, float y2, long millis) {
        for (View w : roots()) {
            int flags = ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).flags;
            float[] p = place(w);
            boolean in = x1 >= p[0] && y1 >= p[1] && x1 < p[0] + w.getWidth() && y1 < p[1] + w.getHeight();
            boolean modal = (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            if ((flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (in || modal)) {
                gesture(w, x1 - p[0], y1 - p[1], x2 - p[0], y2 - p[1], millis);
                return true;
            }
        }
        return false;
    }

    /** Swipes up the first list on screen that can go further down, by a third of its height; false when none can. */
    private boolean scroll() throws Exception {
        for (View root : roots()) {
            View list = scrollable(root);
            if (list == null) continue;
            Rect r = new Rect();
            list.getGlobalVisibleRect(r);
            float[] p = place(root);
            finger(p[0] + r.centerX(), p[1] + r.centerY() + r.height() / 6f, p[0] + r.centerX(), p[1] + r.centerY() - r.height() / 6f, 300);
            run(0.5);
            return true;
        }
        return false;
    }

    private static View scrollable(View v) {
        if (!v.isShown()) return null;
        if ((v instanceof AdapterView || v instanceof RecyclerView) && v.canScrollVertically(1) && v.getGlobalVisibleRect(new Rect())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = scrollable(((ViewGroup) v).getChildAt(i));
            if (hit != null) return hit;
        }
        return null;
    }

    /** A finger on the window: down at the first point, moving to the second over the given time, up. Once the app has started a
     *  drag and drop, the window manager takes the finger: the touch is cancelled, and the window gets the drag's locations, then
     *  the drop where the finger lifts and the drag's end. */
    private void gesture(View window, float x1, float y1, float x2, float y2, long millis) {
        long down = SystemClock.uptimeMillis();
        boolean drag = false;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 9) / 9f; // the finger lifts where it last moved to
            float x = x1 + (x2 - x1) * f, y = y1 + (y2 - y1) * f;
            if (drag) {
                for (int a : action == MotionEvent.ACTION_UP ? new int[] {DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED} : new int[] {DragEvent.ACTION_DRAG_LOCATION})
                    window.getViewRootImpl().dispatchDragEvent(DragEvent.obtain(a, x, y, 0, 0, 0, null, null, null, null, null, a == DragEvent.ACTION_DRAG_ENDED));
            } else {
                drag = ReflectionHelpers.getField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDragToken") != null;
                MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), drag ? MotionEvent.ACTION_CANCEL : action, x, y, 0);
                ev.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                window.dispatchTouchEvent(ev);
                ev.recycle();
            }
            if (i < 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 10));
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private View find(String idOrText) {
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        for (View root : roots()) {
            for (boolean seen : new boolean[]{true, false}) { // of views sharing the id or text, the one on screen, else one to scroll to
                View v = id != 0 ? byText(root, null, id, seen) : null;
                if (v == null) v = byText(root, idOrText, 0, seen);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static View byText(View v, String text, int id, boolean seen) {
        if (!v.isShown()) return null;
        if ((id != 0 ? v.getId() == id : v instanceof TextView && text.equals(((TextView) v).getText().toString())) && (!seen || v.getGlobalVisibleRect(new Rect()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = byText(((ViewGroup) v).getChildAt(i), text, id, seen);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The top activity's pop-ups and dialogs, top-most first, then its own window. */
    private View[] roots() {
        java.util.List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        Activity top = top();
        java.util.List<View> out = new java.util.ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            android.content.Context c = all.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (c == top && all.get(i) != top.getWindow().getDecorView() && all.get(i).isShown()) out.add(all.get(i));
        }
        if (top != null) out.add(top.getWindow().getDecorView());
        return out.toArray(new View[0]);
    }

    private void print(String after) {
        System.out.println("== after " + after + ": screen " + (top() == null ? "(none)" : top().getClass().getName()));
        for (View root : roots()) texts(root, "  ");
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) System.out.println("  (toast) " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        all.sort(Comparator.comparingLong(n -> n.when));
        for (Notification n : all) {
            if (posted.contains(n)) continue;
            posted.add(n);
            System.out.println("  (notification " + (posted.size() - 1) + ") " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private void texts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? "[" + app.getResources().getResourceEntryName(v.getId()) + "] " : "";
            System.out.println(indent + id + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    /** Draws the screen once, as Android draws a frame: the top activity's window, then its pop-ups and dialogs. */
    private Bitmap frame() {
        View[] roots = roots();
        if (roots.length == 0) return null;
        View root = roots[roots.length - 1];
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        for (int i = roots.length - 2; i >= 0; i--) {
            Canvas canvas = new Canvas(bitmap);
            float[] p = place(roots[i]);
            canvas.translate(p[0], p[1]);
            roots[i].draw(canvas);
        }
        return bitmap;
    }

    /** Where a window sits on the screen: a pop-up where it was placed, any other in the middle. */
    private float[] place(View window) {
        View screen = top().getWindow().getDecorView();
        android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
        if (lp.type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW) return new float[]{lp.x, lp.y};
        return new float[]{(screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f};
    }

    private void shoot(File out) throws Exception {
        Bitmap bitmap = frame();
        if (bitmap == null) {
            System.out.println("!! no screen to draw");
            return;
        }
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + out + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
