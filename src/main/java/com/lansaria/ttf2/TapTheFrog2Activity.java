/*
 * Hosts the game. onCreate loads the native library and starts the native engine with the APK
 * path, assets, files directory, locale and device id, then stacks a video view under a GL view in
 * one layout. Lifecycle and window-focus callbacks drive native_pause and native_resume through
 * the paused and hasFocus flags, and the static exitFlag cuts pause work short once an exit has
 * begun. Static methods reach the live activity through a weak reference, so other code can play
 * or stop the intro video, exit, or open a share URL. Google Play Games sign-in is tracked in
 * signInSucceeded and googlePlayState and saved as AutoLoginGPS, while ad, billing and analytics
 * calls are passed to helpers.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;
import com.lansaria.ttf2.font.Cocos2dxBitmap;
import net.iharder.Base64;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

public class TapTheFrog2Activity extends BaseGameActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private RelativeLayout myLayout;
	private GlTTF2View myView;
	private VideoView videoView;
	private AddHelper addHelper;
	
	private SharedPreferences mPrefs;
	
	/**
	 * The native engine resumes only while paused is false and hasFocus is true, because onResume
	 * and a regained focus can arrive in either order.
	 */
	private boolean paused = false;
	private boolean hasFocus = false;
	
	/**
	 * Anything other than Non makes onPause and onWindowFocusChanged return before they pause the
	 * native side; exitGame sets it to Exit.
	 */
	public static ExitFlag exitFlag;
	
	public static enum ExitFlag {
		Non,
		ExitSignal,
		Exit, 
	}
	
	/**
	 * Lets resumeAlarm run once per activation; onPause, onDestroy and exitGame clear it.
	 */
	public static boolean activityActive = false;
	
	public static boolean TRACE = true;
	
	/**
	 * Cleared by onPause, onStop, exitGame and while playVideo is switching views; set again by
	 * onStart, doResume and the end of playVideo.
	 */
	public static boolean enableGLRender = true;
	
    public static boolean useHighResolutionVideo = false;
    
    public static boolean useLowResolutionVideo = false;
	
    /**
     * Both request codes are recognised by isPGSActivity, so sign-in failures that come back from
     * these screens disconnect the helper.
     */
    private static final int REQUEST_LEADERBOARD = 452;
	private static final int REQUEST_ACHIVMENT = 453;
	
    /**
     * Records which screen a user-started sign-in was for; while it equals SignIn,
     * showLeaderboards and showAchievements return at once.
     */
    enum GooglePlayState {None, SignIn, OpenLeaderboard, OpenAchivments};
	
    private static final String TAG_GC = "TTF_GC";
    private GooglePlayState googlePlayState = GooglePlayState.None;
    /**
     * Set only by the sign-in callbacks; isGameCenterSignIn and the show methods need it as well
     * as the helper's isSignedIn.
     */
    private boolean signInSucceeded = false;
	
	/**
     * onCreate.
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before any content view is added, so this comes ahead
        // of super.onCreate and addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		
		trySetImmersiveSticky();
    
		// AutoLoginGPS is true only after the last sign-in succeeded, so the helper connects on
		// start only in that case.
		boolean autoLogin = getPreferences(MODE_PRIVATE).getBoolean("AutoLoginGPS", false);
		getGameHelper().setConnectOnStart(autoLogin);
		
		exitFlag = ExitFlag.Non;
    	
    	AddHelper.adsActive = false;
		
        // Set before the native engine starts so that static methods such as isPaused and
        // getActivity can find this activity.
        instance = new WeakReference <TapTheFrog2Activity> (this);

        // A fixed landscape or portrait setting becomes the sensor variant, so the screen can turn
        // 180 degrees while keeping the same orientation.
        if (Build.VERSION.SDK_INT >= 9 ){  
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        
		mPrefs = getPreferences(MODE_PRIVATE);
        
		// When TRACE is on, logs a Base64 SHA digest of each signing certificate; a lookup failure
		// is only logged.
		PackageInfo info;
        try {
			String packageName = getPackageName();
			
            info = getPackageManager().getPackageInfo(
            		packageName, 
                    PackageManager.GET_SIGNATURES);
            
    		  for (Signature signature : info.signatures) {
    		      MessageDigest md = MessageDigest.getInstance("SHA");
    		      md.update(signature.toByteArray());
    		      if (TRACE) Log.i("PXR", Base64.encodeBytes(md.digest()));
    		  }
        } catch (NameNotFoundException e) {
        	if (TRACE) Log.e("TTF", "getPackageInfo",  e);
        } catch (NoSuchAlgorithmException e) {
        	if (TRACE) Log.e("TTF", "getPackageInfo",  e);
		}
        
        TapTheFrog2Sound.init();
        
    	if (TRACE) Log.i("TTF", "1111");
    	
        // load native C lib.
    	System.loadLibrary("ttf2");	 		
		
    	// sourceDir is the installed APK path that native_start receives; if the package can't be
    	// found, startup stops with a RuntimeException.
    	PackageManager pm=getPackageManager();
        ApplicationInfo appInfo = null;

        try
        {
            appInfo=pm.getApplicationInfo(getPackageName(),0);
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        j.native_start(appInfo.sourceDir,  this.getAssets(),
                this.getFilesDir().toString(), Locale.getDefault().toString(), getNumber(this));
                this.myLayout = new RelativeLayout(this);
        // The video view is added first so the GL view sits above it; the video view stays GONE
        // until playVideo shows it.
        this.videoView = new TTF2VideoView(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;
		
        this.myLayout.addView(this.videoView, layoutParams);
        
        this.myView = new GlTTF2View(this);
        this.myLayout.addView(myView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
        
        addContentView(this.myLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
        
        this.videoView.setVisibility(View.GONE);
        this.myLayout.setVisibility(View.VISIBLE);
    	
        addHelper = new AddHelper(this);
        // in-app billing service
    	try
    	{
    		// A billing setup failure is logged and does not stop startup.
    		new GoogleBillingHelper().init(this);
    	}
    	catch (Exception e)
    	{
    		if (TRACE) Log.e("TTF", "GoogleBillingHelper fail",  e);
    	}
    	
        Cocos2dxBitmap.setContext(this);

        AlarmService.setFirstAlarm(this);

        enableDebugLog(TRACE);
    }
    
    /**
     * Counts as paused when no activity is reachable, or when it is either paused or without
     * window focus.
     */
    public static boolean isPaused()
    {
		TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity(); 
		if (activity == null)
			return true;
		
		return activity.paused || !activity.hasFocus;
    }

	public static WeakReference <TapTheFrog2Activity> instance;
	
	/**
	 * Logs the missing cases and may return null when the activity has been collected.
	 */
	public static TapTheFrog2Activity getActivity()
	{
		if (instance == null)
			Log.e("TTF", "tapTheFrog2Activity is null");
		
		TapTheFrog2Activity activity = instance.get();
		if (activity == null)
		{
			Log.e("TTF", "activity is null");
		}
			
		return activity;
	}   
	
    public RelativeLayout getLayout() {
    	return this.myLayout;
	}
    
	/**
	 * Ads, GL rendering and the GL view always pause. During an exit the method stops there, so
	 * native_pause is skipped. Otherwise any playing video is stopped and the GL view shown again,
	 * the native side pauses, activityActive is cleared so resumeAlarm can run on the next
	 * activation, and a timed tray event starts.
	 */
	protected void onPause()
	{
		if (TRACE) Log.i("TTF", "App.onPause()");
		
		super.onPause();
		addHelper.onPause();
		enableGLRender = false;
	   	
		myView.onPause();
	   	if (exitFlag != ExitFlag.Non)
	   		return; 

        this.paused = true;

        if (videoView.isPlaying())
        {
        	videoView.stopPlayback();
        	videoView.setVisibility(View.GONE);
            myView.setVisibility(View.VISIBLE);
        }
        
        j.native_pause();
        
        if (TRACE) Log.i("TTF", "onPause()");
        
        activityActive = false;
        
        FlurryAgent.logEvent("Application turned to tray", true);
	}
	
	/**
	 * The native resume is deferred until focus returns; doResume runs here only when focus is
	 * already held, and onWindowFocusChanged covers the other order.
	 */
	protected void onResume()
	{
		if (TRACE) Log.i("TTF", "App.onResume()");
		super.onResume();

		trySetImmersiveSticky();
		
	    myView.onResume();
	    addHelper.onResume();
	    
        this.paused = false;
        
        if (this.hasFocus)
        {
        	doResume();
        	if (TRACE) Log.i("TTF", "onResume()");
        }

        FlurryAgent.endTimedEvent("Application turned to tray");
	}
	
	/**
	 * Runs at most once per activation, guarded by activityActive. A positive show-dialog record is
	 * handed to the native side once and then reset to 0 so it is not replayed.
	 */
	public void resumeAlarm()
	{
		if (activityActive)
			return;
		
		activityActive = true;
		
		// For example, a stored value of 2 calls onAlarmTimer once and writes 0 back; a value of 0
		// or less does nothing.
		int alarm = SQLHelper.readRecord(AlarmService.DB_INDEX_SHOW_DIALOG, this);
		if (TRACE) Log.i("TTF_am", "resumeAlarm: " + alarm);
		
        if (alarm > 0)
        {
        	j.onAlarmTimer();
        	
        	SQLHelper.addOrUpdateRecord(AlarmService.DB_INDEX_SHOW_DIALOG, 0, this);
        }
	}
	
	/**
	 * Immersive flags are set again on regaining focus. The resume check comes before the exit
	 * check, and a loss of focus while still resumed pauses the native side without waiting for
	 * onPause.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		if (TRACE) Log.i("TTF", "onWindowFocusChanged: " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
	
		if ( hasFocus ){
            trySetImmersiveSticky();
        }
	
	    this.hasFocus = hasFocus;
       
	    if (hasFocus && !this.paused)
	    	doResume();
	    
	   	if (exitFlag != ExitFlag.Non)
	   		return; 

	    if (!hasFocus && !this.paused)
        {
	    	if (TRACE) Log.i("TTF", "native_pause");
	    	
            j.native_pause();
        }
	}
    
	@Override 
	protected void onNewIntent(Intent intent)  
	{
		super.onNewIntent(intent);
	}
	
	@Override 
	public void onBackPressed()
	{
		// While the intro video is visible, back only closes the video and is not passed to ads or
		// the native side.
		if (videoView.getVisibility() == View.VISIBLE)
		{
			TapTheFrog2Activity.stopVideo();
			return;
		}
			
		addHelper.onBackPressed();
		j.native_back_pressed();
	}

	protected void onSaveInstanceState(Bundle savedInstanceState) 
	{
	  super.onSaveInstanceState(savedInstanceState);
	}
	
    /**
     * If the video view still holds focus, its playback is stopped and the GL view shown before
     * the native side resumes.
     */
    private void doResume()
    {
        if (this.videoView.isFocused())
        {
        	videoView.stopPlayback();
        	videoView.setVisibility(View.GONE);
            myView.setVisibility(View.VISIBLE);
        }

        j.native_resume();
        enableGLRender = true;
    }

    @Override
    protected void onDestroy()
    {
		super.onDestroy();
		
		activityActive = false;
		
		GoogleBillingHelper.dispose();
        addHelper.onDestroy();
    }
 
    /**
     * Ends the Flurry session and the timed launch event that onStart opened.
     */
    @Override
    protected void onStop()
    {
    	enableGLRender = false;
        super.onStop();
        
        FlurryAgent.endTimedEvent("Application Launched");
        FlurryAgent.onEndSession(this);
        
        addHelper.onStop();
    }

    @Override
    protected void onStart()
    {
        // Opens the Flurry session and a timed launch event that onStop closes.
        super.onStart();
        
        FlurryAgent.onStartSession(this);
        FlurryAgent.logEvent("Application Launched", true);
        enableGLRender = true;

        addHelper.onStart();
    }
    
	/**
	 * Sets Exit before finish so that the onPause triggered by finishing skips native_pause. The
	 * alarm is set again, and System.exit then ends the process.
	 */
	public static void exitGame()
	{
		if (TRACE) Log.i("TTF", "-- exitGame()");
		
		exitFlag = ExitFlag.Exit;
		activityActive = false;
		
		TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
		// set first alarm
		AlarmService.setFirstAlarm(activity);
		
		activity.finish();
        
        enableGLRender = false;
        System.exit(0);
	}
	
    /**
     * GL rendering stays off until the UI-thread task has swapped the views. The video plays
     * raw/intro through an android.resource URI, and this activity is registered for completion
     * and error so that both end in stopVideo.
     */
    public static void playVideo()
    {
    	enableGLRender = false;
    	 
    	final TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
    	
        activity.runOnUiThread(new Runnable()
        { 
            public void run()
            {
            	activity.videoView.setOnCompletionListener(activity);
            	activity.videoView.setOnErrorListener(activity);
            	
            	String packageName = activity.getPackageName(); 
            	
                activity.videoView.setKeepScreenOn(true);
                activity.videoView.setVideoPath("android.resource://"+ 
                		packageName + "/raw/intro");

                activity.videoView.start();
                activity.videoView.requestFocus();
                
                activity.videoView.setVisibility(View.VISIBLE);
                activity.myView.setVisibility(View.GONE);
                
                enableGLRender = true;
            }
        });
    }
    
    /**
     * A trailing '*' is dropped, then the text is URL-encoded and appended; for example, a share
     * URL ending in "?t=*" with the text "hi you" becomes "...?t=hi%20you", which opens in an
     * ACTION_VIEW activity.
     */
    public static void openShareUrl(String shareUrl, String text)
    {
    	String url = shareUrl;
    	if (url.endsWith("*"))
    		url = url.substring(0, url.length() - 1);
    	
    	String str = Uri.encode(text);
    	
    	url += str;
    	
    	Uri uri = Uri.parse(url);
		Intent urlintent = new Intent(Intent.ACTION_VIEW, uri);
		
		TapTheFrog2Activity.getActivity().startActivity(urlintent);
    }

	/**
	 * Billing sees every result first. A RESULT_SIGN_IN_FAILED from the leaderboard or
	 * achievements screen disconnects the helper; every other result goes to the helper.
	 */
	@Override     
	public void onActivityResult(int request, int response, Intent data)
	{         
	    super.onActivityResult(request, response, data); 
	    
	    if (TRACE) Log.i("onActivityResult", "Callback received : " + data);
	    GoogleBillingHelper.handleActivityResult(request, response, data);
	    // leader boards and achivemnts result
	    if (isPGSActivity(request) && response == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED)
	    {
	    	mHelper.disconnect();
	    }
	    else
	    {
	    	mHelper.onActivityResult(request, response, data);
	    }
	}
    
    /**
     * Shows the GL view in place of the video and gives it input focus.
     */
    public static void stopVideo()
    {
    	TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
    	activity.videoView.setVisibility(View.GONE);
        activity.myView.setVisibility(View.VISIBLE);
        activity.myView.requestFocus();
    }
    
	@Override
	public void onCompletion(MediaPlayer mp)
	{
    	if (TRACE) Log.d("TTF2", "onCompletion"); 
    	TapTheFrog2Activity.stopVideo();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
    	if (TRACE) Log.d("TTF2", "onError MediaPlayer: " + what + " "  + extra ); 
    	TapTheFrog2Activity.stopVideo();
    	return false;
	}
	
	/**
	 * Clearing AutoLoginGPS stops the next launch from connecting by itself. The native side is
	 * told, the pending screen is cleared, and the failure reason is logged when one exists.
	 */
	@Override
	public void onSignInFailed() 
	{
	    if (TRACE) Log.e(TAG_GC, "Sign-in failed.");
	    
	    SharedPreferences.Editor editor = this.getPreferences(MODE_PRIVATE).edit();
		editor.putBoolean("AutoLoginGPS", false);
		editor.commit();
		
		signInSucceeded = false;

	    j.onGameCenterSignIn(false);
	    
	    googlePlayState = GooglePlayState.None;
	    
	    GameHelper.SignInFailureReason reason = getSignInError();
	    if (reason == null)
	    {
	    	if (TRACE) Log.e(TAG_GC, " getSignInError() = null");
	    }
	    else
	    {
	    	if (TRACE) Log.e(TAG_GC, "getSignInError()=" + reason);
		    if (TRACE) Log.e(TAG_GC, "ErrorCode=" + reason.getServiceErrorCode());
	    }

	}

	/**
	 * Saves AutoLoginGPS so that onCreate connects on start next time, then tells the native side.
	 */
	@Override
	public void onSignInSucceeded() 
	{
	    SharedPreferences.Editor editor = this.getPreferences(MODE_PRIVATE).edit();
		editor.putBoolean("AutoLoginGPS", true);
		editor.commit();

	    if (TRACE) Log.e(TAG_GC, "Sign-in succeeded.");
	    
	    signInSucceeded = true;
	    
	    j.onGameCenterSignIn(true);
	}	
    
    public void gameCenterSignIn()
    {
		if (!isGameCenterSignIn())
		{
			getGameHelper().beginUserInitiatedSignIn();
		}
    }
    
    /**
     * Needs both the helper's connection and a successful sign-in callback.
     */
    public boolean isGameCenterSignIn()
    {
    	 if (TRACE) Log.e(TAG_GC, "isGameCenterSignIn, signInSucceeded=" + signInSucceeded + ", isSignedIn()=" + isSignedIn());
    	return isSignedIn() && signInSucceeded;
    }

    /**
     * When signed in, opens every leaderboard for a result. Otherwise it records OpenLeaderboard
     * and starts a user-initiated sign-in on the UI thread.
     */
    public void showLeaderboards()
    {
    	if (TRACE) Log.i(TAG_GC, "showLeaderboard: " + googlePlayState);
    		
    	if (googlePlayState == GooglePlayState.SignIn)
    		return;
    	
    	 if (TRACE) Log.e(TAG_GC, "showLeaderboards, signInSucceeded=" + signInSucceeded + ", isSignedIn()=" + isSignedIn());
    	
    	if (isSignedIn() && signInSucceeded)
    	{
    		j.logFlurryEvent("Google Play Leaderboards");
    		
    		Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(getApiClient());

    		startActivityForResult(intent, REQUEST_LEADERBOARD);
    	}
    	else
    	{
    		googlePlayState = GooglePlayState.OpenLeaderboard;
    		j.logFlurryEvent("Google Play SignIn");
    		
    		runOnUiThread(new Runnable() {
    	        public void run() {
    	        	beginUserInitiatedSignIn();
    	        }
    	    });
    	}
    }
	
	/**
	 * Follows the same flow as showLeaderboards, but for the achievements screen and the
	 * OpenAchivments state.
	 */
	public void showAchievements()
    {
    	if (googlePlayState == GooglePlayState.SignIn)
    		return;
    	 if (TRACE) Log.e(TAG_GC, "showAchievements, signInSucceeded=" + signInSucceeded + ", isSignedIn()=" + isSignedIn());
    	
    	if (isSignedIn() && signInSucceeded)
    	{
    		j.logFlurryEvent("Google Play Achievements");
    		Intent intent = Games.Achievements.getAchievementsIntent(getApiClient());
    		startActivityForResult(intent, REQUEST_ACHIVMENT);
    	}
    	else
    	{
    		googlePlayState = GooglePlayState.OpenAchivments;
    		j.logFlurryEvent("Google Play SignIn");
    		
    		runOnUiThread(new Runnable() {
    	        public void run() {
    	        	beginUserInitiatedSignIn();
    	        }
    	    });
    	}
    }
	
	/**
	 * Checks only isSignedIn, not signInSucceeded; when signed out, the unlock is logged and
	 * dropped.
	 */
	public void unlockAchievement(String achievement)
	{
		if (!isSignedIn())
		{
			if (TRACE) Log.e(TAG_GC, "unlockAchivment, !isSignedIn");
			
			return;			
		}
		
		Games.Achievements.unlock(getApiClient(), achievement);
	}
	
	/**
	 * Like unlockAchievement, the score is dropped when signed out.
	 */
	public void updateScore(String leaderBoard, int highScore)
	{
		if (!isSignedIn())
		{
			if (TRACE) Log.e(TAG_GC, "updateScore, !isSignedIn");
			
			return;
		}
		
		Games.Leaderboards.submitScore(getApiClient(), leaderBoard, highScore);
	}
		
		public void startAds() 
		{
			AddHelper.startAds();
		}
		
		public boolean canShowAds(int id)
		{
			return AddHelper.canShowAds(id);
		}
		
		public void showBanner(int id)
		{
			AddHelper.showBanner(id);
		}
		
		public void showSmallBanner()
		{
			AddHelper.showSmallBanner();
		}
		
		public void hideSmallBanner()
		{
			AddHelper.hideSmallBanner();
		}
		
		public void restorePurchases()
    	{
    		GoogleBillingHelper.restore();
    	}
		
		public void purchaseItem(int item, int number)
		{
			GoogleBillingHelper.doBuy(item, number);
		}
		
		public byte[] getBillingPrices(int type)
		{
			return GoogleBillingHelper.getPrices(type);
		}

		/**
		 * Names starting with "BuyRemoveAds" go to the billing helper without parameters; all
		 * other names go to Flurry.
		 */
		public void logEvent(String name)
		{
			if (name.startsWith("BuyRemoveAds"))
			{
				GoogleBillingHelper.logEvent(name, null);
				return;
			}

			FlurryAgent.logEvent(name);
		}
		
		public void logEvent(String name, Map<String, String> params)
		{
			// Only the exact name "BuyClock" goes to the billing helper.
			if ("BuyClock".equals(name))
			{
				GoogleBillingHelper.logEvent(name, params);
				return;
			}
	
			FlurryAgent.logEvent(name, params);
		}
		
		public void logEvent(String name, boolean timed)
		{
			FlurryAgent.logEvent(name, timed);
		}
		
		public void endTimedEvent(String name)
		{
			FlurryAgent.endTimedEvent(name);
		}
	     
	     /**
	      * Returns the ANDROID_ID setting, "empty" when it is null or blank, or "android" when the
	      * read throws; onCreate passes it to native_start.
	      */
	     public static String getNumber(Activity activity)
		 {
		 	String androidId = "android";
		 	try{
		         androidId = Settings.Secure.getString(
		         		activity.getContentResolver(), 
		         		Settings.Secure.ANDROID_ID);
		         if (androidId == null || androidId.length() == 0)
		        	 androidId = "empty";
		     }catch(Exception e)
		     {
		    	 if (TapTheFrog2Activity.TRACE) Log.e(TapTheFrog2Activity.TAG_GC, "Failed get number", e);
		     }
		    
		     return androidId;
		 }
	     
	     /**
	      * Hides the status and navigation bars; with the sticky flag a swipe shows them only for
	      * a moment. It is called from onCreate, onResume and on regaining focus.
	      */
	     void trySetImmersiveSticky() {
	         if (!isImmersiveFullscreenSupported()) {
	             return;
	         }
	         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                 | View.SYSTEM_UI_FLAG_FULLSCREEN );
	         
	     }
	     
	     /**
	      * SYSTEM_UI_FLAG_IMMERSIVE_STICKY first appeared in KitKat, API level 19.
	      */
	     boolean isImmersiveFullscreenSupported() {
	         return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	     }
	     
	    private boolean isPGSActivity(int reqCode) {
			switch (reqCode) {
				case REQUEST_ACHIVMENT:
				case REQUEST_LEADERBOARD:
					return true;
			}
			
			return false;
		}

}
