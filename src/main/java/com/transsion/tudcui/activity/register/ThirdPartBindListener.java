/*
 * Receives the result of binding a phone number to a third-party account, the regType 2 path of
 * RegisterActivity's register button. Success shows a fixed toast, closes the progress dialog and
 * opens SuccessActivity with the typed phone number before finishing the activity; failure closes
 * the dialog and shows a toast.
 */
package com.transsion.tudcui.activity.register;

import android.content.Intent;
import android.text.TextUtils;

import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.SuccessActivity;

class ThirdPartBindListener implements TudcInnerListener.OnThirdAccountBindToPhoneListener {

    final RegisterActivity activity;

    ThirdPartBindListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThirdAccountBindToPhoneSuccess(String userId, String ticket, String phone) {
        //绑定成功
        ToastUtil.showToast("绑定成功");
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        Intent intent = new Intent(activity, SuccessActivity.class);
        intent.putExtra("register", activity.phoneEditText.getText().toString());
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onThirdAccountBindToPhoneError(int result, String errMsg) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        // 4096 gives the network toast; other errors show the server's errMsg text as it is, and
        // nothing when it is null or empty.
        if (result == 4096) {
            ToastUtil.showToast(R.string.network_unavailable);
        } else {
            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtil.showToast(errMsg);
            }
        }
    }
}
