// Stand-in for the store app's billing service, bound to the
// com.android.vending.billing.InAppBillingService.BIND intent by whoever starts the app under
// Robolectric (the README's start and the tests). It answers unpaid: billing is supported, every
// SKU asked has details with a price, nothing is owned, and a buy is refused. Only a test's own
// call to markPaid lets a buy of that SKU go through; the buy and the purchase list then report
// it as the store app does.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;
    static final String SIGNATURE = "stand-in-signature";

    final Context context;
    final String price;
    final Set<String> paid = new HashSet<String>();
    final Map<String, String> owned = new LinkedHashMap<String, String>();

    public InAppBillingStandIn(Context context, String price) {
        this.context = context;
        this.price = price;
    }

    /** For tests only: the next buy of this SKU is paid. */
    public synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    /** The result the store app hands back after a paid buy, or null when the SKU was not bought. */
    public synchronized Intent purchaseResult(String sku) {
        String json = owned.get(sku);
        if (json == null) {
            return null;
        }
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
        return data;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** Titles start with the SKU's name, upper-cased, as the store lists this app's packs. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                String name = sku.substring(sku.lastIndexOf('.') + 1).toUpperCase();
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price
                        + "\",\"title\":\"" + name + " (InstaPoker)\",\"description\":\"Hand pack " + name + "\"}");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!paid.contains(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ERROR);
            return result;
        }
        paid.remove(sku);
        owned.put(sku, "{\"orderId\":\"" + UUID.randomUUID() + "\",\"packageName\":\"" + packageName
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":\"" + System.currentTimeMillis()
                + "\",\"purchaseState\":\"0\",\"developerPayload\":\"" + developerPayload
                + "\",\"purchaseToken\":\"" + UUID.randomUUID() + "\"}");
        Intent store = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, store, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < owned.size(); i++) {
            signatures.add(SIGNATURE);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}
