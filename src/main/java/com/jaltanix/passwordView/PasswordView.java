/*
 * Extends the six-digit field with a text watcher that calls a registered OnPasswordInputFinish
 * after each edit that leaves exactly PASSWORD_LENGTH characters. The parent's length filter stops
 * the text from going past that count, so a full field cannot grow further.
 */
package com.jaltanix.passwordView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 支付页的6位密码输入, 输满6位时通知
 */
public class PasswordView extends PayPsdInputView {
    private OnPasswordInputFinish onFinish;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null listener is allowed, so edits made before setOnFinishInput fire nothing.
                if (s.length() == PASSWORD_LENGTH && onFinish != null) {
                    onFinish.inputFinish();
                }
            }
        });
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinish) {
        this.onFinish = onFinish;
    }

    public String getStrPassword() {
        return getPasswordString();
    }

    public void reset() {
        // Clearing to an empty string runs the watcher with length 0, so reset never fires the
        // callback.
        setText("");
    }
}
