/*
 * A numeric EditText that masks its digits and, through a length filter, accepts at most
 * PASSWORD_LENGTH characters. getPasswordString returns the current text.
 */
package com.jaltanix.passwordView;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位数字支付密码输入框
 */
public class PayPsdInputView extends EditText {
    public static final int PASSWORD_LENGTH = 6;

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The password variation shows the digits masked instead of plain.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces the whole filter array, including any length limit set from XML
        // attributes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
    }

    public String getPasswordString() {
        return getText().toString();
    }
}
