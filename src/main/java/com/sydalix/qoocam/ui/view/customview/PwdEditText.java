/*
 * Text field that starts with masked password input and can switch between showing the characters
 * and masking them.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PwdEditText extends AppCompatEditText {
    public PwdEditText(Context context) {
        super(context);
        init();
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PwdEditText(Context context, AttributeSet attrs,
                              int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the field is masked however it is created or inflated.
     */
    private void init() {
       setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * show the real password
     *
     * @param isShow whether to show the real password
     */
    public void showPwd(boolean isShow) {
        if (isShow) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // After each switch the cursor goes after the last character, so a 6-character entry
        // leaves it at index 6 and typing resumes at the end.
        setSelection(length());
    }
}
