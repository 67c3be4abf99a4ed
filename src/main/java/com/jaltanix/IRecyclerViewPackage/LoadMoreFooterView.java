/*
 * A centered text footer that is either hidden or shows a fixed loading message, switched by
 * setStatus.
 */
package com.jaltanix.IRecyclerViewPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 列表底部的加载更多提示
 */
public class LoadMoreFooterView extends TextView {

    public enum FooterStatus {
        GONE, LOADING
    }

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("正在加载...");
        // Starts hidden, so the footer appears only after a caller sets LOADING.
        setStatus(FooterStatus.GONE);
    }

    public void setStatus(FooterStatus status) {
        // GONE rather than INVISIBLE, so a hidden footer takes no space in the list.
        setVisibility(status == FooterStatus.LOADING ? VISIBLE : GONE);
    }
}
