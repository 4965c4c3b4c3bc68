package com.raldarix.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/** The verified purchases that the user owns, by SKU. */
public class Inventory
{
    final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase)
    {
        // A second purchase with the same SKU replaces the first.
        mPurchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku)
    {
        // Null for a SKU that is not owned.
        return mPurchases.get(sku);
    }
}
