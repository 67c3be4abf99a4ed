/*
 * Hosts the five main tab pages in a pager and keeps a bottom radio group in step with it:
 * selecting a page checks the matching button, and checking a button moves the pager. Page indices
 * 0 to 4 follow the order in which the fragments are added and map to button1 through button5. The
 * pager sits in a static field so other code can switch pages through selectSecondTab, and
 * setStatusBarStyle lets callers pick one of two status bar looks.
 */
package com.jaltanix.homehelper.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltanix.homehelper.adapter.MyFragmentPagerAdapter;
import com.jaltanix.homehelper.fragment.Fragment1;
import com.jaltanix.homehelper.fragment.Fragment2;
import com.jaltanix.homehelper.fragment.Fragment3;
import com.jaltanix.homehelper.fragment.Fragment4;
import com.jaltanix.homehelper.fragment.Fragment5;
import com.jaltanix.util.NoScrollViewPager;
import com.jaltanix.util.SysApplication;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Static and reassigned in each onCreate, so it refers to the pager of the most recently
	 * created MainActivity; selectSecondTab needs an onCreate to have run first, or it
	 * dereferences null.
	 */
	static NoScrollViewPager viewPager;
	RadioGroup tabGroup;
	RadioButton tabButton1, tabButton2, tabButton3, tabButton4, tabButton5;
	ImageView quickImage;

	Fragment1 firstFragment;
	Fragment2 secondFragment;
	Fragment3 thirdFragment;
	Fragment4 fourthFragment;
	Fragment5 fifthFragment;
	List<Fragment> fragments = new ArrayList<Fragment>();
	MyFragmentPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SysApplication.getInstance().addActivity(this);
		viewPager = (NoScrollViewPager)findViewById(R.id.viewpager);
		viewPager.setNoScroll(false);
		tabGroup = (RadioGroup)findViewById(R.id.radiogroup);
		tabButton1 = (RadioButton)findViewById(R.id.button1);
		tabButton2 = (RadioButton)findViewById(R.id.button2);
		tabButton3 = (RadioButton)findViewById(R.id.button3);
		tabButton4 = (RadioButton)findViewById(R.id.button4);
		tabButton5 = (RadioButton)findViewById(R.id.button5);
		// Checked before the change listener is attached at the end of onCreate, so this does not
		// call onCheckedChanged; page 0 is already the pager's starting page.
		tabButton1.setChecked(true);
		quickImage = (ImageView)findViewById(R.id.imagefra3);
		// 初始化fragment
		firstFragment = new Fragment1();
		secondFragment = new Fragment2();
		thirdFragment = new Fragment3();
		fourthFragment = new Fragment4();
		fifthFragment = new Fragment5();
		// 加入fragment列表
		fragments.add(firstFragment);
		fragments.add(secondFragment);
		fragments.add(thirdFragment);
		fragments.add(fourthFragment);
		fragments.add(fifthFragment);
		// The list order is the page order, so fragment index n pairs with button n+1 in both
		// switch statements below.
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
		// 设置监听
		quickImage.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Mirrors the selected page onto its button, while onCheckedChanged mirrors a checked
		// button back onto the page, so changing either side updates the other.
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
		case 3:
			tabGroup.check(R.id.button4);
			break;
		case 4:
			tabGroup.check(R.id.button5);
			break;

		default:
			break;
		}
	}

	/** 切换到第二个页面 */ 
	public static void selectSecondTab() {
		viewPager.setCurrentItem(1);
	}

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
		case R.id.button4:
			viewPager.setCurrentItem(3);
			break;
		case R.id.button5:
			viewPager.setCurrentItem(4);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Shortcut to the third page; it sets both the page and its button directly.
		if (v.getId() == R.id.imagefra3) {
			viewPager.setCurrentItem(2);
			tabGroup.check(R.id.button3);
		}
	}


	/** 设置状态栏样式和颜色 */
	public void setStatusBarStyle(int flag) {
		// Flag 0 gives a low-profile decor with a gray bar, any other value the start colour. Both
		// need Lollipop, the first release with setStatusBarColor, so older devices keep the
		// default bar.
		if (flag == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				getWindow().setStatusBarColor(getResources().getColor(R.color.gray));
			}
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(getResources().getColor(R.color.start_color));
			}
		}
	}
}
