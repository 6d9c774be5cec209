/*
 * Handles the answer to the phone-availability check that RegisterActivity's get-code button
 * starts. If the number is free, it moves on to an SMS code request, for registration or, when
 * regType is 2, for binding, and the shared smsCodeListener receives that result. If the number is
 * taken or the check fails, it closes the activity's current progressDialog and shows a toast. It
 * reads and writes the activity's package-private fields directly.
 */
package com.transsion.tudcui.activity.register;

import android.text.TextUtils;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.utils.TudcAppUtils;

/**
 * Holds a strong reference to the activity, unlike the weakly referencing listeners nested in
 * RegisterActivity; a new instance is made for each get-code click.
 */
class PhoneCheckListener implements TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener {

    final RegisterActivity activity;

    PhoneCheckListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTudcCheckPhoneNumberIsRegistedCompleled(boolean isSignup) {
        LogUtils.i("onTudcCheckPhoneNumberIsRegistedCompleled " + isSignup);
        // isSignup false means the number is free, so the matching SMS code is requested and the
        // dialog stays up until SmsCodeListener answers. phoneEdited marks the number as checked.
        if (!isSignup) {
            activity.phoneEdited = true;
            if (activity.regType != 2) {//注册
                TUDCSdkInnerManager.getManager().getSmscodeForRegister(
                        activity.phoneEditText.getText().toString(),
                        TudcAppUtils.getPhoneCountryCode(activity.getApplicationContext()),
                        activity.smsCodeListener);
            } else {//绑定手机
                TUDCSdkInnerManager.getManager().getSmscodeForBind(
                        activity.phoneEditText.getText().toString(),
                        TudcAppUtils.getPhoneCountryCode(activity.getApplicationContext()),
                        activity.smsCodeListener);
            }
        } else {
            //已被注册
            activity.showPhoneExistError("");
            // When regType is 0, showPhoneExistError has already called finish on the activity,
            // and the dialog is still dismissed afterwards.
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onTudcCheckPhoneNumberIsRegistedError(int code, String errorMsg) {
        //校验失败
        LogUtils.i("onTudcCheckPhoneNumberIsRegistedError " + code + " " + errorMsg);
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // Code 4096 always gets the network toast; any other code shows nothing at all when
        // errorMsg is null or empty.
        if (code == 4096) {
            ToastUtil.showToast(R.string.network_unavailable);
        } else {
            if (!TextUtils.isEmpty(errorMsg)) {
                // Code 111002 with a non-empty message is treated like a taken number, so with
                // regType 0 the activity finishes; every other code gets the generic retry toast.
                if (code == 111002) {
                    activity.showPhoneExistError(errorMsg);
                } else {
                    ToastUtil.showToast(R.string.failed_please_try_again);
                }
            }
        }
    }
}
