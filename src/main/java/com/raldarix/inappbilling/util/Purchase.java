/*
 * Parses the store's purchase JSON: getString throws JSONException when productId is missing,
 * while a missing developerPayload does not throw.
 */
package com.raldarix.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the store's purchase data (JSON). */
public class Purchase
{
    final String mSku;
    final String mDeveloperPayload;

    public Purchase(String purchaseData) throws JSONException
    {
        JSONObject json = new JSONObject(purchaseData);
        mSku = json.getString("productId");
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }
}
