/*
 * Shows the registration screen. It inflates the layout, registers itself with SysApplication,
 * looks up the title and back button views and sets the title text.
 */
package com.jaltanix.homehelper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanix.util.SysApplication;

public class UserRegisterActivity extends AppCompatActivity {
    ImageView backButton;
    TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        SysApplication.getInstance().addActivity(this);
        titleView= (TextView) findViewById(R.id.firsttitle);
        backButton= (ImageView) findViewById(R.id.backbtn);
        titleView.setText(this.getResources().getString(R.string.register));
    }
}
