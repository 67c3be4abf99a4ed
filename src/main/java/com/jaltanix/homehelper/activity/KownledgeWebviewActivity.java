/*
 * Shows one article in a WebView with JavaScript enabled, loading ONE_ARTICLE_URL followed by the
 * id extra, under the title extra. The share button sends that same address together with the
 * title through ShareHelper. The shared AppConstants.isSharing flag is raised when sharing starts
 * and lowered in onRestart, when this screen comes back after being stopped.
 */
package com.jaltanix.homehelper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mob.MobSDK;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.ShareHelper;

public class KownledgeWebviewActivity extends AppCompatActivity implements View.OnClickListener{

	TextView titleView;
	ImageView backButton;
	ImageView shareButton;
	String articleTitle;
	String detailUrl;
	ShareHelper shareHelper;
	WebView webView;
	String articleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kownledge_webview);
		// MobSDK is initialised before ShareHelper is built and before any share click can happen.
		MobSDK.init(KownledgeWebviewActivity.this);
		SysApplication.getInstance().addActivity(KownledgeWebviewActivity.this);
		shareHelper = new ShareHelper(KownledgeWebviewActivity.this);
		articleTitle = getIntent().getStringExtra("title");
		detailUrl = getIntent().getStringExtra("detailurl");
		articleId = getIntent().getStringExtra("id");
		titleView = (TextView) findViewById(R.id.firsttitle);
		backButton = (ImageView) findViewById(R.id.backbtn);

		shareButton = (ImageView) findViewById(R.id.share_img);
		shareButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		titleView.setText(articleTitle);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The page URL is ONE_ARTICLE_URL with the article id appended directly. The same
		// string is shared.
		webView.loadUrl(AppConstants.ONE_ARTICLE_URL + articleId);
		Log.e("WebviewActivity", "url----" + AppConstants.ONE_ARTICLE_URL + articleId);
		// Loading the URL in this same view and returning true keeps followed links inside the
		// WebView instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the activity returns from a stopped state, for example after the share screen,
		// and clears the flag set in onClick.
		AppConstants.isSharing = false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.share_img:
				// Raised before share is called, so the flag is already set while the share flow
				// runs.
				AppConstants.isSharing = true;
				shareHelper.share(articleTitle,
						AppConstants.ONE_ARTICLE_URL
								+ articleId);
				break;
			default:
				break;
		}
	}
}
