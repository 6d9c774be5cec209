/*
 * First step of a password change: once the SDK accepts the old password, this listener asks it to
 * set the new one and hands over to PasswordModifyListener.
 */
package com.transsion.tudcui.activity.profile;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;

/*package*/ class PasswordVerifyListener implements TudcInnerListener.TudcPasswordVerifyListener {

    /**
     * Shared with PasswordModifyListener, which dismisses this activity's dialog and finishes it.
     */
    final ChangePasswordActivity activity;
    /**
     * The passwords as checked when the change was asked for. Edits made while waiting are not
     * sent.
     */
    private final String oldPassword;
    private final String newPassword;

    PasswordVerifyListener(ChangePasswordActivity _activity) {
        activity = _activity;
        oldPassword = activity.oldPasswordInput.getText().toString();
        newPassword = activity.newPasswordInput.getText().toString();
    }


    @Override
    public void onPasswordVerifySuccess() {
        LogUtils.i("onPasswordVerifySuccess");

        // Passing this listener lets the next step reach the same activity without holding its own
        // reference.
        TUDCSdkInnerManager.getManager().modifyPassword(oldPassword, newPassword,
                new PasswordModifyListener(this));
    }

    @Override
    public void onPasswordVerifyError(int errorCode, String msg) {
        LogUtils.i("onPasswordVerifyError");

        // On failure the loading dialog closes and the server's message is toasted; no retry is
        // made.
        if (activity != null && (!activity.isFinishing()) &&
                (activity.progressDialog.isShowing())) {
            activity.progressDialog.dismiss();
        }

        ToastUtil.showToast(msg);
    }
}
