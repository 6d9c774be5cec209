/*
 * Collects a phone number, SMS code and password, then registers a new account, completes a
 * third-party sign-up or binds a phone to a third-party account, depending on regType from the
 * launching intent. The get-code button starts a chain: an availability check answered by
 * PhoneCheckListener, then an SMS code request answered by SmsCodeListener, which starts the
 * resend countdown. The register button validates the input and sends one of three SDK requests,
 * each with its own listener that closes progressDialog and on success opens SuccessActivity.
 * Those listeners share progressDialog, phoneEditText and phoneEdited with this activity.
 */
package com.transsion.tudcui.activity.register;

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
import com.afmobi.tudcsdk.internal.bean.TudcBindParam;
import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.afmobi.tudcsdk.midcore.param.TUDCLoginParam;
import com.afmobi.tudcsdk.utils.NetWorkUtil;
import com.andexert.library.RippleView;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.password.PasswordInputHelper;
import com.transsion.tudcui.activity.CountryActivity;
import com.transsion.tudcui.activity.SuccessActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.listeners.RetriveTokenListener;
import com.transsion.tudcui.utils.TudcAppUtils;
import com.transsion.tudcui.wrapper.SDKWraper;

import java.lang.ref.WeakReference;
import java.util.Locale;

import device.info.provider.DeviceIdProvider;

public class RegisterActivity extends CountryActivity implements View.OnClickListener {

    private TextView getCodeTextView;
    private EditText smsCodeEditText, passwordEditText;

    /**
     * Created on the first successful SMS request and reused after that; onDestroy cancels and
     * resets it.
     */
    private ResendCodeTimer resendTimer;
    private RegisterResultListener registerListener;
    /**
     * Created once in onCreate and used by both SMS request paths in PhoneCheckListener, so it has
     * to exist before any get-code click.
     */
    SmsCodeListener smsCodeListener;

    private ThirdPartParam thirdPartParam;

    /**
     * Replaced with a new loading dialog on every get-code or register click that passes its
     * checks; listeners read this field when they answer, so they dismiss whichever dialog is
     * current. It stays null until such a click, which onDestroy checks.
     */
    Dialog progressDialog;

    EditText phoneEditText;

    /**
     * This becomes true when the availability check passes. Any edit to the phone field clears it
     * again, so it only holds for the number that was checked.
     */
    boolean phoneEdited;
    int regType = 0;//0:default 1:google,facebook,twitter register  2:bind phone number

    @Override
    protected void onCountrySelected(String country, String countryCode) {
        // nothing to do
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_acitvity_register);

        registerListener = new RegisterResultListener(this);
        smsCodeListener = new SmsCodeListener(this);

        TextView tvRegisterPrompt = findViewById(R.id.textview_register_prompt);
        tvRegisterPrompt.setText(getString(R.string.register_prompt));

