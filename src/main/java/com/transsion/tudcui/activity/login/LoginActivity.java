/*
 * Shows a sign-in form and starts a password login through TUDCSdkInnerManager. onCreate calls
 * readIntentPhone and then initLoginViews, which fills the account field from the saved "NAME"
 * preference or from a passed phone number. The login button checks the input, and performLogin
 * opens a loading dialog and picks one of three SDK calls from the account's format. All three
 * calls report to the shared loginListener, which reaches back into this activity to dismiss
 * progressDialog. onResume sends an already logged-in user to ProfileActivity, and onNewIntent
 * refills the fields from a new intent.
 */
package com.transsion.tudcui.activity.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.afmobi.tudcsdk.utils.NetWorkUtil;
import com.andexert.library.RippleView;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.CountryActivity;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.transsion.tudcui.activity.profile.RetrivePasswordActivity;
import com.transsion.tudcui.activity.register.RegisterActivity;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.password.PasswordInputHelper;
import com.transsion.tudcui.utils.TudcAppUtils;

public class LoginActivity extends CountryActivity implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView promptText;
    private RippleView loginButton, registerButton, forgetPasswordButton;
    /**
     * Comes from the "phone_number" extra and is null when there is none; when it is non-empty it
     * replaces the saved name in the account field.
     */
    private String presetPhone;
    /**
     * Package-visible so TudcLoginCallback and TicketTokenCallback can dismiss it; performLogin
     * creates a new one for each attempt, so it is null until the first attempt.
     */
    Dialog progressDialog;
    /**
     * One instance serves every login channel; it holds this activity so it can reach
     * progressDialog.
     */
    TudcInnerListener.TudcLoginListener loginListener = new TudcLoginCallback(this);

    /**
     * Leaves presetPhone unchanged when the intent or its extras are null.
     */
    private void readIntentPhone() {
        final Intent intent = getIntent();
        if (null != intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                presetPhone = bundle.getString("phone_number");
            }
        }

    }

    /**
     * The saved name is written first and then overwritten by presetPhone. For example, a saved
     * "alice" and a passed "0712345678" leave "0712345678" in the field, with focus on the
     * password.
     */
    private void initLoginViews(){
        registerButton = findViewById(R.id.login_to_register);
        forgetPasswordButton = findViewById(R.id.login_to_forgetPw);
        passwordEdit = findViewById(R.id.et_password);
        passwordEdit.setOnFocusChangeListener(null);
        usernameEdit = findViewById(R.id.login_username);
        usernameEdit.setText(SharedPreferencesUtil.getInstance("TUDC").getString("NAME"));
        promptText = findViewById(R.id.textview_login_prompt);
        promptText.setText(R.string.login_prompt);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(presetPhone)) {
            usernameEdit.setText(presetPhone);
            //将密码框设置为焦点
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
        }
    }

    /**
     * A valid email goes to loginByEmail, and an all-digit account of 1 to 20 characters goes to
     * loginByPhone. Anything else, including a 21-digit string, goes to loginByUsername; for
     * example, "0712345678" is a phone login and "alice" is a username login.
     */
    private void performLogin() {
        String account = usernameEdit.getText().toString();
        progressDialog = TudcAppUtils.createLoadingDialog(this, getString(R.string.login_progress));
        progressDialog.show();
        // The account format decides which login channel is used
        if (TudcAppUtils.isValidEmail(account)) {
            loginByEmail();
        }else if (TudcAppUtils.isNumeric(account)) {
            if (account.length() >= 1 && account.length() <= 20) {
                loginByPhone();
            } else {
                loginByUsername();
            }
        }else {
            loginByUsername();
        }

    }

    /**
     * Sends the account text as the phone number, with the country code from TudcAppUtils; the
     * result arrives later on loginListener, and performLogin ignores the returned -1.
     */
    private int loginByPhone() {
        LogUtils.i("loginByPhone");
        TUDCSdkInnerManager.getManager().loginByPhoneAndPassword(usernameEdit.getText().toString(),
                TudcAppUtils.getPhoneCountryCode(getApplicationContext()), passwordEdit.getText().toString(), loginListener);
        return -1;
    }

    private int loginByUsername() {
        LogUtils.i("loginByUid");
        TUDCSdkInnerManager.getManager().loginByUsernameAndPassword(usernameEdit.getText().toString(),
                passwordEdit.getText().toString(), loginListener);
        return -1;
    }

    private int loginByEmail() {
        LogUtils.i("loginByEmail");
        TUDCSdkInnerManager.getManager().loginByEmailAndPassword(usernameEdit.getText().toString(),
                passwordEdit.getText().toString(), loginListener);
        return -1;
    }


    /**
     * The permission request is asynchronous, so the layout and views are built while its dialog
     * is pending; it asks for three permissions but only when CAMERA is not yet granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                    2);
        }
        setContentView(R.layout.tudc_activity_login);
        PasswordInputHelper passwordInputHelper =new PasswordInputHelper(findViewById(R.id.framelayout_password));
        passwordInputHelper.bindViews();
        readIntentPhone();
        // readIntentPhone must run first, because initLoginViews reads presetPhone.
        initLoginViews();

        initViews();

    }

    /**
     * Runs on every return to this screen, so once Account reports a login, the profile screen
     * opens and this one finishes instead of showing the form again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Account.getInstance().isLogin()) {
            finish();
            startActivity(new Intent(this, ProfileActivity.class));
        }
    }

    /**
     * Runs when an existing instance is reused, where onCreate does not run again. Only a
     * non-empty "phone_number" triggers the refill; the password, country code and country extras
     * are then copied as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("phone_number") != null && intent.getStringExtra("phone_number").length() > 0) {
            usernameEdit.setText(intent.getStringExtra("phone_number"));
            passwordEdit.setText(intent.getStringExtra("password"));
            ((TextView) findViewById(R.id.login_countryCode))
                    .setText(intent.getStringExtra("country_code"));
            ((TextView) findViewById(R.id.login_country)).setText(intent
                    .getStringExtra("country"));
        }
    }

    /**
     * The checks run in order: a password under 6 characters, then an empty account, then no
     * network, and each stops with its own toast. The account is saved to preferences right after
     * the login is dispatched, before its result is known.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            if (passwordEdit.getText().toString().length() < 6) {
                ToastUtil.showToast( getString(R.string.pwdlength_info_error));
                return;
            }

            if (!"".equals(usernameEdit.getText().toString())
                    && !"".equals(passwordEdit.getText().toString())) {
                if (!NetWorkUtil.isAvailable(this)) {
                    ToastUtil.showToast(R.string.network_unavailable);
                    return;
                }
                detectCountry();
                performLogin();
                SharedPreferencesUtil.getInstance("TUDC").putString("NAME", usernameEdit.getText().toString());

            } else {

                ToastUtil.showToast(getString(R.string.info_error));
            }
        } else if (id == R.id.login_to_register) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        } else if (id == R.id.login_to_forgetPw) {
            Intent intentForget = new Intent();
            intentForget.setClass(LoginActivity.this, RetrivePasswordActivity.class);
            startActivity(intentForget);
        }
    }

    /**
     * Has no body in this class; onClick calls it just before performLogin, and being public it
     * can be overridden.
     */
    public void detectCountry() {
    }

    /**
     * Ignores the chosen country and code and only clears the account field.
     */
    @Override
    protected void onCountrySelected(final String country, final String countryCode) {
        usernameEdit.setText("");
    }

    /**
     * The null check covers a screen where no login was ever attempted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
