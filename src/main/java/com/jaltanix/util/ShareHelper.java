/*
 * Sends a plain-text share through the system chooser, using the context given at construction.
 */
package com.jaltanix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 用系统分享发送标题和链接
 */
public class ShareHelper {
    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void share(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The body is the title, a space, then the URL, so targets that ignore the subject still
        // get both.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        Intent chooser = Intent.createChooser(intent, title);
        // A non-Activity context has no task to join, so the chooser must start in a task of its
        // own.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
