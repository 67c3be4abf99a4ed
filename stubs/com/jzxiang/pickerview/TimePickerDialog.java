// Small working replacement for the jzxiang TimePickerDialog library (not served): a dialog of number wheels
// for year, month, day, hour and minute within the given range; the sure button reports the chosen time.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    /** Wheel order: year, month, day, hour, minute. */
    public static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private Builder config;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar chosen = Calendar.getInstance();

    public static class Builder {
        OnDateSetListener callBack;
        String cancel = "取消";
        String sure = "确定";
        String title = "";
        String[] units = {"年", "月", "日", "时", "分"};
        boolean cyclic = true;
        long min = 0;
        long max = Long.MAX_VALUE;
        long current = System.currentTimeMillis();
        int themeColor = Color.rgb(255, 138, 0);
        Type type = Type.ALL;
        /**
         * normalColor, selectorColor and textSize are stored but never read, so the wheels keep
         * the platform NumberPicker's look; the library paints its wheel items with these colors
         * and this size.
         */
        int normalColor = Color.GRAY;
        int selectorColor = Color.BLACK;
        int textSize = 12;

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            this.sure = sure;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.title = title;
            return this;
        }

        public Builder setYearText(String text) {
            units[0] = text;
            return this;
        }

        public Builder setMonthText(String text) {
            units[1] = text;
            return this;
        }

        public Builder setDayText(String text) {
            units[2] = text;
            return this;
        }

        public Builder setHourText(String text) {
            units[3] = text;
            return this;
        }

        public Builder setMinuteText(String text) {
            units[4] = text;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long min) {
            this.min = min;
            return this;
        }

        public Builder setMaxMillseconds(long max) {
            this.max = max;
            return this;
        }

        public Builder setCurrentMillseconds(long current) {
            this.current = current;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            this.normalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.selectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            this.textSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }

    private boolean shown(int wheel) {
        switch (config.type) {
            case YEAR_MONTH_DAY:
                return wheel <= 2;
            case HOURS_MINS:
                return wheel >= 3;
            case MONTH_DAY_HOUR_MIN:
                return wheel >= 1;
            case YEAR_MONTH:
                return wheel <= 1;
            default:
                return true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        chosen.setTimeInMillis(Math.max(config.min, Math.min(config.max, config.current)));
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setBackgroundColor(config.themeColor);
        Button cancel = new Button(getActivity());
        cancel.setText(config.cancel);
        TextView title = new TextView(getActivity());
        title.setText(config.title);
        title.setTextColor(Color.WHITE);
        Button sure = new Button(getActivity());
        sure.setText(config.sure);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);
        LinearLayout row = new LinearLayout(getActivity());
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = new NumberPicker(getActivity());
            picker.setWrapSelectorWheel(config.cyclic);
            wheels[i] = picker;
            if (shown(i)) {
                row.addView(picker);
                TextView unit = new TextView(getActivity());
                unit.setText(config.units[i]);
                row.addView(unit);
            }
        }
        root.addView(row);
        refreshWheels();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readWheels();
                if (config.callBack != null) {
                    config.callBack.onDateSet(TimePickerDialog.this, getCurrentMillSeconds());
                }
                dismiss();
            }
        });
        dialog.setContentView(root);
        return dialog;
    }

    public long getCurrentMillSeconds() {
        return chosen.getTimeInMillis();
    }

    /** The time on the wheels, kept within the range. */
    private void readWheels() {
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            int value = wheels[i].getValue() - (i == 1 ? 1 : 0);
            chosen.set(FIELDS[i], i == 2 ? Math.min(value, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)) : value);
        }
        long t = chosen.getTimeInMillis();
        chosen.setTimeInMillis(Math.max(config.min, Math.min(config.max, t)));
    }

    private void refreshWheels() {
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(config.min);
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(config.max == Long.MAX_VALUE ? chosen.getTimeInMillis() + 100L * 365 * 24 * 3600 * 1000 : config.max);
        for (int i = 0; i < FIELDS.length; i++) {
            // Apart from the year, each wheel spans the field's whole range (day always up to 31,
            // month 1 to 12), and a time outside min and max is only pulled back into range when
            // sure is pressed; the library narrows the month, day, hour and minute wheels to the
            // range and the day wheel to the month's length.
            int lo = chosen.getActualMinimum(FIELDS[i]);
            int hi = chosen.getMaximum(FIELDS[i]);
            if (i == 0) {
                lo = min.get(Calendar.YEAR);
                hi = max.get(Calendar.YEAR);
            }
            int offset = i == 1 ? 1 : 0;
            wheels[i].setMinValue(lo + offset);
            wheels[i].setMaxValue(hi + offset);
            wheels[i].setValue(chosen.get(FIELDS[i]) + offset);
        }
    }
}
