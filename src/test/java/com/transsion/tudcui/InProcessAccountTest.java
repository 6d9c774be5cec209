/*
 * Exercises TUDCInternal's account jobs directly in the test process, with no remote service. It
 * covers profile sync and update for an SDK account and for an OS account read from
 * UserAccountStore, the asynchronous isLogin callback, and UiActivity handing off to UiService.
 * Before each test the account is cleared and a fresh recorder's sync and logout listeners are
 * registered, so the events list shows which callbacks fired and their order.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.rlk.misdk.account.UserAccountStore;
import com.rlk.misdk.account.UserInfo;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.ext.UiActivity;
import com.transsion.tudcui.ext.UiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** TUDCInternal's account jobs in process, and UiActivity. */
@RunWith(RobolectricTestRunner.class)
public class InProcessAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HostTestSupport rec = new HostTestSupport();

    @Before
    public void init() {
        TUDCInternal.init(app, "test");
        Account.getInstance().clear();
        TUDCInternal.registerListener(rec.sync());
        TUDCInternal.registerListener(rec.logout());
    }

    @After
    public void leaveLoggedOut() {
        Account.getInstance().clear();
    }

    private UserAccountStore phoneAccount(boolean withUser) {
        // Account type 4 makes the jobs read the user from UserAccountStore instead of the SDK.
        // With withUser, the store holds uid 77, name Ada, gender 1 and country code 234.
        Account.getInstance().setAccountType(4);
        UserAccountStore store = new UserAccountStore(app);
        if (withUser) {
            UserInfo user = new UserInfo();
            user.setUid(77);
            user.setName("Ada");
            user.setGender(1);
            user.setPhoneCountryCode("234");
            store.updateUserInfo(user);
        }
        return store;
    }

    @Test
    public void syncProfileCachesSdkAccountProfile() {
        String phone = HostTestSupport.newPhone();
        HostTestSupport.signUp(phone);
        TUDCInternal.syncProfile();
        assertEquals(Collections.singletonList("sync"), rec.events);
        assertEquals(phone, TUDCInternal.getProfile().getPhone());
        assertEquals("234", TUDCInternal.getProfile().getCc());
    }

    @Test
    public void syncProfileCachesOsAccountFromPhoneStore() {
        phoneAccount(true);
        TUDCInternal.syncProfile();
        Profile p = TUDCInternal.getProfile();
        assertEquals(Collections.singletonList("sync"), rec.events);
        // Gender 1 comes back as sex "F", and uid 77 comes back as open id 77L.
        assertEquals(Arrays.asList("Ada", "F", "234", 77L), Arrays.asList(p.getNickname(), p.getSex(), p.getCc(), p.getOpenid()));
    }

    @Test
    public void syncProfileOfOsAccountWithoutStoredUserFailsAndLogsOut() {
        phoneAccount(false);
        TUDCInternal.syncProfile();
        // With type 4 but no stored user, the sync fails with code -1 and the account is then
        // logged out, in that order.
        assertEquals(Arrays.asList("sync fail -1", "logout"), rec.events);
        assertFalse(TUDCInternal.isOSAccount());
        assertFalse(TUDCInternal.isLogin());
    }

    @Test
    public void updateProfileSendsChangeToSdk() {
        HostTestSupport.signUp(HostTestSupport.newPhone());
        Profile change = new Profile();
        change.setNickname("Neo");
        TUDCInternal.updateProfile(change, rec.update());
        TUDCInternal.syncProfile();
        // The update is sent before the sync, so the re-synced profile already carries the new
        // nickname.
        assertEquals(Arrays.asList("update", "sync"), rec.events);
        assertEquals("Neo", TUDCInternal.getProfile().getNickname());
    }

    @Test
    public void updateProfileOfOsAccountWritesPhoneStore() {
        UserAccountStore store = phoneAccount(true);
        Profile change = new Profile();
        change.setNickname("Bo");
        change.setSex("M");
        TUDCInternal.updateProfile(change, rec.update());
        UserInfo user = store.getUserInfo();
        assertEquals(Collections.singletonList("update"), rec.events);
        // Sex "M" is written as gender 0, and uid 77 is left as it was.
        assertEquals(Arrays.asList("Bo", 0, 77L), Arrays.asList(user.getName(), user.getGender(), user.getUid()));
    }

    @Test
    public void isLoginCallbackAnswersOnMainThread() throws InterruptedException {
        HostTestSupport.signUp(HostTestSupport.newPhone());
        // The recorded string gives the login state and whether the callback ran on the main
        // looper, so "true true" means logged in and delivered on main.
        TUDCInternal.isLogin(loggedIn -> rec.events.add(loggedIn + " " + (Looper.myLooper() == Looper.getMainLooper())));
        // The answer arrives asynchronously, so this polls for up to 200 rounds of 10 ms (about 2
        // s) and idles the main looper each round so a posted callback can run.
        for (int i = 0; i < 200 && rec.events.isEmpty(); i++) {
            Thread.sleep(10);
            HostTestSupport.idle();
        }
        assertEquals(Collections.singletonList("true true"), rec.events);
    }

    @Test
    public void uiActivityStartsUiServiceAndFinishes() {
        for (Intent intent : Arrays.asList(new Intent(), new Intent(Intent.ACTION_VIEW, Uri.parse("tudc://ui?slotid=1&adtype=2")))) {
            UiActivity activity = Robolectric.buildActivity(UiActivity.class, intent).create().get();
            assertEquals(UiService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
