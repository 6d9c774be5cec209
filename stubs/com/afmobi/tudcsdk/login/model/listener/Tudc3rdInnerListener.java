// Stand-in for the account server's SDK: the callbacks of its provider logins. Each login reports
// the provider's auth first, then the account server's answer for that provider account.
package com.afmobi.tudcsdk.login.model.listener;

import com.google.android.gms.common.ConnectionResult;

public interface Tudc3rdInnerListener {

    interface GoogleLoginListener {
        void googleAuthSuccess(String gmailAddress, String accessToken, String account);

        void googleAuthFail();

        void onConnectionFailed(ConnectionResult connectionResult);

        void googleLoginTudcSuccess(String ticket, String secure_st, String userId);

        void googleLoginTudcError(int errorCode, String errorMessage);
    }

    interface FaceBookLoginListener {
        void facebookAuthSuccess(String account, String accessToken);

        void facebookLoginCancel();

        void facebookLoginFail(int errorCode, String errorMessage);

        void facebookLoginTudcSuccess(String ticket, String secure_st, String userId);

        void facebookLoginTudcError(int errorCode, String errorMessage);
    }

    interface TwitterLoginListner {
        void twitterAuthSuccess(String tokenSecret, String accessToken, String userId);

        void TwitterLoginSuccess(String ticket, String secure_st, String userId);

        /** Both a failed Twitter sign-in and the account server's refusal. */
        void TwitterLoginFail(int errorCode, String errorMessage);
    }
}
