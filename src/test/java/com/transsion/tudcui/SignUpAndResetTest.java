/*
 * Drives the sign-up, phone-binding and password-reset screens against the account SDK under
 * Robolectric, checking toasts, started intents, the session and the success screen. Each test
 * fills fields with type, presses buttons with click, reads the SMS code the SDK logged through
 * SdkAccounts.smsCode, and takes the screen an activity opened from the application's queue of
 * started intents with next. askCode and submit split each flow into asking for a code and sending
 * code plus password. setUp initialises TUDCInternal before every test and tearDown logs out, so
 * no session carries into the next test.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afmobi.tudcsdk.Tudcsdk;
import com.afmobi.tudcsdk.internal.bean.ThirdPartParam;
import com.afmobi.tudcsdk.login.TUDCSdk3rdInnerManager;
import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.tudcui.activity.SuccessActivity;
import com.transsion.tudcui.activity.login.Login3rdActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign-up, third-party phone binding, password reset and the success screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndResetTest {

    /**
     * Started intents and toasts are read through this application's shadow, whichever screen
     * produced them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each TUDCInternal call below finds the entry point
        // initialised.
        TUDCInternal.init(app, "demo");
    }

    /** Sign-ups open a session; end it so later tests in this process start logged out. */
    @After
    public void tearDown() {
        TUDCInternal.logout();
    }

    /**
     * The get-code button starts disabled on an empty phone field and enables after one digit.
     * Once a code is sent it reads "resend(60)" and is unclickable; 30 s later it reads "(30)"; a
     * further 31 s takes the count past zero (30 - 31 < 0), so the plain label returns and the
     * button is clickable again.
     */
    @Test
    public void signUpSendsCodeCountsDownRegistersAndLogsIn() {
        // A one-element array lets the anonymous listener store the open id it is handed; it stays
        // 0 if onSuccess never runs.
        final long[] heard = {0};
        TUDCInternal.register(new LoginListener() {
            public void onSuccess(long id, String token) { heard[0] = id; }
            public void onFail(int code, String msg) { }
        });
        // The screen is launched with the intent that TUDCInternal.register started, so it gets
        // whatever extras that entry point set.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
        TextView getCode = a.findViewById(R.id.textview_get_code);
        assertFalse(getCode.isEnabled());
        type(a, R.id.register_phone_EditText, "7");
        assertTrue(getCode.isEnabled());

        String phone = newPhone();
        type(a, R.id.register_phone_EditText, phone);
        click(a, R.id.textview_get_code);
        String code = SdkAccounts.smsCode(phone);
        String resend = app.getString(R.string.resend_code);
        assertEquals(resend + "(60)", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // idleFor moves the main looper's fake clock forward, so the countdown ticks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(resend + "(30)", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(resend, getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // Registration must leave the session open, pass the same open id to the listener, finish
        // the screen and start SuccessActivity with the phone under "register".
        submit(a, code, "abc123");
        assertTrue(Account.getInstance().isLogin());
        assertTrue(heard[0] > 10000);
        assertEquals(Account.getInstance().getOpenId(), heard[0]);
        assertTrue(a.isFinishing());
        Intent success = next(SuccessActivity.class);
        assertEquals(phone, success.getStringExtra("register"));

        // Built from the same intent, the success screen shows the register title, the prompt
        // formatted with the phone and the register_success picture.
        SuccessActivity s = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        assertEquals(app.getString(R.string.tudc_register), text(s, R.id.textview_title));
        assertEquals(app.getString(R.string.register_success_prompt, phone), text(s, R.id.textView_result));
        ImageView image = s.findViewById(R.id.imageView_result);
        assertEquals(R.drawable.register_success, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** reg_type 2: ThirdPartParam.type 1, 2, 3 (Facebook, Google, Twitter) bind as 1003, 1002, 1004. */
    @Test
    public void bindsPhoneOfEachProviderAccount() {
        // Indexed by type - 1, so loop values 1, 2 and 3 pick the Facebook, Google and Twitter
        // account types in that order.
        String[] accountTypes = {TUDCSdk3rdInnerManager.FACEBOOK_ACCOUNT_TYPE,
                TUDCSdk3rdInnerManager.GOOGLE_ACCOUNT_TYPE, TUDCSdk3rdInnerManager.TWITTER_ACCOUNT_TYPE};
        // A plain activity hosts the provider login calls.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TUDCSdk3rdInnerManager provider = TUDCSdk3rdInnerManager.getManager();
        for (int type = 1; type <= 3; type++) {
            // An unregistered provider sign-in leaves the account that a bind binds.
            String name = "p" + newPhone();
            // The provider login uses this freshly named account; removing all accounts afterwards
            // leaves the account manager empty for the next type.
            shadowOf(AccountManager.get(app)).addAccount(new android.accounts.Account(name, accountTypes[type - 1]));
            if (type == 1) provider.loginByFaceBook(host, SdkAccounts.quiet(Tudc3rdInnerListener.FaceBookLoginListener.class));
            if (type == 2) provider.loginByGoogle(host, SdkAccounts.quiet(Tudc3rdInnerListener.GoogleLoginListener.class));
            if (type == 3) provider.loginByTwitter(host, SdkAccounts.quiet(Tudc3rdInnerListener.TwitterLoginListner.class));
            shadowOf(AccountManager.get(app)).removeAllAccounts();

            // The bind is launched with reg_type 2 and a ThirdPartParam whose open_id is the
            // provider account name just used.
            ThirdPartParam param = new ThirdPartParam();
            param.type = type;
            param.open_id = name;
            Intent launch = new Intent(app, RegisterActivity.class).putExtra("reg_type", 2).putExtra("third_param", param);
            String phone = newPhone();
            RegisterActivity a = askCode(RegisterActivity.class, launch, phone);
            submit(a, SdkAccounts.smsCode(phone), "abc123");
            assertTrue("type " + type, a.isFinishing());
            assertEquals(phone, next(SuccessActivity.class).getStringExtra("register"));
        }
    }

    /** reg_type 1: the sign-up from an unknown Google account links it to the new phone account. */
    @Test
    public void providerSignUpLinksTheProviderAccount() {
        // A non-empty Google server client id is set for this test and cleared to "" before the
        // final checks.
        Tudcsdk.setGoogleServerClientId("g");
        shadowOf(AccountManager.get(app)).addAccount(new android.accounts.Account("p" + newPhone(), TUDCSdk3rdInnerManager.GOOGLE_ACCOUNT_TYPE));
        final long[] heard = {0};
        // heard holds the open id on success and the negated code on failure, so a failure can
        // never equal the session's open id.
        LoginListener listener = new LoginListener() {
            public void onSuccess(long id, String token) { heard[0] = id; }
            public void onFail(int code, String msg) { heard[0] = -code; }
        };
        TUDCInternal.registerListener(listener);
        // The first Google press with an unknown account leads to RegisterActivity, where a new
        // phone account is signed up.
        click(Robolectric.buildActivity(Login3rdActivity.class).setup().get(), R.id.custom_google_btn);
        String phone = newPhone();
        submit(askCode(RegisterActivity.class, next(RegisterActivity.class), phone), SdkAccounts.smsCode(phone), "abc123");
        next(SuccessActivity.class);
        // The second press logs in through the now linked Google account; its result is what heard
        // records.
        click(Robolectric.buildActivity(Login3rdActivity.class).setup().get(), R.id.custom_google_btn);
        TUDCInternal.unregisterListener(listener);
        Tudcsdk.setGoogleServerClientId("");
        // Refreshes the session's profile so its phone can be compared with the one signed up.
        TUDCInternal.syncProfile();
        assertEquals(Account.getInstance().getOpenId(), heard[0]);
        assertEquals(phone, Account.getInstance().getProfile().getPhone());
    }

    /**
     * The number is registered with "abc123" first. Asking for a reset code for a never-used
     * number shows phone_no_exist; with the real number, the code and "xyz789" show
     * retrieve_success, finish the screen and open SuccessActivity. Afterwards only the new
     * password logs in.
     */
    @Test
    public void resetPasswordByCodeThenOnlyTheNewPasswordLogsIn() {
        String phone = newPhone();
        submit(askCode(RegisterActivity.class, new Intent(app, RegisterActivity.class), phone), SdkAccounts.smsCode(phone), "abc123");
        next(SuccessActivity.class);

        TUDCInternal.retrivePassword();
        RetrivePasswordActivity r = askCode(RetrivePasswordActivity.class, next(RetrivePasswordActivity.class), newPhone());
        assertEquals(app.getString(R.string.phone_no_exist), toast());

        type(r, R.id.register_phone_EditText, phone);
        click(r, R.id.textview_get_code);
        submit(r, SdkAccounts.smsCode(phone), "xyz789");
        assertEquals(app.getString(R.string.retrieve_success), toast());
        assertTrue(r.isFinishing());
        next(SuccessActivity.class);
        // logsIn reports success only when the SDK calls the login listener before
        // loginByPhoneAndPassword returns.
        assertTrue(logsIn(phone, "xyz789"));
        assertFalse(logsIn(phone, "abc123"));
    }

    @Test
    public void successScreenClosesFromReturnButtonAndBackArrow() {
        // Each button is tried on a new SuccessActivity, since the first click finishes its
        // screen.
        for (int id : new int[]{R.id.return_button, R.id.imageView2}) {
            SuccessActivity s = Robolectric.buildActivity(SuccessActivity.class).setup().get();
            s.findViewById(id).performClick();
            assertTrue(s.isFinishing());
        }
    }

    /**
     * Checks run from empty phone (a lone space counts as empty), empty password and empty code,
     * through weak passwords (letters only, digits only) and a 4-character one, to no network.
     */
    @Test
    public void signUpMistakesShowTheirToasts() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        assertEquals(app.getString(R.string.tudc_phone_cannot_empty), attempt(a, " ", "abc123", "123456"));
        assertEquals(app.getString(R.string.tudc_password_cannot_empty), attempt(a, phone, " ", "123456"));
        assertEquals(app.getString(R.string.tudc_sms_code_cannot_empty), attempt(a, phone, "abc123", ""));
        assertEquals(app.getString(R.string.password_too_weak), attempt(a, phone, "abcdef", "123456"));
        assertEquals(app.getString(R.string.password_too_weak), attempt(a, phone, "123456", "123456"));
        assertEquals(app.getString(R.string.pwdlength_info_error), attempt(a, phone, "ab12", "123456"));

        // The active network is saved, set to null so both submitting and asking for a code report
        // network_unavailable, then restored.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        String offline = app.getString(R.string.network_unavailable);
        assertEquals(offline, attempt(a, phone, "abc123", "123456"));
        // Clears the toast from the failed submit so toast() returns only what the get-code press
        // showed.
        ShadowToast.reset();
        click(a, R.id.textview_get_code);
        assertEquals(offline, toast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // With no session open, a wrong code is reported on the screen.
        TUDCInternal.logout();
        // After logout the number is still unregistered; a code with "0" appended fails with
        // failed_please_try_again and keeps the screen, the right code finishes it.
        click(a, R.id.textview_get_code);
        String code = SdkAccounts.smsCode(phone);
        assertEquals(app.getString(R.string.failed_please_try_again), attempt(a, phone, "abc123", code + "0"));
        assertFalse(a.isFinishing());
        attempt(a, phone, "abc123", code);
        assertTrue(a.isFinishing());

        // A plain sign-up of a registered number says so and closes.
        RegisterActivity again = askCode(RegisterActivity.class, new Intent(app, RegisterActivity.class), phone);
        assertEquals(app.getString(R.string.phone_already_exist), toast());
        assertTrue(again.isFinishing());
    }

    /**
     * "7" plus nine digits: for a non-negative nanoTime the sum lies in 100000000..999999999.
     * Example: 1234567890123 % 900000000 = 667890123, plus 100000000 gives "7767890123".
     */
    private static String newPhone() {
        return "7" + (100000000L + System.nanoTime() % 900000000L);
    }

    /**
     * Returns the screen after a code was requested; the caller reads that code with
     * SdkAccounts.smsCode, which takes the last SDK log line.
     */
    private <T extends Activity> T askCode(Class<T> screen, Intent launch, String phone) {
        T a = Robolectric.buildActivity(screen, launch).setup().get();
        type(a, R.id.register_phone_EditText, phone);
        click(a, R.id.textview_get_code);
        return a;
    }

    /**
     * RegisterActivity and RetrivePasswordActivity share these field ids, so one helper fills
     * either; the code and password must be set before register_button is pressed.
     */
    private static void submit(Activity a, String code, String password) {
        type(a, R.id.tv_code, code);
        type(a, R.id.et_password, password);
        click(a, R.id.register_button);
    }

    /**
     * Toasts are reset first, so the result is the toast this attempt showed.
     */
    private static String attempt(Activity a, String phone, String password, String code) {
        ShadowToast.reset();
        type(a, R.id.register_phone_EditText, phone);
        submit(a, code, password);
        return toast();
    }

    /**
     * ok is read right after the call returns, so it is true only when the SDK calls the listener
     * synchronously.
     */
    private boolean logsIn(String phone, String password) {
        final boolean[] ok = {false};
        TUDCSdkInnerManager.getManager().loginByPhoneAndPassword(phone, TudcAppUtils.getPhoneCountryCode(app), password,
                SdkAccounts.listener(TudcInnerListener.TudcLoginListener.class, args -> ok[0] = true));
        return ok[0];
    }

    /**
     * Takes the next started intent off the queue, so a later call sees the one after it, and
     * asserts it targets the given class.
     */
    private Intent next(Class<?> screen) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper runs work the click posted before the caller's assertions.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so a toast posted to the main looper is shown before its text is read.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
