/*
 * Shows the user's coupons on three swipeable pages (unused, used and expired), each backed by its
 * own fragment. A radio group acts as the tab bar and is kept in step with the pager both ways:
 * swiping checks the matching button, and checking a button moves the pager. The fragments' list
 * order and the button ids must stay matched to pages 0, 1 and 2.
 */
package com.jaltanix.homehelper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltanix.homehelper.adapter.MyFragmentPagerAdapter;
import com.jaltanix.homehelper.fragment.Fragment_F5_Expired;
import com.jaltanix.homehelper.fragment.Fragment_F5_Unused;
import com.jaltanix.homehelper.fragment.Fragment_F5_Used;
import com.jaltanix.util.SysApplication;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    TextView titleView;
    ImageView backButton;

    ViewPager viewPager;
    RadioGroup tabGroup;
    RadioButton unusedTab;
    RadioButton usedTab;
    RadioButton expiredTab;
    MyFragmentPagerAdapter pagerAdapter;
    /**
     * List order sets page order: unused at 0, used at 1, expired at 2.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    Fragment_F5_Unused unusedFragment;
    Fragment_F5_Used usedFragment;
    Fragment_F5_Expired expiredFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        SysApplication.getInstance().addActivity(this);

        backButton = (ImageView) findViewById(R.id.backbtn);
        titleView = (TextView) findViewById(R.id.firsttitle);
        titleView.setText(getResources().getString(R.string.please_select_copon));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        unusedTab = (RadioButton) findViewById(R.id.button1);
        usedTab = (RadioButton) findViewById(R.id.button2);
        expiredTab = (RadioButton) findViewById(R.id.button3);
        unusedFragment = new Fragment_F5_Unused();
        usedFragment = new Fragment_F5_Used();
        expiredFragment = new Fragment_F5_Expired();
        fragments.add(unusedFragment);
        fragments.add(usedFragment);
        fragments.add(expiredFragment);
        pagerAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        // This is set after the listener is attached, so the checked-change callback fires and
        // selects page 0 at start.
        unusedTab.setChecked(true);
    }

    /**
     * Checking the button here calls onCheckedChanged, which moves the pager to the page it is
     * already on, so the two listeners do not loop.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                tabGroup.check(R.id.button1);
                break;
            case 1:
                tabGroup.check(R.id.button2);
                break;
            case 2:
                tabGroup.check(R.id.button3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps each tab button to its page index; ids not in the group are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.button1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.button2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.button3:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
}