        phoneEditText = findViewById(R.id.register_phone_EditText);
        // Cleared before the watcher is attached, so this does not fire afterTextChanged, which
        // calls setGetCodeEnabled while getCodeTextView is still unassigned.
        phoneEditText.setText("");
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Any edit, even one restoring the same number, voids the earlier availability
                    // check; the get-code button is enabled once the field holds at least one
                    // character.
                    phoneEdited = false;
                    String text = s.toString();
                    setGetCodeEnabled(text.length() >= 1);
                }
            }
        });

        getCodeTextView = findViewById(R.id.textview_get_code);
        getCodeTextView.setOnClickListener(this);
        smsCodeEditText = findViewById(R.id.tv_code);
        passwordEditText = findViewById(R.id.et_password);

        View registerView = findViewById(R.id.register_button);
        registerView.setOnClickListener(this);

        // Starts disabled because the phone field is empty and the earlier setText ran before the
        // watcher existed.
        setGetCodeEnabled(false);

        readIntentExtras();

        initData();

        initViews();

        PasswordInputHelper helper = new PasswordInputHelper(findViewById(R.id.framelayout_password));
        helper.bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For right-to-left languages the code field's text is aligned to the right; this is
        // applied on every resume.
        if (TudcAppUtils.isRtlLanguage(this) && smsCodeEditText != null) {
            smsCodeEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    private void initData() {

    }

    /**
     * Toggles the enabled state of the get-code text and swaps the background drawable of its
     * ripple wrapper, which is looked up again on each call.
     */
    private void setGetCodeEnabled(boolean enabled) {
        getCodeTextView.setEnabled(enabled);

        RippleView rippleView = findViewById(R.id.rippleview_get_code);
        if (enabled) {
            rippleView.setBackgroundResource(R.drawable.button_shape_sms_code);
        } else {
            rippleView.setBackgroundResource(R.drawable.button_shape_sms_code_normal);
        }
    }

    /**
     * regType stays 0 and thirdPartParam stays null when there is no intent or no extras; the
     * regType 1 branch in onClick checks thirdPartParam for null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                data.getString("gmail_address");
                regType = data.getInt("reg_type", 0);
                thirdPartParam = (ThirdPartParam) data.getSerializable("third_param");
            }
        }
    }

    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.register_back) {
            finish();

        } else if (id == R.id.textview_get_code) {

            // The network is checked before any dialog is created, so an offline click leaves
            // nothing to dismiss.
            if (!NetWorkUtil.isAvailable(RegisterActivity.this)) {
                ToastUtil.showToast(R.string.network_unavailable);
                return;
            }
            progressDialog = TudcAppUtils.createLoadingDialog(this, getString(R.string.please_wait));
            progressDialog.show();
            // The reply goes to a new PhoneCheckListener, which continues to the SMS request only
            // when the number is reported free.
            TUDCSdkInnerManager.getManager().checkPhoneNumberIsRegisted(phoneEditText.getText().toString().trim(),
                    TudcAppUtils.getPhoneCountryCode(getApplicationContext()),
                    new PhoneCheckListener(this));

        } else if (id == R.id.register_button) {

            // Checks run in this order and stop at the first failure: empty phone, empty password,
            // empty code, weak password, short password, no network. Emptiness is judged on
            // trimmed text, so a field of only spaces counts as empty.
            if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
                ToastUtil.showToast(getString(R.string.tudc_phone_cannot_empty));
                return;
            }
            if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
                ToastUtil.showToast(getString(R.string.tudc_password_cannot_empty));
                return;
            }
            if (TextUtils.isEmpty(smsCodeEditText.getText().toString().trim())) {
                ToastUtil.showToast(getString(R.string.tudc_sms_code_cannot_empty));
                return;
            }
            //正则表达式 判断是否全是数字/字母
            if (!passwordEditText.getText().toString().matches(".*?[a-z]+.*?") || !passwordEditText.getText().toString().matches(".*?[\\d]+.*?")) {
                ToastUtil.showToast(getString(R.string.password_too_weak));
                return;
            }
            // The weak check above needs at least one lowercase letter and one digit and runs
            // first, so "abcdef" is reported as weak, while "ab1" passes it and fails this
            // six-character minimum.
            if (passwordEditText.getText().toString().length() < 6) {
                ToastUtil.showToast(getString(R.string.pwdlength_info_error));
                return;
            }
            if (!NetWorkUtil.isAvailable(RegisterActivity.this)) {
                ToastUtil.showToast(R.string.network_unavailable);
                return;
            }
            // The dialog is shown only after every check passes, so each early return above leaves
            // no dialog open.
            progressDialog = TudcAppUtils.createLoadingDialog(this, getString(R.string.register_progress));
            progressDialog.show();

            //第三方登陆注册用户之后的逻辑
            if (regType == 1 && phoneEdited && thirdPartParam != null) {

                // This branch runs only for regType 1 when the current number passed the
                // availability check and third-party data arrived with the intent; otherwise
                // regType 1 falls through to registerByPhone at the end. The constructor's
                // third-party values are set again on the public fields below.
                TUDCLoginParam tudcLoginParam = new TUDCLoginParam(
                        5,
                        phoneEditText.getText().toString(),
                        thirdPartParam.gmail,
                        smsCodeEditText.getText().toString(),
                        thirdPartParam.token,
                        thirdPartParam.token_secret,
                        thirdPartParam.open_id,
                        thirdPartParam.api_key,
                        thirdPartParam.api_secret,
                        TudcAppUtils.getPhoneCountryCode(getApplicationContext()));
                tudcLoginParam.third_loginType = thirdPartParam.type;
                tudcLoginParam.email = thirdPartParam.gmail;
                tudcLoginParam.api_key = thirdPartParam.api_key;
                tudcLoginParam.api_secret = thirdPartParam.api_secret;
                tudcLoginParam.open_id = thirdPartParam.open_id;
                tudcLoginParam.token = thirdPartParam.token;
                tudcLoginParam.token_secret = thirdPartParam.token_secret;
                TUDCSdkInnerManager.getManager().ThirdPardloginVerifyPhoneBySmscode(tudcLoginParam, new ThirdPartLoginListener(this));

            } else if (regType == 2) {    //绑定
                // map the third-party account type to its bind type code
                int bindType = 1001;
                // Maps the third-party type to a bind type: 1 gives 1003, 2 gives 1002, 3 gives
                // 1004, and any other value keeps 1001. thirdPartParam is read here without a null
                // check.
                switch (thirdPartParam.type) {
                    case 1: {
                        bindType = 1003;
                        break;
                    }
                    case 2: {
                        bindType = 1002;
                        break;
                    }
                    case 3: {
                        bindType = 1004;
                        break;
                    }
                }
                TudcBindParam tudcBindParam = new TudcBindParam(
                        phoneEditText.getText().toString(),
                        smsCodeEditText.getText().toString(),
                        TudcAppUtils.getPhoneCountryCode(getApplicationContext()),
                        bindType);
                TUDCSdkInnerManager.getManager().thirdAccountbindPhoneToTUDC(tudcBindParam, new ThirdPartBindListener(this));
            } else {
                // The default path, also reached by regType 1 when the condition above fails; only
                // this request sends the password, and its answer goes to the shared
                // registerListener.
                TUDCSdkInnerManager.getManager().registerByPhone(
                        phoneEditText.getText().toString(),
                        TudcAppUtils.getPhoneCountryCode(getApplicationContext()),
                        passwordEditText.getText().toString(),
                        smsCodeEditText.getText().toString(),
                        DeviceIdProvider.getDeviceId(),
                        registerListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onFinish is called after cancel so the get-code label returns to its idle text and
        // becomes clickable again.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer.onFinish();
        }

        // Covers flows that finish the activity while the dialog is still open, such as the
        // back-to-login path in RegisterResultListener.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both cases show the same fixed toast and do not display errorMsg; only default registration
     * (regType 0) finishes the screen.
     */
    void showPhoneExistError(String errorMsg) {
        if (regType == 0) {
            ToastUtil.showToast(R.string.phone_already_exist);
            finish();
        } else {
            ToastUtil.showToast(R.string.phone_already_exist);
        }
    }

    /**
     * A running countdown is cancelled and reset before it starts again, so each successful SMS
     * request restarts the full 60 seconds.
     */
    private void startResendCountdown() {
        if (resendTimer == null) {
            resendTimer = new ResendCodeTimer(RegisterActivity.this, getCodeTextView, 60 * 1000, 1000);
        } else {
            resendTimer.cancel();
            resendTimer.onFinish();
        }

        resendTimer.start();
    }

    /**
     * Holds the activity weakly and returns early once it has been collected; the same instance
     * serves both the register and the bind SMS requests.
     */
    static class SmsCodeListener implements TudcInnerListener.GetTudcSMSCodeListener {

        WeakReference<RegisterActivity> activityRef;

        SmsCodeListener(RegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGetTudcSMSCodeSuccess() {
            //获取验证码成功
            LogUtils.i("onGetTudcSMSCodeSuccess");
            if (activityRef.get() == null) {
                return;
            }

            // The countdown starts before the dialog is dismissed; progressDialog was created by
            // the get-code click that led here.
            activityRef.get().startResendCountdown();

            if (activityRef.get().progressDialog.isShowing()) {
                activityRef.get().progressDialog.dismiss();
            }
        }

        @Override
        public void onGetTudcSMSCodeError(int code, String errorMsg) {
            //验证码获取失败
            LogUtils.i("RegisterActivity", "onGetTudcSMSCodeError: code = " + code + " errorMsg = " + errorMsg);
            if (activityRef.get() == null) {
                return;
            }

            if (activityRef.get().progressDialog.isShowing()) {
                activityRef.get().progressDialog.dismiss();
            }

            // Same toast rule as the phone check: 4096 gives the network message, and other codes
            // give the retry message only when errorMsg is non-empty.
            if (code == 4096) {
                ToastUtil.showToast(R.string.network_unavailable);
            } else {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showToast(R.string.failed_please_try_again);
                }
            }
        }
    }

    /**
     * Answers registerByPhone. Success is followed by a second asynchronous step, exchanging the
     * ticket for a token, and each callback checks the weak reference again.
     */
    private static class RegisterResultListener implements TudcInnerListener.TudcRegisterListener {
        WeakReference<RegisterActivity> activityRef;

        RegisterResultListener(RegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTudcRegisterSuccess(String ticket, String phone, String secure_st) {
            LogUtils.i("onTudcRegisterSuccess " + phone);
            if (activityRef.get() == null) {
                return;
            }

            // The phone number is stored in the "TUDC" preferences under "NAME" before the token
            // exchange, so it is kept even if that exchange fails.
            SharedPreferencesUtil.getInstance("TUDC").putString("NAME", phone);
            SDKWraper.ticketToToken(ticket, new RetriveTokenListener() {
                @Override
                public void onSuccess(long userId, String token) {
                    LogUtils.i("ticketToToken success");
                    if (activityRef.get() == null) {
                        return;
                    }

                    TUDCInternal.loginSuccess(userId, token);

                    if (activityRef.get().progressDialog.isShowing()) {
                        activityRef.get().progressDialog.dismiss();
                    }

                    // Reached only after the token exchange, so SuccessActivity opens after
                    // TUDCInternal has recorded the login.
                    Intent intent = new Intent(activityRef.get(), SuccessActivity.class);
                    intent.putExtra("register", activityRef.get().phoneEditText.getText().toString());
                    activityRef.get().startActivity(intent);
                    activityRef.get().finish();
                }

                @Override
                public void onFail(int code, String message) {
                    LogUtils.i("RegisterActivity", "onFail: result_code = " + code + " errMsg = " + message);
                    if (activityRef.get() == null) {
                        return;
                    }

                    ToastUtil.showToast(R.string.failed_please_try_again);

                    if (activityRef.get().progressDialog.isShowing()) {
                        activityRef.get().progressDialog.dismiss();
                    }

                    // Registration itself succeeded, but the token exchange's code and message are
                    // passed on to the login listeners' loginFail, and the user stays on this
                    // screen.
                    TUDCInternal.getListeners().loginFail(code, message);
                }
            });
        }

        @Override
        public void onTudcRegisterCodeError(int code, String message) {
            LogUtils.i("RegisterActivity", "onTudcRegisterCodeError " + code + " " + message);
            LogUtils.i("isExistTgt " + TUDCSdkInnerManager.getManager().isExistTgt());
            if (activityRef.get() == null) {
                return;
            }

            // When isExistTgt returns true, the typed phone, password and country are passed to
            // LoginActivity and this screen finishes without dismissing the dialog; onDestroy
            // closes it then.
            if (TUDCSdkInnerManager.getManager().isExistTgt()) {
                LogUtils.i("Back to login");
                Intent intent = new Intent();
                intent.putExtra("phone_number", activityRef.get().phoneEditText.getText().toString());
                intent.putExtra("password", activityRef.get().passwordEditText.getText().toString());
                intent.putExtra("country_code", TudcAppUtils.getPhoneCountryCode(activityRef.get().getApplicationContext()));
                intent.putExtra("country", TudcAppUtils.getPhoneCountry(activityRef.get().getApplicationContext()));
                intent.setClass(activityRef.get(), LoginActivity.class);
                activityRef.get().startActivity(intent);
                activityRef.get().finish();

            } else {
                activityRef.get().progressDialog.dismiss();
                if (code == 4096) {
                    ToastUtil.showToast(R.string.network_unavailable);
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(R.string.failed_please_try_again);
                    }
                }
            }

        }

    }

    /**
     * A non-static inner class, so onTick can call the activity's getString; the stored context is
     * used for the colors and the final label.
     */
    public class ResendCodeTimer extends CountDownTimer {
        private TextView textView;
        private Context myContext;

        public ResendCodeTimer(Context context, TextView button, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.textView = button;
            myContext = context;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            textView.setClickable(false);
            // Shows whole seconds left, rounded down: at 59,500 ms remaining the label reads the
            // resend text followed by (59). The view stays unclickable for the whole countdown.
            textView.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.resend_code), millisUntilFinished / 1000));
            textView.setTextColor(myContext.getResources().getColor(R.color.color_FFFFFF));
        }

        @Override
        public void onFinish() {
            // Restores the plain resend label and clickability; it is also called directly to
            // reset the view after the timer is cancelled.
            textView.setText(myContext.getResources().getString(R.string.resend_code));
            textView.setClickable(true);
            textView.setTextColor(myContext.getResources().getColor(R.color.color_FFFFFF));
        }
    }

}
