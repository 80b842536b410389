/*
 * Robolectric tests for the notification, profile-picture and upload code, driven the way a
 * hosting app would drive it. Each test creates an AppHost around a fresh activity, because
 * AppHost keeps the most recently constructed instance as its static singleton. A loopback HTTP
 * server serves one small PNG, so remote icons are really fetched. Notification tests draw the
 * resulting toast onto a canvas and compare the recorded text positions and bitmap descriptions.
 * Picker tests drive ProfilePicker through memory checks, activity results and a content provider
 * that points at a temporary file.
 */
package com.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.app.client.model.Achievement;
import com.app.client.notify.AchievementNotification;
import com.app.client.notify.ExtraNotification;
import com.app.client.notify.IconNotification;
import com.app.client.ui.NotificationBase.Kind;
import com.app.client.ui.NotificationBase.Style;
import com.app.profile.AppHost;
import com.app.profile.ProfilePicker;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Activity activity;
	private HttpServer images;
	private String base;

	/** The host's part: an activity with AppHost, and an image server on loopback (/icon.png, else 404). */
	@Before
	public void host() throws Exception {
		// setup() takes the activity through create, start and resume, so it can show toasts and
		// start activities.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 20 x 16 PNG; the notification tests only check that it decodes and is drawn as a
		// plain Bitmap.
		ImageIO.write(new BufferedImage(20, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port, which is read back below to build base.
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
			// A length of -1 tells HttpServer that no body follows, so a 404 response is empty.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			exchange.getResponseBody().write(found ? png.toByteArray() : new byte[0]);
			exchange.close();
		});
		images.start();
		base = "http://127.0.0.1:" + images.getAddress().getPort();
	}

	@After
	public void stop() {
		images.stop(0);
	}

	/** Waits for the toast, draws its view, and gives the texts drawn with their x and the canvas's description. */
	private static String drawnToast() throws Exception {
		// The toast can come from an image-fetching thread through runOnUiThread. The loop polls
		// up to 500 times at 10 ms (about 5 s) and idles the main looper each time, so posted work
		// runs.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View view = ShadowToast.getLatestToast().getView();
		// The toast is cleared so that the next call waits for a new one instead of returning this
		// one again.
		ShadowToast.reset();
		// measure(0, 0) is UNSPECIFIED in both directions, so the view takes its natural size, for
		// example 320 x 40 for the icon toast below.
		view.measure(0, 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text + "@" + (int) shadowOf(canvas).getDrawnTextEvent(i).x);
		// The result reads like "[Hello@10]Bitmap (320 x 40)background:\nof_notification_bkg...".
		// The replace strips the resource prefix, so drawables appear by their bare names.
		return texts + shadowOf(canvas).getDescription().replace("Bitmap for resource:com.elritia.ChainSurfer:drawable/", "");
	}

	@Test
	public void iconNotificationShowsTheTitleAfterItsIcon() throws Exception {
		new AppHost(activity, null);
		IconNotification.showIcon("Hello");
		// With no icon the title is drawn at x 10. A bundled icon moves it to 36, and a fetched
		// icon moves it to 30.
		assertTrue(drawnToast().startsWith("[Hello@10]Bitmap (320 x 40)background:\nof_notification_bkg"));
		IconNotification.show("Bundled", "@drawable/of_achievement_icon_unlocked", Style.Foreground, Kind.None);
		assertTrue(drawnToast().matches("(?s)\\[Bundled@36\\].*of_achievement_icon_unlocked"));
		// /icon.png answers 200, so the downloaded image appears in the description as a plain
		// Bitmap rather than a named drawable.
		IconNotification.show("Fetched", base + "/icon.png", Style.Foreground, Kind.None);
		assertTrue(drawnToast().matches("(?s)\\[Fetched@30\\].*\nBitmap"));
	}

	@Test
	public void extraNotificationShowsTitleAndSubtitle() throws Exception {
		new AppHost(activity, null);
		ExtraNotification.show("New record", "300 m", Style.Foreground, Kind.Success);
		assertTrue(drawnToast().startsWith("[New record@10, 300 m@10]Bitmap (320 x 60)"));
	}

	@Test
	public void achievementNotificationShowsBundledOrDownloadedIcon() throws Exception {
		new AppHost(activity, null);
		Achievement achievement = new Achievement();
		achievement.title = "First chain";
		achievement.points = 25;
		AchievementNotification.show(achievement);
		String bundled = drawnToast();
		// The title is drawn at x 45 and the points at x 285. With no iconUrl, the bundled
		// unlocked icon is drawn between the points badge and the frame.
		assertTrue(bundled.startsWith("[First chain@45, 25@285]"));
		assertTrue(bundled.endsWith("of_feint_points_white\nof_achievement_icon_unlocked\nof_achievement_icon_frame"));
		achievement.iconUrl = base + "/icon.png";
		AchievementNotification.show(achievement);
		assertTrue(drawnToast().endsWith("of_feint_points_white\nBitmap\nof_achievement_icon_frame"));
		// A 404 for the icon must give exactly the same drawing as the bundled case.
		achievement.iconUrl = base + "/missing.png";
		AchievementNotification.show(achievement);
		assertEquals(bundled, drawnToast());
	}

	@Test
	public void pickImageStartsThePickerOrWarnsOfLowMemory() {
		new AppHost(activity, null);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 10 << 20 is 10 MiB of available memory, which the test expects to be treated as low. 100
		// << 20, or 100 MiB, lets the picker start.
		memory.availMem = 10 << 20;
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setMemoryInfo(memory);
		new ProfilePicker(activity, "key").pickImage();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your device is low on memory."));
		// Low memory must give only the warning toast and start no picker activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		memory.availMem = 100 << 20;
		shadowOf(manager).setMemoryInfo(memory);
		new ProfilePicker(activity, "key").pickImage();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals(10009, started.requestCode);
	}

	/** The host's part: the picked image's row, a real file, as the media provider would give it. */
	public static class PickedImages extends ContentProvider {
		/**
		 * query reads this static path, and the test switches it between a real file and one that
		 * does not exist.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			// The row always has two values, so the caller's projection must name two columns, or
			// MatrixCursor rejects the row.
			cursor.addRow(new Object[] { path, 0 });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedImageIsCroppedScaledAndHandedOnOrUploaded() throws Exception {
		File file = File.createTempFile("picked", ".png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		PickedImages.path = file.getPath();
		Robolectric.setupContentProvider(PickedImages.class, "picked");
		Intent picked = new Intent().setData(Uri.parse("content://picked/images/1"));
		List<Bitmap> ready = new ArrayList<Bitmap>();
		ProfilePicker picker = new ProfilePicker(activity, new ProfilePicker.ImageCallback() {
			public void onImageReady(Bitmap image) {
				ready.add(image);
			}
		});
		// A request code other than 10009 returns false and is left to others. A cancelled result
		// is consumed with true but delivers no image.
		assertFalse(picker.onActivityResult(1, Activity.RESULT_OK, picked));
		assertTrue(picker.onActivityResult(10009, Activity.RESULT_CANCELED, null));
		assertTrue(ready.isEmpty());
		assertTrue(picker.onActivityResult(10009, Activity.RESULT_OK, picked));
		// The 400 x 300 picture must come back as a 152 x 152 square.
		assertEquals(152, ready.get(0).getWidth());
		assertEquals(152, ready.get(0).getHeight());
		// An AppHost is needed from here on because the open failure is shown as a toast. A path
		// to a missing file makes the open fail, and the callback must not fire a second time.
		new AppHost(activity, null);
		PickedImages.path = file.getPath() + ".gone";
		assertTrue(picker.onActivityResult(10009, Activity.RESULT_OK, picked));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The picture could not be opened."));
		assertEquals(1, ready.size());
		PickedImages.path = file.getPath();

		// Built with a key instead of a callback, the picker uploads the image. The test polls the
		// key's URL on the upload server for up to about 5 s until it answers 200, then expects a
		// non-empty body.
		UploadServer server = new UploadServer();
		new AppHost(activity, server.url());
		assertTrue(new ProfilePicker(activity, "avatar-7").onActivityResult(10009, Activity.RESULT_OK, picked));
		URL upload = new URL(server.url() + "/avatar-7");
		for (int i = 0; i < 500 && ((java.net.HttpURLConnection) upload.openConnection()).getResponseCode() != 200; i++)
			Thread.sleep(10);
		assertTrue(upload.openStream().readAllBytes().length > 0);
		server.stop();
	}
}
