/*
 * Receives the result of the regType 1 request, which verifies the phone by SMS code for a
 * third-party sign-in. Success shows a fixed toast, closes the progress dialog and opens
 * SuccessActivity with the typed phone number, then finishes the activity. Failure shows a toast
 * and closes the dialog, leaving the user on the form.
 */
package com.transsion.tudcui.activity.register;

import android.content.Intent;
import android.text.TextUtils;

import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.SuccessActivity;

class ThirdPartLoginListener implements TudcInnerListener.TudcLoginListener {

    final RegisterActivity activity;

    ThirdPartLoginListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTudcLoginSuccess(String ticket, String secure_st, String userId) {
        //第三方用户登陆请求成功
        ToastUtil.showToast("第三方帐号(google,twitter,facebook)登录成功");
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Unlike the registerByPhone path, no token exchange and no TUDCInternal login call happen
        // before SuccessActivity opens.
        Intent intent = new Intent(activity, SuccessActivity.class);
        intent.putExtra("register", activity.phoneEditText.getText().toString());
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onTudcLoginError(int result, String errMsg) {
        //登陆失败
        if (result == 4096) {
            ToastUtil.showToast(R.string.network_unavailable);
        } else {

            if (!TextUtils.isEmpty(errMsg)) {
                // show exception(其他错误提示)
                ToastUtil.showToast(errMsg);
            }
        }
        // Unlike in the bind listener, the toast is chosen before the dialog is dismissed; 4096
        // gives the network message, and other codes show errMsg only when it is non-empty.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

}
