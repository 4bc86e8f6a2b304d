package com.lanrera.zxbook.user;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static com.lanrera.zxbook.user.UserTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.feedback.ChapterFeedbackActivity;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @BeforeClass
    public static void server() throws Exception {
        startBackend();
    }

    private static FeedbackListBean find(String text) throws Exception {
        for (FeedbackListBean b : bg(() -> FeedbackManager.getInstance().getFeedbackList(0, 25).blockingFirst())) if (b.content.contains(text)) return b;
        return null;
    }

    @Test
    public void newFeedbackThenListAndChat() throws Exception {
        guest();
        String id = bg(() -> FeedbackManager.getInstance().commitFeedback("阅读时字体太小，希望可以调大一些字号", "qq 10001", new ArrayList<>()).blockingFirst().getValue());
        FeedbackListBean listed = find("字体太小");
        assertEquals(Long.parseLong(id), listed.userFeedbackId);
        List<FeedbackMessage> thread = bg(() -> FeedbackManager.getInstance().refreshMessages(listed.userFeedbackId).blockingFirst());
        assertFalse(thread.isEmpty());
        FeedbackMessage sent = bg(() -> FeedbackManager.getInstance().sendTextMessage(listed.userFeedbackId, "补充说明").blockingFirst());
        assertEquals("补充说明", sent.content);
        assertEquals(1, sent.type);
    }

    @Test
    public void chapterFeedbackFromTheReader() throws Exception {
        guest();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ChapterFeedbackActivity.start(reader, 102, "城南旧事录", 102001);
        Activity a = Robolectric.buildActivity(ChapterFeedbackActivity.class, org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
        View root = a.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.et_feedback_input)).setText("这一章有错别字");
        click(root, R.id.btn_confirm);
        until("sent and closed", a::isFinishing);
        assertTrue(find("城南旧事录").content.contains("这一章有错别字")); // the typed text (supplement) is kept
    }
}
