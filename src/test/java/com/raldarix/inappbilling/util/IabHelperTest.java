/*
 * Tests IabHelper against the store service registered by Start.host, with a fresh RSA key pair
 * per test. The public half goes to the helper, and the private half signs purchase data. setUp
 * idles the main looper until setup reports success. answer starts a purchase under request code 7
 * and feeds back a RESULT_OK answer carrying DATA and a chosen signature. The tests check that a
 * wrong request code or a signature over other data is refused, and that the inventory keeps only
 * verified items.
 */
package com.raldarix.inappbilling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.raldarix.truck.Start;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest
{
    static final String SKU = "com.raldarix.truck.premium";
    /**
     * Its productId is SKU, so a verified DATA purchase reports SKU.
     */
    static final String DATA = "{\"productId\":\"" + SKU + "\",\"developerPayload\":\"token\"}";
    static final String OTHER_DATA = "{\"productId\":\"other\"}";

    KeyPair keys;
    StoreBillingService store;
    Activity activity;
    IabHelper helper;
    IabResult result;
    Purchase purchase;
    Inventory inventory;

    @Before
    public void setUp() throws Exception
    {
        store = Start.host();
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new IabHelper(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        helper.startSetup(r -> result = r);
        // Setup reports from onServiceConnected, which Robolectric delivers through the main
        // looper, so idling is needed before result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isSuccess());
    }

    String sign(String data) throws Exception
    {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        // Encoded with the JDK's basic Base64 encoder, which the helper's Base64.DEFAULT decoder
        // accepts.
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    boolean answer(int requestCode, String signature)
    {
        helper.launchPurchaseFlow(activity, SKU, 7, (r, p) -> { result = r; purchase = p; }, "token");
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", DATA).putExtra("INAPP_DATA_SIGNATURE", signature);
        return helper.handleActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void purchaseSucceedsOnlyWhenSignedAndForItsRequest() throws Exception
    {
        // Code 8 does not match the saved 7, so the helper ignores the answer and keeps waiting.
        assertFalse(answer(8, sign(DATA)));

        // A valid signature over OTHER_DATA does not verify DATA, so the purchase fails and no
        // Purchase is passed.
        assertTrue(answer(7, sign(OTHER_DATA)));
        assertTrue(result.isFailure());
        assertNull(purchase);

        assertTrue(answer(7, sign(DATA)));
        assertTrue(result.isSuccess());
        assertEquals(SKU, purchase.getSku());
    }

    @Test
    public void inventoryHoldsOnlyVerifiedPurchases() throws Exception
    {
        // Pairs OTHER_DATA with a signature over DATA, so this entry must be dropped.
        store.addOwnedItem("other", OTHER_DATA, sign(DATA));
        store.addOwnedItem(SKU, DATA, sign(DATA));
        helper.queryInventoryAsync((r, inv) -> { result = r; inventory = inv; });
        // The query runs on its own thread, so the loop sleeps and idles the main looper until the
        // posted result arrives, for at most 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && inventory == null; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.isSuccess());
        assertEquals(SKU, inventory.getPurchase(SKU).getSku());
        assertNull(inventory.getPurchase("other"));
    }
}
