/*
 * Main menu screen: it sizes eight image buttons to a quarter of the screen width and height,
 * plays a beep on each tap and opens the chosen screen. Four of those screens open only when
 * mIsPremium is true. The flag is set from three places: the bound billing service's list of owned
 * items, the IabHelper inventory query that runs after setup, and a finished purchase. The last
 * two also swap in the upgraded button images. Taps on a locked button start the purchase flow,
 * whose result returns through onActivityResult to the helper. onDestroy releases the player,
 * disposes the helper and unbinds the service.
 */
package com.raldarix.truck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow.LayoutParams;

import com.android.vending.billing.IInAppBillingService;
import com.raldarix.inappbilling.util.IabHelper;
import com.raldarix.inappbilling.util.IabResult;
import com.raldarix.inappbilling.util.Inventory;
import com.raldarix.inappbilling.util.Purchase;

import java.util.ArrayList;

public class ButtonsCode extends Activity
{

    ImageView image123, imageABC, imageColor, imageFireTruck, imageWaterJet, imageBigSmall, imageShapes, imageLadder;
    ImageView imgPrev;
    MediaPlayer mPlayerBeep;
    Intent intent;
    /**
     * Screen size in pixels, read from the display metrics in onCreate and used to size every
     * button.
     */
    public int iWidth, iHeight, iMarginW, iBttnNo = 1;
    public int iWidthBttn, iHeightBttn;

/**
 * Filled by onServiceConnected from the service's getPurchases call: the response code and the
 * bundle it came from.
 */
int response;
Bundle ownedItems;

    private String stringValue;
    private SharedPreferences mPrefs;
    
    /**
     * Gates the logging in the billing callbacks and the inventory-failure alert; alert() itself
     * always logs.
     */
    Boolean debug = false;
    
