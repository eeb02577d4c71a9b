/*
 * Wraps the store's in-app billing service for one-time "inapp" products: startSetup binds the
 * service and checks support, then queryInventoryAsync, launchPurchaseFlow and consumeAsync each
 * claim the single operation slot through begin before talking to the service. Inventory and
 * consume calls run on a new thread and report through answer, which frees the slot on the UI
 * thread just before calling the listener. A purchase keeps the slot until the activity passes the
 * purchase screen's result to handleActivityResult. All purchase data is checked with verify
 * against the constructor's Base64 RSA public key before it becomes a Purchase.
 */
package com.lansaria.ttf2.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing over the store's billing service (API version 3, "inapp" products).
 * One asynchronous operation at a time; background work answers its listener on the UI thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API = 3;
    private static final String INAPP = "inapp";
    /**
     * Bundle and intent key that carries the store's result code in every answer read here.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    // store codes
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int STORE_USER_CANCELED = 1;
    // codes of this helper
    private static final int REMOTE_EXCEPTION = -1001;
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int SEND_INTENT_FAILED = -1004;
    /**
     * Public so a purchase listener can tell a cancel from a real failure.
     */
    public static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_PURCHASE_RESULT = -1006;
    private static final int NOT_SET_UP = -1008;
    private static final int ASYNC_IN_PROGRESS = -1009;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper, so every answer posted through answer runs on the UI thread,
     * whichever thread finished the work.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private boolean debug;
    /**
     * Set by dispose and checked before each listener call from a callback, so nothing reaches a
     * listener after disposal.
     */
    private boolean disposed;
    private ServiceConnection connection;
    /**
     * Volatile because it is set from the connection callbacks and read by begin and by the worker
     * threads' setup; it stays null until setup succeeds and again after a disconnect.
     */
    private volatile IInAppBillingService service;
    /**
     * Name of the running operation, or null when idle; begin sets it under the lock, and answer,
     * flagEndAsync or the purchase paths clear it.
     */
    private volatile String asyncOp;
    /**
     * Kept from launchPurchaseFlow until handleActivityResult, together with the request code that
     * result must match.
     */
    private OnIabPurchaseFinishedListener purchaseListener;
    private int purchaseRequestCode;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { debug = enable; }

    private void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    /**
     * The listener hears exactly one result: synchronously when binding fails, otherwise from
     * onServiceConnected once isBillingSupported has answered.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
                IabResult r;
                if (s == null) {
                    r = new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable");
                } else try {
                    int code = s.isBillingSupported(API, context.getPackageName(), INAPP);
                    // service is set only on code 0, so after an unsupported answer begin keeps
                    // refusing with NOT_SET_UP.
                    if (code == 0) service = s;
                    r = new IabResult(code, code == 0 ? "Setup successful" : "Billing v3 not supported");
                } catch (RemoteException e) {
                    r = new IabResult(REMOTE_EXCEPTION, "Remote exception during setup");
                }
                log("Setup: " + r);
                if (!disposed) listener.onIabSetupFinished(r);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With service null, the next begin refuses with NOT_SET_UP until a new setup
                // connects.
                service = null;
            }
        };
        // Binding to the store's package explicitly is needed for the intent to resolve to its
        // billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // On a failed bind the connection is dropped here so dispose won't try to unbind it.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Marks disposal first, so answers already posted by worker threads are swallowed, then
     * unbinds and forgets the service and any pending purchase listener.
     */
    public void dispose() {
        disposed = true;
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
    }

    public boolean isAsyncInProgress() { return asyncOp != null; }

    /**
     * Lets the caller free the slot by hand, for example when a purchase screen never returns a
     * result.
     */
    public void flagEndAsync() { asyncOp = null; }

    /** Marks op as running, or returns why it can't start. */
    private synchronized IabResult begin(String op) {
        // Setup is checked before the busy state, so an unset helper reports NOT_SET_UP even while
        // another operation is named.
        if (service == null) return new IabResult(NOT_SET_UP, "Billing is not set up, can't " + op);
        if (asyncOp != null) return new IabResult(ASYNC_IN_PROGRESS, "Can't " + op + " while " + asyncOp + " is in progress");
        asyncOp = op;
        log("Start " + op);
        return null;
    }

    /** Ends the running operation and runs its answer on the UI thread, unless disposed. */
    private void answer(Runnable r) {
        // asyncOp is cleared before the listener runs, so a listener may start the next operation
        // at once; after dispose it is still cleared but the listener is skipped.
        ui.post(() -> {
            asyncOp = null;
            if (!disposed) r.run();
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
        IabResult refused = begin("query inventory");
        if (refused != null) {
            listener.onQueryInventoryFinished(refused, null);
            return;
        }
        // The worker uses this copy, so a disconnect that nulls service mid-query doesn't change
        // the object it calls.
        final IInAppBillingService s = service;
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult r;
            try {
                int code = queryPurchases(s, inv);
                if (code == 0 && querySkuDetails) code = querySkuDetails(s, skus, inv);
                r = new IabResult(code, code == 0 ? "Inventory refreshed" : "Error refreshing inventory");
            } catch (RemoteException e) {
                r = new IabResult(REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
            } catch (JSONException | RuntimeException e) {
                r = new IabResult(BAD_RESPONSE, "Bad store answer while refreshing inventory: " + e);
            }
            final IabResult result = r;
            // A partial inventory is never handed out: on any failure the listener gets null.
            final Inventory found = r.isSuccess() ? inv : null;
            answer(() -> listener.onQueryInventoryFinished(result, found));
        }).start();
    }

    /**
     * Pages through owned purchases with the continuation token until the store returns none; a
     * non-zero code on any page is returned at once.
     */
    private int queryPurchases(IInAppBillingService s, Inventory inv) throws RemoteException, JSONException {
        String token = null;
        do {
            Bundle b = s.getPurchases(API, context.getPackageName(), INAPP, token);
            int code = b.getInt(RESPONSE_CODE);
            if (code != 0) return code;
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists are parallel by index; a purchase whose signature fails is
            // logged and skipped without failing the query.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), sigs.get(i))) inv.addPurchase(new Purchase(data.get(i)));
                else Log.w(TAG, "Owned purchase skipped, its signature doesn't verify: " + data.get(i));
            }
            token = b.getString("INAPP_CONTINUATION_TOKEN");
        } while (token != null);
        return 0;
    }

    private int querySkuDetails(IInAppBillingService s, List<String> skus, Inventory inv) throws RemoteException, JSONException {
        Bundle q = new Bundle();
        // Copied because putStringArrayList takes an ArrayList, whatever List the caller passed.
        q.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle b = s.getSkuDetails(API, context.getPackageName(), INAPP, q);
        int code = b.getInt(RESPONSE_CODE);
        if (code != 0) return code;
        for (String json : b.getStringArrayList("DETAILS_LIST")) inv.addSkuDetails(new SkuDetails(json));
        return 0;
    }

    /**
     * On success the slot stays claimed and the listener is called later from
     * handleActivityResult; on any failure it is freed and the listener is called before this
     * method returns.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IabResult refused = begin("launch purchase flow");
        if (refused != null) {
            listener.onIabPurchaseFinished(refused, null);
            return;
        }
        IabResult r;
        try {
            Bundle b = service.getBuyIntent(API, context.getPackageName(), sku, INAPP, "");
            int code = b.getInt(RESPONSE_CODE);
            if (code == 0) {
                PendingIntent pi = b.getParcelable("BUY_INTENT");
                // Stored before the screen starts, so a result that arrives quickly can already be
                // matched by handleActivityResult.
                purchaseListener = listener;
                purchaseRequestCode = requestCode;
                act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            r = new IabResult(code, "Store refused the buy of " + sku);
        } catch (RemoteException e) {
            r = new IabResult(REMOTE_EXCEPTION, "Remote exception while buying " + sku);
        } catch (IntentSender.SendIntentException e) {
            r = new IabResult(SEND_INTENT_FAILED, "Purchase screen didn't start for " + sku);
        }
        // Failure path: the operation ends here on the caller's thread instead of through answer.
        purchaseListener = null;
        asyncOp = null;
        listener.onIabPurchaseFinished(r, null);
    }

    /** The purchase screen's answer; false when the result isn't a pending purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Results for other request codes, or with no purchase pending, are left for the caller to
        // handle.
        if (listener == null || requestCode != purchaseRequestCode) return false;
        purchaseListener = null;
        asyncOp = null;
        // A missing intent or extra counts as code 0 here; the cancel test below treats a null
        // intent as a cancel anyway.
        int code = data == null ? 0 : data.getIntExtra(RESPONSE_CODE, 0);
        IabResult r;
        Purchase p = null;
        // Cancels are tested first, so resultCode RESULT_OK with a response code of 1 still yields
        // USER_CANCELLED, not a store failure.
        if (resultCode == Activity.RESULT_CANCELED || data == null || code == STORE_USER_CANCELED) {
            r = new IabResult(USER_CANCELLED, "User canceled");
        } else if (resultCode != Activity.RESULT_OK) {
            r = new IabResult(UNKNOWN_PURCHASE_RESULT, "Unknown purchase screen result " + resultCode);
        } else if (code != 0) {
            r = new IabResult(code, "Purchase failed");
        } else {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            // Checked before parsing, so a Purchase is built only from data the key vouches for.
            if (!verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                r = new IabResult(VERIFICATION_FAILED, "Purchase signature doesn't verify");
            } else try {
                p = new Purchase(json);
                r = new IabResult(0, "Purchase successful");
            } catch (JSONException e) {
                r = new IabResult(BAD_RESPONSE, "Bad purchase data");
            }
        }
        log("Purchase result: " + r);
        // Called directly, not through answer, so it runs on whatever thread delivered the
        // activity result, and it runs even after dispose.
        listener.onIabPurchaseFinished(r, p);
        return true;
    }

    /**
     * Uses the purchase's token; the listener gets the same purchase back with the result, on the
     * UI thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        IabResult refused = begin("consume");
        if (refused != null) {
            listener.onConsumeFinished(purchase, refused);
            return;
        }
        final IInAppBillingService s = service;
        new Thread(() -> {
            IabResult r;
            try {
                int code = s.consumePurchase(API, context.getPackageName(), purchase.getToken());
                r = new IabResult(code, code == 0 ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
            } catch (RemoteException e) {
                r = new IabResult(REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
            }
            final IabResult result = r;
            answer(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    /** Whether signature is a SHA1withRSA signature of data by the constructor's public key. */
    private boolean verify(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // The signature covers the JSON string's UTF-8 bytes, so the data must be passed
            // exactly as the store sent it.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
