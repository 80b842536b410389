package com.elritia.ChainSurfer;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.TwitterServer;

/**
 * Starts the game under Robolectric, its Android host here: the stand-in Twitter server, then
 * DemoActivity through onCreate, onStart and onResume with the real layout, then the GL thread's
 * part on the real renderer (surface created, a screen size, a few frames), then pause, stop and
 * destroy. The native stand-in prints what reaches the native side. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/** The host's part: the stand-in servers, the media that Robolectric can't read, the GL surface. */
	static ActivityController<DemoActivity> launch() throws Exception {
		TwitterServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<DemoActivity> game = Robolectric.buildActivity(DemoActivity.class).setup().windowFocusChanged(true);
		DemoRenderer renderer = ((DemoGLSurfaceView) game.get().glView).renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 960, 640);
		return game;
	}

	@Test
	public void start() throws Exception {
		ActivityController<DemoActivity> game = launch();
		DemoRenderer renderer = ((DemoGLSurfaceView) game.get().glView).renderer;
		for (int frame = 0; frame < 3; frame++)
			renderer.onDrawFrame(null);
		game.pause().stop().destroy();
		System.err.println("game ran " + renderer.frameCount + " frames and closed");
	}
}
