/*
 * Robolectric tests for the DDFacebook sign-in bridge. Account fields come from system properties,
 * one per ACCOUNT entry. These are cleared after every test, so a signed-in account cannot leak
 * into the next test. Host.natives records the native calls that a block makes.
 */
package com.elritia.ChainSurfer;

import static com.elritia.ChainSurfer.Host.natives;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private static final String[] ACCOUNT = { "name", "first_name", "last_name", "gender", "locale" };

	@After
	public void noAccount() {
		for (String field : ACCOUNT)
			System.clearProperty("facebook." + field);
	}

	@Test
	public void setupGivesTheSameBridgeAndRerunsNativeInit() throws Exception {
		DemoActivity game = GameStart.launch().get();
		// Calling setup again on the launched game must return the bridge already held in
		// game.facebook and make exactly one native call, nativeInit.
		assertEquals(asList("DDFacebook.nativeInit()"), natives(() -> assertSame(game.facebook, DDFacebook.setup(game))));
	}

	@Test
	public void signInFetchesTheProfileAndTheActivityResultReachesTheSdk() throws Exception {
		String[] values = { "Ada Lovelace", "Ada", "Lovelace", "female", "en_GB" };
		for (int i = 0; i < ACCOUNT.length; i++)
			System.setProperty("facebook." + ACCOUNT[i], values[i]);
		DemoActivity game = GameStart.launch().get();
		DDFacebook facebook = game.facebook;
		// doAuthorize runs on a separate thread, the way a call from the GL thread would. After
		// join the dialog flag is still set, and it is expected to clear only once profileStage
		// returns to 0.
		Thread glThread = new Thread(facebook::doAuthorize);
		glThread.start();
		glThread.join();
		assertTrue(facebook.getDialogOpen());
		Host.await(() -> DDFacebook.profileStage == 0);
		assertFalse(facebook.getDialogOpen());
		assertEquals(asList(values), asList(facebook.GetName(), facebook.GetFirstName(), facebook.GetLastName(),
				facebook.GetGender(), facebook.GetLocation()));
		assertTrue(facebook.getLoggedIn());
		// A cancelled activity result passed to the game must reach the bridge and leave it signed
		// out.
		game.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertFalse(facebook.getLoggedIn());
	}

	@Test
	public void signInWithNoAccountClearsBothFlags() throws Exception {
		DDFacebook facebook = GameStart.launch().get().facebook;
		facebook.doAuthorize();
		assertFalse(facebook.getLoggedIn());
		assertFalse(facebook.getDialogOpen());
	}

	@Test
	public void publishedPostIsFetchedBackAndLogged() throws Exception {
		DDFacebook facebook = GameStart.launch().get().facebook;
		facebook.setDialogOpen(true);
		facebook.publish("I surfed 300 m", "Chain Surfer");
		Host.await(() -> ShadowLog.getLogsForTag("Facebook-Example").stream()
				.anyMatch(log -> log.type == Log.WARN && log.msg.equals("I surfed 300 m")));
		assertFalse(facebook.getDialogOpen());
	}
}
