package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Run by StartMain (not by surefire): Robolectric has created the manifest's Application; this does the
 * rest of the host's part: start activities as their intents ask, run the main looper, show the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartScreen {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private String lastToast;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String target = System.getProperty("start.target", "-");
        Intent intent;
        if (target.equals("-")) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else if (target.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        } else {
            intent = new Intent().setClassName(app, target);
        }
        launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run(Double.parseDouble(System.getProperty("start.seconds", "5")));
        print("start " + target);
        for (String step : System.getProperty("start.steps", "").split("\n")) {
            if (step.isEmpty()) continue;
            step(step);
            print(step);
        }
        shoot(new File(System.getProperty("start.out", "screen.png")).getAbsoluteFile());
    }

    /** Starts the activity the intent resolves to, as the activity manager would. */
    private void launch(Intent intent) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && top() != null) {
            // the permission dialog: the user allows what the activity asks for
            ShadowActivity.PermissionsRequest req = shadowOf(top()).getLastRequestedPermission();
            shadowOf(app).grantPermissions(req.requestedPermissions);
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
        ActivityController<? extends Activity> prev = stack.peek();
        if (prev != null) prev.pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (prev != null && !prev.get().isFinishing()) prev.stop();
        System.out.println(">> started " + cls.getName());
    }

    /** Lets the main looper run for the given seconds while background threads work, following activity starts and finishes. */
    private void run(double seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
            boolean popped = false;
            for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
                if (c.get().isFinishing()) {
                    popped |= c == stack.peek();
                    if (c == stack.peek()) c.pause();
                    c.stop().destroy();
                    stack.remove(c);
                    System.out.println("<< finished " + c.get().getClass().getName());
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
            while (v != null && !v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
            if (v == null) {
                System.out.println("!! nothing to tap: " + arg);
            } else if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            } else {
                v.performClick();
            }
        } else if (step.startsWith("type:")) {
            View v = find(arg.substring(0, arg.indexOf('=')));
            if (v instanceof EditText) ((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
            else System.out.println("!! no text field: " + arg);
        } else if (step.equals("back")) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) d.onBackPressed();
            else if (top != null) top.onBackPressed();
        } else if (!step.startsWith("wait:")) {
            System.out.println("!! unknown step: " + step);
        }
        run(step.startsWith("wait:") ? Double.parseDouble(arg) : 2);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private View find(String idOrText) {
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) v = byText(root, idOrText);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = byText(((ViewGroup) v).getChildAt(i), text);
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
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("  (toast) " + toast);
        lastToast = toast;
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

    private void shoot(File out) throws Exception {
        View[] roots = roots();
        if (roots.length == 0) {
            System.out.println("!! no screen to draw");
            return;
        }
        View root = roots[roots.length - 1].getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        for (int i = roots.length - 2; i >= 0; i--) {
            Canvas canvas = new Canvas(bitmap);
            View window = roots[i].getRootView();
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            if (lp.type >= 1000 && lp.type <= 1999) canvas.translate(lp.x, lp.y); // a pop-up, where it was placed
            else canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + out + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
