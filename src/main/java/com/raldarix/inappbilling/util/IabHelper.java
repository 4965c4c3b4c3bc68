/*
 * Wraps the store's billing service for in-app items. startSetup binds to the service and fills
 * mService, which the inventory query and the purchase flow then use. queryInventoryAsync reads
 * the owned items on a worker thread and posts the result to the main thread. launchPurchaseFlow
 * starts the store's purchase screen and saves the request code and listener, which
 * handleActivityResult must later match and then clear. Both paths pass each purchase's data and
 * signature through verifiedPurchase, so only purchases that verify under mBase64PublicKey reach
 * an Inventory or a listener.
 */
package com.raldarix.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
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

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's billing service (API version 3, in-app items): sets up the connection,
 * queries the owned items, runs a purchase and checks each purchase's signature against the app's
 * public key. Only purchases whose signature verifies are handed on.
 */
public class IabHelper
{
    /**
     * API version passed on every service call; the store's response codes treat 0 as success, as
     * IabResult.isSuccess does.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /** Response code of the helper's own failures, beside the store's codes. */
    static final int HELPER_ERROR = -1000;

    final Context mContext;
    final String mBase64PublicKey;
    /**
     * Handler on the main looper, so a result computed on the worker thread of queryInventoryAsync
     * reaches its listener on the main thread.
     */
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; while it is null,
     * launchPurchaseFlow refuses to start.
     */
    IInAppBillingService mService;
    /**
     * Kept so that dispose can unbind; it is null after a failed bind or after dispose, so
     * unbindService is not called twice.
     */
    ServiceConnection mServiceConn;
    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    /**
     * Request code of the purchase in flight; handleActivityResult ignores answers with any other
     * code.
     */
    int mRequestCode;
    /**
     * Listener of the purchase in flight. It is set only once the purchase screen is about to
     * launch, and it is cleared on the first matching answer, so one purchase reports once.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * No work is done here; startSetup must run and connect before any query or purchase.
     */
    public IabHelper(Context ctx, String base64PublicKey)
    {
        mContext = ctx;
        mBase64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag)
    {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    void logDebug(String msg)
    {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    /** Binds to the store's billing service and reports whether it supports in-app billing. */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        // The connection's callbacks arrive on the main thread, and setup reports from
        // onServiceConnected only after asking the service about billing support.
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Losing the service makes later purchases fail at once in launchPurchaseFlow
                // instead of calling a dead binder.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try
                {
                    // Asks about in-app items only; any nonzero answer becomes the setup's failure
                    // code.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                }
                catch (RemoteException e)
                {
                    // A failed remote call still gives the listener a result, coded HELPER_ERROR.
                    response = HELPER_ERROR;
                }
                logDebug("Billing supported: response " + response);
                // A response of 0 gives a success; for example, 3 gives "Billing not supported,
                // response 3", which is a failure because isSuccess holds only for 0.
                listener.onIabSetupFinished(new IabResult(response,
                        response == 0 ? "Setup successful." : "Billing not supported, response " + response));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the store's own package rather than to any app
        // that answers the action.
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when nothing can be bound; the listener then hears
        // synchronously, and no connection is kept to unbind.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
        {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(HELPER_ERROR, "Billing service unavailable."));
        }
    }

    /** Queries the owned items off the main thread; the listener gets the answer on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        // Captured before the thread starts, so the worker uses the service current at call time
        // even if dispose clears mService meanwhile.
        final IInAppBillingService service = mService;
        new Thread(new Runnable()
        {
            public void run()
            {
                final Inventory inventory = new Inventory();
                IabResult result;
                try
                {
                    // A null continuation token asks for the first page of results; only that page
                    // is read.
                    Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    // On a nonzero code the inventory stays empty but is still delivered, with
                    // that code as the result.
                    if (response == 0)
                    {
                        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The two lists are read in step: signature i belongs to data entry i.
                        for (int i = 0; i < dataList.size(); ++i)
                        {
                            Purchase purchase = verifiedPurchase(dataList.get(i), signatureList.get(i));
                            // Purchases that fail verification are dropped without changing the
                            // result code, so a success can carry fewer items than the store
                            // listed.
                            if (purchase != null) inventory.addPurchase(purchase);
                        }
                    }
                    result = new IabResult(response, "Inventory query, response " + response);
                }
                catch (RemoteException e)
                {
                    result = new IabResult(HELPER_ERROR, "Inventory query failed: " + e);
                }
                logDebug(result.toString());
                // Copied to a final local because result is assigned in two branches, and the
                // posted Runnable can only capture an effectively final variable.
                final IabResult finalResult = result;
                // Posting delivers the listener call on the main thread, as the method promises.
                mMainHandler.post(new Runnable()
                {
                    public void run()
                    {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /** Starts the store's purchase screen for sku; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
    {
        // Without a connected service the listener gets a failure at once, and nothing is saved
        // for handleActivityResult.
        if (mService == null)
        {
            listener.onIabPurchaseFinished(new IabResult(HELPER_ERROR, "Billing is not set up."), null);
            return;
        }
        IabResult failure;
        try
        {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == 0)
            {
                PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Saved before the screen starts, because the answer arrives later through the
                // activity's onActivityResult, which must forward it to handleActivityResult.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                logDebug("Launching the purchase of " + sku);
                // The empty fill-in Intent and the zero flags change nothing in the store's
                // intent; the answer comes back under requestCode.
                act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // A nonzero store code is reported as it is, with a null purchase.
            failure = new IabResult(response, "Unable to buy " + sku + ", response " + response);
        }
        catch (RemoteException | SendIntentException e)
        {
            // Needed when startIntentSenderForResult throws after the listener was saved: no later
            // answer is then taken as this purchase's.
            mPurchaseListener = null;
            failure = new IabResult(HELPER_ERROR, "Unable to buy " + sku + ": " + e);
        }
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Handles the store's answer to the purchase screen. Returns false for a request code that is
     * not the purchase's; otherwise the purchase's listener gets the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Answers are taken only for the saved code while a purchase waits; a second answer with
        // the same code returns false because the listener was already cleared.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a listener that starts a new purchase keeps its
        // newly saved listener.
        mPurchaseListener = null;

        // Missing data counts as HELPER_ERROR, while a missing RESPONSE_CODE extra defaults to 0
        // and is read as OK.
        int response = data == null ? HELPER_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = null;
        // A purchase is read only for RESULT_OK with store code 0; for example, RESULT_CANCELED
        // with response 1 skips verification.
        if (resultCode == Activity.RESULT_OK && response == 0)
        {
            purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        }
        if (purchase != null)
        {
            listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful."), purchase);
        }
        else
        {
            // A failure with response 0 means the purchase did not verify, so it becomes
            // HELPER_ERROR to keep isFailure true. For example, RESULT_OK with response 0 and a
            // bad signature gives HELPER_ERROR, while response 1 stays 1.
            listener.onIabPurchaseFinished(new IabResult(response == 0 ? HELPER_ERROR : response,
                    "Purchase failed: result " + resultCode + ", response " + response), null);
        }
        return true;
    }

    /** Unbinds from the store and forgets the purchase's listener. */
    public void dispose()
    {
        // Unbinds only after a successful bind; since mServiceConn is null after a failed bind or
        // an earlier dispose, a second dispose does nothing.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        // Cleared here because unbinding by the client does not trigger onServiceDisconnected.
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * The purchase in purchaseData when signature is its SHA1withRSA signature under the app's
     * public key; null when it does not verify or cannot be read.
     */
    Purchase verifiedPurchase(String purchaseData, String signature)
    {
        // A missing data string or signature counts as unverified, not as an error.
        if (purchaseData == null || signature == null) return null;
        try
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key must be a Base64 X.509 encoding of an RSA public key; a key that fails to
            // decode or parse throws, and the purchase is rejected.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT))));
            // getBytes uses the platform default charset, so the signer must have signed these
            // same bytes.
            sig.update(purchaseData.getBytes());
            // JSON is parsed only after the signature verifies; a JSONException from Purchase is
            // caught below, so unreadable data also yields null.
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(purchaseData);
            logDebug("Purchase signature does not verify.");
        }
        catch (GeneralSecurityException | IllegalArgumentException | JSONException e)
        {
            // Bad Base64 (IllegalArgumentException), a bad key or algorithm, and bad JSON all end
            // here and give null.
            logDebug("Purchase cannot be verified: " + e);
        }
        return null;
    }
}
