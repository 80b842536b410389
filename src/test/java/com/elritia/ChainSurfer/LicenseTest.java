package com.elritia.ChainSurfer;

import static com.elritia.ChainSurfer.Host.natives;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
	@Test
	public void theServersRefusalReachesNativeUnlessTheGameIsFinishing() throws Exception {
		DemoActivity game = GameStart.launch().get();
		DemoRenderer renderer = Host.renderer(game);
		Host.Job check = () -> {
			renderer.javaSoundInit(new byte[] { 1, 2, 3 }, "com.elritia.ChainSurfer", "1", "PUBLIC_KEY", 7, 0, 0);
			// The refusal arrives only when the main looper runs, so without this idle natives
			// would capture no lines.
			shadowOf(Looper.getMainLooper()).idle();
		};
		assertEquals(asList("nativePlip(291,7)"), natives(check));
		game.finish();
		assertEquals(asList(), natives(check));
	}
}
