/*
 * Checks that TUDCInternal.login(false), with no saved account, starts LoginActivity, and that the
 * started intent builds a screen with username and password fields.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    @Test
    public void loginOpensLoginScreenWithItsFields() {
        Application app = RuntimeEnvironment.getApplication();
        TUDCInternal.init(app, "demo");
        Account.getInstance().clear(); // no one logged in
        TUDCInternal.login(false);

        // With nobody logged in, login starts a screen instead of reporting a session, and its
        // intent is popped here.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        assertNotNull(activity.findViewById(R.id.login_username));
        assertNotNull(activity.findViewById(R.id.et_password));
    }
}
