/*
 * Drives a sign-in screen that takes a typed account and password, or hands off to Google,
 * Facebook, Twitter or an installed account app. loginByInput routes typed input to phone, email
 * or username login. Each third-party route first gets an auth callback, which fills the static
 * thirdPartParam and shows the progress dialog. It then gets a login callback, which sets a type
 * number on Account and passes the ticket to resultHandler. A ticket goes through onTicketReceived
 * to SDKWraper.ticketToToken, and TicketTokenListener reports the outcome to TUDCInternal and
 * finishes the activity on success. The static loginType decides, for some error codes, whether an
 * error opens registration with thirdPartParam.
 */
package com.transsion.tudcui.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afmobi.tudcsdk.Tudcsdk;
import com.afmobi.tudcsdk.internal.bean.ThirdPartParam;
import com.afmobi.tudcsdk.login.TUDCSdk3rdInnerManager;
import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.afmobi.tudcsdk.utils.NetWorkUtil;
import com.google.android.gms.common.ConnectionResult;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.activity.CountryActivity;
import com.transsion.tudcui.activity.profile.RetrivePasswordActivity;
import com.transsion.tudcui.activity.register.RegisterActivity;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.listeners.RetriveTokenListener;
import com.transsion.tudcui.password.PasswordInputHelper;
import com.transsion.tudcui.utils.TudcAppUtils;
import com.transsion.tudcui.wrapper.SDKWraper;

import hiaccount.client.login.HiAccountManager;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

public class Login3rdActivity extends CountryActivity implements View.OnClickListener {
    /**
     * Key for the last typed username in the TUDC shared preferences; initLoginViews reads it to
     * prefill the field, and onClick writes it after a typed login is dispatched.
     */
    private static final String NAME = "NAME";
    private OkHttpClient httpClient;
    /**
     * Common sink for login outcomes: the forwarder and the Google, Facebook and Twitter listeners
     * call into it, and it alone requests a token for a ticket or maps error codes to toasts and
     * screens.
     */
    private TudcLoginResultHandler resultHandler;
    private FacebookListener facebookListener;
    private TwitterListener twitterListener;
    private GoogleListener googleListener;
    private HiAccountListener hiAccountListener;

    private EditText usernameField;
    private EditText passwordField;
    private Dialog progressDialog;
    private ImageView hiAccountButton;

    /**
     * Static, so it outlives this instance; the Google, Facebook and Twitter auth-success
     * callbacks set it and startRegister dereferences it, so registration can only open after one
     * of those callbacks has run.
     */
    private static ThirdPartParam thirdPartParam;
    // 4: login by typed account, 5: third-party login
    private static int loginType = 4;

    /**
     * Used only by loginByPhone; it sets account type 0 before passing results on to
     * resultHandler.
     */
    private TudcLoginForwarder tudcLoginForwarder;
    /**
     * phone_number extra from the launching intent; when non-empty, initLoginViews puts it in the
     * username field in place of the saved username.
     */
    private String phoneNumber;


