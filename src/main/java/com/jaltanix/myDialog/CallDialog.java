/*
 * An activity that builds its own layout in code: a line with the service phone number above
 * Cancel and Call buttons. Either button closes it, and Call first opens the dialer with the
 * number. It registers itself with SysApplication, so a later exitApp also closes it.
 */
package com.jaltanix.myDialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltanix.util.AppConstants;
import com.jaltanix.util.PhoneCaller;
import com.jaltanix.util.SysApplication;

/**
 * 联系客服: 显示客服电话, 点呼叫拨号
 */
public class CallDialog extends AppCompatActivity implements View.OnClickListener {
    Button callButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView phoneText = new TextView(this);
        phoneText.setText("客服电话 " + AppConstants.SERVICE_PHONE);
        layout.addView(phoneText);
        LinearLayout buttons = new LinearLayout(this);
        cancelButton = new Button(this);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        callButton = new Button(this);
        callButton.setText("呼叫");
        callButton.setOnClickListener(this);
        buttons.addView(callButton);
        layout.addView(buttons);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view is matched by reference; a tap on anything
        // other than Call only closes.
        if (v == callButton) {
            new PhoneCaller().call(AppConstants.SERVICE_PHONE, this);
        }
        // finish runs on both paths after any dialer request, so the dialog never stays open after
        // a tap.
        finish();
    }
}
