/*
 * Shows the recruitment page from RECRUIT_URL in an embedded browser with JavaScript and DOM
 * storage turned on. Navigation stays inside the WebView, except for links containing "tel", which
 * start a call to the service number. If CALL_PHONE is not yet granted, the permission is
 * requested and the call is placed from the permission callback using the stored phoneNumber.
 * Downloads are handed to an outside app through an ACTION_VIEW intent.
 */
package com.jaltanix.homehelper.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanix.util.AppConstants;
import com.jaltanix.util.PhoneCaller;
import com.jaltanix.util.SysApplication;

public class RecruitingMasterWebviewActivity extends AppCompatActivity implements View.OnClickListener {
    TextView titleView;
    ImageView backButton;
    WebView webView;
    PhoneCaller phoneCaller;
    /**
     * phoneNumber carries the number from the link handler to onRequestPermissionsResult, since
     * the call has to wait for the user's answer.
     */
    String extraUrl,phoneNumber="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kownledge_webview);
        SysApplication.getInstance().addActivity(this);
        phoneCaller=new PhoneCaller();
        titleView=(TextView)findViewById(R.id.firsttitle);
        backButton=(ImageView)findViewById(R.id.backbtn);
        backButton.setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.str_recruit_two));
        webView=(WebView)findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        Log.e("", "url--------------" + AppConstants.RECRUIT_URL);
        webView.loadUrl(AppConstants.RECRUIT_URL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "tel" anywhere counts as a call link. The dialed number is
                // always SERVICE_PHONE, not the number in the link.
                if(url.contains("tel")){//拨打电话
                    phoneNumber= AppConstants.SERVICE_PHONE;
                    if (ActivityCompat.checkSelfPermission(RecruitingMasterWebviewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // onRequestPermissionsResult matches request code 1 to place the call
                        // later; no call is made at this point.
                        ActivityCompat.requestPermissions(RecruitingMasterWebviewActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                    }else {
                        phoneCaller.call(phoneNumber, RecruitingMasterWebviewActivity.this);
                    }
                    return true;
                }else{
                    // Loading the URL here and returning true keeps ordinary links inside this
                    // WebView instead of opening an outside browser.
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The browsable category asks for an app that can open web links, and that app
                // fetches the file; this WebView downloads nothing itself.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("mobile----------->", "aaa---" + requestCode);
        Log.e("mobile----------->", "aaa---" + permissions);
        Log.e("mobile----------->", "aaa---" + grantResults);
        if (requestCode == 1) {
            // Only the first entry is checked, since the request asked for CALL_PHONE alone. A
            // denial leaves the call unmade.
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CALL_PHONE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneCaller.call(phoneNumber, this);
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backbtn:
                finish();
                break;
        }
    }
}
