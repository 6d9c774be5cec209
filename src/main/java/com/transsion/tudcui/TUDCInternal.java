/*
 * Gives apps one static front over the account SDK and its screens. init builds a channel id and
 * starts the SDK; login either reports a stored session at once or opens a login page; logout,
 * syncProfile and updateProfile call the SDK or, for OS accounts, the local user store. init hands
 * its context to CoreUtil.init, and every other method takes its context from
 * CoreUtil.getContext(), so init is expected to run first. Session state is read from the Account
 * singleton on each call, never cached here.
 */
package com.transsion.tudcui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.afmobi.tudcsdk.Tudcsdk;
import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.afmobi.tudcsdk.midcore.param.TUDCUserProfiles;
import com.rlk.misdk.account.UserAccountStore;
import com.rlk.misdk.account.UserInfo;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.json.Tson;
import com.transsion.tudcui.activity.login.Login3rdActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.transsion.tudcui.activity.profile.RetrivePasswordActivity;
import com.transsion.tudcui.activity.register.RegisterActivity;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.bean.ChangeProfile;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.listeners.Listeners;
import com.transsion.tudcui.listeners.LoginListener;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;
import com.transsion.tudcui.listeners.ProfileUpdateListener;

/**
 * Static entry point to the account SDK and its screens. Results reach callers through the one
 * shared Listeners set; a profile update's result reaches only the listener passed with it.
 */
public class TUDCInternal {
    /**
     * Lives for the whole process. The registerListener overloads add to it, and login, logout and
     * syncProfile report through it, so anyone registered hears results no matter who started the
     * call.
     */
    private static Listeners listeners = new Listeners();

    private TUDCInternal() {
    }

    public static void init(Context context, String channelId) {
        LogUtils.i("TUDCInternal init");
        CoreUtil.init(context);
        new LogUtils.Builder().setBorderSwitch(false).setLogSwitch(true).setGlobalTag("TUDC_LIB");
        Tudcsdk.setDebugModel(true);
        Tudcsdk.setToShareTgtByAuthorize(true);
        // For brand "B", model "M1", package "app.pkg" and channelId "c7" the id is
        // "B_M1_app.pkg_c7"; a null channelId leaves "B_M1_app.pkg".
        String id = Build.BRAND + "_" + Build.MODEL + "_" + context.getPackageName();
        if (channelId != null) {
            id = id + "_" + channelId;
        }
        Tudcsdk.setChannelId(id);
        // The debug, sharing and channel settings above are all applied before sdkInitialize runs.
        // It is given CoreUtil's context, not the caller's.
        Tudcsdk.sdkInitialize(CoreUtil.getContext(), null);
    }

    public static void unInit() {
    }

    public static Listeners getListeners() {
        return listeners;
    }

    /**
     * The flag goes to the "TUDC" preferences under "IS_THIRD" in multi-process mode. If a session
     * exists, LoginListeners get loginSuccess at once and no page opens. Otherwise thirdLogin
     * picks Login3rdActivity over LoginActivity, and this method returns before any login
     * completes.
     */
    public static void login(boolean thirdLogin) {
        Class<?> cls;
        LogUtils.d("TUDCInternal login isThird:" + thirdLogin);
        // The flag is stored before the login check, so it is updated even when no page opens.
        CoreUtil.getContext().getSharedPreferences("TUDC", Context.MODE_MULTI_PROCESS).edit().putBoolean("IS_THIRD", thirdLogin).apply();
        Account account = Account.getInstance();
        if (account.isLogin()) {
            LogUtils.d("TUDCInternal login \u5df2\u7ecf\u767b\u9646");
            loginSuccess(account.getOpenId(), account.getToken());
            return;
        }
        LogUtils.d("TUDCInternal login \u6ca1\u6709\u767b\u9646\u8df3\u8f6c\u5230\u767b\u9646\u9875\u9762");
        if (thirdLogin) {
            cls = Login3rdActivity.class;
        } else {
            cls = LoginActivity.class;
        }
        Intent intent = new Intent(CoreUtil.getContext(), cls);
        // The new-task flag lets the activity start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CoreUtil.getContext().startActivity(intent);
    }

    /**
     * Every LoginListener in the shared set gets the call. login uses it when a session already
     * exists.
     */
    public static void loginSuccess(long openId, String token) {
        listeners.loginSuccess(openId, token);
    }

