/*
 * Exercises the sign-in registry. A FlymeAuthority given an app id and registered with
 * AuthorityManager must answer authorize on a started activity with its authorisation code. A type
 * name that has no registered authority must make authorize throw AuthException.
 */
package com.lanrera.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.lanrera.android.auth.flyme.FlymeAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorityManagerTest {

    @Test
    public void flymeSignInGivesTheAuthorisationCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlymeAuthority.getInstance().setAppId("mz-app");
        // authorize below selects this authority by the string "FlymeAuthority".
        AuthorityManager.getInstance().registerAuthority(FlymeAuthority.getInstance());
        assertEquals("code-flyme_user", AuthorityManager.getInstance().authorize(activity, "FlymeAuthority"));
    }

    @Test
    public void anUnknownSignInTypeFails() {
        try {
            AuthorityManager.getInstance().authorize(Robolectric.buildActivity(Activity.class).get(), "QQ");
            // Reached only if authorize returns instead of throwing, and then the test fails.
            fail();
        } catch (AuthException e) {
            assertEquals("authority == null", e.getMessage());
        }
    }
}
