// Small working replacement for the jzxiang TimePickerDialog library (not served): a dialog of number wheels
// for year, month, day, hour and minute within the given range; the sure button reports the chosen time.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
