/*
 * Feedback tests against the test backend, which is started once for the class. A guest commits
 * feedback, finds it in the list the server returns, and reads and extends its message thread. The
 * my-feedback screen and the reader's chapter feedback screen are driven through their views. find
 * looks up an entry by part of its content, and the screens are checked through it or through
 * hasText.
 */
package com.lanrera.zxbook.user;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static com.lanrera.zxbook.user.CoinsAndPurchaseTest.hasText;
import static com.lanrera.zxbook.user.UserTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.feedback.ChapterFeedbackActivity;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @BeforeClass
    public static void server() throws Exception {
        startBackend();
    }

    /**
     * Looks only at the list fetched with arguments 0 and 25 and returns the first match, or null;
     * a caller that gets null fails on its next field read.
     */
    private static FeedbackListBean find(String text) throws Exception {
        for (FeedbackListBean b : bg(() -> FeedbackManager.getInstance().getFeedbackList(0, 25).blockingFirst())) if (b.content.contains(text)) return b;
        return null;
    }

    @Test
    public void newFeedbackThenListAndChat() throws Exception {
        guest();
        // commitFeedback answers with the new id as a string, which must parse to the
        // userFeedbackId the list gives.
        String id = bg(() -> FeedbackManager.getInstance().commitFeedback("阅读时字体太小，希望可以调大一些字号", "qq 10001", new ArrayList<>()).blockingFirst().getValue());
        FeedbackListBean listed = find("字体太小");
        assertEquals(Long.parseLong(id), listed.userFeedbackId);
        List<FeedbackMessage> thread = bg(() -> FeedbackManager.getInstance().refreshMessages(listed.userFeedbackId).blockingFirst());
        // A new feedback's thread is already non-empty before any message is sent.
        assertFalse(thread.isEmpty());
        FeedbackMessage sent = bg(() -> FeedbackManager.getInstance().sendTextMessage(listed.userFeedbackId, "补充说明").blockingFirst());
        assertEquals("补充说明", sent.content);
        // The sent text comes back as a message of type 1 with the same content.
        assertEquals(1, sent.type);
    }

    /** My feedback, fewer than a page: the list ends with its end line, not a loading one. */
    @Test
    public void myFeedbackListEndsWithNoMore() throws Exception {
        guest();
        bg(() -> FeedbackManager.getInstance().commitFeedback("夜间模式下目录的字看不清楚，希望能调亮一些", "qq 10002", new ArrayList<>()).blockingFirst());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class).putExtra("type", "my_feedback").putExtra("title", "我的反馈");
        Activity a = Robolectric.buildActivity(TitleActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        until("the list's end", () -> hasText(root, "目录的字看不清楚") && root.findViewById(R.id.end_view).isShown());
        assertFalse(root.findViewById(R.id.loading_view).isShown());
    }

    @Test
    public void chapterFeedbackFromTheReader() throws Exception {
        guest();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent that start issues from the plain activity is captured and used to build the
        // feedback screen, so the book and chapter extras reach it as the app passes them.
        ChapterFeedbackActivity.start(reader, 102, "城南旧事录", 102001);
        Activity a = Robolectric.buildActivity(ChapterFeedbackActivity.class, org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
        View root = a.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.et_feedback_input)).setText("这一章有错别字");
        click(root, R.id.btn_confirm);
        // Closing the screen is read as the feedback having been sent; find then looks it up by
        // the book title.
        until("sent and closed", a::isFinishing);
        assertTrue(find("城南旧事录").content.contains("这一章有错别字")); // the typed text (supplement) is kept
    }
}
