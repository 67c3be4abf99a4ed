// Small working replacement for the jzxiang TimePickerDialog library (not served): a dialog of number wheels
// for year, month, day, hour and minute within the given range; the sure button reports the chosen time.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
}
