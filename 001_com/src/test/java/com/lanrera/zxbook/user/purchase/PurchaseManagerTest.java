/*
 * A test checks that a chapter purchase the reader cannot pay for fails and leaves the chapter
 * locked. A fresh sign-in code creates a new reader whose id is used for the lock checks. A first
 * purchase succeeds and unlocks its chapter, and the coins it leaves are too few for the second
 * purchase. The work runs on an executor thread, and get() rethrows any assertion failure.
 */
package com.lanrera.zxbook.user.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.UserManager;

import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.shared();
    }

    @Test
    public void chapterStaysLockedWhenTheCoinsDoNotCoverIt() throws Exception {
        // the app calls its managers off the main thread (Room refuses the main thread)
        Executors.newSingleThreadExecutor().submit(() -> {
            UserManager users = UserManager.getInstance();
            long uid = users.completeLogin(users.requestAuthEntity(AuthType.MZ, "code-buyer"), false).id;
            PurchaseManager purchases = PurchaseManager.getInstance();
            // Paying 20 for the two chapters of book 102 takes the new reader from 30 coins down
            // to 10.
            assertTrue(PurchaseManager.buyChapters(102, new long[]{102002, 102003}, 20, false).success);
            // A successful purchase unlocks the bought chapter for this user.
            assertFalse(purchases.isContentLocked(uid, 102, 102003));
            // 10 of the new reader's 30 coins are left: the 15-coin chapter is refused and stays locked
            PurchaseResult refused = PurchaseManager.buyChapters(103, new long[]{103003}, 15, false);
            assertFalse(refused.success);
            // The refused result still reports the balance, which the failed purchase leaves
            // unchanged at 10.
            assertEquals(10, refused.remainingCredits);
            assertTrue(purchases.isContentLocked(uid, 103, 103003));
            return null;
        }).get();
    }
}
