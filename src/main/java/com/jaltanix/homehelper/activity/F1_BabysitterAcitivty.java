/*
 * Shows a screen whose header title comes from the "titlename" extra of the starting intent and
 * closes itself when the back image is tapped. The header views are found in onCreate, which must
 * come before onStart attaches the back listener to them.
 */
package com.jaltanix.homehelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanix.util.SysApplication;

public class F1_BabysitterAcitivty extends AppCompatActivity implements View.OnClickListener{

    TextView titleText;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f1_babysitter_list);
        SysApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        String titlename = intent.getStringExtra("titlename");

        titleText = (TextView) findViewById(R.id.firsttitle);
        backButton = (ImageView) findViewById(R.id.backbtn);

        titleText.setText(titlename);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible; setting the listener again simply replaces
        // the previous one.
        backButton.setOnClickListener(this);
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
