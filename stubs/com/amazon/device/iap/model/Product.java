/*
 * Holds the four strings a test catalogues through PurchasingService.addProduct.
 */
package com.amazon.device.iap.model;

/** Stand-in for Amazon in-app purchasing: a catalogued product. */
public class Product {
    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public Product(String sku, String price, String title, String description) {
        mSku = sku;
        mPrice = price;
        mTitle = title;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
