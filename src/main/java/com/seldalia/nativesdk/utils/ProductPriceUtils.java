/*
 * Extracts price data from Play Billing ProductDetails, only for one-time ("inapp") products.
 */
package com.seldalia.nativesdk.utils;

import com.android.billingclient.api.ProductDetails;

public final class ProductPriceUtils {

    /**
     * Returns an empty string for null details, for other product types such as subscriptions, or
     * when the offer details are missing.
     */
    public static String getCurrencyCode(ProductDetails details) {
        if (details == null) return "";
        if (details.getProductType().equals("inapp")) {
            ProductDetails.OneTimePurchaseOfferDetails info = details.getOneTimePurchaseOfferDetails();
            if (info != null) {
                return info.getPriceCurrencyCode();
            }
        }
        return "";
    }

    /**
     * The price is in micros, so 1990000 means 1.99 units of the currency. Returns 0 in the same
     * cases where getCurrencyCode returns empty.
     */
    public static long getPriceMicros(ProductDetails details) {
        if (details == null) return 0;
        if (details.getProductType().equals("inapp")) {
            ProductDetails.OneTimePurchaseOfferDetails info = details.getOneTimePurchaseOfferDetails();
            if (info != null) {
                return info.getPriceAmountMicros();
            }
        }
        return 0;
    }
}
