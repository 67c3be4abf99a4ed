package com.jaltanix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PriceFormatter {

    public static double roundToTwoDecimals(double value) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 rounds to 2.67, not 2.68.
        BigDecimal bd = new BigDecimal(value);
        BigDecimal rounded = bd.setScale(2, RoundingMode.HALF_UP);
        return rounded.doubleValue();
    }

}
