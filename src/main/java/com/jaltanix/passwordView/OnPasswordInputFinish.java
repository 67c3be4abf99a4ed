/*
 * A callback with no arguments, fired when a password field is full.
 */
package com.jaltanix.passwordView;

/**
 * 支付密码输入完成
 */
public interface OnPasswordInputFinish {
    void inputFinish();
}
