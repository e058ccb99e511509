package com.braradex.braradex.webtv.models;

/**
 * A subscription combo sold through the PayPal page (apiv2/payments/combos): duration in days,
 * value the price.
 */
public class ComboClass {
    public String product_id;
    public String name;
    public int duration;
    public double value;
}