    /**
     * 初始化监听器
     */
    private void initListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                phoneNumber = bundle.getString("phone_number");
            }
        }
        // Each listener holds this activity only through a WeakReference and checks get() before
        // touching it, so a slow SDK call does not keep a finished screen alive.
        resultHandler = new TudcLoginResultHandler(this);
        tudcLoginForwarder = new TudcLoginForwarder(this);
        googleListener = new GoogleListener(this);
        facebookListener = new FacebookListener(this);
        twitterListener = new TwitterListener(this);
        hiAccountListener = new HiAccountListener(this);
    }

    /**
     * Typed and third-party logins all end here, so toasts, dialog dismissal and global failure
     * reports stay in one place.
     */
    private static class TudcLoginResultHandler implements TudcInnerListener.TudcLoginListener {
        WeakReference<Login3rdActivity> activityRef;

        TudcLoginResultHandler(Login3rdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTudcLoginSuccess(String ticket, String secure_st, String userId) {
            LogUtils.i("Login type is " + Account.getInstance().getAccountType());

            if (null != activityRef.get()) {
                // Type -1 and a null imsi are passed, and onTicketReceived forwards only the
                // ticket.
                activityRef.get().onTicketReceived(-1, ticket, secure_st, userId, null);
            }
        }

        @Override
        public void onTudcLoginError(int errorCode, String errMsg) {
            LogUtils.e("onTudcLoginError, errorCode:" + errorCode + ", errMsg:" + errMsg);
            if (null == activityRef.get()) {
                return;
            }
            // The dialog is dismissed and the global listeners are notified before the switch, so
            // every error code reaches both.
            activityRef.get().dismissProgressDialog();
            TUDCInternal.getListeners().loginFail(errorCode, errMsg);
            switch (errorCode) {
                case 110001:
                    ToastUtil.showToast(errMsg);
                    break;
                case 110002:
                    // A third-party login opens registration with reg_type 1 carrying
                    // thirdPartParam; a typed login only shows the server message.
                    if (loginType == 5) {
                        activityRef.get().startRegister(1);
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    break;
                case 110003:
                    ToastUtil.showToast(errMsg);
                    // After the toast, the password-retrieval screen opens on top, and this screen
                    // stays in the back stack.
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), RetrivePasswordActivity.class);
                    activityRef.get().startActivity(intent);
                    break;
                // Opens registration with reg_type 2 only for third-party logins, as 110002 does.
                case 110008:
                    if (loginType == 5) {
                        activityRef.get().startRegister(2);
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    break;
                // Any code not listed shows the generic login_fail text instead of errMsg.
                default:
                    ToastUtil.showToast(R.string.login_fail);
                    break;
            }
        }
    }

    /**
     * Wraps resultHandler so phone logins set account type 0 first; both methods otherwise just
     * forward.
     */
    private static class TudcLoginForwarder implements TudcInnerListener.TudcLoginListener {
        WeakReference<Login3rdActivity> activityRef;

        TudcLoginForwarder(Login3rdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTudcLoginSuccess(String ticket, String secure_st, String userId) {
            // Set before forwarding, so anything that reads Account inside resultHandler sees type
            // 0.
            Account.getInstance().setAccountType(0);
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginSuccess(ticket, secure_st, userId);
            }
        }

        @Override
        public void onTudcLoginError(int errorCode, String errMsg) {
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginError(errorCode, errMsg);
            }
        }
    }

    private void initLoginViews() {
        passwordField = findViewById(R.id.et_password);
        passwordField.setOnFocusChangeListener(null);

        usernameField = findViewById(R.id.login_username);
        // The saved username fills the field first and the phone_number extra afterwards, so the
        // extra wins when both exist; either way focus moves to the password field.
        String username = SharedPreferencesUtil.getInstance("TUDC").getString(NAME);
        if (!TextUtils.isEmpty(username)) {
            usernameField.setText(username);
            passwordField.requestFocus();
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            usernameField.setText(phoneNumber);
            passwordField.setFocusable(true);
            passwordField.requestFocus();
        }

        TextView logoTitle = findViewById(R.id.textview_title);
        ImageView subtitle = findViewById(R.id.iv_subtitle);
        // A recognised device brand shows its logo beside a 12sp title. Otherwise the logo is
        // hidden, the title gets a top margin of 70 pixels and its size grows to 25sp.
        if (TudcAppUtils.isInfinix()) {
            subtitle.setImageResource(R.drawable.ic_infinix);
            subtitle.setVisibility(View.VISIBLE);
            logoTitle.setTextSize(12);
            logoTitle.setTextColor(getResources().getColor(R.color.title_color));
        } else if (TudcAppUtils.isTecno()) {
            subtitle.setImageResource(R.drawable.ic_tecno);
            subtitle.setVisibility(View.VISIBLE);
            logoTitle.setTextSize(12);
            logoTitle.setTextColor(getResources().getColor(R.color.title_color));
        } else if (TudcAppUtils.isItel()) {
            subtitle.setImageResource(R.drawable.itel_logo);
            subtitle.setVisibility(View.VISIBLE);
            logoTitle.setTextSize(12);
            logoTitle.setTextColor(getResources().getColor(R.color.title_color));
        } else {
            subtitle.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) logoTitle.getLayoutParams();
            layoutParams.setMargins(0, 70, 0, 0);
            logoTitle.setLayoutParams(layoutParams);
            logoTitle.setTextSize(25);
        }

        hiAccountButton = findViewById(R.id.custom_hiaccount_btn);
        // When the account app is present, its button uses that package's own icon if the package
        // is enabled and the icon loads, otherwise a bundled OS-specific drawable; without the app
        // the button is hidden.
        if (TudcAppUtils.isAccountAppAvailable()) {
            if (TudcAppUtils.isPackageEnabled("com.rlk.mi")) {
                Drawable drawable = TudcAppUtils.getAppIcon(this, "com.rlk.mi");
                if (drawable != null) {
                    hiAccountButton.setImageDrawable(drawable);
                }
            } else if (TudcAppUtils.isHiOS()) {
                hiAccountButton.setImageResource(R.drawable.tudc_hios);
            } else {
                hiAccountButton.setImageResource(R.drawable.tudc_xos);
            }
            hiAccountButton.setVisibility(View.VISIBLE);
        } else {
            hiAccountButton.setVisibility(View.GONE);
        }

        // Each social button shows only when its configured id or key is non-empty, so an app that
        // sets only the Google client id shows just the Google button.
        boolean googleServerClientIdEmpty = TextUtils.isEmpty(Tudcsdk.getGoogleServerClientId());
        boolean faceBookAppIdEmpty = TextUtils.isEmpty(Tudcsdk.getFaceBookAppId());
        boolean twitterKeyEmpty = TextUtils.isEmpty(Tudcsdk.getTwitterKey());

        findViewById(R.id.custom_twitter_btn).setVisibility(twitterKeyEmpty ? View.GONE : View.VISIBLE);
        findViewById(R.id.custom_google_btn).setVisibility(googleServerClientIdEmpty ? View.GONE : View.VISIBLE);
        findViewById(R.id.custom_facebook_btn).setVisibility(faceBookAppIdEmpty ? View.GONE : View.VISIBLE);
        findViewById(R.id.login_to_forgetPw).setOnClickListener(this);
        findViewById(R.id.login_to_register).setOnClickListener(this);

        // With no account app and all three social keys empty, the view with id group is hidden as
        // well.
        if (!TudcAppUtils.isAccountAppAvailable() && faceBookAppIdEmpty && googleServerClientIdEmpty && twitterKeyEmpty) {
            findViewById(R.id.group).setVisibility(View.GONE);
        }
    }


    /**
     * bindType becomes the reg_type extra (1 or 2 from the error handler); gmail_address carries a
     * value only when the Google auth callback set it.
     */
    private void startRegister(int bindType) {
        Intent intent = new Intent();
        intent.putExtra("reg_type", bindType);
        intent.putExtra("third_param", thirdPartParam);
        intent.putExtra("gmail_address", thirdPartParam.gmail);
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void loginByInput() {
        String account = usernameField.getText().toString();

        // Shown before dispatch; only resultHandler's error path or TicketTokenListener dismisses
        // it.
        showProgressDialog();

        // Email is tested first, then all-digit input of 1 to 20 characters goes to phone login.
        // For example, '9876543210' is sent as a phone number, while a 25-digit string or
        // 'user.name' is sent as a username.
        if (TudcAppUtils.isValidEmail(account)) {
            loginByEmail();
        } else if (TudcAppUtils.isNumeric(account)) {
            if (account.length() < 1 || account.length() > 20) {
                loginByUsername();
            } else {
                loginByPhone();
            }
        } else {
            loginByUsername();
        }
    }


    private int loginByPhone() {
        LogUtils.i("loginByPhone");
        String phoneNumber = usernameField.getText().toString();
        String countryCode = TudcAppUtils.getPhoneCountryCode(getApplicationContext());
        String plainPwd = passwordField.getText().toString();
        // Results go through tudcLoginForwarder, while email and username logins report straight
        // to resultHandler, so only this route sets account type 0.
        TUDCSdkInnerManager.getManager().loginByPhoneAndPassword(phoneNumber, countryCode, plainPwd, tudcLoginForwarder);
        // loginByInput ignores this return value; the outcome arrives only through the listener.
        return -1;
    }

    private int loginByUsername() {
        LogUtils.i("loginByUid");
        String userName = usernameField.getText().toString();
        String plainPwd = passwordField.getText().toString();
        TUDCSdkInnerManager.getManager().loginByUsernameAndPassword(userName, plainPwd, resultHandler);
        return -1;
    }

    private int loginByEmail() {
        LogUtils.i("loginByEmail");
        String email = usernameField.getText().toString();
        String plainPwd = passwordField.getText().toString();
        TUDCSdkInnerManager.getManager().loginByEmailAndPassword(email, plainPwd, resultHandler);
        return -1;
    }

    private void showProgressDialog() {
        // Late callbacks may arrive after the screen closes, and showing a dialog on a finishing
        // or destroyed activity fails, so such calls are skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // One dialog is created lazily and reused, and the isShowing check keeps a second show
        // call from showing it again.
        if (progressDialog == null) {
            progressDialog = TudcAppUtils.createLoadingDialog(this, getString(R.string.login_progress));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Undoes the disable that onClick applies to the account-app button.
     */
    private void enableHiAccountButton() {
        if (hiAccountButton != null) {
            hiAccountButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initListeners must run before initLoginViews, because it reads the phone_number extra
        // that initLoginViews puts in the username field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_activity_login3rd);
        PasswordInputHelper passwordInputHelper = new PasswordInputHelper(
                findViewById(R.id.framelayout_password));
        passwordInputHelper.bindViews();
        initListeners();
        initLoginViews();
        initHook();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabling on each resume makes the account-app button usable again even when no
        // HiAccountListener callback re-enabled it.
        enableHiAccountButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a non-empty phone_number replaces the fields; the password, country code and
        // country extras are then copied as given, so a missing extra leaves that view empty.
        if ((intent.getStringExtra("phone_number") != null) && (intent.getStringExtra("phone_number").length() > 0)) {
            usernameField.setText(intent.getStringExtra("phone_number"));
            passwordField.setText(intent.getStringExtra("password"));
            ((TextView) findViewById(R.id.login_countryCode)).setText(intent.getStringExtra("country_code"));
            ((TextView) findViewById(R.id.login_country)).setText(intent.getStringExtra("country"));
        }
    }

    private void initHook() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            // Checks run in order: both fields non-empty, password at least 6 characters (so
            // 'abc12' is rejected), then network; only after all three does the typed login start.
            if ("".equals(usernameField.getText().toString()) || "".equals(passwordField.getText().toString())) {
                ToastUtil.showToast(getString(R.string.username_or_password_is_empty));
            } else if (passwordField.getText().toString().length() < 6) {
                ToastUtil.showToast(getString(R.string.pwdlength_info_error));
            } else {
                if (!NetWorkUtil.isAvailable(this)) {
                    ToastUtil.showToast(R.string.network_unavailable);
                    return;
                }
                setLoginTypeAccount();
                loginByInput();
                // The username is saved as soon as the request is dispatched, whether or not the
                // login later succeeds.
                SharedPreferencesUtil.getInstance("TUDC").putString(NAME,
                        usernameField.getText().toString());
            }
        } else if (id == R.id.login_to_register) {
            Intent intent = new Intent();
            intent.setClass(this, RegisterActivity.class);
            startActivity(intent);
        } else if (id == R.id.login_to_forgetPw) {
            Intent intentForget = new Intent();
            intentForget.setClass(this, RetrivePasswordActivity.class);
            startActivity(intentForget);
        } else if (id == R.id.custom_google_btn) {
            if (!NetWorkUtil.isAvailable(Tudcsdk.getApplicationContext())) {
                ToastUtil.showToast(R.string.network_unavailable);
                return;
            }
            // loginType is set before the SDK call because the error handler reads it later to
            // treat failures as third-party ones.
            setLoginTypeThirdParty();
            TUDCSdk3rdInnerManager.getManager().loginByGoogle(this, googleListener);
        } else if (id == R.id.custom_facebook_btn) {
            setLoginTypeThirdParty();
            TUDCSdk3rdInnerManager.getManager().loginByFaceBook(this, facebookListener);
        } else if (id == R.id.custom_twitter_btn) {
            setLoginTypeThirdParty();
            TUDCSdk3rdInnerManager.getManager().loginByTwitter(this, twitterListener);
        } else if (id == R.id.custom_hiaccount_btn) {
            if (TudcAppUtils.isAccountAppAvailable()) {
                // Disabled while the account app runs; each HiAccountListener callback and
                // onResume enable it again, so repeated taps cannot start a second login
                // meanwhile.
                hiAccountButton.setEnabled(false);
                HiAccountManager.getInstance().login(this, hiAccountListener);
            } else {
                ToastUtil.showToast(R.string.account_unavailable);
            }
        }
    }

    private static class GoogleListener implements Tudc3rdInnerListener.GoogleLoginListener {

        WeakReference<Login3rdActivity> activityRef;

        GoogleListener(Login3rdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void googleLoginTudcSuccess(String ticket, String secure_st, String userId) {
            // Type 1 marks a Google login before resultHandler receives the ticket.
            Account.getInstance().setAccountType(1);
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginSuccess(ticket, secure_st, userId);
            }
        }

        @Override
        public void googleLoginTudcError(int errorCode, String errorMessage) {
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginError(errorCode, errorMessage);
            }
        }

        @Override
        public void googleAuthSuccess(String gmailAddress, String accessToken, String account) {
            // Shows the progress dialog and stores the Google identity as type 2 in
            // thirdPartParam, including the gmail address that startRegister later sends to
            // RegisterActivity.
            if (activityRef.get() != null) {
                activityRef.get().showProgressDialog();
            }
            thirdPartParam = new ThirdPartParam();
            thirdPartParam.type = 2;
            thirdPartParam.gmail = gmailAddress;
            thirdPartParam.open_id = account;
            thirdPartParam.token = accessToken;
        }

        @Override
        public void googleAuthFail() {
            // Auth failure only shows a toast; the dialog is never shown on this path, because for
            // third-party routes only the auth-success callbacks show it.
            if (activityRef.get() != null) {
                ToastUtil.showToast(activityRef.get().getString(R.string.login_fail));
            }
            LogUtils.i("Google Auth Fail");
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            if (activityRef.get() != null) {
                ToastUtil.showToast(activityRef.get().getString(R.string.login_fail));
            }
            LogUtils.i("Login via Google onConnection Failed");
        }
    }

    private static class FacebookListener implements Tudc3rdInnerListener.FaceBookLoginListener {

        WeakReference<Login3rdActivity> activityRef;

        FacebookListener(Login3rdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void facebookLoginTudcSuccess(String ticket, String secure_st, String userId) {
            Account.getInstance().setAccountType(2);
            LogUtils.d("facebook tudc登录成功");
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginSuccess(ticket, secure_st, userId);
            }
        }

        @Override
        public void facebookLoginTudcError(int errorCode, String errorMessage) {
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginError(errorCode, errorMessage);
            }
        }

        /**
         * A cancel does nothing, so loginType stays at 5 until the next button press sets it.
         */
        @Override
        public void facebookLoginCancel() {
        }

        @Override
        public void facebookLoginFail(int errorCode, String errorMessage) {
            // A provider-side failure takes the same path as a TUDC error, so its code passes
            // through resultHandler's switch.
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginError(errorCode, errorMessage);
            }
        }

        @Override
        public void facebookAuthSuccess(String account, String accessToken) {
            if (activityRef.get() != null) {
                activityRef.get().showProgressDialog();
            }
            // Type 1, with the account as open_id; gmail is left at its default.
            thirdPartParam = new ThirdPartParam();
            thirdPartParam.type = 1;
            thirdPartParam.open_id = account;
            thirdPartParam.token = accessToken;
        }
    }

    private static class TwitterListener implements Tudc3rdInnerListener.TwitterLoginListner {

        WeakReference<Login3rdActivity> activityRef;

        TwitterListener(Login3rdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void TwitterLoginSuccess(String ticket, String secure_st, String userId) {
            // Type 3 marks a Twitter login.
            Account.getInstance().setAccountType(3);
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginSuccess(ticket, secure_st, userId);
            }
        }

        @Override
        public void TwitterLoginFail(int errorCode, String errorMessage) {
            if (activityRef.get() != null) {
                activityRef.get().resultHandler.onTudcLoginError(errorCode, errorMessage);
            }
        }

        @Override
        public void twitterAuthSuccess(String tokenSecret, String accessToken, String userId) {
            if (activityRef.get() != null) {
                activityRef.get().showProgressDialog();
            }
            // Twitter's callback is the only one that also stores a token secret next to the
            // token.
            thirdPartParam = new ThirdPartParam();
            thirdPartParam.type = 3;
            thirdPartParam.token_secret = tokenSecret;
            thirdPartParam.open_id = userId;
            thirdPartParam.token = accessToken;
        }
    }

    public void onTicketReceived(int type, String ticket, String secure_st, String userId, String imsi) {
        LogUtils.d("get st success, to get token ");
        // Only the ticket is used; TicketTokenListener receives the exchange result and decides
        // whether the screen finishes.
        SDKWraper.ticketToToken(ticket, new TicketTokenListener(this));
    }

    private static class TicketTokenListener implements RetriveTokenListener {

        WeakReference<Login3rdActivity> activityRef;

        TicketTokenListener(Login3rdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFail(int rspCode, String rspMsg) {
            // The failure is logged, shown and reported globally even when the activity is gone;
            // only dismissing the dialog needs the activity.
            LogUtils.e("ticketToToken fail, code:" + rspCode + ", errMsg:" + rspMsg);
            ToastUtil.showToast(R.string.login_fail);
            TUDCInternal.getListeners().loginFail(rspCode, rspMsg);
            if (activityRef.get() != null) {
                activityRef.get().dismissProgressDialog();
            }
        }

        @Override
        public void onSuccess(long userId, String token) {
            LogUtils.i("ticketToToken success");
            // Success is reported globally before the activity check, so listeners learn of the
            // login even if the screen was already destroyed.
            TUDCInternal.loginSuccess(userId, token);
            if (activityRef.get() != null) {
                activityRef.get().dismissProgressDialog();
                activityRef.get().finish();
            }
        }

    }

    public void setLoginTypeAccount() {
        // loginType is static, so the value is shared by all instances and persists until the next
        // login button press.
        loginType = 4;
    }

    public void setLoginTypeThirdParty() {
        loginType = 5;
    }

    @Override
    protected void onCountrySelected(String country, String countryCode) {
        // Picking a country clears the username field; the country arguments are not used here.
        usernameField.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to both the social SDK manager and the account manager, so whichever flow
        // this activity started can complete.
        TUDCSdk3rdInnerManager.getManager().onActivityResult(requestCode, resultCode, data);
        HiAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != httpClient) {
            httpClient.dispatcher().cancelAll();
            httpClient.dispatcher().executorService().shutdown();
            httpClient = null;
        }

        // SDK listeners are cancelled and the account manager released so that no callback targets
        // this destroyed instance; the listener fields are then cleared and the dialog dismissed.
        TUDCSdk3rdInnerManager.getManager().cancelLoginByGoogleListener();
        TUDCSdk3rdInnerManager.getManager().cancelLoginByFacebookListener();
        TUDCSdk3rdInnerManager.getManager().cancelLoginByTwitterListener();
        HiAccountManager.getInstance().release();

        if (googleListener != null) {
            googleListener = null;
        }

        if (facebookListener != null) {
            facebookListener = null;
        }

        if (twitterListener != null) {
            twitterListener = null;
        }

        if (hiAccountListener != null) {
            hiAccountListener = null;
        }

        dismissProgressDialog();

        System.gc();
    }

    private static class HiAccountListener implements TudcInnerListener.HiAccountLoginListener {

        WeakReference<Login3rdActivity> activityRef;

        HiAccountListener(Login3rdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void hiAccountLoginSuccess(String userId, String info) {
            // userId must parse as a long, for example '12345' becomes 12345L; Long.parseLong
            // throws NumberFormatException on anything else. Account is saved and TUDCInternal is
            // told, with info as the token, before the activity check.
            Account.getInstance().save(info, Long.parseLong(userId));
            Account.getInstance().setAccountType(4);
            TUDCInternal.loginSuccess(Long.parseLong(userId), info);

            if (activityRef.get() != null) {
                activityRef.get().enableHiAccountButton();
                activityRef.get().finish();
            }
        }

        @Override
        public void hiAccountLoginFail(int errorCode, String errorDesc) {
            // Failure and cancel only re-enable the button; no toast or global failure report is
            // made.
            if (activityRef.get() != null) {
                activityRef.get().enableHiAccountButton();
            }
        }

        @Override
        public void hiAccountLoginCancel() {
            if (activityRef.get() != null) {
                activityRef.get().enableHiAccountButton();
            }
        }
    }

}
