/*
 * Shows two radio groups that behave as a single choice of four: checking a button in either group
 * clears the other group, and the chosen button's label is logged. The back button closes the
 * screen, and onCreate registers the activity with SysApplication before it wires up the views.
 */
package com.jaltanix.homehelper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltanix.util.SysApplication;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    TextView titleText;
    ImageView backButton;
    RadioGroup groupOne, groupTwo;
    RadioButton babysitterRadio, moonlightRadio,cleaningRadio, decorationRadio;
    // Set while one group clears the other, so the resulting callback is ignored
    boolean checking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        SysApplication.getInstance().addActivity(this);
        backButton = findViewById(R.id.backbtn);
        titleText = findViewById(R.id.firsttitle);
        titleText.setText(getResources().getString(R.string.str_recruit_two));
        backButton.setOnClickListener(this);
        groupOne = findViewById(R.id.group_one);
        groupTwo = findViewById(R.id.group_two);
        babysitterRadio = findViewById(R.id.radio_babysitter);
        moonlightRadio = findViewById(R.id.radio_moonlight);
        cleaningRadio = findViewById(R.id.radio_cleaning);
        decorationRadio = findViewById(R.id.radio_decoration);
        // The two groups get separate listener instances and coordinate only through the
        // activity's checking field, so each instance sees the flag the other one set.
        groupOne.setOnCheckedChangeListener(new RadioCheckListener());
        groupTwo.setOnCheckedChangeListener(new RadioCheckListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                finish();
                break;
        }
    }

    class RadioCheckListener implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checking) {
                return;
            }

            // clearCheck below reports checkedId -1 to the other group's listener before it
            // returns, so the flag has to be raised before that call.
            checking = true;
            Log.e("checkid", "checkid=======================" + checkedId);
            if (group == groupOne) {
                groupTwo.clearCheck();
                if (checkedId == babysitterRadio.getId()) {
                    Log.e("checkid", "checkid=======================" + babysitterRadio.getText());
                } else {
                    Log.e("checkid", "checkid=======================" + moonlightRadio.getText());
                }
            } else {
                if (group == groupTwo) {
                    groupOne.clearCheck();
                    if (checkedId == cleaningRadio.getId()) {
                        Log.e("checkid", "checkid=======================" + cleaningRadio.getText());
                    } else {
                        Log.e("checkid", "checkid=======================" + decorationRadio.getText());
                    }
                }
            }
            // Lowered again so that the next selection made by the user is handled.
            checking = false;
        }
    }
}
