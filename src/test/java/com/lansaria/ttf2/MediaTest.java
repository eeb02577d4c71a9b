/*
 * Exercises the game's sound, text-bitmap and asset calls through j under Robolectric's
 * MediaPlayer and SoundPool shadows. setUp gives each media source a 1000 ms duration, records
 * each MediaPlayer created, launches the game and empties the pool's play list. Helpers reach
 * TapTheFrog2Sound's static pool and sound table by reflection. Text tests read the sizes passed
 * in the engine's last nativeInitBitmapDC call; asset tests compare returned bytes with files
 * under src/test/assets.
 */
package com.lansaria.ttf2;

import static com.lansaria.ttf2.Start.engine;
import static com.lansaria.ttf2.Start.launch;
import static java.lang.Integer.parseInt;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseArray;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<TapTheFrog2Activity> game;

	@Before
	public void setUp() {
		// MediaInfo(duration, preparation delay): 1000 ms long, prepared with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		game = launch();
		pool().clearPlayed();
	}

	private static ShadowSoundPool pool() {
		// The pool lives in TapTheFrog2Sound's static field sp.
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(TapTheFrog2Sound.class, "sp"));
	}

	// SoundPool.load(fd) is native: the shadow keeps its plays only in this private list
	private static List<ShadowSoundPool.Playback> played() {
		return ReflectionHelpers.getField(pool(), "playedSounds");
	}

	private static TapTheFrog2Sound sound(int id) {
		SparseArray<TapTheFrog2Sound> table = ReflectionHelpers.getStaticField(TapTheFrog2Sound.class, "sountTable");
		return table.get(id);
	}

	private static ShadowMediaPlayer.State state(MediaPlayer mp) {
		return shadowOf(mp).getState();
	}

	/**
	 * Draws the text at size 20 and the given width, then parses the last engine call into width,
	 * height and a third number that the tests check equals width x height x 4, four bytes per
	 * pixel.
	 */
	private static int[] bitmapDC(String text, int width) {
		j.createFontBitmap(text.getBytes(UTF_8), 20, 0, width, 0);
		List<String> calls = engine();
		String[] f = calls.get(calls.size() - 1).split(" ");
		assertEquals("nativeInitBitmapDC", f[0]);
		return new int[] {parseInt(f[1]), parseInt(f[2]), parseInt(f[3])};
	}

	private static Bitmap png(float scale) {
		// The returned bytes are decoded so a test can check the size the scale produced.
		byte[] png = j.loadFromAsset("assets/sprites.png", scale);
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	private static void size(int w, int h, Bitmap b) {
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void sound() {
		j.loadSound("click.wav", 1, 0, false);
		j.loadSound("music.wav", 2, 1, false);
		// click.wav goes to the SoundPool; music.wav got a MediaPlayer when it loaded.
		j.playSfx(1);
		assertEquals(1, played().size());
		MediaPlayer music = players.get(0);
		j.playMusic(2);
		// Playback starts only after the main looper runs the pending work.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		// Volumes are percentages: 50 gives 0.5f and 20 gives 0.2f on the player.
		j.setMusicVolume(2, 50);
		assertEquals(0.5f, shadowOf(music).getLeftVolume(), 1e-6);
		j.setSfxVolume(2, 20);
		assertEquals(0.2f, shadowOf(music).getRightVolume(), 1e-6);
		// stopSfx and stopMusic both pause the player, so a later playSfx restarts it.
		j.stopSfx(2);
		assertEquals(PAUSED, state(music));
		j.playSfx(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(STARTED, state(music));
		j.stopMusic(2);
		assertEquals(PAUSED, state(music));
		// Release ends the player, so loading the same file again creates a second one.
		j.releaseSound(2);
		assertEquals(END, state(music));
		j.loadSound("music.wav", 2, 1, false);
		assertEquals(2, players.size());
	}

	@Test
	public void soundRules() {
		j.loadSound("click.wav", 1, 0, false);
		assertEquals(0, players.size());
		j.loadSound("music.wav", 2, 0, false);
		assertEquals(1, players.size());
		// An id that already holds a sound keeps it: no player is made and playSfx(1) still plays
		// click.
		j.loadSound("music.wav", 1, 0, false);
		assertEquals(1, players.size());
		j.playSfx(1);
		assertEquals(1, played().size());
		// A missing file leaves id 3 free for a later load.
		j.loadSound("none.wav", 3, 0, false);
		j.loadSound("click.wav", 3, 0, false);
		j.playSfx(3);
		assertEquals(2, played().size());
		// With true the sound plays on load completion, which the test fires by hand through the
		// pool's listener with status 0.
		j.loadSound("click.wav", 4, 0, true);
		assertEquals(2, played().size());
		SoundPool.OnLoadCompleteListener pool = ReflectionHelpers.getField(pool(), "listener");
		pool.onLoadComplete(null, sound(4).soundID, 0);
		assertEquals(3, played().size());
		// While paused, playSfx plays nothing.
		game.pause();
		j.playSfx(1);
		assertEquals(3, played().size());
	}

	@Test
	public void text() {
		int[] dc = bitmapDC("Hello", 0);
		assertEquals(dc[0] * dc[1] * 4, dc[2]);
		assertTrue(j.mesureSimpleStringWidth("Hello".getBytes(UTF_8), 20) > j.mesureSimpleStringWidth("Hi".getBytes(UTF_8), 20));
	}

	@Test
	public void textRules() {
		String text = "Hello frog world";
		int[] dc = bitmapDC(text, 0);
		// Width 0 makes the bitmap as wide as the measured text, rounded up; a width of 64 fixes
		// it at 64.
		assertEquals((int) Math.ceil(j.mesureSimpleStringWidth(text.getBytes(UTF_8), 20)), dc[0]);
		assertEquals(dc[0] * dc[1] * 4, dc[2]);
		dc = bitmapDC(text, 64);
		assertEquals(64, dc[0]);
		assertEquals(64 * dc[1] * 4, dc[2]);
		// a narrower width wraps to more lines, so the text is taller
		assertTrue(j.getTextHeight(text.getBytes(UTF_8), 20, 6) > j.getTextHeight(text.getBytes(UTF_8), 20, 100));
	}

	@Test
	public void assets() throws Exception {
		// With scale 0 the file comes back byte for byte, with or without the assets/ prefix.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/sprites.txt")), j.loadFromAsset("assets/sprites.txt", 0));
	}

	@Test
	public void assetRules() throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/sprites.png")), j.loadFromAsset("sprites.png", 0));
		size(128, 64, png(0.5f));
		size(256, 128, png(0.75f));
		size(128, 64, png(0.6f)); // rects 200x90, not the 256x128 image, set the size
		// A missing file gives null, scaled or not.
		assertNull(j.loadFromAsset("none.png", 0));
		assertNull(j.loadFromAsset("none.png", 0.5f));
	}
}
