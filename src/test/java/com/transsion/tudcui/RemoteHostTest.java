/*
 * Runs TUDC's public calls as a host app sees them, with Robolectric answering TUDC's bind with
 * IRemoteService's binder. Each test starts from init(), the wired service and a cleared account.
 * Each test ends with unInit() and idle(), so one test's connection does not carry into the next.
 * Results are read from the recorder's events after idle() lets the service's callbacks run.
 */
package com.transsion.tudcui;

import static com.transsion.tudcui.HostTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.transsion.tudcui.activity.login.Login3rdActivity;
import com.transsion.tudcui.bean.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** A host app's TUDC calls, answered by IRemoteService through ITaskCallback. */
@RunWith(RobolectricTestRunner.class)
public class RemoteHostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HostTestSupport rec = new HostTestSupport();

    @Before
    public void bind() {
        TUDC.init(app, "test");
        HostTestSupport.wireService(app);
        Account.getInstance().clear();
    }

    @After
    public void unbind() {
        TUDC.unInit();
        idle();
        Account.getInstance().clear();
    }

    @Test
    public void loginWhenLoggedInReportsSavedSession() {
        long openId = HostTestSupport.signUp(HostTestSupport.newPhone());
        TUDC.registerListener(rec.login());
        TUDC.login();
        idle();
        // With a saved session, login() reports that open id and token to the listener and opens
        // no screen.
        assertEquals(Collections.singletonList("login " + openId + " " + Account.getInstance().getToken()), rec.events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unInitUnbindsOnlyABoundServiceAndLoginAfterItBindsAgain() {
        TUDC.unInit();
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as Android does for an unknown connection
        // This second unInit() runs with unbind set to throw, so it passes only if unInit() does
        // not unbind when nothing is bound.
        TUDC.unInit();
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);
        TUDC.login();
        idle();
        TUDC.unInit();
        // After unInit() no connection remains, and the next login() binds exactly one again.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        TUDC.login();
        idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void thirdLoginNotYetPossibleOpensLogin3rdScreen() {
        // With no session, login(true) opens the third-party login screen.
        TUDC.login(true);
        idle();
        assertEquals(Login3rdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsAccountAndReachesLogoutListener() {
        HostTestSupport.signUp(HostTestSupport.newPhone());
        TUDC.registerListener(rec.logout());
        TUDC.login();
        idle();
        TUDC.logout();
        idle();
        assertEquals(Arrays.asList("logout"), rec.events);
        assertFalse(TUDC.isLogin());
        assertEquals(0, TUDC.getOpenId());
        // Logout clears both the UI's Account, so the open id reads 0, and the SDK's stored tgt.
        assertFalse(TUDCSdkInnerManager.getManager().isExistTgt());
    }
}
