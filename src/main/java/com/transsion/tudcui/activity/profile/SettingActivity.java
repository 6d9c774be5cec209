/*
 * Builds the settings screen in onCreate, where all three buttons share one click handler that
 * dispatches by view id. onResume checks the login state each time the screen shows. Opening the
 * password screen keeps this screen in the back stack, so that check runs again on return.
 */
package com.transsion.tudcui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.utils.TudcAppUtils;

/**
 * Settings for the signed-in user: change password, log out, and show the app version.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RippleView modifyPasswordButton;
    private RippleView backButton;
    private RippleView logoutButton;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_setting);
        modifyPasswordButton = findViewById(R.id.setting_modify_password);
        backButton = findViewById(R.id.setting_back_rv);
        logoutButton = findViewById(R.id.setting_logout);
        versionText = findViewById(R.id.setting_current_version);
        modifyPasswordButton.setEnabled(true);
        modifyPasswordButton.setOnClickListener(this);

        logoutButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Joins the version label and the app's version name with a single space, for example the
        // label followed by a space and the name.
        versionText.setText(String.format("%s %s", getString(R.string.current_version), TudcAppUtils.getVersionName(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back here after the session has ended closes the
        // screen.
        if (!Account.getInstance().isLogin()) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids are distinct, so only one of these independent ifs can match.
        if (id == R.id.setting_modify_password) {
            Intent intent = new Intent();
            intent.setClass(this, ChangePasswordActivity.class);
            startActivity(intent);

        }
        if (id == R.id.setting_logout) {
            // Logs out, then leaves the screen immediately.
            TUDCInternal.logout();
            finish();
        }
        // Back only closes the screen; the session stays as it is.
        if (id == R.id.setting_back_rv) {
            finish();
        }
    }
}
