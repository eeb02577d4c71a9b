/*
 * Reads a product's SKU and price from the store's JSON; a missing productId or price throws
 * JSONException, which the inventory query reports as a bad store answer.
 */
package com.lansaria.ttf2.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details from the store's JSON answer. */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.getString("price");
    }

    public String getSku() { return sku; }

    public String getPrice() { return price; }
}
