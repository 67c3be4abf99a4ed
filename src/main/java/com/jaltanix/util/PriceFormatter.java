package com.jaltanix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PriceFormatter {

    public static double roundToTwoDecimals(double value) {
        // valueOf rounds the decimal text of the value, so 2.675 rounds to 2.68, not 2.67.
        BigDecimal bd = BigDecimal.valueOf(value);
        BigDecimal rounded = bd.setScale(2, RoundingMode.HALF_UP);
        return rounded.doubleValue();
    }

}
