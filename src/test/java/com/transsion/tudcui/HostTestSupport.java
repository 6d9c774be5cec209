/*
 * Shared pieces for the host tests. The listener factories append to one events list, so a test
 * can assert which callbacks fired and in what order. The class also registers IRemoteService's
 * binder for TUDC's bind, idles the main looper, and provides signUp(), which leaves a saved SDK
 * session behind. A test makes one instance as its recorder and registers only the listeners it
 * needs.
 */
package com.transsion.tudcui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.ext.IRemoteService;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;
import com.transsion.tudcui.listeners.ProfileUpdateListener;
import com.transsion.tudcui.listeners.RetriveTokenListener;
import com.transsion.tudcui.wrapper.SDKWraper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Host test support: event recorder, service wiring, an SDK account with a saved session. */
class HostTestSupport {
    /**
     * Every listener made by this instance appends here, with entries such as "login <openId>
     * <token>" or "sync fail <code>".
     */
    final List<String> events = new ArrayList<>();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Android does when TUDC binds: creates IRemoteService and hands its binder over. */
    static void wireService(Application app) {
        Intent i = new Intent().setComponent(new ComponentName(app.getPackageName(), IRemoteService.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(),
                Robolectric.setupService(IRemoteService.class).onBind(i));
    }

    static String newPhone() {
        // This is "39" followed by up to eight digits of nanoTime, so a reading ending 12345678
        // gives 3912345678.
        return "39" + (System.nanoTime() % 100000000L);
    }

    /** Signs up a phone in the SDK and exchanges the ticket as the screens do; returns the open id. */
    static long signUp(String phone) {
        // Country code 234 and password secret1 are fixed. The open id is read from Account right
        // after the ticket exchange, so it is meaningful only if the exchange has saved the
        // session before it returns.
        SDKWraper.ticketToToken(SdkAccounts.signUp(phone, "234", "secret1"), SdkAccounts.quiet(RetriveTokenListener.class));
        return Account.getInstance().getOpenId();
    }

    LoginListener login() {
        return new LoginListener() {
            public void onSuccess(long id, String token) { events.add("login " + id + " " + token); }
            public void onFail(int code, String m) { events.add("login fail " + code); }
        };
    }

    LogoutListener logout() {
        return new LogoutListener() {
            public void onSuccess() { events.add("logout"); }
            public void onFail(int code, String m) { events.add("logout fail " + code); }
        };
    }

    ProfileSyncListener sync() {
        return new ProfileSyncListener() {
            public void onSuccess() { events.add("sync"); }
            public void onFail(int code, String m) { events.add("sync fail " + code); }
        };
    }

    ProfileUpdateListener update() {
        return new ProfileUpdateListener() {
            public void onSuccess() { events.add("update"); }
            public void onFail(int code, String m) { events.add("update fail " + code); }
        };
    }
}
