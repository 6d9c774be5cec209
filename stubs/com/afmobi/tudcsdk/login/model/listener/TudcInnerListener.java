// Stand-in for the account server's SDK: the callbacks of its account calls.
package com.afmobi.tudcsdk.login.model.listener;

import com.afmobi.tudcsdk.midcore.param.TUDCUserProfiles;

/**
 * Groups the callbacks of the account calls; every interface has an error method taking a numeric
 * code and a message, and besides its success method the upload listener also reports progress and
 * the phone-account login listener also reports cancellation.
 */
public interface TudcInnerListener {

    /** userId is the account's open id as a string. */
    interface TudcLoginListener {
        void onTudcLoginSuccess(String ticket, String secure_st, String userId);

        void onTudcLoginError(int errorCode, String errMsg);
    }

    interface TudcRegisterListener {
        void onTudcRegisterSuccess(String ticket, String phone, String secure_st);

        void onTudcRegisterCodeError(int code, String message);
    }

    /** Answers the ticket-to-token exchange. */
    interface GetTokenByTicketListener {
        void onGetTokenSuccess(long openId, String token);

        void onGetTokenError(int code, String message);
    }

    interface GetTudcSMSCodeListener {
        void onGetTudcSMSCodeSuccess();

        void onGetTudcSMSCodeError(int code, String errorMsg);
    }

    interface TudcCheckPhoneNumberIsRegistedListener {
        void onTudcCheckPhoneNumberIsRegistedCompleled(boolean isRegistered);

        void onTudcCheckPhoneNumberIsRegistedError(int code, String errorMsg);
    }

    interface TudcPasswordResetListener {
        void onPasswordResetCompleled();

        void onPasswordResetError(int errType, String errMsg);
    }

    interface TudcPasswordVerifyListener {
        void onPasswordVerifySuccess();

        void onPasswordVerifyError(int errorCode, String msg);
    }

    interface TudcPasswordModifyListener {
        void onPasswordModifySuccess();

        void onPasswordModifyError(int errorCode, String msg);
    }

    interface OnThirdAccountBindToPhoneListener {
        void onThirdAccountBindToPhoneSuccess(String userId, String ticket, String phone);

        void onThirdAccountBindToPhoneError(int result, String errMsg);
    }

    interface OnLogoutTudcListener {
        void onLogoutSuccess();

        void onLogoutFail(int errorCode, String errorMsg);
    }

    interface GetProfileListener {
        void onGetProfileSuccess(TUDCUserProfiles profile);

        void onGetProfileError(int errorCode, String errorMsg);
    }

    interface UpdateProfileListener {
        void onUpdateProfileSuccess();

        void onUpdateProfileError(int errorCode, String errorMsg);
    }

    interface OnFileUpLoadListener {
        void onProgress(Object file, int bytes);

        void onFileUpLoadCompleled(String uri);

        void onFileUpLoadError(int code, String msg);
    }

    /** info is the session token the phone's account service grants. */
    interface HiAccountLoginListener {
        void hiAccountLoginSuccess(String userId, String info);

        void hiAccountLoginFail(int errorCode, String errorDesc);

        void hiAccountLoginCancel();
    }
}
