package com.elritia.ChainSurfer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.twitter.TwitterDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	/** The player approves on the server's sign-in page, and the dialog's WebView follows to the callback. */
	private static void approve(Dialog dialog) throws Exception {
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&approve=1").openConnection();
		// The 302 is read here rather than followed, so its Location, the callback address
		// carrying oauth_verifier, can be handed to the dialog's WebViewClient, which completes
		// and dismisses.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
	}

	@Test
	public void signInStoresTheTokenAndPostsNowAndOnLaterStarts() throws Exception {
		DemoActivity game = GameStart.launch().get();
		game.twitter.publish("first post");
		assertTrue(DDTwitter.dialogOpen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TwitterDialog && dialog.isShowing());
		approve(dialog);
		assertFalse(DDTwitter.dialogOpen || dialog.isShowing());
		byte[] save = Host.renderer(game).javaReadRMS("twitter");
		// The test reads the save as a length in byte 0 and the UTF-8 token from byte 2 on.
		String token = new String(save, 2, save[0], "UTF-8");
		assertEquals(asList("first post"), TwitterServer.start().statuses(token));

		DDTwitter later = new DDTwitter(game);
		later.publish("second post");
		later.publish("third post");
		// The later DDTwitter signs in from the stored token, so no new dialog is shown.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(asList("first post", "second post", "third post"), TwitterServer.start().statuses(token));
	}

	@Test
	public void aRefusedPostChangesNothing() throws Exception {
		DemoActivity game = GameStart.launch().get();
		// A save holding the three-byte token "bad", which the server never issued, so it answers
		// 401.
		Host.renderer(game).javaWriteRMS("twitter", "\3\3badbad".getBytes("UTF-8"), 8);
		new DDTwitter(game).publish("lost post");
		assertFalse(DDTwitter.dialogOpen);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancellingTheDialogClearsTheFlag() throws Exception {
		GameStart.launch().get().twitter.publish("never posted");
		assertTrue(DDTwitter.dialogOpen);
		ShadowDialog.getLatestDialog().cancel();
		// The dialog's cancel listener runs only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DDTwitter.dialogOpen);
	}
}
