/*
 * Lets the user pick one refund reason from RequestRefundActivity's static refundReasonList and
 * then closes. The choice goes back through that shared list rather than an intent: a tap clears
 * every checked flag and sets the tapped one, so exactly one entry is checked when the screen
 * closes. An exit animation is applied when leaving.
 */
package com.jaltanix.homehelper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.jaltanix.homehelper.adapter.SelectRefundReasonAdapter;
import com.jaltanix.util.LoadingDialog;

public class RefundReasonListFilterActivity extends AppCompatActivity {
    RecyclerView reasonRecyclerView;
    SelectRefundReasonAdapter reasonAdapter;
    public LoadingDialog loadingDialog;
    String selectedReason="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_filter);
        reasonRecyclerView=(RecyclerView)findViewById(R.id.recyclerview);
        reasonRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on the shared static list itself, the same list the click handler
        // edits.
        reasonAdapter=new SelectRefundReasonAdapter(RequestRefundActivity.refundReasonList,this);
        reasonRecyclerView.setAdapter(reasonAdapter);
        setupListeners();
    }
    public void setupListeners(){
        reasonAdapter.setClickListener(new SelectRefundReasonAdapter.ReasonItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                for(int i=0;i<RequestRefundActivity.refundReasonList.size();i++){
                    RequestRefundActivity.refundReasonList.get(i).setChecked(false);
                }
                reasonAdapter.notifyDataSetChanged();
                RequestRefundActivity.refundReasonList.get(position).setChecked(true);
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Applied here as well as on the back key, so closing after a tap gets the same exit
        // animation.
        overridePendingTransition(0, R.anim.exit);
    }

    //按返回键时设置退出动画
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            overridePendingTransition(0, R.anim.exit);
        }
        return super.onKeyDown(keyCode, event);
    }
}
