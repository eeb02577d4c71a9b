/*
 * Drives GetJar consumable purchases of "Clocks" packs. init stores the activity and a static
 * instance, then fills a static table keyed "Clocks0" to "Clocks5" with name and description
 * string ids and base prices. startGetJar requests user auth, looks up the item and opens a GetJar
 * page for it, remembering rewardNumber. The context, page and rewards receiver are created on
 * first use and reused. Completed purchases come back through RewardsReceiver to onResult, which
 * maps the product id back to its index and passes it, with the stored number, to
 * j.native_get_jar_result on the UI thread.
 */
package com.lansaria.ttf2;

import android.util.Log;

import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.RecommendedPrices;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.listener.RecommendedPricesListener;
import com.lansaria.ttf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetJarHelper 
{
	/**
	 * Read only when the GetJar context is first built, so changing these after that has no effect
	 * on the existing context.
	 */
	public static String APP_TOKEN = "YOUR_GETJAR_APP_TOKEN";
	public static String ENCRYPTION_KEY = "YOUR_GETJAR_ENCRYPTION_KEY";

	private static final String PRODUCT_ID = "Clocks";
	public static final String TAG = "TTF_f";
	
	private UserAuth userAuth;

    /**
     * Set by init; the static startGetJar reaches the activity and auth through it, so init must
     * run before any purchase is started.
     */
    private static GetJarHelper Instance;
    
    private TapTheFrog2Activity activity;
    
    private GetJarContext mGjContext;
    private RewardsReceiver mRewardReceiver;
    private GetJarPage mRewardPage;
    private boolean priceInited;

    /**
     * rewardNumber from the most recent startGetJar; onResult sends it with every result, so a
     * second startGetJar before a purchase completes replaces it.
     */
    private static int number;

    /**
     * One purchasable pack: its index, string resource ids for its name and description, its base
     * price, and a Pricing object built from that starting price.
     */
    class ProductInfo
    {
    	ProductInfo(int i, int pId, int dId, int base)
    	{
    		index = i;
    		productId = pId;
    		descriptionId = dId;
    		basePrice = base;
    		
    		pricing = new Pricing(base, 0f, 0f);
    	}
    	
    	public int index;
    	public int productId;
    	public int descriptionId;
    	public int basePrice;

    	public Pricing pricing;
    }
    
    /**
     * Static table shared by the static entry points; init clears and refills it.
     */
    private static Map<String, ProductInfo> prices = new HashMap<String, ProductInfo>();
    
	public void init(TapTheFrog2Activity a)
	{
        Instance = this;
		activity = a;
        
        // Clearing first means a repeated init rebuilds the same six entries with their starting
        // prices rather than keeping changed basePrice values.
        prices.clear();
        priceInited = false;
        
        // Keys are PRODUCT_ID plus the item number, and each stored index matches its key's
        // suffix; for example, item 2 is "Clocks2" with base price 30.
        prices.put(PRODUCT_ID + "0", new ProductInfo(0, R.string.GetJarName4, R.string.GetJarDescription4, 40));
        prices.put(PRODUCT_ID + "1", new ProductInfo(1, R.string.GetJarName5, R.string.GetJarDescription5, 80));
        prices.put(PRODUCT_ID + "2", new ProductInfo(2, R.string.GetJarName1, R.string.GetJarDescription1, 30));
        prices.put(PRODUCT_ID + "3", new ProductInfo(3, R.string.GetJarName2, R.string.GetJarDescription2, 50));
        prices.put(PRODUCT_ID + "4", new ProductInfo(4, R.string.GetJarName3, R.string.GetJarDescription3, 90));
        prices.put(PRODUCT_ID + "5", new ProductInfo(5, R.string.GetJarName6, R.string.GetJarDescription6, 80));
        
        initPrice();
    }
	
	// call getjar-iap-sdk
	public static void startGetJar(int itemNumber, int demographicGroupID, int rewardNumber)
	{
		if(TapTheFrog2Activity.TRACE) Log.i("TTF_f", "startGetJar: " + itemNumber + ", price: " + demographicGroupID);

		// Auth is requested asynchronously and the page is built and shown without waiting for it;
		// the listener only logs the user it receives.
		Instance.ensureUserAuth(Instance.activity.getString(R.string.account_needed_user_auth_title), Instance.playUserAuthListener);
		
        initPrice();
		
		number = rewardNumber;
		// For example, itemNumber 4 looks up "Clocks4", whose base price is 90.
		String itemID = PRODUCT_ID + itemNumber;
		
		ProductInfo info = prices.get(itemID);
				
		try 
		{
			GetJarPage page = Instance.getGetJarPage();
			// The item id, the localised name and description, and the table's base price are
			// passed to the page; any exception while building or showing it is logged and no page
			// is shown.
			page.setConsumableProduct(itemID, 
					info != null ? Instance.activity.getString(info.productId) : "", 
					info != null ? Instance.activity.getString(info.descriptionId) : "", 
					info.basePrice, -1);
	        page.showPage();
		} 
		catch (Exception e) 
        {
			Log.e("TTF_f", "Failed startGetJar", e);
		}
    }
	
	public static void initPrice() 
	{
    }
	
	private void ensureUserAuth(String theTitle, EnsureUserAuthListener listener) 
	{
		try 
	        {
	            userAuth = new UserAuth(getGetJarContext());
	            userAuth.ensureUserAsync(theTitle, listener);
	        } catch (InterruptedException e) {
	            Log.e("TTF", "getGetJarContext() failed");
	        }
	}
	
	EnsureUserAuthListener playUserAuthListener = new EnsureUserAuthListener() 
	{
        public void userAuthCompleted(User theUser) 
        {
        	Log.e("TTF", "userAuthCompleted: " + theUser);
    	}
    };
    
    /**
     * Returns the table's base price for the item, or 0 when the number has no entry; for example,
     * 7 gives 0.
     */
    public static int getGetJarPrice(int itemNumber)
	{
    	int price = 0;
    	String itemID = PRODUCT_ID + itemNumber;
		ProductInfo info = prices.get(itemID);
		if(info != null)
		{
			price = info.basePrice;
		}
		return price;
	}
    
    private void getRecommendedPrices() 
	{
    	List<Pricing> pricings;
		try 
		{
			if(TapTheFrog2Activity.TRACE) Log.d(TAG, "getRecommendedPrices");

			pricings = new ArrayList<Pricing>();
			for(ProductInfo info : prices.values())
			{
				pricings.add(info.pricing);
			}
			
			getLocalization().getRecommendedPricesAsync(pricings, 
					
					new RecommendedPricesListener() 
	    		{
	    			public void recommendedPricesEvent(RecommendedPrices recommendedPrices) 
	    			{
	    				if(TapTheFrog2Activity.TRACE) Log.d(TAG, "getRecommendedPrices: " + recommendedPrices);
	    				
						if(recommendedPrices != null)
						{
							for(ProductInfo info : prices.values())
							{		
								Integer newPrice = recommendedPrices.getRecommendedPrice(info.pricing);
								
								if(TapTheFrog2Activity.TRACE) Log.d(TAG, "oldPrice: " + info.pricing.getBasePrice() + ", newPrice: " + newPrice);
								
								if(newPrice != null)
								{
									info.basePrice = newPrice;
								}
							}
						}
	    			}
	    		});
		} 
		catch (Exception e) 
		{
			if(TapTheFrog2Activity.TRACE) Log.e(TAG, "Failed getRecommendedPrices", e);
		}
	}
    
    /**
     * productId comes from the GetJar purchase; an id not in the table gives index -1, which is
     * still reported along with the amount.
     */
    public static void onResult(final String productId, final int amount) 
    {
    	ProductInfo info = prices.get(productId);
    	final int index = info != null ? info.index : -1;
    	
    	if(TapTheFrog2Activity.TRACE) Log.i("TTF_f", "onResult: " + index + ", amount: " + amount + ", number: " + number);
    	
    	// The result is handed over on the UI thread, the same way CurrencyListener hands over its
    	// reward.
    	TapTheFrog2Activity.getActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				j.native_get_jar_result(index, amount, number);
			}
		});
    }
    
	protected Localization getLocalization() throws InterruptedException 
    {
        if (localization == null) {
            localization = new Localization(getGetJarContext());
        }
        return localization;
    }
    private Localization localization;
    
	/**
	 * Built on first use from the app token, the key, the activity and the rewards receiver; later
	 * calls return the same context, so only one receiver is ever attached to it.
	 */
	private GetJarContext getGetJarContext() throws InterruptedException 
    {
        if (mGjContext == null) 
        {
             mGjContext = GetJarManager.createContext(
                    APP_TOKEN, 
                    ENCRYPTION_KEY, 
                    activity, getRewardsReceiver());
        }

        return mGjContext;
    }
    
    /**
     * The page is created once on top of the shared context and reused by every later startGetJar
     * call.
     */
    private GetJarPage getGetJarPage() throws InterruptedException 
    {
        if (mRewardPage == null) 
        {
            mRewardPage = new GetJarPage(getGetJarContext());
        }

        return mRewardPage;
    }

    private RewardsReceiver getRewardsReceiver() 
    {
        // Created lazily so the context and the receiver share one instance tied to the activity
        // given to init.
        if (mRewardReceiver == null) {
            mRewardReceiver = new RewardsReceiver(activity);
        }
        return mRewardReceiver;
    }
}
