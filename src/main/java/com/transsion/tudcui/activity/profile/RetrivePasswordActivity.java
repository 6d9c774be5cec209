/*
 * Resets a forgotten password by phone and SMS code. Tapping get-code shows a loading dialog and
 * first checks whether the number is registered. A registered number, or error 111002, leads to an
 * SMS code request. A successful request starts a 60-second countdown on the button. The reset
 * button validates phone, code, password strength, password length and network, then calls
 * resetPassWordByPhone; success opens SuccessActivity and closes this screen. The three static
 * listeners reach the activity through weak references, and all of them share progressDialog,
 * which is replaced before each SDK call.
 */
package com.transsion.tudcui.activity.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afmobi.tudcsdk.internal.bean.ThirdPartParam;
import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.afmobi.tudcsdk.utils.NetWorkUtil;
import com.andexert.library.RippleView;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.CountryActivity;
import com.transsion.tudcui.activity.SuccessActivity;
import com.transsion.tudcui.password.PasswordInputHelper;
import com.transsion.tudcui.utils.TudcAppUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class RetrivePasswordActivity extends CountryActivity implements View.OnClickListener {

    /**
     * Replaced in onClick just before each SDK call; the listeners read and dismiss it, so it is
     * non-null by the time any callback runs.
     */
    private Dialog progressDialog;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView getCodeButton;
    /**
     * Created on the first successful SMS request and reused for later ones.
     */
    ResendCodeTimer resendTimer;

    private boolean codeSent;

    /**
     * Holds the activity weakly so a pending SDK callback does not keep a closed screen alive;
     * each callback returns early once the activity is gone.
     */
    private static class PhoneCheckListener implements TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener {
        WeakReference<RetrivePasswordActivity> activityRef;

        PhoneCheckListener(RetrivePasswordActivity activity) {
            activityRef = new WeakReference<RetrivePasswordActivity>(activity);
        }

        @Override
        public void onTudcCheckPhoneNumberIsRegistedCompleled(boolean isReg) {
            LogUtils.i("onTudcCheckPhoneNumberIsRegistedCompleled");
            if (activityRef.get() == null) {
                return;
            }

            if (!isReg) {
                ToastUtil.showToast(activityRef.get().getString(R.string.phone_no_exist));
                if (activityRef.get().progressDialog.isShowing()) {
                    activityRef.get().progressDialog.dismiss();
                }
            } else {
                // The loading dialog stays up; the SMS listener dismisses it when the code request
                // ends.
                activityRef.get().requestSmsCode();
            }
        }

        @Override
        public void onTudcCheckPhoneNumberIsRegistedError(int errType, String errMsg) {
            LogUtils.i("RetrivePasswordActivity", "onTudcCheckPhoneNumberIsRegistedError: code = " + errType + " errorMsg = " + errMsg);
            if (activityRef.get() == null) {
                return;
            }

            if (activityRef.get().progressDialog.isShowing()) {
                activityRef.get().progressDialog.dismiss();
            }

            // 4096: network error
            if (errType == 4096) {
                ToastUtil.showToast(R.string.network_unavailable);
            } else if (!TextUtils.isEmpty(errMsg)) {
                // Error 111002 also goes on to request a code, but the dialog was already
                // dismissed above, so that request runs without a spinner. Any other error with an
                // empty message shows no toast.
                if (errType==111002){
                    activityRef.get().requestSmsCode();
                }else {
                    ToastUtil.showToast(R.string.failed_please_try_again);
                }
            }
        }
    }

    private static class SmsCodeListener implements TudcInnerListener.GetTudcSMSCodeListener {
        WeakReference<RetrivePasswordActivity> activityRef;

        SmsCodeListener(RetrivePasswordActivity activity) {
            activityRef = new WeakReference<RetrivePasswordActivity>(activity);

        }

        @Override
        public void onGetTudcSMSCodeSuccess() {
            LogUtils.i("onGetTudcSMSCodeSuccess");
            if (activityRef.get() == null) {
                return;
            }
            // The countdown starts before the dialog is dismissed, so the button is locked by the
            // time the screen is usable again.
            activityRef.get().startResendTimer();
            if (activityRef.get().progressDialog.isShowing()) {
                activityRef.get().progressDialog.dismiss();
            }
        }

        @Override
        public void onGetTudcSMSCodeError(int errType, String errMsg) {
            LogUtils.i("RetrivePasswordActivity", "onGetTudcSMSCodeError: code = " + errType + " errorMsg = " + errMsg);
            if (activityRef.get() == null) {
                return;
            }

            if (activityRef.get().progressDialog.isShowing()) {
                activityRef.get().progressDialog.dismiss();
            }

            // 4096: network error
            if (errType == 4096) {
                ToastUtil.showToast(R.string.network_unavailable);
            } else if (!TextUtils.isEmpty(errMsg)) {
                ToastUtil.showToast(R.string.failed_please_try_again);
            }
        }

    }

    private static class PasswordResetListener implements TudcInnerListener.TudcPasswordResetListener {
        WeakReference<RetrivePasswordActivity> activityRef;

        PasswordResetListener(RetrivePasswordActivity activity) {
            activityRef = new WeakReference<RetrivePasswordActivity>(activity);
        }

        @Override
        public void onPasswordResetCompleled() {
            LogUtils.i("onPasswordResetCompleled");
            if (activityRef.get() == null) {
                return;
            }

            // Dismisses without a showing check; the dialog was shown in onClick just before the
            // reset call.
            activityRef.get().progressDialog.dismiss();
            ToastUtil.showToast(activityRef.get().getResources().getString(R.string.retrieve_success));
            // The screen finishes after starting SuccessActivity, so back does not return to the
            // reset form.
            Intent intent = new Intent(activityRef.get(), SuccessActivity.class);
            activityRef.get().startActivity(intent);
            activityRef.get().finish();
        }

        @Override
        public void onPasswordResetError(int errType, String errMsg) {
            LogUtils.i("onPasswordResetError " + errType + " s = " + errMsg);
            if (activityRef.get() == null) {
                return;
            }

            activityRef.get().progressDialog.dismiss();
            // Here 111002 means the number is unknown, unlike in the registration check, where it
            // leads on to an SMS request.
            if (errType==111002){
                ToastUtil.showToast(activityRef.get().getString(R.string.phone_no_exist));
            }else {
                ToastUtil.showToast(R.string.failed_please_try_again);
            }
        }
    }

    /**
     * A non-static inner class, so onTick can call the activity's getString directly.
     */
    public class ResendCodeTimer extends CountDownTimer {

        private TextView button;
        private Context context;

        public ResendCodeTimer(Context context, TextView button, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.button = button;
            this.context = context;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setClickable(false);
            // Shows whole seconds rounded down, e.g. 59,999 ms left gives "(59)" after the resend
            // label. The button is made unclickable again on every tick.
            button.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.resend_code), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the plain label and lets the user request a new code.
            button.setText(context.getResources().getString(R.string.resend_code));
            button.setClickable(true);
        }
    }

    private SmsCodeListener smsCodeListener;
    private PasswordResetListener passwordResetListener;
    private PhoneCheckListener phoneCheckListener;

    private void noop() {

    }

    /**
     * The TextView's enabled state and the surrounding RippleView's background are switched
     * together, so the button looks and acts disabled as one.
     */
    private void setGetCodeEnabled(boolean enabled) {
        getCodeButton.setEnabled(enabled);
        RippleView btn = findViewById(R.id.rippleview_get_code);
        if (enabled) {
            btn.setBackgroundResource(R.drawable.button_shape_sms_code);
        } else {
            btn.setBackgroundResource(R.drawable.button_shape_sms_code_normal);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.getString("gmail_address");
                extras.getInt("reg_type", 0);
                final ThirdPartParam thirdPartParam = (ThirdPartParam) extras
                        .getSerializable("third_param");
            }
        }
    }

    private void requestSmsCode() {
        // The country code is looked up fresh from TudcAppUtils each time the request is made.
        TUDCSdkInnerManager.getManager().getSmscodeforForgotPassword(phoneEdit.getText().toString(),
                TudcAppUtils.getPhoneCountryCode(getApplicationContext()), smsCodeListener);
    }

    /**
     * On reuse, the running countdown is cancelled and onFinish resets the label before restarting
     * at 60 s with 1 s ticks.
     */
    private void startResendTimer() {
        if (resendTimer == null) {
            resendTimer = new ResendCodeTimer(this, getCodeButton, 60 * 1000, 1000);
        } else {
            resendTimer.cancel();
            resendTimer.onFinish();
        }
        resendTimer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_acitvity_retrievepassword);

        // Each listener is created once and reused for every request this screen makes.
        smsCodeListener = new SmsCodeListener(this);
        passwordResetListener = new PasswordResetListener(this);
        phoneCheckListener = new PhoneCheckListener(this);

        phoneEdit = findViewById(R.id.register_phone_EditText);
        phoneEdit.setText("");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    codeSent = false;
                    // Any non-empty text enables get-code, even spaces only; the registration
                    // check then sends the trimmed, empty number.
                    setGetCodeEnabled(s.toString().length() >= 1);
                }

            }
        });

        getCodeButton = findViewById(R.id.textview_get_code);
        getCodeButton.setOnClickListener(this);

        codeEdit = findViewById(R.id.tv_code);
        passwordEdit = findViewById(R.id.et_password);
        passwordEdit.setHint(R.string.new_password);
        findViewById(R.id.register_button).setOnClickListener(this);

        RippleView backButton = findViewById(R.id.findPwByMessage_back);
        backButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                TudcAppUtils.hideSoftInput(RetrivePasswordActivity.this);
                finish();
            }
        });
        // Starts disabled because the watcher has not fired yet for the empty field.
        setGetCodeEnabled(false);
        readIntentExtras();
        noop();
        initViews();
        // Binds the password helper to the frame that holds the password field.
        PasswordInputHelper helper = new PasswordInputHelper(findViewById(R.id.framelayout_password));
        helper.bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In right-to-left locales the code field is right-aligned; this is reapplied on every
        // resume.
        if (TudcAppUtils.isRtlLanguage(this) && codeEdit != null) {
            codeEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, and onFinish restores the button's label and clickability.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer.onFinish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_get_code) {
            // The network is checked before the dialog is created, so no spinner is left showing
            // when offline.
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(R.string.network_unavailable);
                return;
            }

            progressDialog = TudcAppUtils.createLoadingDialog(this, getString(R.string.please_wait));
            progressDialog.show();

            // The number is trimmed for the registration check.
            TUDCSdkInnerManager.getManager().checkPhoneNumberIsRegisted(phoneEdit.getText().toString().trim(),
                    TudcAppUtils.getPhoneCountryCode(getApplicationContext()), phoneCheckListener);
        } else if (id == R.id.register_button) {
            // Checks run in order (phone, code, password, strength, length, network); the first
            // failure shows its toast and stops the reset.
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtil.showToast(getString(R.string.tudc_phone_cannot_empty));
                return;
            }

            if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                ToastUtil.showToast(getString(R.string.tudc_sms_code_cannot_empty));
                return;
            }
            if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                ToastUtil.showToast(getString(R.string.tudc_password_cannot_empty));
                return;
            }

            String password = passwordEdit.getText().toString();
            // 必须同时包含小写字母和数字
            if (!(password.matches(".*?[a-z]+.*?") && password.matches(".*?[\\d]+.*?"))) {
                ToastUtil.showToast(getString(R.string.password_too_weak));
                return;
            }
            if (password.length() < 6) {
                ToastUtil.showToast(getString(R.string.pwdlength_info_error));
                return;
            }
            if (!NetWorkUtil.isAvailable(this)) {
                ToastUtil.showToast(R.string.network_unavailable);
                return;
            }

            progressDialog = TudcAppUtils.createLoadingDialog(this, getString(R.string.retrieve_progress));
            progressDialog.show();
            // The password is sent as typed; trimming is used only for the emptiness check above.
            TUDCSdkInnerManager.getManager().resetPassWordByPhone(phoneEdit.getText().toString(),
                    TudcAppUtils.getPhoneCountryCode(getApplicationContext()),
                    passwordEdit.getText().toString(), codeEdit.getText().toString(),
                    passwordResetListener);
        }
    }

    @Override
    protected void onCountrySelected(String countryName, String code) {

    }
}
