/*
 * An edit text that undoes any insertion containing a character outside an allowed set. A
 * TextWatcher snapshots the text and cursor before each change. If an insertion of two or more
 * chars holds a rejected char, the snapshot is restored with setText and the cursor is put back.
 * The restoringText flag stops that nested setText from being snapshotted or checked again; the
 * onTextChanged the nested call triggers clears the flag.
 */
package com.transsion.tudcui.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class ContainsEmojiEditText extends AppCompatEditText {
    private boolean restoringText;
    /**
     * Cursor end and full text captured just before the latest user change, used as the restore
     * point.
     */
    private int     cursorPosition;
    private String  previousText;

    public ContainsEmojiEditText(Context context) {
        super(context);
        addTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextWatcher();
    }

    private void addTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!restoringText) {
                    cursorPosition = getSelectionEnd();
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!restoringText) {
                    // Check characters
                    if (count >= 2) {
                        try {
                            int length = count;
                            // inspect the inserted characters where they were actually placed
                            CharSequence subSequence = s.subSequence(start, start + length);
                            String subString = subSequence.toString();

                            if (containsEmoji(subString)) {
                                restoringText = true;
                                setText(previousText);

                                Editable text = getText();
                                if (text instanceof Spannable) {
                                    // Clamped to the restored length, so the old cursor cannot
                                    // point past the end of the shorter text.
                                    Selection.setSelection(text, Math.min(cursorPosition, text.length()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    restoringText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns true at the first rejected char; an empty string returns false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts NUL, tab, LF, CR and basic-plane chars except the surrogate block and 0xFFFE–0xFFFF.
     * Each half of a surrogate pair, as used by emoji, fails these tests.
     */
    private static boolean isValidChar(char codePoint) {
        return (codePoint == 0x0) ||
            (codePoint == 0x9) ||
            (codePoint == 0xA) ||
            (codePoint == 0xD) ||
            ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
            ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
            ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
