// Small working replacement for the XLHRatingBar library (not served): a row of stars; tapping the
// n-th star selects n stars and reports n to the listener.
package com.example.xlhratingbar_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XLHRatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onChange(int countSelected);
    }

    private int countNum = 5;
    private int countSelected;
    private OnRatingChangeListener listener;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    /**
     * XML attributes go only to LinearLayout, so a star count or selection set in a layout is not
     * read, unlike the library, which reads its own attributes.
     */
    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        build();
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
        build();
    }

    public void setCountSelected(int countSelected) {
        this.countSelected = Math.max(0, Math.min(countSelected, countNum));
        paint();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < countNum; i++) {
            final int count = i + 1;
            TextView star = new TextView(getContext());
            star.setText("★");
            star.setTextSize(28);
            star.setPadding(4, 0, 4, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCountSelected(count);
                    if (listener != null) {
                        listener.onChange(count);
                    }
                }
            });
            addView(star);
        }
        paint();
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < countSelected ? Color.rgb(255, 138, 0) : Color.rgb(204, 204, 204));
        }
    }
}
