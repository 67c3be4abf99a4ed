/*
 * Splash screen that registers itself in the app-wide activity list, starts Bugly crash reporting
 * with AppConstants.BUGLY_APP_ID, and after a 2000 ms delay opens MainActivity_two.
 */
package com.jaltanix.homehelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.tencent.bugly.crashreport.CrashReport;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.SysApplication;

public class GuidpageActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(GuidpageActivity.this);
		CrashReport.initCrashReport(getApplicationContext(),
				AppConstants.BUGLY_APP_ID, false);
		// This Handler is created on the main thread, so the runnable runs there after the delay.
		// Finishing removes the splash from the back stack, so back does not return to it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				/* 切换Activity */
				Intent intent = new Intent(GuidpageActivity.this,
						MainActivity_two.class);
				GuidpageActivity.this.startActivity(intent);
				GuidpageActivity.this.finish();
			}
		}, 2000);
	}
}
