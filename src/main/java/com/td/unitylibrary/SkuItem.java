package com.td.unitylibrary;

/**
 * One product's details, as GoogleInAppPurchaseMain sends them to Unity in skuItems.
 */
public class SkuItem {
    public String productId;
    public String title;
    public String desc;
    public String price;
    public String formatPrice;
    public String priceCurrencyCode;
    public String skuType;
}
