package com.transsion.tudcui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afmobi.tudcsdk.utils.NetWorkUtil;
import com.transsion.core.CoreUtil;
import com.transsion.tudcui.R;

/**
 * Small helpers shared by the account screens.
 */
public class TudcAppUtils {
    /** Where the chosen phone country is kept; ProfileEditActivity writes the code key too. */
    private static final String PREFS = "data";
    private static final String KEY_COUNTRY = "phoneCountry";
    private static final String KEY_COUNTRY_CODE = "phoneCountryCode";
    private static final String KEY_COUNTRY_CHANGED = "countryChanged";

    private TudcAppUtils() {
    }

    /**
     * Lets the window paint its own status and navigation bars, so BaseActivity's bar colours
     * show instead of a translucent system bar.
     */
    public static void setupActivity(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtlLanguage(Context context) {
        return isRtl(context);
    }

    /**
     * A progress spinner with the message; the user cannot cancel it, the caller dismisses it.
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tudc_loading_dialog);
        ((TextView) dialog.findViewById(R.id.tudc_loading_message)).setText(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** True for a non-empty text of the digits 0-9 only. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setCountry(Context context, String country) {
        prefs(context).edit().putString(KEY_COUNTRY, country).apply();
    }

    /** The stored country name, or "" when none is stored. */
    public static String getCountry(Context context) {
        return prefs(context).getString(KEY_COUNTRY, "");
    }

    public static String getPhoneCountry(Context context) {
        return getCountry(context);
    }

    public static void setCountryCode(Context context, String countryCode) {
        prefs(context).edit().putString(KEY_COUNTRY_CODE, countryCode).apply();
    }

    /** The stored dialling code, or "" when none is stored. */
    public static String getCountryCode(Context context) {
        return prefs(context).getString(KEY_COUNTRY_CODE, "");
    }

    public static String getPhoneCountryCode(Context context) {
        return getCountryCode(context);
    }

    /** Whether the user picked a country (setCountryChanged); until then detection runs. */
    public static boolean hasCountry(Context context) {
        return prefs(context).getBoolean(KEY_COUNTRY_CHANGED, false);
    }

    public static void setCountryChanged(Context context, boolean changed) {
        prefs(context).edit().putBoolean(KEY_COUNTRY_CHANGED, changed).apply();
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isInfinix() {
        return "Infinix".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isTecno() {
        return "TECNO".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isItel() {
        return "itel".equalsIgnoreCase(Build.BRAND);
    }

    /** HiOS is the system that TECNO phones run. */
    public static boolean isHiOS() {
        return isTecno();
    }

    /** True when some activity answers the phone account app's action. */
    public static boolean isAccountAppAvailable() {
        Intent intent = new Intent("com.rlk.mi.ACCOUNT");
        return !CoreUtil.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isPackageEnabled(String packageName) {
        try {
            return CoreUtil.getContext().getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package's launcher icon, or null when it is not installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Shows the activity as a full-width dialog at the bottom of the screen. */
    public static void applyDialogTheme(Activity activity) {
        Window window = activity.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return NetWorkUtil.isAvailable(context);
    }
}
