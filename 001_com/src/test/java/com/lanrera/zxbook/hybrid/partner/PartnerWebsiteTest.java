/*
 * Robolectric test that opens the partner web page activity with a URL and the need-token flag,
 * then polls until the fragment in the content frame holds that URL with a token query parameter
 * appended. The token is expected to contain the guest user id returned by UserTests.guest(), so
 * the backend is started and the guest created before the activity is built.
 */
package com.lanrera.zxbook.hybrid.partner;

import static com.lanrera.zxbook.CoreTests.until;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartnerWebsiteTest {
    /** A partner page that needs a token opens with the reader's own partner token added to its link. */
    @Test
    public void partnerPageGetsTheReadersToken() throws Exception {
        UserTests.startBackend();
        long uid = UserTests.guest();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PartnerWebsiteActivity.class)
                .putExtra("intent_url", UserTests.backend.url + "h5/partner.html?from=shelf").putExtra("intent_need_token", true);
        PartnerWebsiteActivity page = Robolectric.buildActivity(PartnerWebsiteActivity.class, i).setup().get();
        until("page with token", () -> {
            Fragment f = page.getSupportFragmentManager().findFragmentById(R.id.fl_content);
            // Only the prefix up to "p-<uid>-" is compared, because whatever follows the second
            // dash is not fixed by the test.
            return f != null && f.getArguments().getString("url").startsWith(UserTests.backend.url + "h5/partner.html?from=shelf&token=p-" + uid + "-");
        });
    }
}
