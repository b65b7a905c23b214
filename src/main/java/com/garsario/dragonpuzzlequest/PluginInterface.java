package com.garsario.dragonpuzzlequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garsario.dragonpuzzlequest.util.IabHelper;
import com.garsario.dragonpuzzlequest.util.IabResult;
import com.garsario.dragonpuzzlequest.util.Inventory;
import com.garsario.dragonpuzzlequest.util.Purchase;
import com.unity3d.player.UnityPlayer;

public class PluginInterface {
    public static final String TAG = "PluginInterface";

    private Handler mHandler;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    private String mSku;

    // The helper object
    private IabHelper mHelper;

    private Activity mActivity;
    
    private Inventory mInventory;
    
    private Purchase mPurchase;

    private PluginActivity.Callback mCallback;
    
    public void setCallback(PluginActivity.Callback cBack)
    {
        this.mCallback = cBack;
    }
    
    public PluginInterface(Activity activity, String publicKey)
    {
        // Create the helper, passing it our context and the public key to
        // verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        this.mHelper = new IabHelper(activity.getApplicationContext(), publicKey);
        
        this.init(activity, publicKey);
    }
    
    public PluginInterface(Activity activity, String publicKey, PluginActivity.Callback cBack)
    {
        this(activity, publicKey);
        this.mCallback = cBack;
    }

    private void init(Activity activity, String publicKey) {
        this.mActivity = activity;
        // enable debug logging (for a production application, you should set
        // this to false).
        this.mHelper.enableDebugLogging(true);
        
        this.mHandler = new Handler();

        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.i(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.i(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */
            mInventory = inventory;

            // Check for gem delivery -- if we own gems, we should fill them now.
            Purchase gemPurchase = inventory.getPurchase(mSku);
            if (gemPurchase != null && verifyDeveloperPayload(gemPurchase)) {
                Log.d(TAG, "We have gems. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(mSku),
                        mConsumeFinishedListener);
                return;
            }

            Log.d(TAG,
                    "Initial inventory query finished; enabling main UI.");

            if (mCallback != null) {
                mCallback.doPurchase();
                mCallback = null;
            }
        }
    };

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.i(TAG, " =========== handleActivityResult " + requestCode);
    	if (this.mHelper != null)
        	return this.mHelper.handleActivityResult(requestCode, resultCode, data);
    	return false;
    }

    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        if (this.mHelper != null) {
            this.mHelper.dispose();
            this.mHelper = null;
        }
    }

    public void onBuyDragonGemsOffer(String sku) {
        Log.i(TAG, "Buy dragon gems =================   sku " + sku);
        mSku = sku;
        String payload = "";
        Log.d(TAG, "Launching purchase flow for dragon gems.");
        mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST,
        		mPurchaseFinishedListener, payload);
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess()) {
                // successfully consumed, so we apply the effects of the item in
                // our
                // game world's logic, whatever it is...
                Log.d(TAG, "Consumption successful. Provisioning.");

                UnityPlayer.UnitySendMessage("QQShopBuyStoneView", "GoogleServicePurchaseDataCallback", purchase.getSignature() + "[SPLIT]" + purchase.getOriginalJson());
                
            }
            else {
                complain("Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };
    
    static final String[] ITEMS = { "dpq_gem_99", "dpq_gem_499", "dpq_gem_999", "dpq_gem_2299", 
    								"dpq_gem_4999", "dpq_gem_9999"};
    
    private static final String ONE_TIME_PURCHASE = "dpq_gem_starter_99"; 
	
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(final IabResult result,
                final Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
            	UnityPlayer.UnitySendMessage("QQShopBuyStoneView", "GoogleServicePurchaseErrorCallback", "null");
            	
            	// consume a leftover purchase of the same sku, unless it is the one-time offer
            	Runnable runnable = new Runnable() {
            		public void run() {
            			mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mSku != null && mInventory != null) 
					    		{
					            	Purchase oldGemPurchase = mInventory.getPurchase(mSku);
					            	if (oldGemPurchase != null) 
					            	{
					            		if (!ONE_TIME_PURCHASE.equals(oldGemPurchase.getSku()))
					            		{
					            			mHelper.consumeAsync(oldGemPurchase, mConsumeFinishedListener);	
					            		}
					            	}
					    		}
							}
						});
            		}
            	};
            	
            	new Thread(runnable).start();
                return;
            }
            else if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                UnityPlayer.UnitySendMessage("QQShopBuyStoneView", "GoogleServicePurchaseErrorCallback", "null");
                return;
            }

            Log.d(TAG, "Purchase successful.");
            
        	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
           
        }
    };
    
    void complain(String message) {
        Log.e(TAG, "**** PluginInterface Error: " + message);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }
    

}
