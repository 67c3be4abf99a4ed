/*
 * Shows the order confirmation screen with a fixed title from the make_sure_order string resource.
 * The back image and the time-selection row both use this activity as their click listener, and a
 * tap on the back image finishes the screen.
 */
package com.jaltanix.homehelper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltanix.util.SysApplication;

public class F3_PublishOrderActivity extends AppCompatActivity implements View.OnClickListener {
TextView titleText;
ImageView backButton;
    LinearLayout selectTimeLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f3_publish_order);
        SysApplication.getInstance().addActivity(this);

        backButton = (ImageView) findViewById(R.id.backbtn);
        titleText = (TextView) findViewById(R.id.firsttitle);
        selectTimeLayout = (LinearLayout) findViewById(R.id.layout_select_time);
        // The title comes from resources, not from an intent extra as in the other list screens.
        titleText.setText(getResources().getString(R.string.make_sure_order));
        backButton.setOnClickListener(this);
        selectTimeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backbtn:
                this.finish();
                break;
        }
    }
}
