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

import com.jaltanix.util.SysApplication;
import com.jaltanix.util.AppConstants;

/**
 * Shows an agreement page in a WebView with JavaScript enabled: the one whose "id" extra is given,
 * or the service agreement when there is none.
 */
public class ServiceAgreementWebviewActivity extends AppCompatActivity implements View.OnClickListener{
    ImageView backButton;
    TextView titleView;
    WebView webView;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kownledge_webview);
        SysApplication.getInstance().addActivity(this);
        titleView= (TextView) findViewById(R.id.firsttitle);
        backButton= (ImageView) findViewById(R.id.backbtn);
        backButton.setOnClickListener(this);
        titleView.setText(this.getResources().getString(R.string.str_service_title_two));
        webView= (WebView) findViewById(R.id.webview);

        WebSettings wb=webView.getSettings();
        wb.setJavaScriptEnabled(true);
        // An agreement chosen from the list comes with its id; without one the service agreement shows.
        String id = getIntent().getStringExtra("id");
        String url = id == null ? AppConstants.SERVICE_AGREEMENT_PAGE_URL : AppConstants.PROTOCOL_DETAIL_URL + id;
        Log.e("", "url--------------"+ url);
        webView.loadUrl(url);
        // Loading the link in the same view and returning true keeps every navigation inside this
        // WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                finish();
                break;
            default:
                break;
        }
    }
}
