/*
 * Drives TUDC end to end as a host app would, under Robolectric. It initialises TUDC, hands it the
 * IRemoteService binder and registers listeners that print results, then walks through login,
 * sign-up, password login, profile sync and logout. Each TUDC call is followed by idle(), so work
 * posted to the main looper, including listener callbacks, runs before the next step reads state.
 * The final assertion needs the synced profile to carry the signed-up phone, and TUDC to report no
 * login after logout.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.ext.IRemoteService;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;
import com.transsion.tudcui.utils.TudcAppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** An example host app: mvn -q test -Dtest=HostExample */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        TUDC.init(app, "example");
        // Android creates the bound service; under Robolectric the host hands its binder over.
        Intent i = new Intent().setComponent(new ComponentName(app.getPackageName(), IRemoteService.class.getName()));
        // The binding is registered for this exact intent and component, so TUDC's bind to
        // IRemoteService gets the service's binder once the looper runs.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(),
                Robolectric.setupService(IRemoteService.class).onBind(i));
        LoginListener onLogin = new LoginListener() {
            public void onSuccess(long openId, String token) { System.out.println("logged in: open id " + openId + ", token " + token); }
            public void onFail(int code, String msg) { System.out.println("login failed: " + code); }
        };
        LogoutListener onLogout = new LogoutListener() {
            public void onSuccess() { System.out.println("logged out"); }
            public void onFail(int code, String msg) { System.out.println("logout failed: " + code); }
        };
        ProfileSyncListener onSync = new ProfileSyncListener() {
            public void onSuccess() { System.out.println("profile synced"); }
            public void onFail(int code, String msg) { System.out.println("profile sync failed: " + code); }
        };
        TUDC.registerListener(onLogin);
        TUDC.registerListener(onLogout);
        TUDC.registerListener(onSync);

        TUDC.login();
        idle();
        // The intent that TUDC.login() started is consumed here, and setup() takes LoginActivity
        // through create, start and resume.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The user signed up on the account server earlier (SMS code, then phone and password).
        String phone = "5550" + (System.nanoTime() % 1000000L), cc = TudcAppUtils.getPhoneCountryCode(app);
        // The phone is 5550 followed by the last six digits of nanoTime, so each run signs up a
        // new number; a reading ending 123456 gives 5550123456.
        SdkAccounts.signUp(phone, cc, "secret1");

        ((EditText) screen.findViewById(R.id.login_username)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        // The click sends the typed phone and password, but onLogin hears the result only after
        // idle().
        screen.findViewById(R.id.login_button).performClick();
        idle();

        TUDC.syncProfile();
        idle();
        // getProfile() returns what syncProfile() cached, so it is read only after the sync has
        // run on the looper.
        Profile profile = TUDC.getProfile();
        System.out.println("profile: phone +" + profile.getCc() + " " + profile.getPhone());
        TUDC.logout();
        idle();
        System.out.println("logged in after logout: " + TUDC.isLogin());
        assertTrue(phone.equals(profile.getPhone()) && !TUDC.isLogin());

        TUDC.unregisterListener(onLogin);
        TUDC.unregisterListener(onLogout);
        TUDC.unregisterListener(onSync);
        // The final idle() runs whatever unInit() posted to the main looper.
        TUDC.unInit();
        idle();
    }

    private static void idle() {
        // Without this, posted callbacks and the service binding would not run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