    /**
     * The listener stays in the shared set after the page closes, until
     * unregisterListener(LoginListener) removes it.
     */
    public static void register(LoginListener listener) {
        LogUtils.i("TUDCInternal register");
        listeners.addLoginListener(listener);
        Intent intent = new Intent(CoreUtil.getContext(), RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CoreUtil.getContext().startActivity(intent);
    }

    public static void retrivePassword() {
        LogUtils.i("TUDCInternal retrivePassword");
        Intent intent = new Intent(CoreUtil.getContext(), RetrivePasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CoreUtil.getContext().startActivity(intent);
    }

    /**
     * The local Account is logged out before the server call, so it stays logged out even if
     * onLogoutFail later fires. Only on success is the account cleared and logoutSuccess sent.
     */
    public static void logout() {
        Account.getInstance().logout();
        TUDCSdkInnerManager.getManager().logOut(new TudcInnerListener.OnLogoutTudcListener() {
            @Override
            public void onLogoutSuccess() {
                Account.getInstance().clear();
                TUDCInternal.listeners.logoutSuccess();
            }

            @Override
            public void onLogoutFail(int errorCode, String errorMsg) {
                TUDCInternal.listeners.logoutFail(errorCode, errorMsg);
            }
        });
    }

    public static void enterProfile() {
        Intent intent = new Intent(CoreUtil.getContext(), ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CoreUtil.getContext().startActivity(intent);
    }

    /**
     * When no one is logged in, this returns with no listener call. OS accounts are read from the
     * local user store; other accounts are fetched from the SDK.
     */
    public static void syncProfile() {
        LogUtils.i("TUDCInternal syncProfile");
        final Account account = Account.getInstance();
        final Profile profileResult = new Profile();
        if (account.isLogin()) {
            if (account.isOSAccount()) {
                UserInfo userInfo = new UserAccountStore(CoreUtil.getContext()).getUserInfo();
                if (userInfo != null) {
                    profileResult.setAvatar(userInfo.getHeadPortraitUrl());
                    profileResult.setBirthdate(userInfo.getAge());
                    profileResult.setCountry(userInfo.getCountry());
                    // Gender 1 maps to "F", and every other value, such as 0 or 2, maps to "M".
                    profileResult.setSex(userInfo.getGender() == 1 ? "F" : "M");
                    profileResult.setNickname(userInfo.getName());
                    profileResult.setCc(userInfo.getPhoneCountryCode());
                    profileResult.setState(userInfo.getRegion());
                    profileResult.setOpenid(userInfo.getUid());
                    account.saveProfile(profileResult);
                    listeners.profileSyncSuccess();
                    return;
                }
                // With no stored user info, the fail is reported first and then logout runs, so
                // listeners also get a logout result.
                listeners.profileSyncFail(-1, "fail");
                logout();
                return;
            }
            // The id is taken as a decimal string when the request starts, so the callback can
            // compare it with the account that is current when the reply arrives.
            final String openId = "" + Account.getInstance().getOpenId();
            TUDCSdkInnerManager.getManager().getProfile(openId, new TudcInnerListener.GetProfileListener() {
                @Override
                public void onGetProfileSuccess(TUDCUserProfiles profile) {
                    // Ignore the result if the logged-in account changed meanwhile
                    if (openId.equals(String.valueOf(Account.getInstance().getOpenId()))) {
                        LogUtils.i("TUDCInternal onGetProfileSuccess");
                        profileResult.setNickname(profile.name);
                        profileResult.setSex(profile.sex);
                        profileResult.setAvatar(profile.avatar);
                        profileResult.setBirthdate(profile.birthdate);
                        profileResult.setCountry(profile.country);
                        profileResult.setState(profile.state);
                        profileResult.setCity(profile.city);
                        profileResult.setPhone(profile.phone);
                        profileResult.setCc(profile.cc);
                        profileResult.setEmail(profile.email);
                        // This runs after the setNickname from profile.name, so the saved nickname
                        // is profile.nickname.
                        profileResult.setNickname(profile.nickname);
                        account.saveProfile(profileResult);
                        TUDCInternal.listeners.profileSyncSuccess();
                        return;
                    }
                    // The reply belongs to another account, so it is dropped and reported as fail
                    // with code -1.
                    TUDCInternal.listeners.profileSyncFail(-1, "fail");
                }

                @Override
                public void onGetProfileError(int errorCode, String errorMsg) {
                    LogUtils.i("TUDCInternal onGetProfileError");
                    TUDCInternal.listeners.profileSyncFail(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * The listener hears the result of this call only; a null listener hears nothing. OS accounts
     * are written to the local store and succeed at once, with no server call. Other accounts are
     * sent to the SDK as JSON.
     */
    public static void updateProfile(Profile brandProfile, ProfileUpdateListener listener) {
        LogUtils.i("TUDCInternal updateProfile");
        // This local set hides the static field, so the shared listeners never hear of updates.
        final Listeners listeners = new Listeners();
        listeners.addProfileUpdateListener(listener);
        Account account = Account.getInstance();
        if (account.isOSAccount()) {
            UserAccountStore accountStore = new UserAccountStore(CoreUtil.getContext());
            UserInfo userInfo = new UserInfo();
            userInfo.setHeadPortraitUrl(brandProfile.getAvatar());
            userInfo.setAge(brandProfile.getBirthdate());
            userInfo.setCountry(brandProfile.getCountry());
            // "F" becomes 1 and any other sex becomes 0. syncProfile reads 1 back as "F" and 0 as
            // "M".
            userInfo.setGender(brandProfile.getSex().equals("F") ? 1 : 0);
            userInfo.setName(brandProfile.getNickname());
            userInfo.setPhoneCountryCode(brandProfile.getCc());
            userInfo.setRegion(brandProfile.getState());
            accountStore.updateUserInfo(userInfo);
            listeners.profileUpdateSuccess();
            return;
        }
        // This writes the openid into the caller's own Profile object before it is copied into a
        // ChangeProfile.
        brandProfile.setOpenid(account.getOpenId());
        ChangeProfile profile = new ChangeProfile();
        profile.clone(brandProfile);
        // The openId is sent as a decimal string, and the profile as JSON built by Tson from the
        // ChangeProfile.
        TUDCSdkInnerManager.getManager().updateProfile("" + account.getOpenId(), Tson.toJson(profile), new TudcInnerListener.UpdateProfileListener() {
            @Override
            public void onUpdateProfileSuccess() {
                LogUtils.i("TUDCInternal onUpdateProfileSuccess");
                listeners.profileUpdateSuccess();
            }

            @Override
            public void onUpdateProfileError(int errorCode, String errorMsg) {
                LogUtils.i("TUDCInternal onUpdateProfileError " + errorCode);
                listeners.profileUpdateFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Overloads are picked by the listener's static type, so a bare null argument does not compile
     * as ambiguous.
     */
    public static void registerListener(LoginListener listener) {
        listeners.addLoginListener(listener);
    }

    public static void unregisterListener(LoginListener listener) {
        listeners.removeLoginListener(listener);
    }

    public static void registerListener(LogoutListener listener) {
        listeners.addLogoutListener(listener);
    }

    public static void unregisterListener(LogoutListener listener) {
        listeners.removeLogoutListener(listener);
    }

    public static void registerListener(ProfileSyncListener listener) {
        listeners.addProfileSyncListener(listener);
    }

    public static void unregisterListener(ProfileSyncListener listener) {
        listeners.removeProfileSyncListener(listener);
    }

    public static String getToken() {
        return Account.getInstance().getToken();
    }

    public static long getOpenId() {
        return Account.getInstance().getOpenId();
    }

    public static Profile getProfile() {
        return Account.getInstance().getProfile();
    }

    /**
     * Reads Account.isLogin on the calling thread. The callback overload below uses isLoginSaved
     * off the main thread.
     */
    public static boolean isLogin() {
        return Account.getInstance().isLogin();
    }

    public static boolean isOSAccount() {
        return Account.getInstance().isOSAccount();
    }

    // Checks the login state in the background and reports it on the main thread
    public static void isLogin(final LoginStateCallback callback) {
        // callback must not be null, since onPostExecute calls it without a check.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return Account.getInstance().isLoginSaved();
            }

            @Override
            protected void onPostExecute(Boolean loggedIn) {
                super.onPostExecute(loggedIn);
                callback.onResult(loggedIn);
            }
        }.execute();
    }

    /**
     * Gets the result of isLogin(LoginStateCallback) once, on the main thread.
     */
    public interface LoginStateCallback {
        void onResult(boolean loggedIn);
    }
}
