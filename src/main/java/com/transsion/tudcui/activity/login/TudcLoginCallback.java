/*
 * Receives the SDK's answer to a password login started by LoginActivity. Success does not finish
 * the login here: the ticket goes to SDKWraper.ticketToToken with a TicketTokenCallback that wraps
 * this object, while secure_st and userId go unused. An error dismisses a still-showing loading
 * dialog, tells the TUDCInternal listeners and shows a failure toast.
 */
package com.transsion.tudcui.activity.login;

import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.wrapper.SDKWraper;

class TudcLoginCallback implements TudcInnerListener.TudcLoginListener {
    final LoginActivity activity;

    TudcLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTudcLoginSuccess(String ticket, String secure_st, String userId) {
        LogUtils.i("onTudcLoginSuccess");
        SDKWraper.ticketToToken(ticket,new TicketTokenCallback(this));
    }

    @Override
    public void onTudcLoginError(int errCode, String errMsg) {
        LogUtils.i("onTudcLoginError  code:" + errCode + ", errMsg:" + errMsg);
        if (null != activity && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        TUDCInternal.getListeners().loginFail(errCode, errMsg);
        ToastUtil.showToast(R.string.login_fail);
    }


}
