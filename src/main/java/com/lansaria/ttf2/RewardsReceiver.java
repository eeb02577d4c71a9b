/*
 * Receives GetJar purchase results as a ResultReceiver bundle and checks every value in it. Each
 * PurchaseSucceededResponse found has its product id and amount forwarded to
 * GetJarHelper.onResult; every other value is only logged.
 */
package com.lansaria.ttf2;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.getjar.sdk.response.PurchaseSucceededResponse;

public class RewardsReceiver extends ResultReceiver 
{
    private TapTheFrog2Activity activity;

    public RewardsReceiver(TapTheFrog2Activity activity) 
    {
        // A null Handler means results are delivered on whichever thread sends them;
        // GetJarHelper.onResult switches to the UI thread itself.
        super(null);
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) 
    {
    	if(TapTheFrog2Activity.TRACE) Log.i(GetJarHelper.TAG, "onReceiveResult: " + resultCode + ", " + resultData.size());
    	        
        for(String key : resultData.keySet())
        {
        	Object obj = resultData.get(key);
        	
        	if(TapTheFrog2Activity.TRACE) Log.i(GetJarHelper.TAG, "key: " + key + ", " + obj);
        	
        	// Several successful purchases in one bundle each lead to a separate onResult call.
        	if(obj instanceof PurchaseSucceededResponse)
        	{
	        	PurchaseSucceededResponse purchase = (PurchaseSucceededResponse) obj;
	
				purchase.getProductName();
				String productId = purchase.getProductId();
				long amount = purchase.getAmount();
				
				if(TapTheFrog2Activity.TRACE) Log.i(GetJarHelper.TAG, "productId: " + productId + ", amount: " + amount);
				
				// The long amount is cast to int, which keeps only its low 32 bits.
				GetJarHelper.onResult(productId, (int) amount);
        	}
        }
    }
}
