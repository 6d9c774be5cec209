/*
 * Sets up a password field inside a given layout. The constructor only keeps the root view, and
 * bindViews then finds the edit text and eye icon by id, so it must run after that layout is
 * inflated. Each field is null until then. Input is limited by a character filter, and a check on
 * focus loss shows one toast for a short or weak password. passwordVisible tracks which input type
 * and icon the eye toggle last set.
 */
package com.transsion.tudcui.password;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;

import java.util.regex.Pattern;

public class PasswordInputHelper {
    private final View view;
    private EditText passwordEdit;
    private ImageView eyeIcon;
    private boolean passwordVisible = false;

    public PasswordInputHelper(View view) {
        this.view = view;
    }

    public void bindViews() {
        this.passwordEdit = this.view.findViewById(R.id.et_password);
        // Puts the caret after any text already in the field.
        this.passwordEdit.setSelection(this.passwordEdit.getText().length());
        // Together with the action mode callback below, this keeps the field from offering copy or
        // paste.
        this.passwordEdit.setLongClickable(false);
        // Keeps the full-screen landscape editor from opening.
        this.passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Disables the copy/paste selection menu
        this.passwordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            // Returning false here cancels the selection mode, so no menu ever appears.
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String pwd;
                boolean isContainBoth;
                // The check runs only when focus leaves a non-empty field.
                if (!hasFocus && !"".equals(pwd = PasswordInputHelper.this.passwordEdit.getText().toString()) && pwd != null) {
                    // A password needs at least one lowercase letter and one digit, and uppercase
                    // does not count. "ABC123" is weak, while "abc123" passes.
                    if (!pwd.matches(".*?[a-z]+.*?") || !pwd.matches(".*?[\\d]+.*?")) {
                        isContainBoth = false;
                    } else {
                        isContainBoth = true;
                    }
                    // Length is tested first, so "ab1" shows only the length toast, never both.
                    if (pwd.length() < 6) {
                        ToastUtil.showToast(CoreUtil.getContext().getString(R.string.regist_password_pwdlength_info_error));
                    } else if (!isContainBoth) {
                        ToastUtil.showToast(CoreUtil.getContext().getString(R.string.password_too_weak));
                    }
                }
            }
        });
        // Rejects Chinese input and any character outside the allowed set
        this.passwordEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                boolean isChinese = Pattern.matches("^[一-龥]+$", source.toString());
                // Only ASCII letters, digits and the listed symbols are allowed.
                String speChat = "_.!@#¥%" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz" + "0123456789";
                // An empty source, as when deleting, is kept unchanged.
                if (start >= source.length()) {
                    return null;
                }
                // Only the first inserted character is tested. Returning "" drops the whole
                // inserted range, and null keeps it as typed.
                if (!speChat.contains(String.valueOf(source.charAt(start))) || isChinese) {
                    return "";
                }
                return null;
            }
        }});
        this.eyeIcon = this.view.findViewById(R.id.login_eye_logo);
        // Toggles between showing and hiding the password
        this.eyeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Editable edt;
                int inType;
                PasswordInputHelper.this.passwordEdit.requestFocus();
                if (!PasswordInputHelper.this.passwordVisible) {
                    // The icon shows the state being switched to. passwordVisible flips only after
                    // the new type and icon are chosen.
                    inType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
                    PasswordInputHelper.this.eyeIcon.setImageDrawable(CoreUtil.getContext().getResources().getDrawable(R.drawable.eye_visible));
                } else {
                    inType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                    PasswordInputHelper.this.eyeIcon.setImageDrawable(CoreUtil.getContext().getResources().getDrawable(R.drawable.eye_invisible));
                }
                PasswordInputHelper.this.passwordVisible = !PasswordInputHelper.this.passwordVisible;
                edt = PasswordInputHelper.this.passwordEdit.getText();
                PasswordInputHelper.this.passwordEdit.setInputType(inType);
                if (edt != null && edt.length() > 0) {
                    // The selection is set after setInputType so the caret ends at the end of the
                    // text.
                    PasswordInputHelper.this.passwordEdit.setSelection(edt.length());
                }
                // Android gives password input types a monospace typeface, so this keeps one font
                // in both states.
                PasswordInputHelper.this.passwordEdit.setTypeface(Typeface.SANS_SERIF);
            }
        });
    }
}
