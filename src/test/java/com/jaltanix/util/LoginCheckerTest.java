/*
 * Checks LoginChecker.isLoggedIn against token and phone written straight into the USER_TABLE
 * preferences: a token with a phone counts, while a blank token, or the text "null" as the phone,
 * does not.
 */
package com.jaltanix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.jaltanix.homehelper.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LoginCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private boolean loggedInWith(String token, String phone) {
        // commit writes synchronously, so the new checker reads the values just stored.
        context.getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("phone", phone).commit();
        return new LoginChecker(context).isLoggedIn();
    }

    @Test
    public void loggedInOnlyWithTokenAndPhone() {
        assertTrue(loggedInWith("t1", "13800000000"));
        assertFalse(loggedInWith(" ", "13800000000"));
        assertFalse(loggedInWith("t1", "null"));
    }
}
