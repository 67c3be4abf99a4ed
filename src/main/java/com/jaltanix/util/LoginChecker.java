/*
 * Reports a user as logged in when the token and phone stored in the USER_TABLE SharedPreferences
 * are both non-blank and not the text "null". Each call rereads both values and keeps them in
 * fields.
 */
package com.jaltanix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/*
 * 登录状态检查
 */
public class LoginChecker {
    Context context;
    public LoginChecker(Context context) {
        this.context = context;
    }
    String token;
    String phone;

    public boolean isLoggedIn(){

        SharedPreferences sp = context.getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        phone = sp.getString("phone", "");
        Log.e("isLogin","isLogin------------------"+phone);
        return !(token==null||phone==null||token.trim().equals("")||phone.trim().equals("")||token.equals("null")||phone.equals("null"));
    }
}
