package com.lanrera.zxbook.view.recommenddialog;

import static org.junit.Assert.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RecommendPopupTest {
    /** The server's pop-up is picked once; after it was shown, its limits keep it from coming again, and no other group has one to take its place. */
    @Test
    public void shownWindowRespectsDailyLimit() throws Exception {
        Backend.shared();
        RecommendDialogLoader loader = new RecommendDialogLoader();
        RecommendDialogLoader.FetchedDialog first = worker(loader);
        assertNotNull(first);
        String key = first.toBean().windowContent.uniqueKey;
        loader.markShown(first);
        RecommendDialogLoader.FetchedDialog second = worker(loader);
        assertNull(second);
    }

    /** The loader works off the main thread, as the helper runs it. */
    private static RecommendDialogLoader.FetchedDialog worker(RecommendDialogLoader loader) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(loader::fetchDialog).get();
    }
}
