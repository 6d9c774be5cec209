/*
 * Lets a signed-in user change their password in two server steps. The change button checks the
 * new password locally (a lowercase letter, a digit, at least six characters) and network
 * availability. It then shows a cancelable loading dialog and asks the SDK to verify the old
 * password. PasswordVerifyListener and PasswordModifyListener carry on from there, reading the
 * input fields and progressDialog and finishing this activity.
 */
package com.transsion.tudcui.activity.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.utils.NetWorkUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.password.PasswordInputHelper;
import com.transsion.tudcui.utils.TudcAppUtils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    EditText oldPasswordInput;
    EditText newPasswordInput;
    Dialog progressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_acitvity_change_password);
        findViewById(R.id.change_password_back).setOnClickListener(this);
        findViewById(R.id.change_button).setOnClickListener(this);
        // Both frames hold a field with the same et_password id, so each is looked up inside its
        // own frame.
        oldPasswordInput = findViewById(R.id.framelayout_password).findViewById(R.id.et_password);
        newPasswordInput = findViewById(R.id.framelayout_password_new).findViewById(R.id.et_password);
        oldPasswordInput.setHint(R.string.old_password);
        newPasswordInput.setHint(R.string.new_password);
        new PasswordInputHelper(findViewById(R.id.framelayout_password)).bindViews();
        new PasswordInputHelper(findViewById(R.id.framelayout_password_new)).bindViews();
    }
    	
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog is not left showing after the activity is destroyed while a
		// request is still pending.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	 @Override
	 protected void onResume() {
         // Fix EditText in modify_password activity align
         if (TudcAppUtils.isRtlLanguage(this)) {
             EditText newPassword = findViewById(R.id.framelayout_password_new)
                     .findViewById(R.id.et_password);
             if (newPassword != null) newPassword.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
         }

         super.onResume();
     }

	protected void onPause() {
		super.onPause();
		
	}
	
	  

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.change_password_back) {
		    TudcAppUtils.hideSoftInput(this);
			finish();
		}
		if(id==R.id.change_button){
			// matches() must cover the whole input, so each pattern passes when the text holds at
			// least one lowercase ASCII letter, or one digit. Example: "ABC123" fails and shows
			// the too-weak toast; "ab12" passes here and then fails the length check.
			if(newPasswordInput.getText().toString().matches(".*?[a-z]+.*?")&&newPasswordInput.getText().toString().matches(".*?[\\d]+.*?")){
				
				if(newPasswordInput.getText().toString().length()<6){
				ToastUtil.showToast(getString(R.string.pwdlength_info_error));
				
			   }else{
				if(NetWorkUtil.isAvailable(this)){
					progressDialog = TudcAppUtils.createLoadingDialog(ChangePasswordActivity.this, getString(R.string.modify_progress));
					progressDialog.setCancelable(true);
					progressDialog.show();
					String oldPassword = oldPasswordInput.getText().toString();
					// Only the old password is sent now; the new one travels inside the listener,
					// which reads both fields when it is created in this call.
					TUDCSdkInnerManager.getManager().passwordVerifyForResetPassword(oldPassword,new PasswordVerifyListener(this));
				}else{
					
				   ToastUtil.showToast(R.string.network_unavailable);
				}
				
	           }
			}
			else {
				ToastUtil.showToast(getString(R.string.password_too_weak));
				}
		}
	}
}
