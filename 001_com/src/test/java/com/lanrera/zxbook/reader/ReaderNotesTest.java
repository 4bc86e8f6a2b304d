package com.lanrera.zxbook.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.utils.CtaManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;

/** Selecting text on a page of book 101: mark it, copy it, write a thought on it, share it as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderNotesTest {
    private ReaderActivity activity;
    private ReaderPresenter reader;
    private ReaderView view;

    @Before
    public void open() throws Exception {
        Backend.shared();
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        CtaManager.getInstance().grantPermission();
        ReaderActivity.startReaderAtChapter(app, 101, 101001, 0);
        activity = (ReaderActivity) start(app);
        reader = ReflectionHelpers.getField(activity, "bookReader");
        view = activity.findViewById(R.id.readerView);
        until(() -> ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(reader, "currentPage"), "getPosition") != null);
    }

    private static Activity start(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    private List<BookNoteModel> notes() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> BookNoteManager.getInstance().findByBook(reader.getProgress(), 101, "")).get();
    }

    /** A long press on the text below the title, then the page is drawn and the selection menu shows. */
    private void select() {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int y = view.getHeight() / 3; !reader.hasSelection() && y < view.getHeight() / 2; y += 8) {
            view.onLongPress(new PointF(view.getWidth() / 2f, y));
        }
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.selectionMenu).isShown());
    }

    @Test
    public void markCopyAndWriteAThought() throws Exception {
        select();
        activity.findViewById(R.id.tv_mark).performClick();
        until(() -> notes().size() == 1);
        String text = notes().get(0).text;
        assertTrue(text, text.length() > 0 && text.contains("风从海面吹来"));

        select();
        activity.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select();
        activity.findViewById(R.id.tv_write_thoughts).performClick();
        Activity note = start(activity);
        ((EditText) note.findViewById(R.id.et_comment)).setText("想找到灯塔");
        note.findViewById(R.id.btn_save).performClick();
        until(() -> notes().stream().anyMatch(n -> "想找到灯塔".equals(n.note)));
    }

    @Test
    public void shareMakesAQuoteImage() throws Exception {
        select();
        activity.findViewById(R.id.tv_share).performClick();
        Activity share = start(activity);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView platforms = share.findViewById(R.id.recyclerView);
        platforms.getChildAt(0).performClick();
        Bitmap image = ReflectionHelpers.getField(share, "shareBitmap");
        assertTrue(image != null && image.getWidth() > 0 && image.getHeight() > 0);
    }
}
