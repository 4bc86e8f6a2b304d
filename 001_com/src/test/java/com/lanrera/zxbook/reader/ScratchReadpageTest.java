package com.lanrera.zxbook.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.utils.CtaManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;

/** TEMPORARY scratch of helper readpage: removed before its report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ScratchReadpageTest {
    @Test
    public void dump() throws Exception {
        Backend.shared();
        android.app.Activity app = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CtaManager.getInstance().grantPermission();
        ReaderActivity.startReader(app, 101, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReaderActivity a = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        for (int i = 0; i < 80; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        dump(a.getWindow().getDecorView(), "");
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream f = new FileOutputStream("/tmp/rp/decor.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, f); }
        View rv = a.findViewById(com.lanrera.zxbook.R.id.readerView);
        Bitmap b2 = Bitmap.createBitmap(Math.max(1, rv.getWidth()), Math.max(1, rv.getHeight()), Bitmap.Config.ARGB_8888);
        rv.draw(new Canvas(b2));
        try (FileOutputStream f = new FileOutputStream("/tmp/rp/rv.png")) { b2.compress(Bitmap.CompressFormat.PNG, 100, f); }
        Object cache = ReflectionHelpers.getField(rv, "pageSwitcher");
        Bitmap cur = ((com.lanrera.zxbook.reader.animation.BitmapProvider) cache).getBitmap(com.lanrera.zxbook.reader.render.PagePosition.CURRENT);
        System.out.println("cur bitmap " + cur.getWidth() + "x" + cur.getHeight());
        try (FileOutputStream f = new FileOutputStream("/tmp/rp/cur.png")) { cur.compress(Bitmap.CompressFormat.PNG, 100, f); }
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + " bg=" + v.getBackground());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
