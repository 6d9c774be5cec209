/*
 * Tests LoginActivity and Login3rdActivity against the SDK. Accounts are created through
 * SdkAccounts and the SDK managers, the screens are built with Robolectric, and outcomes are read
 * from the shared LoginListener, the Account singleton, toasts and the next started activity.
 * setUp() initialises TUDCInternal, clears the account and fixes the chosen country code to 234,
 * the code register() signs up with. tearDown() undoes static state that would leak into later
 * tests: the listener, the three provider keys and Build.BRAND. Most tests loop over both screens
 * to show they behave alike.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afmobi.tudcsdk.Tudcsdk;
import com.afmobi.tudcsdk.internal.bean.ThirdPartParam;
import com.afmobi.tudcsdk.login.TUDCSdk3rdInnerManager;
import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.rlk.misdk.account.UserAccountStore;
import com.rlk.misdk.account.UserInfo;
import com.transsion.tudcui.activity.login.Login3rdActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.transsion.tudcui.activity.profile.RetrivePasswordActivity;
import com.transsion.tudcui.activity.register.RegisterActivity;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.utils.TudcAppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The login screens: LoginActivity and Login3rdActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private static final List<Class<? extends Activity>> SCREENS = List.of(LoginActivity.class, Login3rdActivity.class);
    /**
     * Static, so numbers keep rising across the tests in this class and each registration gets a
     * 10-digit phone not handed out before in this run.
     */
    private static long phoneSeq = 8030000000L;
    /**
     * Each login result the screens report, as "ok <openId>" or "fail <code>".
     */
    private final List<String> heard = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        public void onSuccess(long id, String token) { heard.add("ok " + id); }
        public void onFail(int code, String msg) { heard.add("fail " + code); }
    };
    /**
     * Saved at construction so tearDown() can restore the BRAND that brandSubtitle() overwrites
     * through reflection.
     */
    private final String brand = Build.BRAND;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TUDCInternal.init(app, "test");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Account.getInstance().clear();
        TudcAppUtils.setCountry(app, "Nigeria");
        TudcAppUtils.setCountryCode(app, "234");
        TudcAppUtils.setCountryChanged(app, true); // the user's pick
        TUDCInternal.getListeners().addLoginListener(listener);
    }

    @After
    public void tearDown() {
        TUDCInternal.getListeners().removeLoginListener(listener);
        // Blank keys hide the provider buttons again, as providerButtonsFollowSdkKeys() expects at
        // its start.
        Tudcsdk.setGoogleServerClientId("");
        Tudcsdk.setFaceBookAppId("");
        Tudcsdk.setTwitterKey("");
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
    }

    /** Registers a new phone account (password "abc123") through the SDK; returns its open id. */
    private static long register(String phone) {
        // The one-element array lets the lambda store the listener's first argument, the open id.
        // It is read right after the call, so it stays 0 unless the listener has already run.
        long[] id = new long[1];
        TUDCSdkInnerManager.getManager().getTokenByTicket(SdkAccounts.signUp(phone, "234", "abc123"),
                SdkAccounts.listener(TudcInnerListener.GetTokenByTicketListener.class, args -> id[0] = (Long) args[0]));
        return id[0];
    }

    private static String nextPhone() {
        // Returns the current number and then increments it, so phoneSeq - 1 is the phone most
        // recently handed out.
        return String.valueOf(phoneSeq++);
    }

    private Activity open(Class<? extends Activity> screen) {
        // setup() takes the screen through create, start, resume and becoming visible, with a
        // default intent.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void login(Activity a, String account, String password) {
        ((EditText) a.findViewById(R.id.login_username)).setText(account);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        // Idling after the click lets the posted login result reach the screen and the listener
        // before the caller asserts.
        a.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        // Pops the next started activity's intent, so each launch is seen once; it returns null
        // when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void phoneEmailAndUsernameLoginReachListenerWithOpenId() {
        for (Class<? extends Activity> screen : SCREENS) {
            long id = register(nextPhone());
            TUDCSdkInnerManager.getManager().updateProfile(String.valueOf(id), "{\"email\":\"u" + id + "@mail.com\"}",
                    SdkAccounts.quiet(TudcInnerListener.UpdateProfileListener.class));
            // These are three names for one account: its phone (the last number from nextPhone()),
            // its email, and the username user<id>.
            for (String account : new String[]{String.valueOf(phoneSeq - 1), "u" + id + "@mail.com", "user" + id}) {
                // The account must be cleared first, because with a saved session LoginActivity
                // skips to the profile screen, as loggedInAccountSkipsLoginToProfile() shows.
                Account.getInstance().clear();
                heard.clear();
                Activity a = open(screen);
                login(a, account, "abc123");
                assertEquals(screen + " " + account, List.of("ok " + id), heard);
                assertEquals(id, Account.getInstance().getOpenId());
                assertTrue(a.isFinishing());
            }
        }
    }

    @Test
    public void mistakesShowToastAndSendNothing() {
        String phone = nextPhone();
        register(phone);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        for (Class<? extends Activity> screen : SCREENS) {
            Activity a = open(screen);
            // Validation runs in this order before anything is sent. An empty account gives a
            // screen-specific toast, a five-character password gives the length error, and a
            // missing network gives the network toast; through all of it the listener is never
            // called and no screen starts.
            login(a, "", "abc123");
            assertEquals(app.getString(screen == LoginActivity.class ? R.string.info_error
                    : R.string.username_or_password_is_empty), ShadowToast.getTextOfLatestToast());
            login(a, phone, "abc12");
            assertEquals(app.getString(R.string.pwdlength_info_error), ShadowToast.getTextOfLatestToast());
            shadowOf(cm).setActiveNetworkInfo(null);
            login(a, phone, "abc123");
            assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
            assertEquals(List.of(), heard);
            assertNull(next());
            // Restores the saved network so the next screen's checks start online.
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void wrongPasswordShowsFailureAndLogin3rdOffersPasswordReset() {
        String phone = nextPhone();
        register(phone);
        // Both screens report the same 110003 failure for a wrong password. LoginActivity only
        // shows its own message, while Login3rdActivity shows the server's text and opens password
        // reset.
        login(open(LoginActivity.class), phone, "wrong1");
        assertEquals(app.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        login(open(Login3rdActivity.class), phone, "wrong1");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(RetrivePasswordActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(List.of("fail 110003", "fail 110003"), heard);
    }

    @Test
    public void formIsFilledFromLastAccountExtraAndNewIntent() {
        for (Class<? extends Activity> screen : SCREENS) {
            // The account is built from the screen's simple name, for example lastLoginActivity,
            // and reopening the screen must prefill it.
            login(open(screen), "last" + screen.getSimpleName(), "abc123");
            assertEquals("last" + screen.getSimpleName(), text(open(screen), R.id.login_username));

            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
                    new Intent(app, screen).putExtra("phone_number", "8039999999")).setup();
            assertEquals("8039999999", text(c.get(), R.id.login_username));

            // A later intent to the running screen fills all four fields from phone_number,
            // password, country_code and country.
            c.newIntent(new Intent(app, screen).putExtra("phone_number", "8037777777").putExtra("password", "pw1234")
                    .putExtra("country_code", "233").putExtra("country", "Ghana"));
            Activity a = c.get();
            assertEquals("8037777777|pw1234|233|Ghana", text(a, R.id.login_username) + "|" + text(a, R.id.et_password)
                    + "|" + text(a, R.id.login_countryCode) + "|" + text(a, R.id.login_country));
        }
    }

    @Test
    public void registerAndForgotPasswordOpenTheirScreens() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity a = open(screen);
            a.findViewById(R.id.login_to_register).performClick();
            assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
            a.findViewById(R.id.login_to_forgetPw).performClick();
            assertEquals(RetrivePasswordActivity.class.getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void loggedInAccountSkipsLoginToProfile() {
        // A saved token and open id count as logged in, so LoginActivity finishes at once and
        // opens ProfileActivity instead.
        Account.getInstance().save("token", register(nextPhone()));
        Activity a = open(LoginActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(ProfileActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void brandSubtitle() {
        // Each case pairs an index into brands with the expected drawable, and 0 means the
        // subtitle must be hidden; for example, {3, 0} sets BRAND to Pixel and expects GONE.
        int[][] cases = {{0, R.drawable.ic_infinix}, {1, R.drawable.ic_tecno}, {2, R.drawable.itel_logo}, {3, 0}};
        String[] brands = {"Infinix", "TECNO", "itel", "Pixel"};
        for (int[] c : cases) {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brands[c[0]]);
            ImageView subtitle = open(Login3rdActivity.class).findViewById(R.id.iv_subtitle);
            // The brand string is the failure message, so a failure names the case.
            assertEquals(brands[c[0]], c[1] == 0 ? View.GONE : View.VISIBLE, subtitle.getVisibility());
            if (c[1] != 0) {
                assertEquals(c[1], shadowOf(subtitle.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void providerButtonsFollowSdkKeys() {
        Activity a = open(Login3rdActivity.class);
        // With all provider keys blank, every provider button, the hi-account button and the
        // third-party heading and layout stay hidden.
        for (int id : new int[]{R.id.custom_google_btn, R.id.custom_facebook_btn, R.id.custom_twitter_btn,
                R.id.custom_hiaccount_btn, R.id.textview_third_party, R.id.layout_third_party}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        // Setting only the Facebook id shows that button and the third-party layout, while Google
        // and Twitter stay hidden.
        Tudcsdk.setFaceBookAppId("fb");
        a = open(Login3rdActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.custom_facebook_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.custom_google_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.custom_twitter_btn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_third_party).getVisibility());
    }

    @Test
    public void unboundProviderAccountOpensRegisterWithItsParams() {
        Tudcsdk.setGoogleServerClientId("g");
        Tudcsdk.setFaceBookAppId("fb");
        Tudcsdk.setTwitterKey("tw");
        // Each row gives the button, the Android account type added for it, and the ThirdPartParam
        // type the register screen must receive; for example, Facebook gives type 1.
        Object[][] providers = {{R.id.custom_google_btn, TUDCSdk3rdInnerManager.GOOGLE_ACCOUNT_TYPE, 2},
                {R.id.custom_facebook_btn, TUDCSdk3rdInnerManager.FACEBOOK_ACCOUNT_TYPE, 1},
                {R.id.custom_twitter_btn, TUDCSdk3rdInnerManager.TWITTER_ACCOUNT_TYPE, 3}};
        for (Object[] p : providers) {
            String name = "someone@" + p[1];
            // Accounts pile up in AccountManager across the rows, one per provider type.
            shadowOf(AccountManager.get(app)).addAccount(new android.accounts.Account(name, (String) p[1]));
            open(Login3rdActivity.class).findViewById((Integer) p[0]).performClick();
            Intent started = next();
            assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
            // The SDK reports 110002 for a provider account with no bound phone. The screen then
            // opens registration with reg_type 1 and the account name as open_id.
            assertEquals(1, started.getIntExtra("reg_type", 0));
            ThirdPartParam param = (ThirdPartParam) started.getSerializableExtra("third_param");
            assertEquals(name + " " + p[2], param.open_id + " " + param.type);
        }
        assertEquals(List.of("fail 110002", "fail 110002", "fail 110002"), heard);
        // Asked again before a phone is bound, the server wants the bind: reg_type 2.
        open(Login3rdActivity.class).findViewById(R.id.custom_twitter_btn).performClick();
        assertEquals(2, next().getIntExtra("reg_type", 0));
    }

    @Test
    public void hiAccountButtonLogsInWithPhoneAccount() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.rlk.mi";
        info.activityInfo.name = "com.rlk.mi.AccountActivity";
        // Resolving the com.rlk.mi.ACCOUNT intent is what makes the hi-account button and the
        // third-party layout appear.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.rlk.mi.ACCOUNT"), info);
        UserInfo user = new UserInfo();
        user.setUid(424242);
        // The stored uid 424242 is the open id the button logs in with, saved as account type 4.
        new UserAccountStore(app).updateUserInfo(user);

        Activity a = open(Login3rdActivity.class);
        View button = a.findViewById(R.id.custom_hiaccount_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_third_party).getVisibility());
        button.performClick();
        assertEquals(List.of("ok 424242"), heard);
        assertEquals(4, Account.getInstance().getAccountType());
        assertTrue(Account.getInstance().isLogin());
        assertTrue(a.isFinishing());
    }
}
