/*
 * Compares items by numeric price, using the discount price when it is present and the regular
 * price otherwise. Mode 0 sorts from low to high; any other mode reverses the order.
 */
package com.jaltanix.util;

import java.util.Comparator;

import order.OrderItem;

/**
 * 商品按价格排序: 0 从低到高, 1 从高到低; 有优惠价时按优惠价
 */
public class SortComparator implements Comparator<OrderItem> {
    private final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(OrderItem a, OrderItem b) {
        int result = Double.compare(priceOf(a), priceOf(b));
        return mode == 0 ? result : -result;
    }

    private static double priceOf(OrderItem item) {
        String price = item.getNewPrice();
        // Blank text and the literal text "null" both count as no discount. An item with discount
        // "" and price "12.5" sorts as 12.5.
        if (price == null || price.trim().equals("") || price.trim().equals("null")) {
            price = item.getOldPrice();
        }
        try {
            return Double.parseDouble(price);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
