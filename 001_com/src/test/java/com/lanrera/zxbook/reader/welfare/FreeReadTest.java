/*
 * Drives the reader's free-read offer: a guest is signed in, the offer dialog is shown on a bare
 * fragment activity, its accept button is clicked, and then both the listener's results and the
 * server's fresh free-read info are checked.
 */
package com.lanrera.zxbook.reader.welfare;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTests;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeReadTest {
    /** The reader's free-read offer is taken once; after that the server offers no window until it ends. */
    @Test
    public void freeReadOfferTakenOnce() throws Exception {
        UserTests.startBackend();
        UserTests.guest();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FreeReadDialogHelper helper = new FreeReadDialogHelper();
        // A copy-on-write list, so the listener's add and the reads made by the until check do not
        // clash if they run on different threads.
        List<Boolean> results = new CopyOnWriteArrayList<>();
        helper.showFreeReadDialog(host);
        // The listener is set after the dialog is asked for, but before the accept click, which
        // only happens once the fragment is found by its tag.
        helper.setListener(results::add);
        until("offer", () -> host.getSupportFragmentManager().findFragmentByTag("freeRead_dialog") != null);
        DialogFragment offer = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("freeRead_dialog");
        assertTrue(offer.getDialog().findViewById(R.id.tv_add).performClick());
        // Exactly one true result: the offer was taken and reported once, not twice and not
        // refused.
        until("taken", () -> results.equals(Collections.singletonList(true)));
        FreeReadInfoBean after = bg(() -> PurchaseManager.getInstance().getFreeReadInfo());
        assertNull(after.windowVo);
        assertTrue(after.endTime > System.currentTimeMillis());
    }
}
