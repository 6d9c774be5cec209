/*
 * Lets the signed-in user edit their profile's gender, birthday, country and region, and sends the
 * result to the server. onCreate binds the views and fills them from the stored Profile. Gender is
 * changed in a bottom radio dialog. Birthday and country come back from AgeActivity (request 1)
 * and PinnedSectionListActivity (request 2) through onActivityResult. genderCode and countryCode
 * carry those choices to submitProfile. Save copies the stored profile, overwrites it from the
 * views, calls TUDCInternal.updateProfile, and stores the copy locally only on success.
 */
package com.transsion.tudcui.activity.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TUDCInternal;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.activity.login.phonesel.PinnedSectionListActivity;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.listeners.ProfileUpdateListener;
import com.transsion.tudcui.utils.TudcAppUtils;

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

    private Context context = this;
    private RippleView backButton;
    private RippleView saveButton;
    private LinearLayout genderLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout countryLayout;

    private TextView genderText;
    private TextView birthdayText;
    private TextView countryText;
    private EditText  regionEdit;

    /**
     * Created anew on each save and dismissed by the update callbacks; onDestroy also dismisses it
     * if it is still showing.
     */
    private Dialog progressDialog;
    /**
     * Null until a country is picked on this screen; once set, it is written to preferences on
     * save and sent as the profile's cc.
     */
    private String countryCode;
    /**
     * 0 means male and 1 means female; set by loadProfileFields and the gender dialog, and read by
     * submitProfile.
     */
    private int genderCode;

    @Override
    public void onClick(View v) {
        // One handler serves all three rows; each id matches at most one branch, so the separate
        // ifs never both run.
        int id = v.getId();
        if (id == R.id.layout_gender) {
            // Closes any keyboard left open by the region field before the bottom-anchored dialog
            // appears over it.
            TudcAppUtils.hideSoftInput(this);
            // Index 0 and 1 line up with genderCode values 0 and 1.
            final String[] genders = new String[]{
                    getString(R.string.male),
                    getString(R.string.female)
            };

            // title view
            LayoutInflater inflater = LayoutInflater.from(context);
            View titleView = inflater.inflate(R.layout.tudc_dialog_title_view, null);
            TextView dialogTitleView = titleView.findViewById(R.id.dialog_title_view);
            dialogTitleView.setText(getString(R.string.choose_gender));

            View contentView = inflater.inflate(R.layout.choice_gender, null);
            RadioGroup rgSelect = contentView.findViewById(R.id.rg_selector_gender);
            final RadioButton rbMale = contentView.findViewById(R.id.rb_male);
            final RadioButton rbFemale = contentView.findViewById(R.id.rb_female);
            // Pre-checks the current choice; any genderCode other than 0 checks female.
            if (genderCode == 0) {
                rbMale.setChecked(true);
            } else {
                rbFemale.setChecked(true);
            }

            int whichTheme = R.style.quick_option_dialog_normal;
            final AlertDialog alertDialog = new AlertDialog.Builder(context, whichTheme).setCustomTitle(titleView).setView(contentView).create();
            // The window is adjusted after show(), giving a full-width dialog pinned to the bottom
            // edge with no decor padding.
            alertDialog.show();

            Window dialogWindow = alertDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置dialog的宽度为当前手机屏幕的宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);

            // Attached after the pre-check so that setting the initial button does not fire it and
            // close the dialog at once.
            rgSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == rbMale.getId()) {
                        rbMale.setChecked(true);
                        genderCode = 0;
                        genderText.setText(genders[0]);
                    } else {
                        rbFemale.setChecked(true);
                        genderCode = 1;
                        genderText.setText(genders[1]);
                    }
                    // Any change of choice closes the dialog. Tapping the already checked button
                    // fires no change, so the dialog stays open.
                    alertDialog.cancel();
                }
            });

        }
        if (id == R.id.layout_birthday) {
            Intent intent = new Intent();
            intent.setClass(context, AgeActivity.class);
            // Sends the current label so AgeActivity can start from it; the new value returns as
            // "birthdate" under request 1.
            intent.putExtra("birthdate", birthdayText.getText().toString());
            startActivityForResult(intent, 1);
        }
        if (id == R.id.layout_country) {
            Intent intent = new Intent();
            intent.setClass(context, PinnedSectionListActivity.class);
            // The picker answers request 2 with "country" (label) and "countryCode" extras.
            startActivityForResult(intent, 2);
        }

    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Back and save are ripple views, so this runs only after the ripple animation ends.
        int id = rippleView.getId();
        if (id == R.id.edit_personal_info_back) {
            TudcAppUtils.hideSoftInput(this);
            finish();
        }
        if (R.id.edit_personal_info_save == id) {
            // The preference is written before the network call, so it is kept even if the update
            // later fails.
            if (null != countryCode) {
                SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("phoneCountryCode", countryCode);
                editor.commit();
            }

            submitProfile();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results change nothing; for RESULT_OK, data is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                String age = data.getStringExtra("birthdate");
                if (age != null) {
                    birthdayText.setText(age);
                }
                break;
            case 2:
                String country = data.getStringExtra("country");
                // Overwritten even when the extra is absent; a null here makes submitProfile fall
                // back to the stored cc.
                countryCode = data.getStringExtra("countryCode");
                if (country != null)
                    countryText.setText(country);

                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing loading dialog from outliving its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tudc_activity_profile_edit);
        backButton = findViewById(R.id.edit_personal_info_back);
        saveButton = findViewById(R.id.edit_personal_info_save);
        genderText = findViewById(R.id.edit_personal_info_gender);
        genderLayout = findViewById(R.id.layout_gender);
        birthdayText = findViewById(R.id.edit_personal_info_birthday);
        birthdayLayout = findViewById(R.id.layout_birthday);
        countryText = findViewById(R.id.edit_personal_info_country);
        countryLayout = findViewById(R.id.layout_country);

        TextView tvTitleRegion = findViewById(R.id.edit_personal_info_fr_title);
        regionEdit = findViewById(R.id.edit_personal_info_region);
        LinearLayout layoutRegion = findViewById(R.id.layout_region);
        View dividerView = findViewById(R.id.divider_view);

        backButton.setOnRippleCompleteListener(this);
        saveButton.setOnRippleCompleteListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        // Rtl时输入框内容左对齐，其他右对齐
        int textGravity = Gravity.RIGHT;
        if (TudcAppUtils.isRtlLanguage(this)) {
            textGravity = Gravity.LEFT;
        }
        // Combines the chosen side with vertical centring for all four value fields.
        int gravity = textGravity | Gravity.CENTER_VERTICAL;
        regionEdit.setGravity(gravity);
        countryText.setGravity(gravity);
        birthdayText.setGravity(gravity);
        genderText.setGravity(gravity);
        // Runs after the gravity is set, so loaded text shows with the right alignment.
        loadProfileFields();
    }

    private void loadProfileFields() {
        // With no stored profile, every field keeps its layout default.
        Profile profile = Account.getInstance().getProfile();
        if (profile != null) {
            if (profile.getSex() != null) {
                // Any stored sex other than exactly "M" shows the female label, e.g. "F" or "m".
                genderText.setText("M".equals(profile.getSex()) ? R.string.male : R.string.female);
            }
            if (profile.getCountry() != null) {
                countryText.setText(profile.getCountry());
            }
            if (profile.getState() != null) {
                regionEdit.setText(profile.getState());
            }
            if (profile.getBirthdate() != null) {
                birthdayText.setText(profile.getBirthdate());
            }
        }
        // Places the cursor after any loaded region text.
        regionEdit.setSelection(regionEdit.getText().length());
        // Derived from the shown label, not from the profile. If the label is anything other than
        // the exact male string, including the empty placeholder, the code becomes 1 (female);
        // submitProfile sends no sex while the label is empty.
        genderCode = genderText.getText().toString().equals(getString(R.string.male)) ? 0 : 1;
    }

    private void submitProfile() {
        if (TudcAppUtils.isNetworkConnected(this)) {
            progressDialog = TudcAppUtils.createLoadingDialog(context, getString(R.string.save_progress));
            progressDialog.show();

            // Works on a copy, so the stored profile stays unchanged until the server accepts;
            // fields this screen does not show are carried over.
            final Profile profile = new Profile(Account.getInstance().getProfile());
            // An empty gender label keeps the copy's existing sex.
            if (genderText.length() > 0) profile.setSex(genderCode == 0 ? "M" : "F");

            // Birthday, country and region are always overwritten with the label text, even when
            // it is empty.
            profile.setBirthdate(birthdayText.getText().toString());

            profile.setCountry(countryText.getText().toString());
            // The stored code stays when no country was picked on this screen.
            profile.setCc(countryCode != null ? countryCode : profile.getCc());
            profile.setState(regionEdit.getText().toString());

            TUDCInternal.updateProfile(profile, new ProfileUpdateListener() {
                @Override
                public void onSuccess() {
                    // Only a successful update replaces the local profile.
                    Account.getInstance().saveProfile(profile);
                    finish();
                    if (!ProfileEditActivity.this.isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // On failure the screen stays open with the user's edits, so save can be
                    // retried.
                    LogUtils.i("updateProfile fail " + " code:" + code + ", errMsg:" + msg);
                    ToastUtil.showToast(msg);
                    if (!ProfileEditActivity.this.isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            // Without a connection, no dialog is shown and nothing is sent.
            ToastUtil.showToast(getString(R.string.network_error));
        }
    }
}
