/*
 * Robolectric tests that launch the game activity and check what reaches the engine, through the
 * list returned by Start.engine, along with window setup, lifecycle pause and resume, intro video,
 * touch codes, render loop and exit. Each test gets a fresh launched activity from the field
 * initialisers. Most tests call engine() once with no check before acting, and then expect only
 * the calls the action produced. Touches are followed by polling, because the test expects them to
 * reach the engine on the GL thread rather than at once.
 */
package com.lansaria.ttf2;

import static com.lansaria.ttf2.Start.engine;
import static com.lansaria.ttf2.Start.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.lansaria.ttf2.TapTheFrog2Activity.ExitFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	/**
	 * JUnit builds a new instance per test, so each test starts from a freshly launched activity.
	 */
	private ActivityController<TapTheFrog2Activity> game = launch();
	private TapTheFrog2Activity activity = game.get();
	/**
	 * The layout's first child is expected to be the video view and the second the GL surface.
	 */
	private VideoView video = (VideoView) activity.getLayout().getChildAt(0);
	private View gl = activity.getLayout().getChildAt(1);

	@Test
	public void startsTheEngineFullScreenInLandscape() throws Exception {
		// The engine's first call is expected to carry the APK path, asset manager, files dir,
		// default locale and the word "empty".
		assertEquals("native_start " + activity.getApplicationInfo().sourceDir + " " + activity.getAssets() + " "
				+ activity.getFilesDir() + " " + Locale.getDefault() + " empty", engine().get(0));
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, gl.getVisibility());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Exactly one RTC_WAKEUP alarm is expected, and its pending intent must target
		// AlarmService.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, shadowOf(am).getScheduledAlarms().get(0).getType());
		assertEquals(AlarmService.class.getName(), shadowOf(shadowOf(am).getScheduledAlarms().get(0).operation)
				.getSavedIntent().getComponent().getClassName());
		assertFalse(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
		assertNotNull(TapTheFrog2.tracker);
		// Flag 64 is PackageManager.GET_SIGNATURES; the first "PXR" log line must be the Base64
		// SHA-1 of the first signing certificate.
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), 64).signatures[0].toByteArray());
		assertEquals(Base64.getEncoder().encodeToString(sha1), ShadowLog.getLogsForTag("PXR").get(0).msg);
	}

	@Test
	public void lifecycleReachesEngineAndFlurry() {
		assertTrue(FlurryAgent.sessions.contains(activity));
		assertTrue(FlurryAgent.events.contains(new FlurryAgent.Event("Application Launched", null, true)));
		engine();
		game.pause();
		assertEquals(List.of("native_pause"), engine());
		// A lifecycle pause must stop GL rendering as well as pause the engine, unlike the focus
		// loss checked elsewhere.
		assertFalse(TapTheFrog2Activity.enableGLRender);
		assertTrue(TapTheFrog2Activity.isPaused());
		assertTrue(FlurryAgent.events.contains(new FlurryAgent.Event("Application turned to tray", null, true)));
		game.resume();
		assertEquals(List.of("native_resume"), engine());
		assertTrue(TapTheFrog2Activity.enableGLRender);
		assertFalse(TapTheFrog2Activity.isPaused());
		assertTrue(FlurryAgent.endedEvents.contains("Application turned to tray"));
		game.pause().stop();
		assertTrue(FlurryAgent.endedEvents.contains("Application Launched"));
		assertFalse(FlurryAgent.sessions.contains(activity));
		game.destroy();
		assertFalse(shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
	}

	@Test
	public void resumeComesOnceWhicheverOfResumeAndFocusIsSecond() {
		game.pause();
		game.windowFocusChanged(false);
		engine();
		game.resume();
		assertEquals(List.of(), engine());
		game.windowFocusChanged(true);
		assertEquals(List.of("native_resume"), engine());
		game.pause().windowFocusChanged(false);
		engine();
		game.windowFocusChanged(true);
		assertEquals(List.of(), engine());
		game.resume();
		assertEquals(List.of("native_resume"), engine());
	}

	@Test
	public void focusLostPausesOnlyTheEngineAndNothingAfterExit() {
		engine();
		game.windowFocusChanged(false);
		assertEquals(List.of("native_pause"), engine());
		// Losing focus pauses the engine but leaves GL rendering on.
		assertTrue(TapTheFrog2Activity.enableGLRender);
		game.windowFocusChanged(true);
		engine();
		// Once the exit flag is set, neither a focus loss nor a pause may reach the engine.
		TapTheFrog2Activity.exitFlag = ExitFlag.Exit;
		game.windowFocusChanged(false);
		game.pause();
		assertEquals(List.of(), engine());
	}

	@Test
	public void backClosesTheVideoElseGoesToTheEngine() {
		j.playVideo();
		engine();
		// With the video showing, back only closes it and sends nothing to the engine; the second
		// back goes to the engine.
		activity.onBackPressed();
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertEquals(List.of(), engine());
		activity.onBackPressed();
		assertEquals(List.of("native_back_pressed"), engine());
	}

	@Test
	public void introVideoPlaysAndEachEndBringsTheGameBack() {
		j.playVideo();
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, gl.getVisibility());
		assertEquals("android.resource://com.lansaria.ttf/raw/intro", shadowOf(video).getVideoPath());
		// A touch on the video, its completion and its error each must bring the GL view back.
		video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		assertEquals(View.VISIBLE, gl.getVisibility());
		j.playVideo();
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, gl.getVisibility());
		j.playVideo();
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertEquals(View.GONE, video.getVisibility());
	}

	@Test
	public void touchesReachTheEngineOnTheGlThreadWithTheirCodes() throws Exception {
		engine();
		gl.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		gl.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
		gl.onTouchEvent(touch(MotionEvent.ACTION_UP, 1));
		gl.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 1));
		// Pointer index 1 is packed into the action bits, so this is the second pointer going
		// down.
		gl.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 1));
		gl.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 1));
		gl.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 1));
		gl.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0));
		gl.onTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 0));
		List<String> calls = new ArrayList<>();
		// Polls up to 100 times at 20 ms for the ten expected calls, since they arrive from the GL
		// thread.
		for (int i = 0; i < 100 && calls.size() < 10; i++) {
			Thread.sleep(20);
			calls.addAll(engine());
		}
		// Expected codes by pointer: down 4 for id 0 and 32 for id 1, up 8 and 64, move 16 and
		// 128, cancel 1, outside 2; coordinates follow the touch helper, so id 1 sits at (20, 40).
		assertEquals(List.of("native_on_touch 4 10.0 20.0", "native_on_touch 8 10.0 20.0", "native_on_touch 64 20.0 40.0",
				"native_on_touch 16 10.0 20.0", "native_on_touch 128 20.0 40.0", "native_on_touch 32 20.0 40.0",
				"native_on_touch 8 10.0 20.0", "native_on_touch 64 20.0 40.0", "native_on_touch 1 10.0 20.0",
				"native_on_touch 2 10.0 20.0"), calls);
	}

	@Test
	public void renderLoopResizesHandsOnTheAlarmOncePerActivationAndRenders() throws Exception {
		GLSurfaceView.Renderer renderer = Start.renderer(activity);
		// A stored show-dialog flag of 1 must be handed to onAlarmTimer on the first resize and
		// then reset to 0.
		SQLHelper.addOrUpdateRecord(AlarmService.DB_INDEX_SHOW_DIALOG, 1, activity);
		TapTheFrog2Activity.useHighResolutionVideo = TapTheFrog2Activity.useLowResolutionVideo = false;
		engine();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		assertEquals(List.of("native_gl_resume", "onAlarmTimer", "native_gl_resize 800 480", "native_gl_render"), engine());
		assertEquals(0, SQLHelper.readRecord(AlarmService.DB_INDEX_SHOW_DIALOG, activity));
		// 800 by 480 must select the high-resolution video, and 480 by 320 the low one.
		assertTrue(TapTheFrog2Activity.useHighResolutionVideo);
		assertFalse(TapTheFrog2Activity.useLowResolutionVideo);
		SQLHelper.addOrUpdateRecord(AlarmService.DB_INDEX_SHOW_DIALOG, 1, activity);
		// The flag is set again, but a second resize in the same activation must not call
		// onAlarmTimer.
		renderer.onSurfaceChanged(null, 480, 320);
		assertEquals(List.of("native_gl_resize 480 320"), engine());
		assertTrue(TapTheFrog2Activity.useLowResolutionVideo);
		game.pause();
		renderer.onDrawFrame(null);
		game.resume();
		engine();
		// After pause and resume the activation is new, so the next resize calls onAlarmTimer
		// again before native_gl_resize.
		renderer.onSurfaceChanged(null, 800, 480);
		assertEquals(List.of("onAlarmTimer", "native_gl_resize 800 480"), engine());
	}

	@Test
	public void exitSignalEndsTheGameOnTheNextFrame() throws Exception {
		GLSurfaceView.Renderer renderer = Start.renderer(activity);
		j.exitGame();
		assertEquals(ExitFlag.ExitSignal, TapTheFrog2Activity.exitFlag);
		SecurityManager old = System.getSecurityManager();
		// Turns System.exit into a SecurityException carrying the status, so the test JVM
		// survives; the empty checkPermission lets the manager be installed and restored.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			renderer.onDrawFrame(null);
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// The frame that exits must also move the flag from ExitSignal to Exit, finish the
		// activity and clear activityActive; later frames send nothing.
		assertEquals(ExitFlag.Exit, TapTheFrog2Activity.exitFlag);
		assertTrue(activity.isFinishing());
		assertFalse(TapTheFrog2Activity.activityActive);
		engine();
		renderer.onDrawFrame(null);
		assertEquals(List.of(), engine());
	}

	/** A touch with a pointer per id, pointer n at (10(n+1), 20(n+1)). */
	private static MotionEvent touch(int action, int... ids) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * (ids[i] + 1);
			coords[i].y = 20 * (ids[i] + 1);
		}
		// One event for all given pointers, with zero times, meta, button, device, edge, source
		// and flag values and precision 1.
		return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
