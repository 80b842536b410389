/*
 * Robolectric tests for the renderer's game-service calls: sign-in, scores on six leaderboards,
 * achievements and dashboards. signIn sets the player through a system property. The first call
 * launches the game and starts the service, and later calls reuse the same game. The next frame
 * must report the player to native code, and signIn then waits until all six boards have answered.
 */
package com.elritia.ChainSurfer;

import static com.elritia.ChainSurfer.Host.natives;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.openfeint.api.ui.Dashboard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
	private DemoActivity game;
	private DemoRenderer renderer;

	/** Starts the game and signs the player in as the game does: the service, then the next frame. */
	private void signIn(String player) throws Exception {
		System.setProperty("gameservice.player", player);
		if (game == null) {
			game = GameStart.launch().get();
			renderer = Host.renderer(game);
			renderer.javaOpenFeintInit();
		} else {
			com.a.a.e.d.a().o();
		}
		// Sign-in must leave userPending set, so that the following frame reports the player.
		assertTrue(DemoRenderer.userPending);
		assertEquals("nativeUserLoggedIn(" + player + ")", natives(() -> renderer.onDrawFrame(null)).get(0));
		Host.await(() -> DemoRenderer.scoresReceived >= 6);
	}

	@After
	public void clearPlayer() {
		System.clearProperty("gameservice.player");
	}

	@Test
	public void signInTellsTheGameWhetherThePlayerChanged() throws Exception {
		signIn("first");
		// For a new player javaOFUserChanged is true once and false on the next read, and replace
		// type stays false.
		assertTrue(renderer.javaLoggedIn() && renderer.javaNetworkConnected());
		assertTrue(renderer.javaOFUserChanged());
		assertFalse(renderer.javaOFUserChanged());
		assertFalse(renderer.javaOFGetReplaceType());
		assertEquals("first", DemoRenderer.readLastUser(game));
		signIn("second");
		// Switching to a different player sets replace type and leaves the changed flag false.
		// Signing the same player in again reverses both flags.
		assertTrue(renderer.javaOFGetReplaceType());
		assertFalse(renderer.javaOFUserChanged());
		signIn("second");
		assertFalse(renderer.javaOFGetReplaceType());
		assertTrue(renderer.javaOFUserChanged());
	}

	@Test
	public void submittedScoresComeBackWithTheirRank() throws Exception {
		signIn("rival");
		// rival holds 900 on board 841336. When hero later submits 700 there, hero ranks 2, as the
		// native callback shows.
		renderer.javaSubmitScore("841336", 900);
		signIn("hero");
		renderer.javaSubmitScore("841326", 0);
		renderer.javaSubmitScore("841336", 700);
		assertTrue(renderer.javaOFGetNewScores());
		int[] scores = new int[6];
		assertEquals(asList("nativeUserScoreRetrieved(hero,700,2)"), natives(() -> {
			// Polling returns 2 while boards are still loading and 3 once all six have answered.
			// Only the board where hero scored holds a nonzero entry.
			assertEquals(2, renderer.javaGetScoresPoll(scores));
			Host.await(() -> DemoRenderer.scoresReceived == 6);
			assertEquals(3, renderer.javaGetScoresPoll(scores));
		}));
		assertArrayEquals(new int[] { 0, 700, 0, 0, 0, 0 }, scores);
	}

	@Test
	public void boardsThatFailOfflineAreAskedAgainUntilAllSixAnswer() throws Exception {
		signIn("player");
		assertTrue(renderer.javaOFGetNewScores());
		int[] scores = new int[6];
		assertEquals(2, renderer.javaGetScoresPoll(scores));
		ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network every board fails: the poll returns -1 and all six stored scores
		// are -1. Restoring the network and polling again resets scoresReceived to 0 and asks all
		// six boards again.
		shadowOf(network).setActiveNetworkInfo(null);
		Host.await(() -> DemoRenderer.scoresReceived == 6);
		assertEquals(-1, renderer.javaGetScoresPoll(scores));
		assertArrayEquals(new long[] { -1, -1, -1, -1, -1, -1 }, DemoRenderer.leaderboardScores);
		shadowOf(network).setActiveNetworkInfo(online);
		assertEquals(2, renderer.javaGetScoresPoll(scores));
		assertEquals(0, DemoRenderer.scoresReceived);
		Host.await(() -> DemoRenderer.scoresReceived == 6);
		assertEquals(3, renderer.javaGetScoresPoll(scores));
	}

	@Test
	public void achievementsDashboardAndSignOut() throws Exception {
		signIn("unlocker");
		renderer.javaSubmitAchievement("first_chain");
		assertTrue(com.a.a.a.a.unlocked.contains("unlocker/first_chain"));
		renderer.javaOpenDashBoard();
		assertEquals("dashboard", Dashboard.shown);
		renderer.javaOpenLeaderboard("841346");
		assertEquals("leaderboard/841346", Dashboard.shown);
		renderer.javaOpenAchievements();
		assertEquals("achievements", Dashboard.shown);
		assertEquals(asList("nativeUserLoggedOut()"), natives(() -> DemoActivity.openFeintListener.a()));
	}
}
