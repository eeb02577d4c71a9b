/*
 * Holds the owned purchases and product details one inventory query collects through its
 * package-private add methods; details are keyed by SKU, so a repeated SKU keeps its last entry.
 */
package com.lansaria.ttf2.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Owned purchases and product details from one inventory query. */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, SkuDetails> details = new HashMap<>();

    void addPurchase(Purchase p) { purchases.add(p); }

    void addSkuDetails(SkuDetails d) { details.put(d.getSku(), d); }

    /**
     * Returns a copy, so callers can't change the stored list.
     */
    public List<Purchase> getAllPurchases() { return new ArrayList<>(purchases); }

    public SkuDetails getSkuDetails(String sku) { return details.get(sku); }
}
