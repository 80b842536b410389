/*
 * Robolectric tests for the game's Java side: lifecycle, render loop, input mapping, audio, saves,
 * device info and links. Host.natives runs a block and returns the native calls it made as text,
 * so most assertions compare the exact calls that each event produces. Host.field reads the value
 * of a named field. GameStart.launch gives a started game whose renderer Host.renderer returns.
 */
package com.elritia.ChainSurfer;

import static com.elritia.ChainSurfer.Host.natives;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool.Playback;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Test
	public void startRunsAFramePausesResumesAndCloses() throws Exception {
		ActivityController<DemoActivity> game = GameStart.launch();
		DemoRenderer renderer = Host.renderer(game.get());
		assertSame(game.get(), renderer.activity);
		// One frame runs the project once and counts it. The four lifecycle steps are then
		// expected to make six native calls, ending with nativeExit.
		assertEquals(asList("nativeProjectRun(1)"), natives(() -> renderer.onDrawFrame(null)));
		assertEquals(1, renderer.frameCount);
		assertEquals(asList("nativeSaveState()", "nativeSetPause()", "nativeResume()", "nativeSaveState()",
				"nativeSaveState()", "nativeExit()"), natives(() -> game.pause().resume().stop().destroy()));
	}

	@Test
	public void renderLoopRunsTheGameOnlyWhenReadyAndUncovered() throws Exception {
		DemoActivity game = GameStart.launch().get();
		DemoRenderer renderer = Host.renderer(game);
		// A resumePending flag set before surface creation must be cleared by it. Creation must
		// initialise the project and both social bridges. names() compares these calls without
		// their arguments.
		renderer.resumePending = true;
		assertEquals(asList("nativeProjectInit", "DDFacebook.nativeInit", "DDTwitter.nativeInit"),
				names(natives(() -> renderer.onSurfaceCreated(null, null))));
		assertFalse(renderer.resumePending);
		assertTrue(DemoRenderer.ready);
		assertSame(DDFacebook.instance, game.facebook);
		assertNotNull(game.twitter);
		// The surface size 800 x 480 is passed on with zero offsets.
		assertEquals(asList("nativeSetScreenSize(800,480,0,0)"), natives(() -> renderer.onSurfaceChanged(null, 800, 480)));

		List<String> gl = new ArrayList<String>();
		// While a dialog is open, the frame only records glClear and runs no game code.
		DDTwitter.dialogOpen = true;
		assertEquals(asList(), natives(() -> renderer.onDrawFrame(Host.gl(gl))));
		assertEquals(asList("glClear[16384]"), gl);
		DDTwitter.dialogOpen = false;
		// Each of these blocks the frame on its own: not ready, a pending resume, and exit. The
		// frame count then stays 0.
		DemoRenderer.ready = false;
		assertEquals(asList(), natives(() -> renderer.onDrawFrame(null)));
		DemoRenderer.ready = true;
		renderer.resumePending = true;
		assertEquals(asList(), natives(() -> renderer.onDrawFrame(null)));
		renderer.resumePending = false;
		renderer.exit();
		assertEquals(asList(), natives(() -> renderer.onDrawFrame(null)));
		assertEquals(0, renderer.frameCount);
	}

	/**
	 * Each recorded call is cut at its first '(', so "nativeProjectInit(...)" becomes
	 * "nativeProjectInit". A line with no '(' makes indexOf return -1 and substring throw.
	 */
	private static List<String> names(List<String> lines) {
		List<String> names = new ArrayList<String>();
		for (String line : lines)
			names.add(line.substring(0, line.indexOf('(')));
		return names;
	}

	@Test
	public void lifecyclePausesSavesResumesAndReleases() throws Exception {
		ActivityController<DemoActivity> game = GameStart.launch();
		DemoRenderer renderer = Host.renderer(game.get());
		renderer.javaPlayMusic(0, 1000, 0, 0);
		MediaPlayer music = Host.field("musicPlayer");
		game.pause();
		// Pausing marks a resume as pending and stops the music. Resuming clears that flag and
		// both dialog flags, but music restarts only when the window regains focus.
		assertTrue(renderer.resumePending);
		assertFalse(music.isPlaying());
		DDFacebook.dialogOpen = DDTwitter.dialogOpen = true;
		game.resume();
		assertFalse(renderer.resumePending || DDFacebook.dialogOpen || DDTwitter.dialogOpen);
		assertFalse(music.isPlaying());
		game.windowFocusChanged(true);
		assertTrue(music.isPlaying());

		renderer.javaLoadSound();
		game.pause().stop();
		// Stop releases the wake lock and restart takes it again. After destroy, nativeSaveState
		// then nativeExit are the last calls, and the sound pool field is null.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.restart();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		List<String> lines = natives(() -> game.resume().pause().stop().destroy());
		assertEquals(asList("nativeSaveState()", "nativeExit()"), lines.subList(lines.size() - 2, lines.size()));
		assertNull(Host.field("soundPool"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Builds a MotionEvent from x, y pairs, one pointer per pair with ids 0, 1 and so on. For
	 * example, touch(ACTION_MOVE, 2, 3) is one pointer at (2, 3). The integer division drops an
	 * odd trailing value.
	 */
	private static MotionEvent touch(int action, int... xy) {
		PointerProperties[] ids = new PointerProperties[xy.length / 2];
		PointerCoords[] at = new PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new PointerProperties();
			ids[i].id = i;
			at[i] = new PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAreMappedIntoTheGameAreaAndKeptPacked() throws Exception {
		DemoActivity game = GameStart.launch().get();
		DemoGLSurfaceView view = (DemoGLSurfaceView) game.glView;
		DemoRenderer renderer = view.renderer;
		// A press at x 970 makes no call. A press at (200, 100) maps to (100, 50), and the second
		// pointer at (400, 300) maps to (200, 150), so coordinates are halved. The fourth and
		// fifth values are -1 on a fresh press.
		assertEquals(asList(), natives(() -> view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 970, 100))));
		assertEquals(asList("nativeProjectSetPress(0,100,50,-1,-1,100,50)"),
				natives(() -> view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100))));
		assertEquals(asList("nativeProjectSetPress(1,200,150,-1,-1,200,150)"),
				natives(() -> view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 200, 100, 400, 300))));
		// A move before any frame reports nothing. After a frame, both pointers report their new
		// and previous positions, and the third pointer at (600, 600) makes no call.
		assertEquals(asList(), natives(() -> view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 100, 400, 300))));
		renderer.onDrawFrame(null);
		assertEquals(asList("nativeProjectSetPress(0,105,50,100,50,100,50)", "nativeProjectSetPress(1,200,155,200,150,200,150)"),
				natives(() -> view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 100, 400, 310, 600, 600))));
		// Lifting pointer index 0 releases slot 0. The next new pointer, at (600, 40), takes the
		// freed slot 0 as (300, 20).
		assertEquals(asList("nativeProjectReleasePress(0,105,50)"),
				natives(() -> view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 210, 100, 400, 310))));
		assertEquals(asList("nativeProjectSetPress(0,300,20,-1,-1,300,20)"),
				natives(() -> view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 400, 310, 600, 40))));
		// Cancel releases each held slot at its last position.
		assertEquals(asList("nativeProjectReleasePress(0,300,20)", "nativeProjectReleasePress(1,200,155)"),
				natives(() -> view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 0))));
		// With viewportX 60, x 260 maps to (260 - 60) / 2 = 100, so the offset is removed before
		// halving.
		renderer.viewportX = 60;
		assertEquals(asList("nativeProjectSetPress(0,100,50,-1,-1,100,50)", "nativeProjectReleasePress(0,100,50)"), natives(() -> {
			view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 260, 100));
			view.onTouchEvent(touch(MotionEvent.ACTION_UP, 260, 100));
		}));
	}

	@Test
	public void keysTrackballAndAccelerometerAreHandedOn() throws Exception {
		DemoActivity game = GameStart.launch().get();
		DemoGLSurfaceView view = (DemoGLSurfaceView) game.glView;
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		// KEYCODE_A is passed as 6, with 1 for down and 0 for up. A second down while the key is
		// held is not passed on. Z makes no call, returning true on down and false on up.
		assertEquals(asList("nativeProjectKey(6,1)"), natives(() -> view.onKeyDown(KeyEvent.KEYCODE_A, key)));
		assertEquals(asList(), natives(() -> view.onKeyDown(KeyEvent.KEYCODE_A, key)));
		assertEquals(asList("nativeProjectKey(6,0)"), natives(() -> view.onKeyUp(KeyEvent.KEYCODE_A, key)));
		assertEquals(asList(), natives(() -> assertTrue(view.onKeyDown(KeyEvent.KEYCODE_Z, key))));
		assertEquals(asList(), natives(() -> assertFalse(view.onKeyUp(KeyEvent.KEYCODE_Z, key))));
		// Trackball motion is passed on unscaled.
		assertEquals(asList("nativeProjectTrackball(2,3)"), natives(() -> view.onTrackballEvent(touch(MotionEvent.ACTION_MOVE, 2, 3))));
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer reading (1, 2, 10) arrives negated and divided by ten as (-0.1, -0.2,
		// -1).
		assertEquals(asList("nativeProjectSetAcceleration(-0.1,-0.2,-1)"),
				natives(() -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
						.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { 1, 2, 10 }).build())));
	}

	/** The user's music volume, 9 of 15 (level 0.6), which the game's volumes scale. */
	private static DemoActivity launchAtMusicVolumeNine() throws Exception {
		DemoActivity game = GameStart.launch().get();
		((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		return game;
	}

	@Test
	public void soundEffectsAndAmbiencePlayAndStop() throws Exception {
		DemoActivity game = launchAtMusicVolumeNine();
		DemoRenderer renderer = Host.renderer(game);
		renderer.javaLoadSound();
		SoundPool pool = Host.field("soundPool");
		renderer.javaPlaySound(1, 80, 0, 0);
		Playback played = shadowOf(pool).getResourcePlaybacks(R.raw.snd_pain_male).get(0);
		// Volume 80 at music level 0.6 gives 0.8 * 0.6 = 0.48, and loop 0 plays once.
		assertEquals(0.48f, played.leftVolume, 1e-6);
		assertEquals(0, played.loop);
		// The soundIds entry is set while the sound plays and goes back to 0 after the stops.
		int[] sounds = Host.field("soundIds");
		assertNotEquals(0, sounds[5]);
		renderer.javaSoundVol(1, 20);
		renderer.javaSoundStop(1);
		renderer.javaSoundStopAll();
		assertEquals(0, sounds[5]);

		// Sound 5 starts looping ambience, and at 25 it plays at 0.3. Sound 4 must end that
		// player, and stopping 4 nulls the field. A later volume change on 4 must not throw.
		renderer.javaPlaySound(5, 25, 0, 0);
		MediaPlayer ambience = Host.field("ambiencePlayer");
		assertEquals(R.raw.ambient_beach, shadowOf(ambience).getSourceResId());
		assertTrue(ambience.isPlaying() && ambience.isLooping());
		assertEquals(0.3f, shadowOf(ambience).getLeftVolume(), 1e-6);
		renderer.javaPlaySound(4, 25, 0, 0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ambience).getState());
		renderer.javaSoundStop(4);
		assertNull(Host.field("ambiencePlayer"));
		renderer.javaSoundVol(4, 50);
	}

	@Test
	public void musicPlaysLoopingAtItsVolumeUntilReleased() throws Exception {
		DemoActivity game = launchAtMusicVolumeNine();
		DemoRenderer renderer = Host.renderer(game);
		// Stopping music when none is playing must not throw.
		renderer.javaMusicStop(0);
		// Track 1 at 300 plays at 300 / 1000 * 0.6 = 0.18, and 900 then gives 0.54.
		renderer.javaPlayMusic(1, 300, 0, 0);
		MediaPlayer music = Host.field("musicPlayer");
		assertEquals(R.raw.music_urban, shadowOf(music).getSourceResId());
		assertTrue(music.isPlaying() && music.isLooping());
		assertEquals(0.18f, shadowOf(music).getLeftVolume(), 1e-6);
		renderer.javaMusicVol(0, 900);
		assertEquals(0.54f, shadowOf(music).getLeftVolume(), 1e-6);
		renderer.javaPauseAudio();
		assertFalse(music.isPlaying());
		renderer.javaResumeAudio();
		assertTrue(music.isPlaying());
		renderer.javaMusicStop(0);
		assertNull(Host.field("musicPlayer"));
		// A volume change after release must not throw, and a new track creates a fresh player.
		renderer.javaMusicVol(0, 900);
		renderer.javaPlayMusic(2, 500, 0, 0);
		assertEquals(R.raw.music_beach, shadowOf((MediaPlayer) Host.field("musicPlayer")).getSourceResId());
	}

	@Test
	public void savesDeviceInfoVibrationAndLinks() throws Exception {
		DemoActivity game = GameStart.launch().get();
		DemoRenderer renderer = Host.renderer(game);
		// A record that was never written reads back as null. A write with length 3 stores only
		// the first 3 bytes.
		assertNull(renderer.javaReadRMS("never"));
		assertTrue(renderer.javaWriteRMS("save", new byte[] { 1, 2, 3, 4 }, 3));
		assertArrayEquals(new byte[] { 1, 2, 3 }, renderer.javaReadRMS("save"));

		assertTrue(renderer.javaGetVolume().startsWith("1543"));
		assertEquals("1.0", renderer.javaGetAppVersion());
		assertEquals(Build.VERSION.RELEASE, renderer.javaGetOSVersion());
		// The vibration time passes through in milliseconds, and javaWebView opens the link as an
		// ACTION_VIEW intent.
		renderer.javaVibrate(120);
		assertEquals(120, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
		renderer.javaWebView("http://localhost/game");
		Intent link = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://localhost/game"), link.getData());
	}
}
