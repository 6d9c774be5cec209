// Stand-in for the account server's SDK: its provider logins (Google, Facebook, Twitter). The
// provider sign-in takes the device's account of that provider (AccountManager, by the account
// types below) and reports it with a fresh access token; then comes the account server's answer
// from the registry of TUDCSdkInnerManager: the account bound to that provider account, or 110002
// when none is (110008 when it is asked again before a phone is bound). Answers are synchronous, on the caller's thread.
package com.afmobi.tudcsdk.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.afmobi.tudcsdk.login.model.listener.Tudc3rdInnerListener;

public class TUDCSdk3rdInnerManager {

    /** Account types the providers' apps keep on the device. */
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String FACEBOOK_ACCOUNT_TYPE = "com.facebook.auth.login";
    public static final String TWITTER_ACCOUNT_TYPE = "com.twitter.android.auth.login";

    private static final int NO_PROVIDER_ACCOUNT = -1;
    private static final String NOT_REGISTERED = "third-party account not bound to a TUDC account";

    private static final TUDCSdk3rdInnerManager MANAGER = new TUDCSdk3rdInnerManager();

    private final TUDCSdkInnerManager registry = TUDCSdkInnerManager.getManager();

    private TUDCSdk3rdInnerManager() {
    }

    public static TUDCSdk3rdInnerManager getManager() {
        return MANAGER;
    }

    /** Google open id and address are the account's name. */
    public void loginByGoogle(Activity activity, Tudc3rdInnerListener.GoogleLoginListener listener) {
        String account = deviceAccount(activity, GOOGLE_ACCOUNT_TYPE);
        if (account == null) {
            listener.googleAuthFail();
            return;
        }
        listener.googleAuthSuccess(account, TUDCSdkInnerManager.newId(), account);
        int miss = registry.missCode(2, account);
        TUDCSdkInnerManager.Member member = registry.findThird(2, account);
        if (member == null) {
            listener.googleLoginTudcError(miss, NOT_REGISTERED);
        } else {
            listener.googleLoginTudcSuccess(registry.openSession(member), TUDCSdkInnerManager.newId(),
                    String.valueOf(member.openId));
        }
    }

    public void loginByFaceBook(Activity activity, Tudc3rdInnerListener.FaceBookLoginListener listener) {
        String account = deviceAccount(activity, FACEBOOK_ACCOUNT_TYPE);
        if (account == null) {
            listener.facebookLoginFail(NO_PROVIDER_ACCOUNT, "no Facebook account on this device");
            return;
        }
        listener.facebookAuthSuccess(account, TUDCSdkInnerManager.newId());
        int miss = registry.missCode(1, account);
        TUDCSdkInnerManager.Member member = registry.findThird(1, account);
        if (member == null) {
            listener.facebookLoginTudcError(miss, NOT_REGISTERED);
        } else {
            listener.facebookLoginTudcSuccess(registry.openSession(member), TUDCSdkInnerManager.newId(),
                    String.valueOf(member.openId));
        }
    }

    public void loginByTwitter(Activity activity, Tudc3rdInnerListener.TwitterLoginListner listener) {
        String account = deviceAccount(activity, TWITTER_ACCOUNT_TYPE);
        if (account == null) {
            listener.TwitterLoginFail(NO_PROVIDER_ACCOUNT, "no Twitter account on this device");
            return;
        }
        listener.twitterAuthSuccess(TUDCSdkInnerManager.newId(), TUDCSdkInnerManager.newId(), account);
        int miss = registry.missCode(3, account);
        TUDCSdkInnerManager.Member member = registry.findThird(3, account);
        if (member == null) {
            listener.TwitterLoginFail(miss, NOT_REGISTERED);
        } else {
            listener.TwitterLoginSuccess(registry.openSession(member), TUDCSdkInnerManager.newId(),
                    String.valueOf(member.openId));
        }
    }

    /** The sign-ins launch no screen, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Logins answer before they return, so no listener is left to cancel. */
    public void cancelLoginByGoogleListener() {
    }

    public void cancelLoginByFacebookListener() {
    }

    public void cancelLoginByTwitterListener() {
    }

    /** Name of the device's first account of the type, or null. */
    private static String deviceAccount(Context context, String type) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
