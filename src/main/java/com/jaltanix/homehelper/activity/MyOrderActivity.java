/*
 * Shows the user's orders as four paged lists (pending payment, to be delivered, to be evaluated,
 * completed), with a row of four radio tabs kept in step with the pager, plus a service/commodity
 * switch. Swiping the pager checks the matching tab, and checking a tab moves the pager; both
 * paths record the position in currentTab. Switching the order type writes the public static
 * orderType and then calls refresh on the fragment at currentTab only. In onCreate the type
 * listeners are attached last, so the initial checks made there trigger no type refresh.
 */
package com.jaltanix.homehelper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltanix.homehelper.R;
import com.jaltanix.homehelper.adapter.MyFragmentPagerAdapter;
import com.jaltanix.homehelper.fragment.ServiceOrder_BeEvaluated;
import com.jaltanix.homehelper.fragment.ServiceOrder_Compeleted;
import com.jaltanix.homehelper.fragment.ServiceOrder_PendingPayment;
import com.jaltanix.homehelper.fragment.ServiceOrder_TobeDelivered;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.HttpClient;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // "1" = service orders, "2" = commodity orders
    public static String orderType = "1";
    HttpClient helper;
    ViewPager viewPager;
    RadioGroup radioGroup;
    RadioButton tabButton1;
    RadioButton tabButton2;
    RadioButton tabButton3;
    RadioButton tabButton4;
    ImageView backButton;

    RadioButton serviceRadio;
    RadioButton commodityRadio;


    MyFragmentPagerAdapter pagerAdapter;
    /**
     * Holds the four fragments in tab order; the position of each fragment here must match both
     * its pager page and its button's child index in radioGroup.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Index 0 to 3 of the page now shown; refreshCurrentFragment uses it to choose which fragment
     * reloads.
     */
    int currentTab = 0;
    ServiceOrder_PendingPayment pendingPaymentFragment;
    ServiceOrder_TobeDelivered tobeDeliveredFragment;
    ServiceOrder_BeEvaluated beEvaluatedFragment;
    ServiceOrder_Compeleted completedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        // Adds this activity to the application-wide SysApplication instance.
        SysApplication.getInstance().addActivity(this);
        helper = HttpClient.getInstance();
        backButton = (ImageView) findViewById(R.id.backbtn);
        backButton.setOnClickListener(this);

        serviceRadio = (RadioButton) findViewById(R.id.service_layout);
        commodityRadio = (RadioButton) findViewById(R.id.commodity_layout);
        // The service switch is checked before setupTypeListeners runs, so this check fires no
        // refresh. It starts each visit as orderType "1".
        serviceRadio.setChecked(true);
        orderType = "1";

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        tabButton1 = (RadioButton) findViewById(R.id.button1);
        tabButton2 = (RadioButton) findViewById(R.id.button2);
        tabButton3 = (RadioButton) findViewById(R.id.button3);
        tabButton4 = (RadioButton) findViewById(R.id.button4);

        pendingPaymentFragment = new ServiceOrder_PendingPayment();
        tobeDeliveredFragment = new ServiceOrder_TobeDelivered();
        beEvaluatedFragment = new ServiceOrder_BeEvaluated();
        completedFragment = new ServiceOrder_Compeleted();
        fragments.add(pendingPaymentFragment);
        fragments.add(tobeDeliveredFragment);
        fragments.add(beEvaluatedFragment);
        fragments.add(completedFragment);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // Checking the first tab calls onCheckedChanged at once. The first fragment has no view
        // yet, so madeEarlier is false there and no refresh runs.
        tabButton1.setChecked(true);
        setupTypeListeners();


    }

    /**
     * Type changes refresh only the visible page. For example, on tab 2, tapping commodity sets
     * orderType to "2" and calls beEvaluatedFragment.refresh().
     */
    public void setupTypeListeners() {
        serviceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    orderType = "1";
                    // The visible tab reloads for the new order type; each other tab reloads
                    // when it is shown (onCheckedChanged).
                    MyOrderActivity.this.refreshCurrentFragment();
                }
            }
        });

        commodityRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    orderType = "2";
                    MyOrderActivity.this.refreshCurrentFragment();
                }

            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // The page index maps directly to the button: page 2 checks button3. That check in turn
        // calls this activity's onCheckedChanged, which also sets the pager and currentTab.
        switch (index) {
            case 0:
                radioGroup.check(R.id.button1);
                currentTab = 0;
                break;

            case 1:
                radioGroup.check(R.id.button2);
                currentTab = 1;
                break;

            case 2:
                radioGroup.check(R.id.button3);
                currentTab = 2;
                break;
            case 3:
                radioGroup.check(R.id.button4);
                currentTab = 3;
                break;
            default:
                break;
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // indexOfChild returns the tapped button's position among the group's children, or -1 when
        // the view is not a direct child. This assumes the four tab buttons are the group's direct
        // children in the same order as fragments.
        int tab = group.indexOfChild(group.findViewById(checkedId));
        // This is read before the pager moves, so it shows whether the target fragment already had
        // a view when the tab was checked.
        boolean madeEarlier = tab >= 0 && fragments.get(tab).getView() != null;
        switch (checkedId) {
            case R.id.button1:
                viewPager.setCurrentItem(0);
                currentTab = 0;
                break;

            case R.id.button2:
                viewPager.setCurrentItem(1);
                currentTab = 1;
                break;

            case R.id.button3:
                viewPager.setCurrentItem(2);
                currentTab = 2;
                break;
            case R.id.button4:
                viewPager.setCurrentItem(3);
                currentTab = 3;
                break;
            default:
                break;
        }
        // A page that this tap makes loads in its own onResume; one made earlier reloads here, for
        // the order type now chosen.
        if (madeEarlier) {
            refreshCurrentFragment();
        }
    }

    /**
     * Any currentTab outside 0 to 3 falls to default, and nothing is refreshed.
     */
    public void refreshCurrentFragment() {
        switch (currentTab) {
            case 0:
                pendingPaymentFragment.refresh();
                break;
            case 1:
                tobeDeliveredFragment.refresh();
                break;
            case 2:
                beEvaluatedFragment.refresh();
                break;
            case 3:
                completedFragment.refresh();
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener. Tapping it finishes the activity.
        if (v.getId() == R.id.backbtn) {
            finish();
        }
    }
}
