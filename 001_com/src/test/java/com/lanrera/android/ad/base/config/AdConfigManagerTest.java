/*
 * Checks that the ad configuration follows the signed-in reader's ad-free time, using the shared
 * stub backend. After a login, a forced config fetch must give an ad rule for the first position
 * and the status info_flow_ad_no_free. Once the award call grants 1800 of free time, the cache is
 * cleared and a second fetch must give no rule and the status info_flow_ad_free.
 */
package com.lanrera.android.ad.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardManager;

import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {
    @BeforeClass
    public static void server() throws Exception {
        // Starts the shared stub backend once for the class, before any manager makes a request.
        Backend.shared();
    }

    @Test
    public void adRulesFollowTheReadersAdFreeTime() throws Exception {
        // the app calls its managers off the main thread (Room refuses the main thread)
        Executors.newSingleThreadExecutor().submit(() -> {
            UserManager users = UserManager.getInstance();
            users.completeLogin(users.requestAuthEntity(AuthType.MZ, "code-ads"), false);
            AdConfigManager ads = AdConfigManager.getInstance();
            ads.forceUpdateConfig();
            assertEquals(AdCode.CSJ, ads.getAdRuleConfig(PositionCode.first).getAdGroup().items.get(0).adCode);
            assertEquals("info_flow_ad_no_free", ads.getAdStatus());
            // a watched video gives ad-free time: the server then sends no ad rules
            assertEquals(1800, AdAwardManager.getInstance().receiveFreeTime());
            // Clearing the cache before the second forced fetch means the asserts below read the
            // config fetched after the award.
            ads.clearCache();
            ads.forceUpdateConfig();
            assertNull(ads.getAdRuleConfig(PositionCode.first));
            assertEquals("info_flow_ad_free", ads.getAdStatus());
            // Returning a value makes the lambda a Callable, so a failed assertion is wrapped by
            // the Future and rethrown by get() on the test thread.
            return null;
        }).get();
    }
}
