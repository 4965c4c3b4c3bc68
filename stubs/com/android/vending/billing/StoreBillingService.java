/*
 * Stand-in for the Play Store's billing service, bound in-process. It answers unpaid: billing is
 * supported, getPurchases lists only the items that a test's own call to addOwnedItem put in, and
 * getBuyIntent points at the store's purchase screen, which nothing here answers but a test.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class StoreBillingService extends IInAppBillingService.Stub
{
    final Context mContext;
    final ArrayList<String> mSkus = new ArrayList<String>();
    final ArrayList<String> mPurchaseData = new ArrayList<String>();
    final ArrayList<String> mSignatures = new ArrayList<String>();

    public StoreBillingService(Context context)
    {
        mContext = context;
    }

    /** Gives the user an owned item, with its purchase data and signature; only tests call this. */
    public void addOwnedItem(String sku, String purchaseData, String signature)
    {
        mSkus.add(sku);
        mPurchaseData.add(purchaseData);
        mSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        // The type and continuation token are ignored, and no INAPP_CONTINUATION_TOKEN is set, so
        // callers never page; the Play Store pages long lists and filters by type.
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mSkus));
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mPurchaseData));
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mSignatures));
        return owned;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", 0);
        buy.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return buy;
    }
}
