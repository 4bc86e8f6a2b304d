/*
 * Robolectric tests of text selection on the reader, opened at chapter 101001 of book 101.
 * select() long-presses down the page until the presenter reports a selection, and returns the
 * point it used. The tests then press the selection menu's buttons and check the results: notes
 * stored through BookNoteManager, the clipboard, the note and catalog activities, and the bitmap
 * of the share activity. start() builds each activity from the intent its opener recorded, and
 * find() and text() search view trees for the assertions.
 */
package com.lanrera.zxbook.reader;

import static org.junit.Assert.*;
import static com.lanrera.zxbook.CoreTests.until;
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
        // Only records an intent on app; start(app) builds the reader from it.
        ReaderActivity.startReaderAtChapter(app, 101, 101001, 0);
        activity = (ReaderActivity) start(app);
        reader = ReflectionHelpers.getField(activity, "bookReader");
        view = activity.findViewById(R.id.readerView);
        // Selection and note tests need the first page laid out, shown by currentPage reporting a
        // position.
        until("page laid out", () -> ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(reader, "currentPage"), "getPosition") != null);
    }

    /**
     * Builds and sets up the activity named by the next intent recorded on from; it throws when
     * nothing was started.
     */
    static Activity start(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Depth-first search that returns the first view of the given type, v itself included, or null
     * when none matches.
     */
    static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Joins the texts of all TextViews in the tree, with children separated by '|', so contains()
     * finds a string anywhere on screen.
     */
    private static String text(android.view.View v) {
        StringBuilder s = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : "");
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            s.append('|').append(text(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private List<BookNoteModel> notes() throws Exception {
        // The query runs on its own thread and is awaited; the result is the notes of book 101 for
        // the reader's user.
        return Executors.newSingleThreadExecutor().submit(() -> BookNoteManager.getInstance().findByBook(reader.getUserId(), 101, "")).get();
    }

    /** A long press on the text below the title, then the page is drawn and the selection menu shows. */
    private PointF select() {
        draw();
        // Starts at the centre width and one third of the height.
        PointF at = new PointF(view.getWidth() / 2f, view.getHeight() / 3f);
        // Moves down 8 px after each press that makes no selection, up to half the height; for a
        // 1000 px view that is y = 333, 341, and so on, at most about 21 presses.
        for (; !reader.hasSelection() && at.y < view.getHeight() / 2; at.y += 8) {
            view.onLongPress(at);
        }
        draw();
        // Fails when no press in that range selected any text.
        assertTrue(activity.findViewById(R.id.selectionMenu).isShown());
        return at;
    }

    private void draw() {
        // Draws onto an offscreen bitmap, then idles the main looper so work posted by the draw
        // runs.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void markCopyAndWriteAThought() throws Exception {
        PointF at = select();
        activity.findViewById(R.id.tv_mark).performClick();
        // Marking stores exactly one note for the book.
        until("mark stored", () -> notes().size() == 1);
        String text = notes().get(0).text;
        // The note's text is also the assertion message, shown if the check fails.
        assertTrue(text, text.contains("风从海面吹来"));
        // The page shows it highlighted: a tap on it offers to erase it.
        until("mark on the page", () -> reader.getBookInfo().getNotes().size() == 1);
        draw();
        // A tap at the same point that made the selection lands on the highlight.
        view.onTap(at, false);
        assertEquals("擦除", ((android.widget.TextView) activity.findViewById(R.id.tv_mark)).getText().toString());
        ((android.view.View) activity.findViewById(R.id.selectionMenu)).setVisibility(android.view.View.GONE);

        // The selection menu was hidden by hand so that select() can assert it shows again.
        select();
        activity.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same press point gives the same text, so the copy must equal the marked text.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select();
        activity.findViewById(R.id.tv_write_thoughts).performClick();
        Activity note = start(activity);
        ((EditText) note.findViewById(R.id.et_comment)).setText("想找到灯塔");
        note.findViewById(R.id.btn_save).performClick();
        // The thought is found by its note text rather than by a count of notes.
        until("thought stored", () -> notes().stream().anyMatch(n -> "想找到灯塔".equals(n.note)));

        // The notes tab of the catalog, opened from the menu a tap in the middle shows, lists it.
        view.onTap(new PointF(view.getWidth() / 2f, view.getHeight() * 0.7f), false);
        // The menu must be shown before its catalog entry is clicked.
        assertTrue(activity.findViewById(R.id.menuView).isShown());
        activity.findViewById(R.id.ll_catalog).performClick();
        Activity catalog = start(activity);
        android.support.v4.view.ViewPager pager = find(catalog.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        // Page 2 of the catalog pager is the notes tab.
        pager.setCurrentItem(2);
        until("notes tab lists it", () -> text(catalog.getWindow().getDecorView()).contains("想找到灯塔"));
    }

    @Test
    public void shareMakesAQuoteImage() throws Exception {
        select();
        activity.findViewById(R.id.tv_share).performClick();
        Activity share = start(activity);
        // Idling lets the share activity fill its list of platforms.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView platforms = share.findViewById(R.id.recyclerView);
        // Choosing the first platform must leave a non-empty bitmap in the activity's shareBitmap
        // field.
        platforms.getChildAt(0).performClick();
        Bitmap image = ReflectionHelpers.getField(share, "shareBitmap");
        assertTrue(image != null && image.getWidth() > 0 && image.getHeight() > 0);
    }
}
