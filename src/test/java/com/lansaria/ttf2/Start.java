package com.lansaria.ttf2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.opengl.GLSurfaceView;

import com.android.vending.billing.StoreStandIn;
import com.lansaria.ttf2.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the launcher activity in its host, Robolectric, doing the host's part (a signing
 * certificate, the store's billing service) and the GL thread's part, and prints what the engine
 * was told (the engine stand-in prints each call). The tests start the game the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static StoreStandIn store;

	@Test
	public void start() throws Exception {
		ActivityController<TapTheFrog2Activity> game = launch();
		GLSurfaceView.Renderer renderer = renderer(game.get());
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(null);
		game.pause().stop();
	}

	/**
	 * Builds TapTheFrog2Activity as Android would: create, start, resume, window focus. What an
	 * earlier test left in the engine stand-in and the process's static state is dropped first.
	 */
	public static ActivityController<TapTheFrog2Activity> launch() {
		System.loadLibrary("ttf2");
		engine();
		TapTheFrog2Activity.activityActive = false;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
		store = new StoreStandIn(app);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		ActivityController<TapTheFrog2Activity> game = Robolectric.buildActivity(TapTheFrog2Activity.class);
		// the host applies the manifest's orientation before onCreate
		game.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		return game.create().start().resume().visible().windowFocusChanged(true);
	}

	public static GLSurfaceView.Renderer renderer(TapTheFrog2Activity activity) throws Exception {
		Field field = GlTTF2View.class.getDeclaredField("renderer");
		field.setAccessible(true);
		return (GLSurfaceView.Renderer) field.get(activity.getLayout().getChildAt(1));
	}

	/** What the engine received since the last call, oldest first. */
	public static List<String> engine() {
		String calls = Engine.takeCalls();
		return calls.isEmpty() ? Arrays.<String>asList() : Arrays.asList(calls.split("\n"));
	}
}
