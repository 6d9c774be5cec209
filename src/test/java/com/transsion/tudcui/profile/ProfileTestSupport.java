/*
 * Helpers for Robolectric profile tests that open a fresh signed-up session, query the SDK, drive
 * screens and read toasts and picker results. answer() builds proxy listeners that write the last
 * method name and arguments into the static fields called and args. These fields are shared, so
 * they hold only the most recent listener call. server() reads args right after getProfile
 * returns, which works because the SDK answers on the caller's thread.
 */
package com.transsion.tudcui.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener.*;
import com.afmobi.tudcsdk.midcore.param.TUDCUserProfiles;
import com.fentero.datepicker.WheelView;
import com.transsion.json.Tson;
import com.transsion.tudcui.*;
import com.transsion.tudcui.activity.profile.AgeActivity;
import com.transsion.tudcui.bean.*;
import com.transsion.tudcui.listeners.RetriveTokenListener;
import com.transsion.tudcui.wrapper.SDKWraper;

import java.lang.reflect.Proxy;

import org.robolectric.*;
import org.robolectric.shadows.*;

/** Profile test helpers: a signed-up session, SDK answers, screens, toasts and the date wheels. */
final class ProfileTestSupport {
    static String called;
    static Object[] args;
    static String phone;

    /** A listener of any SDK type that records the last call. */
    @SuppressWarnings("unchecked")
    static <T> T answer(Class<T> type) {
        // The handler returns null for every method, including equals, hashCode and toString,
        // which also overwrite called. A listener method with a primitive return type would
        // therefore fail when unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            called = m.getName();
            args = a;
            return null;
        });
    }

    /** Registers a fresh phone account with the password and opens its session. */
    static long signUp(String password) {
        TUDCInternal.init(RuntimeEnvironment.getApplication(), "t");
        Account.getInstance().clear();
        // Gives a nine-digit number from 700000000 to 799999998, so each call likely gets a new
        // phone; for example, a remainder of 12345 gives "700012345". Registration rejects a phone
        // that is already registered.
        phone = String.valueOf(700000000L + System.nanoTime() % 99999999L);
        SDKWraper.ticketToToken(SdkAccounts.signUp(phone, "254", password), answer(RetriveTokenListener.class));
        return Account.getInstance().getOpenId();
    }

    static void cache(String profileJson) {
        Account.getInstance().saveProfile(Tson.fromJson(profileJson, Profile.class));
    }

    static TUDCUserProfiles server(long openId) {
        TUDCSdkInnerManager.getManager().getProfile("" + openId, answer(GetProfileListener.class));
        // Holds the profile only on success. On error, args[0] is the Integer code (110001), so
        // the cast throws.
        return (TUDCUserProfiles) args[0];
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The et_password field of the included password block. */
    static EditText password(Activity a, int block) {
        // Searching inside the block view finds that block's et_password even when several blocks
        // share the id.
        return a.findViewById(block).findViewById(R.id.et_password);
    }

    static String started(Activity a) {
        // Takes the intent off the queue; if nothing was started, the result is null and this line
        // throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static String toast() {
        // Runs pending main-looper tasks so a posted toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens AgeActivity, turns one wheel to the index (a drag that ends there) and taps done. */
    static String pickDate(Intent start, int wheelId, int index) {
        AgeActivity age = Robolectric.buildActivity(AgeActivity.class, start).setup().get();
        WheelView wheel = age.findViewById(wheelId);
        wheel.setCurrentItem(index);
        // With the index already set, the down and up events at one point let the wheel handle a
        // finished touch.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        click(age, R.id.age_return);
        // If the screen set no result, getResultIntent is null and this line throws.
        return shadowOf(age).getResultIntent().getStringExtra("birthdate");
    }
}
