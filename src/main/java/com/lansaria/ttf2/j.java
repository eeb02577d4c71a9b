/*
 * Gathers static entry points shared between a native game engine and the Android side. Methods
 * marked native are implemented in native code and cover startup, lifecycle, rendering, touch,
 * billing results and ad outcomes. The other static methods mostly forward to the activity from
 * TapTheFrog2Activity.getActivity(), to TapTheFrog2Sound, to AddHelper, to Utils, or to
 * Cocos2dxBitmap for text. Text arrives as UTF-8 byte arrays and font sizes are multiplied by
 * FONT_SCALE before use. Many methods first log free memory when TapTheFrog2Activity.TRACE is set.
 */
package com.lansaria.ttf2;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPrivacySession;
import com.lansaria.ttf2.font.Cocos2dxBitmap;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class j {

    /**
     * Every font size handed to Cocos2dxBitmap is multiplied by this, so a requested size of 40 is
     * drawn and measured at 24.
     */
    private static final float FONT_SCALE = 0.6f;

    /**
     * Passes the APK path, the asset object, the files directory, the locale and a device id to
     * native code, which reports back a boolean.
     */
    public static native boolean native_start(
            String apkPath, Object assets,
            String filesDir, String locale, String deviceId);


    public static native void native_pause();
    public static native void native_resume();
    
    public static native void native_back_pressed();

	public static native void native_gl_render();
    public static native void native_gl_resize(int w, int h);
    public static native void native_gl_resume();
    
    /**
     * Hands native code a pixel array together with its width and height.
     */
    public static native void nativeInitBitmapDC(int width, int height, byte[] pixelArray);
    
    public static native void native_on_touch(int action, float x, float y);

	public static native void native_google_buy_result(int productId, int res);
	public static native void native_google_cancel(int productId);
	
	
	/**
	 * Divides available memory in bytes by 1048576 to get whole megabytes, so 1572864000 bytes
	 * logs 1500. Any exception is caught, so callers never see a failure from this logging, and
	 * the error line is written even when TRACE is off.
	 */
	private static void logFreeMemory() {
		try{
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    	ActivityManager activityManager = (ActivityManager) TapTheFrog2Activity.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    	activityManager.getMemoryInfo(mi);
	    	long availableMegs = mi.availMem / 1048576L;
	    	if (TapTheFrog2Activity.TRACE)
    			Log.d("TTF_mem", "Free mem: " + availableMegs);
    	}catch (Exception e) {
			Log.e("TTF_mem", "logFreeMemory error", e);
		}
	}
	
	/**
	 * The only effect is the free-memory log, and only when TRACE is set.
	 */
	public static void logMatInstall() {
		if (TapTheFrog2Activity.TRACE){
			logFreeMemory();
		}
	}

	public static void logMatUpdate() {
		if (TapTheFrog2Activity.TRACE){
			logFreeMemory();
		}
	}

	public static void logMatEvent(String eventName) {
        if (TapTheFrog2Activity.TRACE){
            logFreeMemory();
        }
    }

    /**
     * The callback only logs whether the dashboard opened; nothing is returned to the caller.
     */
    public static void showFlurryPrivacyDashboard(){
        FlurryPrivacySession.Callback flurryCallback = new FlurryPrivacySession.Callback() {
            @Override
            public void success() {
                Log.d("FlurryPrivacyDashboard", "Privacy Dashboard opened successfully");
            }

            @Override
            public void failure() {
                Log.d("FlurryPrivacyDashboard", "Opening Privacy Dashboard failed");
            }
        };
        FlurryPrivacySession.Request requestPayload = new FlurryPrivacySession.Request(TapTheFrog2Activity.getActivity(), flurryCallback);

        FlurryAgent.openPrivacyDashboard(requestPayload);
    }

    public static void logFlurryEvent(String eventName) {
        if (TapTheFrog2Activity.TRACE){
            logFreeMemory();
        }
        // Forwards to the activity; the timed variant below passes true, and endFlurryTimedEvent
        // closes it by the same event name.
        TapTheFrog2Activity.getActivity().logEvent(eventName);
    }

	public static void logFlurryTimedEvent(String eventName) {
        if (TapTheFrog2Activity.TRACE){
            logFreeMemory();
        }
        TapTheFrog2Activity.getActivity().logEvent(eventName, true);
    }

	public static void endFlurryTimedEvent(String eventName) {
        if (TapTheFrog2Activity.TRACE){
            logFreeMemory();
        }
        TapTheFrog2Activity.getActivity().endTimedEvent(eventName);
    }

	public static void logFlurryEventParam(String eventName, String paramName, String paramVal) {
        if (TapTheFrog2Activity.TRACE){
            logFreeMemory();
        }
        // The event carries exactly one parameter, built from the name and value pair.
        Map<String, String> params = new HashMap<String, String>();
        params.put(paramName, paramVal);
        TapTheFrog2Activity.getActivity().logEvent(eventName, params);
    }

	public static void playVideo() {
        TapTheFrog2Activity.playVideo();
    }
	
	public static void openShareUrl(String shareUrl, String text) {
		TapTheFrog2Activity.openShareUrl(shareUrl, text);
	}
	
	public static void releaseSound(int id) {
		TapTheFrog2Sound.releaseSound(id);
	}
	
	public static void loadSound(String soundName, int soundId, int looped, boolean delayPlay) {
		TapTheFrog2Sound.loadSound(soundName, soundId, looped, delayPlay);
	}
	
	/**
	 * Pausing only changes what is logged here; the music call below runs whether or not the
	 * activity is paused.
	 */
	public static void playMusic(int soundId) {
		if (!TapTheFrog2Activity.isPaused()){
			if (TapTheFrog2Activity.TRACE)
				Log.i("TTF", "playMusic: " + soundId);
		}else{
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "playMusic: TapTheFrog2Activity.isPaused()");
		}
		TapTheFrog2Sound.playMusic(soundId);
	}
	/**
	 * Unlike playMusic, sound effects are dropped completely while the activity is paused.
	 */
	public static void playSfx(int soundId) {
		if (!TapTheFrog2Activity.isPaused()){
			TapTheFrog2Sound.playSfx(soundId);
		}
	}
	
	public static void setSfxVolume(int soundId, float volume) {
		TapTheFrog2Sound.setSfxVolume(soundId, volume);
	}
	
	public static void setMusicVolume(int soundId, float volume) {
		TapTheFrog2Sound.setMusicVolume(soundId, volume);
	}
	
	public static void stopMusic(int soundId) {
		TapTheFrog2Sound.stopMusic(soundId);
	}
	public static void stopSfx(int soundId) {
		TapTheFrog2Sound.stopSfx(soundId);
	}

	/**
	 * The exception is created and printed but never thrown, so the Java stack trace reaches the
	 * log and execution carries on.
	 */
	public static void nativeCrashed() {
		Log.e("TTF", "nativeCrashed");
        logFlurryEvent("nativeCrashed");
		new java.lang.RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
	}
	
	/**
	 * Only sets the shared exit flag; no shutdown happens inside this method.
	 */
	public static void exitGame() {
		TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.ExitSignal;
	}
	
	public static byte[] BillingHelper_getPrices(int lansariaProductType) {
		return TapTheFrog2Activity.getActivity().getBillingPrices(lansariaProductType);
	}
	
	public static void GoogleBillingHelper_doBuy(int googleProductId, int lansariaProductType) {
		TapTheFrog2Activity.getActivity().purchaseItem(googleProductId, lansariaProductType);
	}
	
	public static void GoogleBillingHelper_restore() {
		TapTheFrog2Activity.getActivity().restorePurchases();
	}
	
	public static boolean canShowAds(int lansariaProductType) {
		return TapTheFrog2Activity.getActivity().canShowAds(lansariaProductType);
	}
	
	public static void showBanner(int lansariaProductType) {
		TapTheFrog2Activity.getActivity().showBanner(lansariaProductType);
	}
    public static void showSmallBanner() {
        TapTheFrog2Activity.getActivity().showSmallBanner();
    }
    public static void hideSmallBanner() {
        TapTheFrog2Activity.getActivity().hideSmallBanner();
    }

	/**
	 * Alignment codes 2, 5 and 8 become 2, codes 1, 4 and 7 become 3, and any other code becomes
	 * 0. A color of 1 selects opaque yellow and any other value opaque white. If decoding fails
	 * the text stays empty and an empty bitmap request is still made.
	 */
	public static void createFontBitmap(byte[] textBuff, int fontSize, int align,
			int needWidth, int color) {
		String text = "";
		try {
			text = new String(textBuff, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "createFontBitmap", e);
		}
		int _align = 0;
		if (align == 2 || align == 5 || align == 8)
			_align = 2;
		else if (align == 1 || align == 4 || align == 7)
			_align = 3;
		int _color = 0xFFFFFFFF;
		if (color == 1) {
			_color = 0xFFFFFF00;
		}
		String familyName = "Arial";
		float size = fontSize * FONT_SCALE;
		Cocos2dxBitmap.createTextBitmap(text, familyName, size, 0, needWidth, _align, _color);
	}

	/**
	 * Uses the same FONT_SCALE as createFontBitmap, so measured widths match the drawn text.
	 */
	public static float mesureSimpleStringWidth(byte[] textBuff, int fontSize) {
		String text = "";
		try {
			text = new String(textBuff, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "mesureSimpleStringWidth", e);
		}
		float size = fontSize * FONT_SCALE;
		float width = Cocos2dxBitmap.measureString(text, size);
		return width;
	}

	/**
	 * Height is measured with the text laid out within needWidth, at the same scaled font size.
	 */
	public static float getTextHeight(byte[] textBuff, int fontSize,
			float needWidth) {
		String text = "";
		try {
			text = new String(textBuff, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "getTextHeight", e);
		}
		float size = fontSize * FONT_SCALE;
		float height = Cocos2dxBitmap.measureStringHeight(text, size, needWidth);
		return height;
	}
	
	/**
	 * Any exception thrown while loading or rescaling is caught here, and the caller then gets
	 * null instead of bytes.
	 */
	public static byte[] loadFromAsset(String filepath, float scale) {
		byte[] bytes = null;
		try {
			bytes = Utils.loadFromAsset(filepath, scale);
		} catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "loadFromAsset faled", e);
		}
		return bytes;
	}

	public static void startAds() {
		TapTheFrog2Activity.getActivity().startAds();
	}
	
	/**
	 * Integer division by the length of a day in milliseconds counts whole days since the Unix
	 * epoch in UTC, so 172800000 ms gives day 2.
	 */
	public static int getDayNumber() {
		Log.i("TTF", "getDayNumber");
		long date = System.currentTimeMillis();
        long ONE_DAY = 24*60*60*1000; //(24h*60min*60sec*1000ms)
        int nDays = (int) (date / ONE_DAY);
        return nDays;
	}

	public static native void onAlarmTimer();
	
	public static void showLeaderboards() {
		TapTheFrog2Activity.getActivity().showLeaderboards();
	}
	
	public static void showAchievements() {
		TapTheFrog2Activity.getActivity().showAchievements();
	}

    public static boolean isGameCenterSignIn() {
        return TapTheFrog2Activity.getActivity().isGameCenterSignIn();
    }

    /**
     * Exceptions are swallowed and only logged when TRACE is set, so a failed unlock never reaches
     * the caller.
     */
    public static void unlockAchievement(String id) {
		try {
			TapTheFrog2Activity.getActivity().unlockAchievement(id);
		} catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "unlockAchivment failed", e);
		}
	}
	
	/**
	 * Failures are swallowed the same way as in unlockAchievement, with the same log message.
	 */
	public static void updateScore(String id, int score) {
		try {
			TapTheFrog2Activity.getActivity().updateScore(id, score);
		} catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "unlockAchivment failed", e);
		}
	}
	
	public static void loadAds(int lansariaProductType) {
		AddHelper.loadAds(lansariaProductType);
	}
	
	public static void facebookPost(String post, String array, String non, String is, String not) {
	}
	public static native void fbInviteEnd(Object[] ids);
	public static void inviteFbFriend(byte[] title, byte[] message) {
	}
	public static native void onGameCenterSignIn(boolean signed_in);
	
	public static String getVersionString() {
		return "1.9.2";
	}
	public static String getVersionCode() {
		return Integer.toString(211);
	}
	public static String getVersionSignature() {
		
		return "";
	}
	
	public static void initGetJar(){
		
	}
	
	/**
	 * Returns -1 whatever value is passed.
	 */
	public static int getGetJarPrice(int value) {
		return -1;
	}
	
	public static void GetJarHelper_startGetJar(int value, int value2, int value3) {
		
	}

    /**
     * Native handlers that receive an ad type on load or show failure, and an ad id with a result
     * code when video or offerwall ads finish.
     */
    public static native void native_failed_load_ad(int ad_type);
    public static native void native_failed_show_ad(int ad_type);
    public static native void videoAdsFinished(int ads_id, int result);
    public static native void offerwallAdsFinished(int ads_id, int result);
}
