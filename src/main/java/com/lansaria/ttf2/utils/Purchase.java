package com.lansaria.ttf2.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON data (already checked against the signature). */
public class Purchase {
    private final String json;
    private final String orderId;
    private final String sku;
    private final String token;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        orderId = o.optString("orderId");
        sku = o.getString("productId");
        token = o.getString("purchaseToken");
    }

    public String getOrderId() { return orderId; }

    public String getSku() { return sku; }

    public String getToken() { return token; }

    @Override
    public String toString() { return "Purchase: " + json; }
}
