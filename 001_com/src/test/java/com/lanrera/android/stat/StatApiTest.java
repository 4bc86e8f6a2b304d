/*
 * Checks the statistics path. After init, a custom event and a page start are each stored as one
 * event, and a single upload through the dispatcher must empty the store.
 */
package com.lanrera.android.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrera.android.stat.db.EventManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatApiTest {

    @Test
    public void eventsAreQueuedThenUploaded() throws Exception {
        // Starts the stub backend that the upload is sent to.
        Backend.shared();
        StatApi.init(RuntimeEnvironment.getApplication());
        StatApi.onEvent("open_book", Collections.singletonMap("book_id", "7"));
        StatApi.startPage("reader", null);
        // One entry comes from onEvent and one from startPage.
        assertEquals(2, EventManager.getInstance().getEvents().size());

        // get() waits for the upload to finish before the store is checked.
        StatManager.getInstance().getDispatcher().upload().get();
        assertTrue(EventManager.getInstance().getEvents().isEmpty());
    }
}
