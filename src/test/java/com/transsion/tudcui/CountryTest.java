/*
 * Tests, under Robolectric, how LoginActivity chooses the phone country and how the
 * PinnedSectionListActivity picker works. The tests cover detection from the subscriber id once
 * the phone-state permission is granted, the fall-back to the default locale, and a manual pick
 * that is stored and is not replaced by detection afterwards. They also check that the picker's
 * search scrolls to a match and that cancel resets it. Before each test, setUp initialises the
 * library and clears Account. The helpers read view text, read the stored dialling code, and set
 * the subscriber id that the shadow TelephonyManager reports.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.activity.login.phonesel.PinnedSectionListActivity;
import com.transsion.tudcui.bean.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    /**
     * Shared preferences stay on this application within a test, so activities built one after
     * another see each other's stored country.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TUDCInternal.init(app, "demo");
        Account.getInstance().clear();
    }

    /**
     * setup() runs create, start and resume, so the country detection done at start has finished
     * when the activity is returned.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the same "data" file and code key that TudcAppUtils uses; null, unlike "", means no
     * code has been stored at all.
     */
    private String storedCode() {
        return app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("phoneCountryCode", null);
    }

    private void setImsi(String imsi) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
    }

    /**
     * Compares each row's toString with the name. It throws an AssertionError carrying that name,
     * so a missing country is named in the test failure.
     */
    private static int row(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i).toString())) return i;
        }
        throw new AssertionError(name);
    }

    /** Until the user picks a country, detection runs at each start and once the permission is granted. */
    @Test
    public void imsiGivesTheCountryOnceReadable() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // While the permission is off, detection cannot read the subscriber id, so the UK default
        // locale decides the first result.
        shadowOf(tm).setReadPhoneStatePermission(false);
        setImsi("639021234567890");
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.UK);
        LoginActivity first = login();
        Locale.setDefault(saved);
        assertEquals("United Kingdom", text(first, R.id.login_country));

        shadowOf(tm).setReadPhoneStatePermission(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Delivers a granted result directly (0 is PERMISSION_GRANTED), as the system would after
        // the user allows it. The test expects detection to run again, replace United Kingdom with
        // Kenya and store 254.
        first.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals("Kenya", text(first, R.id.login_country));
        assertEquals("254", text(first, R.id.login_countryCode));
        assertEquals("254", storedCode());

        // No country has been picked yet, so a new activity detects again from the new subscriber
        // id.
        setImsi("404451234567890");
        assertEquals("India", text(login(), R.id.login_country));
    }

    @Test
    public void withoutImsiTheLocaleCountryIsUsed() {
        Locale saved = Locale.getDefault();
        try {
            // The expected text differs from this locale's display name, so the shown name comes
            // from the app's own country list rather than from Locale.
            Locale.setDefault(new Locale("my", "MM")); // "Myanmar (Burma)"
            LoginActivity a = login();
            assertEquals("Myanmar", text(a, R.id.login_country));
            assertEquals("95", text(a, R.id.login_countryCode));
            assertEquals("95", storedCode());
        } finally {
            // Restoring the locale in finally keeps a failed assertion from changing the locale
            // for later tests.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void pickedCountryIsShownStoredAndSentOnLogin() {
        String phone = "700600006";
        // Creates an account for this phone under code 254 and then logs out, so the login at the
        // end of the test has an existing account to sign in to.
        SdkAccounts.signUp(phone, "254", "secret1");
        TUDCSdkInnerManager.getManager().logOut(SdkAccounts.quiet(TudcInnerListener.OnLogoutTudcListener.class));

        LoginActivity a = login();
        ((EditText) a.findViewById(R.id.login_username)).setText("someone");
        ((EditText) a.findViewById(R.id.et_password)).setText("typed1");
        // Robolectric records the started intent instead of opening the picker, so the test builds
        // the picker from that intent by hand.
        a.findViewById(R.id.country_and_contryCode).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(PinnedSectionListActivity.class.getName(), pick.getComponent().getClassName());

        PinnedSectionListActivity picker = Robolectric.buildActivity(PinnedSectionListActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.country_list);
        // Row 0 is a section row, and clicking it must leave the picker open.
        list.performItemClick(null, 0, 0); // the "A" section row
        assertFalse(picker.isFinishing());
        list.performItemClick(null, row(list.getAdapter(), "Kenya"), 0);
        assertTrue(picker.isFinishing());

        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Kenya", text(a, R.id.login_country));
        assertEquals("254", text(a, R.id.login_countryCode));
        assertEquals("254", storedCode());
        // The test expects a picked country to clear both the username and the password.
        assertEquals("", text(a, R.id.et_password));
        assertEquals("", text(a, R.id.login_username));

        setImsi("404451234567890");
        // The pick sets the changed flag that TudcAppUtils.hasCountry reads, so a new activity
        // keeps Kenya even with a different subscriber id.
        assertEquals("Kenya", text(login(), R.id.login_country)); // the pick stays

        ((EditText) a.findViewById(R.id.login_username)).setText(phone);
        ((EditText) a.findViewById(R.id.et_password)).setText("secret1");
        a.findViewById(R.id.login_button).performClick();
        // Runs the callbacks posted to the main looper so the login has completed before isLogin
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Account.getInstance().isLogin());
    }

    @Test
    public void searchJumpsToFirstMatchAndCancelClearsIt() {
        PinnedSectionListActivity picker = Robolectric.buildActivity(PinnedSectionListActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.country_list);
        EditText search = picker.findViewById(R.id.search_box);
        View cancel = picker.findViewById(R.id.country_cancel_text);

        int header = list.getChildAt(0).getHeight(); // the "A" row, as tall as the pinned header
        // The input is in mixed case, and the test still expects to land on Kenya, so matching
        // ignores case.
        search.setText("kE");
        shadowOf(Looper.getMainLooper()).idle();
        // Subtracting the first visible position turns the adapter row into a child index, which
        // is valid only when Kenya is on screen after the jump.
        View kenya = list.getChildAt(row(list.getAdapter(), "Kenya") - list.getFirstVisiblePosition());
        assertEquals("Kenya", ((TextView) kenya).getText().toString());
        // PinnedSectionListView.setSelection offsets a selected row that is not a header by the
        // pinned header's height, so the row starts at or below that height.
        assertTrue(kenya.getTop() >= header); // not under the pinned "K"
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // Cancel is expected to empty the search box, hide itself and scroll back to the first
        // row.
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(0, list.getFirstVisiblePosition());
    }
}
