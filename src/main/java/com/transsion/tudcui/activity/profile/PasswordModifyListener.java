/*
 * Handles the SDK's answer to the password change that PasswordVerifyListener starts, reaching the
 * screen through that listener's activity field.
 */
package com.transsion.tudcui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.activity.login.Login3rdActivity;
import com.transsion.tudcui.activity.login.LoginActivity;

class PasswordModifyListener implements TudcInnerListener.TudcPasswordModifyListener {

    private final PasswordVerifyListener verifyListener;


    PasswordModifyListener(PasswordVerifyListener _verifyListener) {
        verifyListener = _verifyListener;
    }

    @Override
    public void onPasswordModifySuccess() {
        LogUtils.i("onPasswordModifySuccess");

        // On success the session is ended, the loading dialog closed and the change screen
        // finished, after which the user is sent to sign in again.
        TUDCInternal.logout();

        if (verifyListener.activity != null && (!verifyListener.activity.isFinishing()) &&
                (verifyListener.activity.progressDialog.isShowing())) {
            verifyListener.activity.progressDialog.dismiss();
        }
        verifyListener.activity.finish();

        SharedPreferences preferences = CoreUtil.getContext().getSharedPreferences("TUDC", Context.MODE_MULTI_PROCESS);
        Intent intent = null;
        // The "IS_THIRD" flag in the "TUDC" preferences picks the third-party login screen; when
        // absent it defaults to the regular one.
        boolean isThirdLogin = preferences.getBoolean("IS_THIRD", false);
        if (isThirdLogin) {
            intent = new Intent(verifyListener.activity, Login3rdActivity.class);
        } else {
            intent = new Intent(verifyListener.activity, LoginActivity.class);
        }
        // The finished activity still serves as the context that launches the login screen.
        verifyListener.activity.startActivity(intent);
    }

    @Override
    public void onPasswordModifyError(int errorCode, String msg) {
        LogUtils.i("onPasswordModifyError");

        // The dialog is only dismissed while the activity is alive; the server's message is then
        // toasted either way.
        if (verifyListener.activity != null && (!verifyListener.activity.isFinishing()) &&
                (verifyListener.activity.progressDialog.isShowing())) {
            verifyListener.activity.progressDialog.dismiss();
        }

        ToastUtil.showToast(msg);
    }
}
