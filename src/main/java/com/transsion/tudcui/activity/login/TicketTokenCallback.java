/*
 * Handles the result of trading a login ticket for a user id and token, which TudcLoginCallback
 * starts. On success it records the login with TUDCInternal, finishes the login activity and may
 * dismiss its dialog. On failure it logs the error, shows a failure toast, dismisses a showing
 * dialog and passes the code and message to the TUDCInternal listeners. It reaches the activity
 * only through the wrapped callback.
 */
package com.transsion.tudcui.activity.login;

import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.listeners.RetriveTokenListener;

class TicketTokenCallback implements RetriveTokenListener {
    final TudcLoginCallback callback;

    TicketTokenCallback(TudcLoginCallback tudcLoginCallback) {
        this.callback = tudcLoginCallback;
    }

    @Override
    public void onSuccess(long dcUserId, String dcToken) {
        LogUtils.i("ticketToToken success");
        TUDCInternal.loginSuccess(dcUserId, dcToken);
        callback.activity.finish();
        if (null != callback.activity && !callback.activity.isFinishing() && callback.activity.progressDialog.isShowing()) {
            callback.activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onFail(int errCode, String errMsg) {
        LogUtils.e("ticketToToken fail code:" + errCode + ", errMsg:" + errMsg);
        ToastUtil.showToast(R.string.login_fail);
        if (null != callback.activity && !callback.activity.isFinishing() && callback.activity.progressDialog.isShowing()) {
            callback.activity.progressDialog.dismiss();
        }
        TUDCInternal.getListeners().loginFail(errCode, errMsg);
    }

}
