/*
 * Builds a dialog in code with a spinner followed by a message, sets how it may be cancelled, and
 * shows it at once. The caller keeps the returned dialog so it can dismiss it later.
 */
package com.jaltanix.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * 创建并显示加载框
     */
    public static LoadingDialog show(Context context, String text, boolean cancelable, boolean cancelOnTouchOutside) {
        LoadingDialog dialog = new LoadingDialog(context);
        LinearLayout layout = new LinearLayout(context);
        // 16 dp in pixels, so at density 3.0 the padding is 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        // Left padding only, to space the text from the spinner on the same row.
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        dialog.setContentView(layout);
        // cancelable covers the back key; cancelOnTouchOutside separately covers taps outside the
        // window.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
