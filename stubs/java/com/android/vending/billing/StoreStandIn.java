package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store app's billing service (not served here): the game's products with euro prices,
 * the owned purchases (none unless a test adds one) and a purchase screen that ends unpaid.
 */
public class StoreStandIn extends IInAppBillingService.Stub {
    private static final String[][] PRODUCTS = {
            {"purchase1", "0,99 €"}, {"purchase2", "1,99 €"}, {"purchase3", "2,99 €"}, {"purchase4", "0,99 €"},
            {"purchase5", "1,99 €"}, {"purchase6", "3,99 €"}, {"purchase7", "4,99 €"}};

    private final Context context;
    private final Map<String, String> prices = new LinkedHashMap<>();
    /** purchase token -> {purchase JSON, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    /** SKUs whose purchase screen was asked for. */
    public final List<String> buys = new ArrayList<>();
    /** Purchase tokens consumed. */
    public final List<String> consumed = new ArrayList<>();
    public int skuDetailsQueries;
    public int purchasesQueries;

    public StoreStandIn(Context context) {
        this.context = context;
        for (String[] p : PRODUCTS) prices.put(p[0], p[1]);
    }

    /** The store's side: the user owns this purchase (JSON with at least productId and purchaseToken). */
    public void addOwnedPurchase(String json, String signature) throws JSONException {
        owned.put(new JSONObject(json).getString("purchaseToken"), new String[]{json, signature});
    }

    /** What the purchase screen answers: the user leaves it unpaid. */
    public Instrumentation.ActivityResult purchaseScreenResult() {
        return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        skuDetailsQueries++;
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Details hold only productId, type and price here; the real service also sends
                // title, description, price in micros and currency code.
                if (prices.containsKey(sku))
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices.get(sku)).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buys.add(sku);
        if (!prices.containsKey(sku)) return response(4);
        Intent screen = new Intent().setComponent(new ComponentName("com.android.vending", "com.android.vending.billing.PurchaseActivity"))
                .putExtra("sku", sku);
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and continuation token are ignored, and the bundle lacks the item list and
        // continuation token that the real service returns.
        purchasesQueries++;
        ArrayList<String> data = new ArrayList<>(), sigs = new ArrayList<>();
        for (String[] p : owned.values()) {
            data.add(p[0]);
            sigs.add(p[1]);
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (owned.remove(purchaseToken) == null) return 8;
        consumed.add(purchaseToken);
        return 0;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
