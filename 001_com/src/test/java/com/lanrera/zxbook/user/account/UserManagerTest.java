/*
 * A test checks that a sign-in code consistently maps to one account, and that a token refresh
 * replaces the access token. The same code must return the same userId, while a different code
 * must return another one. The checks run on a single-thread executor, and get() blocks until they
 * finish. Any assertion error comes back wrapped in an ExecutionException, which fails the test.
 */
package com.lanrera.zxbook.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthType;

import java.util.concurrent.Executors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    @BeforeClass
    public static void server() throws Exception {
        Backend.shared();
    }

    @Test
    public void signInCodeNamesTheAccountAndTheTokenIsRefreshed() throws Exception {
        // the app calls its managers off the main thread (Room refuses the main thread)
        Executors.newSingleThreadExecutor().submit(() -> {
            UserManager users = UserManager.getInstance();
            AuthEntity a = users.requestAuthEntity(AuthType.MZ, "code-reader-a");
            assertNotEquals(a.userId, users.requestAuthEntity(AuthType.MZ, "code-reader-b").userId);
            assertEquals(a.userId, users.requestAuthEntity(AuthType.MZ, "code-reader-a").userId);
            // completeLogin must log in the very account that the auth entity named.
            assertEquals(a.userId, users.completeLogin(a, false).id);
            String token = users.getAccessToken();
            // refreshToken reports success, and the stored token must then differ from the one
            // read just before.
            assertTrue(users.refreshToken());
            assertNotEquals(token, users.getAccessToken());
            return null;
        }).get();
    }
}
