/*
 * Wraps in-app billing through IabHelper: init registers one shared instance, fills a list of
 * seven products and starts asynchronous setup. When setup succeeds, it queries the inventory,
 * processes every owned purchase again and caches the store's price strings. Static methods
 * (doBuy, getPrices, getSku, restore, handleActivityResult, dispose) reach that instance through
 * Instance. A purchase goes from doBuy onto the UI thread and into launchPurchaseFlow, comes back
 * through handleActivityResult to mPurchaseFinishedListener, then passes to processPurchase, which
 * reports it at once or consumes it first and reports it in mConsumeFinishedListener. Each stage
 * logs analytics carrying the last order id and sku.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.lansaria.ttf2.utils.IabHelper;
import com.lansaria.ttf2.utils.IabResult;
import com.lansaria.ttf2.utils.Inventory;
import com.lansaria.ttf2.utils.Purchase;
import com.lansaria.ttf2.utils.SkuDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lansaria.ttf2.TapTheFrog2Activity.TRACE;

public class GoogleBillingHelper {
    /**
     * Shared by all static entry points: set by init, cleared by dispose, and created on demand by
     * doBuy when null.
     */
    private static GoogleBillingHelper Instance;

    private static final boolean TEST = false;

    /**
     * Product ids sent to the store; their order in skuList defines the index used by getSku,
     * getPrices and getIndex.
     */
    private static final String SKU_1 = "purchase1";
    private static final String SKU_2 = "purchase2";
    private static final String SKU_3 = "purchase3";
    private static final String SKU_4 = "purchase4";
    private static final String SKU_5 = "purchase5";
    private static final String SKU_6 = "purchase6";
    private static final String SKU_7 = "purchase7";

    /**
     * Код запроса, по которому результат вызова {@link IabHelper#launchPurchaseFlow} распознаётся в
     * {@link Activity#onActivityResult(int, int, Intent)}.
     */
    static final int RC_REQUEST = 10001;

    private static final String TAG = "TTF1";

    /**
     * One product: its id and whether a completed purchase is consumed through consumeAsync before
     * it is reported.
     */
    static class BuyInfo {
        public String sku;
        public boolean consume;

        BuyInfo(String sku, boolean consume) {
            this.sku = sku;
            this.consume = consume;
        }
    }

    /**
     * skuList is rebuilt by each init; skuPrices maps a sku to the store's formatted price and has
     * no entry for a sku until an inventory query returns its details.
     */
    private static List<BuyInfo> skuList = new ArrayList<BuyInfo>();
    private static Map<String, String> skuPrices = new HashMap<String, String>();

    private IabHelper mHelper;
    /**
     * Set only in the successful setup callback; doBuyInternal and restore do nothing until it is
     * true.
     */
    private boolean billingSetuped;

    private String currentSku;
    /**
     * Holds the value from the latest doBuyInternal call and is handed back with every reported
     * result, including purchases replayed by getInfo.
     */
    private int number;

    /**
     * Last order id and sku seen; logEvent attaches them to every analytics event, and both are
     * null until a purchase or consumption completes.
     */
    public static String LastOrderId;
    public static String LastSku;

    private Activity activity;

    /**
     * Sets Instance before setup so the callbacks and static methods find this object, rebuilds
     * the product list, then starts setup; the setup callback queries the inventory only on
     * success, but it always notifies myMonitorObject.
     */
    public void init(Activity activity) {

        if (TRACE) Log.i(TAG, "GoogleBillingHelper init");

        Instance = this;

        this.activity = activity;

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Создайте вспомогательный класс покупки.
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // включить отладочные сообщения (для более подробной информации и, возможно, отладки)
        mHelper.enableDebugLogging(true);

        // Список продуктов: sku и признак, расходуется ли покупка.
        skuList.clear();

        // The first three and the last product are consumed after purchase; the middle three are
        // reported without consumption.
        skuList.add(new BuyInfo(SKU_1, true));
        skuList.add(new BuyInfo(SKU_2, true));
        skuList.add(new BuyInfo(SKU_3, true));
        skuList.add(new BuyInfo(SKU_4, false));
        skuList.add(new BuyInfo(SKU_5, false));
        skuList.add(new BuyInfo(SKU_6, false));
        skuList.add(new BuyInfo(SKU_7, true));

        if (TRACE) Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (TRACE) Log.d(TAG, "Setup finished: " + result);

                if (!result.isSuccess()) {
                    // Проблема настройки платежей
                    if (TRACE) Log.e(TAG, "Problem setting up in-app billing: " + result);

                } else {
                    billingSetuped = true;

                    getInfo();
                }

                // Notifies on failure too, so a doBuy blocked in wait resumes at once instead of
                // waiting out its 10 second timeout.
                synchronized (myMonitorObject) {
                    myMonitorObject.notify();
                }
            }
        });
    }

    /**
     * Lock on which doBuy waits for setup and the setup callback signals it.
     */
    private static final Object myMonitorObject = new Object();

    /**
     * Releases the billing helper and clears Instance, so the next doBuy builds and sets up a new
     * one; exceptions are only logged.
     */
    public static void dispose() {
        if (Instance != null) {
            try {
                //уничтожим
                Instance.mHelper.dispose();
                Instance.mHelper = null;
                Instance = null;
            } catch (Exception e) {
                if (TRACE) Log.e(TAG, "failed dispose", e);
            }
        }
    }

    /**
     * Re-reads the inventory on the UI thread, which passes every owned purchase to
     * processPurchase again; it does nothing before setup has succeeded.
     */
    public static void restore() {
        if (Instance != null && Instance.billingSetuped) {
            TapTheFrog2Activity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Instance.getInfo();
                }
            });
        }
    }

    /**
     * Returns without querying while another asynchronous IabHelper operation is in progress, so
     * no purchases are replayed and no prices are loaded on that call.
     */
    private void getInfo() {
        if (TRACE) Log.i(TAG, "start getInfo()");

        if (mHelper.isAsyncInProgress()) {
            if (TRACE) Log.e(TAG, "AsyncInProgress");
            return;
        }

        List<String> mSKUs = new ArrayList<String>();

        for (BuyInfo entry : skuList) {
            mSKUs.add(entry.sku);
        }

        //запросим инвентарь
        mHelper.queryInventoryAsync(
                true,
                mSKUs,
                new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (TRACE) Log.i(TAG, "end getInfo()");

                        // A null inventory ends the callback without processing purchases or
                        // updating prices.
                        if (inv == null) {
                            if (TRACE) Log.e("TAG", "inv == null");
                            return;
                        }

                        // Every owned purchase goes through processPurchase: consumable ones are
                        // consumed and then reported, kept ones are reported directly.
                        List<Purchase> items = inv.getAllPurchases();

                        for (Purchase p : items) {
                            if (TRACE) Log.i(TAG, "Purchase: " + p);

                            processPurchase(p);
                        }

                        // Only skus whose details came back get a price; the others keep any
                        // earlier entry, or have none, in which case getPrices returns null.
                        for (BuyInfo entry : skuList) {
                            SkuDetails info = inv.getSkuDetails(entry.sku);
                            if (info != null) {
                                if (TRACE) Log.i(TAG, "Info: " + entry.sku + " = " + info.getPrice());
                                skuPrices.put(entry.sku, info.getPrice());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns the cached price for the product at index as UTF-8 bytes with the euro sign spelled
     * out, or null when no price is loaded. Unlike getSku, an index outside skuList throws
     * IndexOutOfBoundsException. Example: "€0,99" becomes "Euro0,99", which is 8 bytes.
     */
    public static byte[] getPrices(int index) {
        byte[] skuPrice = null;

        String key = skuList.get(index).sku;
        String priceString = skuPrices.get(key);

        if (priceString == null) {
            if (TRACE) Log.e(TAG, "failed find price");
            return skuPrice;
        }

        //replace some symbols
        priceString = priceString.replace("\u20ac", "Euro");

        try {
            skuPrice = priceString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // Only reached if UTF-8 encoding failed; each char is cut to its low 8 bits.
        if (skuPrice == null) {
            skuPrice = new byte[priceString.length()];
            for (int i = 0; i < priceString.length(); i++) {
                skuPrice[i] = (byte) priceString.charAt(i);
            }
        }

        return skuPrice;
    }

    /**
     * Returns null instead of throwing for an index out of range, such as the -1 from getIndex.
     */
    public static BuyInfo getSku(int index) {
        if (index >= 0 && index < skuList.size())
            return skuList.get(index);

        return null;
    }

    /**
     * Linear search by sku; returns -1 when the sku is not in skuList.
     */
    public static int getIndex(String sku) {

        for (int i = 0; i < skuList.size(); i++) {
            if (skuList.get(i).sku.equals(sku))
                return i;
        }

        return -1;
    }

    /**
     * On first use, creates and initializes the helper, then blocks the calling thread for up to
     * 10 seconds until setup signals. After a timeout it carries on, and doBuyInternal returns if
     * setup has not succeeded. The purchase itself starts on the activity's UI thread, and
     * exceptions there are only logged.
     */
    public static void doBuy(int index, int number) {
        if (TRACE) Log.i(TAG, "GoogleBillingHelper doBuy: " + index);

        if (Instance == null) {
            Instance = new GoogleBillingHelper();
            Instance.init(TapTheFrog2Activity.getActivity());

            //wait
            synchronized (myMonitorObject) {
                try {
                    myMonitorObject.wait(10000);
                } catch (InterruptedException e) {
                    if (TRACE) Log.e(TAG, "wait billing setup failed", e);
                }
            }
        }

        Instance.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instance.doBuyInternal(index, number);
                } catch (Exception e) {
                    if (TRACE) Log.e("TTF", "Failed doBuyInternal", e);
                }
            }
        });
    }

    /**
     * Stores number before any check, so it changes even when the purchase is refused. It refuses
     * when the index is unknown, setup has not succeeded or another async operation is running.
     * Otherwise it starts the store purchase with RC_REQUEST, whose result reaches
     * mPurchaseFinishedListener only once it is passed through handleActivityResult.
     */
    public void doBuyInternal(int index, int number) {
        if (TRACE) Log.i(TAG, "GoogleBillingHelper doBuyInternal: " + index);

        this.number = number;
        BuyInfo buySku = getSku(index);

        if (buySku == null) {
            if (TRACE) Log.e(TAG, "failed find sku for index: " + index);
            return;
        }

        if (!billingSetuped) {
            if (TRACE) Log.e(TAG, "!billingSetuped");
            return;
        }

        if (mHelper.isAsyncInProgress()) {
            if (TRACE) Log.e(TAG, "AsyncInProgress");
            return;
        }

        currentSku = buySku.sku;

        mHelper.launchPurchaseFlow(activity, buySku.sku, RC_REQUEST, mPurchaseFinishedListener);
    }

    // Обратный вызов для когда покупка завершена
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // On success, records the order id and sku and logs PurchaseProcess before handing the
        // purchase to processPurchase. On failure, it signals cancellation only for
        // USER_CANCELLED, and it calls flagEndAsync so that isAsyncInProgress no longer blocks
        // later purchases.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (TRACE) Log.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (!result.isFailure()) {
                LastOrderId = purchase.getOrderId();
                LastSku = purchase.getSku();
                logEvent("PurchaseProcess");
            }

            if (result.isFailure()) {
                if (TRACE) Log.e(TAG, "Error purchasing: " + result);

                if (result.getResponse() == IabHelper.USER_CANCELLED)
                    j.native_google_cancel(0);

                mHelper.flagEndAsync();
                return;
            }

            processPurchase(purchase);
        }
    };

    /**
     * Looks up whether the sku is consumable: kept products are reported on the UI thread at once,
     * while consumable ones are consumed first and reported in mConsumeFinishedListener. A sku
     * missing from skuList is only logged and never reported.
     */
    private void processPurchase(Purchase purchase) {
        if (TRACE) Log.d(TAG, "Purchase successful.");

        // награды пользователю за покупку.
        int index = getIndex(purchase.getSku());
        if (index >= 0) {
            boolean consume = skuList.get(index).consume;

            if (TRACE) Log.i(TAG, "index=" + index);

            if (!consume) {
                //собьем флаг реймента
                TapTheFrog2Activity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        j.native_google_buy_result(getIndex(purchase.getSku()), number);
                    }
                });
            } else {
                if (TRACE) Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        } else {
            if (TRACE) Log.e(TAG, "Unknown sku: " + purchase.getSku());
        }
    }

    // Тут, мы объявление слушателя ответной связи для когда мы использоваться
    // IabHelper # consumeAsync и возвращать результат этой стирки.
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Reports the purchase only when consumption succeeded; the analytics event is
                // sent either way, named for success or error.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (TRACE) Log.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    if (result.isSuccess()) {
                        //реймент пожирания
                        TapTheFrog2Activity.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                j.native_google_buy_result(getIndex(purchase.getSku()), number);
                            }
                        });
                    } else {
                        if (TRACE) Log.e(TAG, "Error while consuming: " + result);
                    }

                    if (TRACE) Log.d(TAG, "End consumption flow.");

                    if (purchase != null) {
                        LastOrderId = purchase.getOrderId();
                        LastSku = purchase.getSku();
                    }

                    logEvent(result.isSuccess() ? "PurchaseConsumeFinish" : "PurchaseConsumeError");
                }
            };

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * Adds the device id, a fixed IMEI value, and the last order id and sku to info, creating the
     * map when it is null and otherwise writing into the caller's map. It then sends the map to
     * Flurry and sends a Google Analytics event with the event name as category, the sku as action
     * and the order id as label. Any exception is logged and swallowed.
     */
    public static void logEvent(String event, Map<String, String> info) {
        try {
            if (info == null) info = new HashMap<String, String>();
            info.put("Android_ID", TapTheFrog2Activity.getNumber(TapTheFrog2Activity.getActivity()));
            info.put("Imei", getImei());
            info.put("OrderId", LastOrderId);
            info.put("Sku", LastSku);
            FlurryAgent.logEvent(event, info);
            TapTheFrog2.tracker.send(new HitBuilders.EventBuilder().setCategory(event).setAction(LastSku).setLabel(LastOrderId).build());

            if (TRACE) {
                Log.i(TAG, "FlurryAgent.logEvent: " + event);
                for (Map.Entry<String, String> entry : info.entrySet()) {
                    Log.i(TAG, "param " + entry.getKey() + "=" + entry.getValue());
                }
            }
        } catch (Exception e) {
            if (TRACE) Log.e(TAG, "logEvent failed", e);
        }
    }

    /**
     * Returns false when no helper exists or the helper throws; otherwise it returns whatever
     * IabHelper reports for this request code.
     */
    static public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (Instance != null && Instance.mHelper != null) {
            try {
                return Instance.mHelper.handleActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                if (TRACE) Log.e(TAG, "handleActivityResult failed", e);
            }
        }
        return false;
    }

    // IMEI для статистики не запрашивается, всегда "Unknown"
    private static String getImei() {
        return "Unknown";
    }
}