    IabHelper mHelper;
    IInAppBillingService mService;
    /**
     * The one product id that all three premium checks compare against, and the SKU that every
     * purchase flow requests.
     */
    static final String ITEM_SKU = "com.raldarix.truck.premium";
    /**
     * Starts false. The service connection and a purchase only ever set it true, but the inventory
     * query assigns it outright, so a later query can turn it back to false.
     */
    boolean mIsPremium = false;
    private static final String TAG = "inappbilling";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buttons_layout);
        
        // Binds explicitly to the store app's billing service; the binder arrives later,
        // asynchronously, in mServiceConn.onServiceConnected.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent,mServiceConn, Context.BIND_AUTO_CREATE);
        
        
        DisplayMetrics display = getBaseContext().getResources().getDisplayMetrics();
        iWidth = display.widthPixels;
        iHeight = display.heightPixels;

        //make buttons same size with 4 buttons
        iWidthBttn = iWidth / 4;
        iHeightBttn = iHeight / 4;
        
        
        //image fire truck
        imageFireTruck = findViewById(R.id.bttnfiretruck);
        LayoutParams params = (LayoutParams) imageFireTruck.getLayoutParams();
        params.width = iWidthBttn;
        params.height = iHeightBttn;
        imageFireTruck.setLayoutParams(params);

        //image water jet
        imageWaterJet = findViewById(R.id.bttnwater);
        LayoutParams paramsJet = (LayoutParams) imageWaterJet.getLayoutParams();
        paramsJet.width = iWidthBttn;
        paramsJet.height = iHeightBttn;
        imageWaterJet.setLayoutParams(paramsJet);

        //image ABC button
        imageABC = findViewById(R.id.bttnabc);
        LayoutParams paramsABC = (LayoutParams) imageABC.getLayoutParams();
        paramsABC.width = iWidthBttn;
        paramsABC.height = iHeightBttn;
        imageABC.setLayoutParams(paramsABC);

        //image 123 button
        image123 = findViewById(R.id.bttn123);
        LayoutParams params123 = (LayoutParams) image123.getLayoutParams();
        params123.width = iWidthBttn;
        params123.height = iHeightBttn;
        image123.setLayoutParams(params123);

        //image color button
        imageColor = findViewById(R.id.bttnColor);
        LayoutParams paramsColor = (LayoutParams) imageColor.getLayoutParams();
        paramsColor.width = iWidthBttn;
        paramsColor.height = iHeightBttn;
        imageColor.setLayoutParams(paramsColor);
        
        //image BigSmall button
        imageBigSmall = findViewById(R.id.bttnBigSmall);
        LayoutParams paramsBigSmall = (LayoutParams) imageBigSmall.getLayoutParams();
        paramsBigSmall.width = iWidthBttn;
        paramsBigSmall.height = iHeightBttn;
        imageBigSmall.setLayoutParams(paramsBigSmall);
        
        //image Shapes button
        imageShapes = findViewById(R.id.bttnShapes);
        LayoutParams paramsShapes = (LayoutParams) imageShapes.getLayoutParams();
        paramsShapes.width = iWidthBttn;
        paramsShapes.height = iHeightBttn;
        imageShapes.setLayoutParams(paramsShapes);
        
        //image Ladder button
        imageLadder = findViewById(R.id.bttnLadder);
        LayoutParams paramsLadder = (LayoutParams) imageLadder.getLayoutParams();
        paramsLadder.width = iWidthBttn;
        paramsLadder.height = iHeightBttn;
        imageLadder.setLayoutParams(paramsLadder);


        //to return to previous
        imgPrev = findViewById(R.id.previous);
        //scale tablets
        if (iWidth > 900)
        {
            ViewGroup.LayoutParams paramsPrev = imgPrev.getLayoutParams();
            paramsPrev.width = 100;
            paramsPrev.height = 100;
            imgPrev.setLayoutParams(paramsPrev);
        }
           
        
        //mediaplayer sound effect
        mPlayerBeep = MediaPlayer.create(this, R.raw.boing_poing);
        
        //inapp
        String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY"; //placeholder for real public key
        
        
		mHelper = new IabHelper(this, base64PublicKey);
		
		
		// Setup finishes asynchronously. The check of mIsPremium below sees only what the service
		// connection has already found, so the upgraded images can appear before the inventory
		// query that follows returns and re-decides the flag.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess()) { if (debug) Log.d(TAG, "In-app Billing setup failed: " + result); }
				else
				{
					if (debug) Log.d(TAG, "In-app Billing is set up OK");
					
                    
                	if (debug) Log.d(TAG, "Setup successful. Querying inventory.");
                	if (debug) mHelper.enableDebugLogging(true, TAG);
                	
                	if (mIsPremium)
                	{
                		if (debug) Log.d(TAG, "Upgrade Owned Already");

                        updateUiButtons(); //enable buttons
                	}
                	
                	mHelper.queryInventoryAsync(mGotInventoryListener);
					
				}
				
			
				
			}
		});
		
		
        
    }
    
    /**
     * Shows a dialog with the message and one OK button that only dismisses it.
     */
    void alert(String message)
    {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
    	Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
    
    
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        // A failed purchase returns without touching the flag. A matching SKU sets the flag and
        // updates the images, but does not open the screen; the user taps the button again for
        // that. Any other SKU is ignored.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (result.isFailure())
            {
            	return;
            }

            if (purchase.getSku().equals(ITEM_SKU))
            {
                // bought the premium upgrade!
            	if (debug) Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                alert("Thank you for upgrading to premium!");
                mIsPremium = true;

                updateUiButtons(); //enable buttons
            }
        }
    };   
    
        
    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
            IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            try {
                  // Asks service API version 3 for owned items of type "inapp". The SKU list and
                  // the purchase data list are parallel, so index i of one pairs with index i of
                  // the other.
                  ownedItems = mService.getPurchases(3, getPackageName(),"inapp", null);
  				
  				response = ownedItems.getInt("RESPONSE_CODE");
  				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
  				ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
 				
 				if (debug) Log.d(TAG, "Owned Sku Items: " + ownedSkus);
 				
 				for (int i = 0; i < purchaseDataList.size(); ++i)
 				{
 				String purchaseData = purchaseDataList.get(i);
 				String sku = ownedSkus.get(i);
 				
 				// Only sets the flag true; a missing SKU leaves any earlier value in place.
 				if (sku.equals(ITEM_SKU))
 				{
 					mIsPremium = true;
      				if (debug) Log.d(TAG, "Sku Premium " + sku);
 				}
 				
 				if (debug) Log.d(TAG, "sku: " + sku);
 				if (debug) Log.d(TAG, "ITEM_SKU: " + ITEM_SKU);
 				}

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };    
    
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		// Runs after the queryInventoryAsync call made in setup and decides the premium state from
		// the helper's inventory.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if (debug) Log.d(TAG, "Query inventory finished.");
			
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			
			// Is it a failure?
			if (result.isFailure()) {
				if (debug) Log.d(TAG, "Failed to query inventory: " + result);
				
				if (debug) alert("Failed to query inventory: " + result);
				
				return;
			}

			if (debug) Log.d(TAG, "Query inventory was successful.");
			
			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(ITEM_SKU);
			
			// Overwrites whatever the service connection found: a null purchase sets the flag
			// false.
			mIsPremium = (premiumPurchase != null);
			
			
			
			if (debug) Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
			
			
			
			// Images are only switched to the upgraded set, never back.
			if (mIsPremium)
			{
                updateUiButtons(); //enable buttons
			}
			if (debug) Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};


	/**
	 * The purchase flow uses request code 10001. The helper consumes that result and calls
	 * mPurchaseFinishedListener; results it does not handle go to the default handling.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			
		
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    	/** Reads the developer payload of a purchase; any payload is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}
	
    
	//change button graphics for updated buttons
	void updateUiButtons()
	{
		// Looks up the four premium buttons again and gives them the upgraded drawables. It must
		// run after setContentView, so it depends on onCreate having run first.
		imageColor = findViewById(R.id.bttnColor);
		imageColor.setImageResource(R.drawable.button_color);
	    
		imageShapes = findViewById(R.id.bttnShapes);
		imageShapes.setImageResource(R.drawable.button_shapes);
		
		imageBigSmall = findViewById(R.id.bttnBigSmall);
		imageBigSmall.setImageResource(R.drawable.button_bigsmall);
		
		imageLadder = findViewById(R.id.bttnLadder);
		imageLadder.setImageResource(R.drawable.button_ladder);	    
		
	}


    /**
     * Every tap handler starts the beep only if it is not already playing, so rapid taps do not
     * restart the sound, then opens its screen.
     */
    public void gotoTruck(View view)
    {
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }
        

        
        // The shared intent field is replaced on each tap; nothing else reads it.
        intent = new Intent(getApplicationContext(), TruckDoFirstCode.class);
		
        startActivity(intent);
        
        
    }

    
    public void gotoSirens(View view)
    {
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }
        
        intent = new Intent(getApplicationContext(), SirensCode.class);
        startActivity(intent);
    }
        
    public void gotoHose(View view)
    {
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }
        
        intent = new Intent(getApplicationContext(), JetHoseCode.class);
        startActivity(intent);
    }   

    
    
    //start ABC alphabet
    public void gotoABC(View view)
    {
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }
    	
        intent = new Intent(getApplicationContext(), ABCCode.class);
        startActivity(intent);
        
    }

    
    //start 1 2 3
    public void goto123(View view)
    { 
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }   
    	
    	
        intent = new Intent(getApplicationContext(), OneTwoThreeCode.class);
        startActivity(intent);
    } 
    
    
    
    
    //start color 
    public void gotoColorUpdate(View view)
    {
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }
    	
    	
    	// Premium screens open directly. Otherwise the tap launches the purchase flow, and the
    	// user must tap again after buying.
    	if (mIsPremium)
        {
    		intent = new Intent(getApplicationContext(), ColorDoFirstCode.class);
    		startActivity(intent);
        }
    	else 
    	{
    		// The request code 10001 is what onActivityResult passes to the helper so it can match
    		// this flow's result.
    		mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
    	}
        
    }
    
    public void gotoBigSmallUpdate(View view)
    {
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }
    	
    	
    	if (mIsPremium)
        {
    		intent = new Intent(getApplicationContext(), BigSmallDoFirstCode.class);
    		startActivity(intent);
        }
    	else 
    	{
    		mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
    	}
        
    }
    
    
    
    //start shapes 
    public void gotoShapesUpdate(View view)
    {
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }
    	
    	
    	if (mIsPremium)
        {
    		intent = new Intent(getApplicationContext(), ShapesDoFirstCode.class);
    		startActivity(intent);
        }
    	else 
    	{
    		mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
    	}
        
    }
    
    
    public void gotoLadderUpdate(View view)
    {
    	if (mPlayerBeep.isPlaying() == false)
        {
            mPlayerBeep.start();
        }
    	
    	if (mIsPremium)
        {
    		intent = new Intent(getApplicationContext(), LadderCode.class);
    		startActivity(intent);
        }
    	else 
    	{
    		mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
    	}
        
        
    } 
    
    
    /**
     * Finishes this activity, returning to the one below it in the back stack.
     */
    public void goPrevious(View view)
    {
    	finish();
    }
    
    
    
	/**
	 * Pauses the beep only when the player exists and is playing; the position is kept.
	 */
	public void reset()
	{
		if (mPlayerBeep != null)
		{
			if (mPlayerBeep.isPlaying()) mPlayerBeep.pause();
		}
		
	}   	
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}

	
	@Override
	public void onStop() 
	{
		super.onStop();
	}
	

		
	public void closeObjects()
	{
        if (mPlayerBeep != null)
        {
            // The finally block nulls the field even if stop or release throws, so a later call
            // skips the player.
            try {if (mPlayerBeep.isPlaying()) mPlayerBeep.stop(); mPlayerBeep.release();} finally {mPlayerBeep = null;}
        }
         
		
	}
	
    @Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Runs after super.onDestroy. Nulling mHelper makes any late inventory callback return
		// early.
		closeObjects();
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		
	    // mService is cleared on disconnect, so after a disconnect the unbind is skipped.
	    if (mService != null) {
	        unbindService(mServiceConn);
	    }
	}
    
    
    
    void setWaitScreen(boolean set)
	{
	}
    
        
}
