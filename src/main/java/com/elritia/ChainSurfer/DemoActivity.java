/*
 * Connects the native game library to Android. It loads the library, gives native code the device
 * details, input hardware, CPU features and the location of the packed asset file, and offers it
 * music, ambience, sound-effect, vibration, URL and licensing calls. Sound effects play through
 * one shared SoundPool described by soundIds, while music and ambience each use their own static
 * MediaPlayer picked through musicIds. Lifecycle callbacks save, pause and resume the renderer,
 * register and unregister the accelerometer listener and take or release a wake lock. Many members
 * are static and reach the activity through instance, so onCreate must have run before they are
 * called.
 */
package com.elritia.ChainSurfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.vending.licensing.f;
import com.android.vending.licensing.h;
import com.android.vending.licensing.k;

import java.io.IOException;
import java.io.InputStream;

public class DemoActivity extends Activity {
	public static OpenFeintListener openFeintListener;
	protected DDFacebook facebook;
	protected DDTwitter twitter;

	/**
	 * Set early in onCreate, before super.onCreate; checkLicense dereferences it, so calling it
	 * before onCreate throws a NullPointerException.
	 */
	private static DemoActivity instance;

	public GLSurfaceView glView;

	private SensorManager sensorManager;
	private SensorEventListener sensorListener;
	private static MediaPlayer musicPlayer;
	private static MediaPlayer ambiencePlayer;
	/**
	 * Last volumes computed by setMusicVolume and startAmbience, reapplied by resumeAll after a
	 * pause.
	 */
	private static float musicVolume;
	private static float ambienceVolume;
	private static SoundPool soundPool;
	private Handler handler;

	/**
	 * Four groups of four ints, one per effect s starting at s << 2: [0] SoundPool sample id or -1
	 * when not loaded, [1] stream id of the last play or 0, [2] raw resource id, [3] loop flag,
	 * where -1 means loop. The static block leaves every [3] at 0, so effects play once.
	 */
	private static int[] soundIds;

	static {
		soundIds = new int[16];
		soundIds[0x00] = -1;
		soundIds[0x02] = R.raw.snd_pain_female;
		soundIds[0x04] = -1;
		soundIds[0x06] = R.raw.snd_pain_male;
		soundIds[0x08] = -1;
		soundIds[0x0a] = R.raw.snd_rattle;
		soundIds[0x0c] = -1;
		soundIds[0x0e] = R.raw.snd_chain;
	}

	public int hasWindowFocus = 0;
	
	private PowerManager.WakeLock wakeLock;
	/**
	 * Groups of four from s << 2, with [2] the resource and [3] equal to -1 when the track loops.
	 * Music s = 0, 1, 2 reads indices 2, 6, 10. Ambience s = 4 and 5 is shifted to groups 3 and 4,
	 * reading indices 14 and 18.
	 */
	private static int[] musicIds;

	static {
		musicIds = new int[20];
		musicIds[0x00] = -1;
		musicIds[0x02] = R.raw.music_menu;
		musicIds[0x03] = -1;
		musicIds[0x04] = -1;
		musicIds[0x06] = R.raw.music_urban;
		musicIds[0x07] = -1;
		musicIds[0x08] = -1;
		musicIds[0x0a] = R.raw.music_beach;
		musicIds[0x0b] = -1;
		musicIds[0x0c] = -1;
		musicIds[0x0e] = R.raw.ambient_urban;
		musicIds[0x0f] = -1;
		musicIds[0x10] = -1;
		musicIds[0x12] = R.raw.ambient_beach;
		musicIds[0x13] = -1;
	}

	/**
	 * Releasing and nulling the player makes the next playMusic create a new one, which is the
	 * only way to change track.
	 */
	public static void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	private static com.android.vending.licensing.d licenseChecker = null;
	private static f licenseCallback;

	/**
	 * Results arrive on LicenseCallback, which forwards them to nativePlip; success comes as (0,
	 * 0).
	 */
	public static void checkLicense(
		byte[] salt, 
		String packageName, 
		String versionCode, 
		String publicKey, 
		int serverManagedPolicy,
        int atLeastApiLevel,
        int atMostApiLevel
	) {
		// An inner-class instance bound to the current activity, so the callback checks that
		// activity's isFinishing.
		licenseCallback = instance.new LicenseCallback();
		
		k deviceLimiter = new k(
			instance, 
			new h(salt, packageName, versionCode),
	        serverManagedPolicy, 
	        atLeastApiLevel, 
	        atMostApiLevel
	    );
		
		licenseChecker = new com.android.vending.licensing.d(
			instance,
			deviceLimiter,
			publicKey,
	        serverManagedPolicy, 
	        atLeastApiLevel, 
	        atMostApiLevel
	    );
		
		licenseChecker.a(licenseCallback);
	}
	
	/**
	 * Values of 4 and above address ambience, which is stopped and released. For 0 to 3 the last
	 * stream is resumed first and then stopped, but its stream id stays in [1].
	 */
	public static void resetSoundSlot(int sound) {
		if (sound >= 4) {
			stopAmbience();
		} else {
			int slot = sound << 2;
			if (soundPool != null) {
				if (sound >= 0 && sound < 4) {
					if (soundIds[slot + 0] >= 0) {
						soundPool.resume(soundIds[slot + 1]);
						soundPool.stop(soundIds[slot + 1]);
					}
				}
			}
		}
	}

	/**
	 * Gives native code the APK path plus the byte offset and length of one asset inside it, so
	 * the file can be read straight from the APK. openFd only works for assets stored
	 * uncompressed. Any failure, such as a missing asset, returns false.
	 */
	private boolean loadPackedAssets(String assetName) {
		boolean result = false;
		try {
			String packageName = getPackageName();
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			AssetManager assetManager = getAssets();
			AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetName);
			result = nativeSetFileSystem(applicationInfo.sourceDir, (int) assetFileDescriptor.getStartOffset(), (int) assetFileDescriptor.getLength());
			assetFileDescriptor.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Clearing [1] to 0 makes pauseAll and resumeAll skip the slot afterwards. Ambience is stopped
	 * only when the pool exists.
	 */
	public static void stopAllSounds() {
		if (soundPool != null) {
			int sound_slot = 0;
			for (int i = 0; i < 4; ++i, sound_slot += 4) {
				// resume and stop any sound still assigned to the slot
				if (soundIds[sound_slot + 0] >= 0 && soundIds[sound_slot + 1] != 0) {
					soundPool.resume(soundIds[sound_slot + 1]);
					soundPool.stop(soundIds[sound_slot + 1]);
					soundIds[sound_slot + 1] = 0;
				}
			}
			stopAmbience();
		}
	}

	/**
	 * Players are paused, not released, so resumeAll can continue them at the stored volumes.
	 */
	public static void pauseAll() {
		if (musicPlayer != null) {
			musicPlayer.pause();
		}
		if (ambiencePlayer != null) {
			ambiencePlayer.pause();
		}
		if (soundPool != null) {
			int sound_slot = 0;
			for (int i = 0; i < 4; ++i, sound_slot += 4) {
				if (soundIds[sound_slot + 0] >= 0 && soundIds[sound_slot + 1] != 0) {
					soundPool.pause(soundIds[sound_slot + 1]);
				}
			}
		}
	}

	/**
	 * The volume is the stream ratio times percentage / 50. Example: stream at 10 of 15 with
	 * percentage 50 gives 0.667 * 50 / 50 = 0.667. The result is stored for resumeAll even when no
	 * player exists.
	 */
	private void startAmbience(int percentage) {
		if (ambiencePlayer != null) {
			ambiencePlayer.start();
		}
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = (streamVolumeCurrent / streamVolumeMax) * percentage / 50.0f;
		if (ambiencePlayer != null) {
			ambiencePlayer.setVolume(volume, volume);
		}
		ambienceVolume = volume;
	}

	/**
	 * Called when the window regains focus, not in onResume, so sounds restart only once the
	 * activity is visible and focused.
	 */
	public static void resumeAll() {
		if (musicPlayer != null) {
			musicPlayer.start();
			musicPlayer.setVolume(musicVolume, musicVolume);
		}
		if (ambiencePlayer != null) {
			ambiencePlayer.start();
			ambiencePlayer.setVolume(ambienceVolume, ambienceVolume);
		}
		if (soundPool != null) {
			int sound_slot = 0;
			for (int i = 0; i < 4; ++i, sound_slot += 4) {
				if (soundIds[sound_slot + 0] >= 0 && soundIds[sound_slot + 1] != 0) {
					soundPool.resume(soundIds[sound_slot + 1]);
				}
			}
		}
	}

	public static String getOsRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

	static {
		try {
			// A failed load is swallowed here; the first native call afterwards then throws
			// UnsatisfiedLinkError.
			System.loadLibrary("ChainSurfer");
		} catch (Throwable e) {
		}
	}

	private static void stopAmbience() {
		if (ambiencePlayer != null) {
			ambiencePlayer.stop();
			ambiencePlayer.release();
			ambiencePlayer = null;
		}
	}

	/**
	 * Reads /proc/cpuinfo through a child process, prints it with build details, and passes the
	 * make and model and a CPU flag to native code.
	 */
	private String logCpuInfo() {
		String cpuinfo = "";
		Process process = null;
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			int count;
			while ((count = in.read(re)) != -1) {
				// Each chunk of up to 1024 bytes is decoded with the default charset and appended.
				cpuinfo = cpuinfo + new String(re, 0, count);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Ends the child and closes its streams, also when reading failed.
			if (process != null) {
				process.destroy();
			}
		}
		System.out.println("----- CPUInfo -----");
		System.out.println(cpuinfo);
		System.out.println("BOARD " + android.os.Build.BOARD);
		System.out.println("BRAND " + android.os.Build.BRAND);
		System.out.println("CPU " + android.os.Build.CPU_ABI);
		System.out.println("DEVICE " + android.os.Build.DEVICE);
		System.out.println("DISPLAY " + android.os.Build.DISPLAY);
		System.out.println("FINGERPRINT " + android.os.Build.FINGERPRINT);
		System.out.println("HOST " + android.os.Build.HOST);
		System.out.println("ID " + android.os.Build.ID);
		System.out.println("MANU " + android.os.Build.MANUFACTURER);
		System.out.println("MODEL " + android.os.Build.MODEL);
		System.out.println("PRODUCT " + android.os.Build.PRODUCT);
		System.out.println("TAGS " + android.os.Build.TAGS);
		System.out.println("Release " + android.os.Build.VERSION.RELEASE);
		nativeSetDeviceMakeModel(android.os.Build.MANUFACTURER, android.os.Build.MODEL);

		// Tests the whole text. Example: "vfp vfpv3" sets config (2, 1), but any text that also
		// contains "vfpv3d16" does not.
		if (cpuinfo.contains("vfp") && !cpuinfo.contains("vfpv3d16"))
			nativeProjectCfg(2, 1);

		if (cpuinfo.contains("neon")) {

		}
		long maxMemory = Runtime.getRuntime().maxMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		System.out.println("Free memory=" + maxMemory + " total=" + totalMemory);
		return cpuinfo;
	}

	/**
	 * Both methods do nothing once the activity is finishing, so no result reaches native code
	 * during teardown.
	 */
	private final class LicenseCallback implements f {

		private DemoActivity activity;

		private LicenseCallback() {
			activity = DemoActivity.this;
		}

		@Override
		public final void a() {
			if (activity.isFinishing())
				return;

			activity.nativePlip(0, 0);
		}

		@Override
		public final void a(int error, int handler) {
			if (activity.isFinishing())
				return;

			activity.nativePlip(error, handler);
		}
	}

	private native void nativePlip(int code, int extra);

	/**
	 * Divides by 1000, not 100. Example: stream at 15 of 15 with p = 500 gives 0.5. Also starts
	 * the player when one exists.
	 */
	public final void setMusicVolume(int p) {
		if (musicPlayer != null) {
			musicPlayer.start();
		}
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = (streamVolumeCurrent / streamVolumeMax) * p / 1000.0f;

		if (musicPlayer != null) {
			musicPlayer.setVolume(volume, volume);
		}
		musicVolume = volume;
	}

	/**
	 * An existing player is reused, so s is ignored while a track is loaded; call stopMusic first
	 * to switch tracks. Looping follows musicIds[(s << 2) + 3].
	 */
	public final void playMusic(int s, int percentage) {
		if (musicPlayer == null) {
			musicPlayer = MediaPlayer.create(DemoActivity.this, musicIds[(s << 2) + 2]);
		}

		if (musicPlayer != null) {
			setMusicVolume(percentage);
			musicPlayer.start();
			musicPlayer.setLooping(musicIds[(s << 2) + 3] == -1);
		}
	}

	/**
	 * Parse errors or a missing handler for the URL are ignored.
	 */
	public final void openUrl(String url) {
		try {
			Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.startActivity(openUrlIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only while soundPool is null, at most four streams at once. Samples whose [2] is 0 stay
	 * at -1 and are never played. SoundPool.load is asynchronous, so a play right after loading
	 * may stay silent.
	 */
	public final void loadSounds() {
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			int sound_slot = 0;
			for (int i = 0; i < 4; ++i, sound_slot += 4) {
				soundIds[sound_slot + 0] = -1;
				soundIds[sound_slot + 1] = 0;
				if (soundIds[sound_slot + 2] != 0) {
					soundIds[sound_slot + 0] = soundPool.load(this, soundIds[sound_slot + 2], 1);
				}
			}
		}
	}

	/**
	 * Values of 4 and above replace the current ambience track. 0 to 3 play an effect and keep its
	 * stream id in [1] for later pause, resume, volume and stop calls.
	 */
	public final void playSound(int s, int percentage) {
		if (s >= 4) {
			// Example: s = 4 becomes 3, so group base 12 reads musicIds[14] and the loop flag at
			// musicIds[15].
			s = s - 4 + 3;
			stopAmbience();
			ambiencePlayer = MediaPlayer.create(DemoActivity.this, musicIds[(s << 2) + 2]);
			if (ambiencePlayer != null) {
				startAmbience(percentage);
				ambiencePlayer.start();
				ambiencePlayer.setLooping(musicIds[(s << 2) + 3] == -1);
			}
		} else {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			int slot = s << 2;
			if (soundPool != null) {
				if (s >= 0 && s < 4) {
					if (soundIds[slot + 0] >= 0) {
						AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
						float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						// Unlike the music (/1000) and ambience (/50) formulas, effects divide by
						// 100: stream at 15 of 15 with percentage 100 gives 1.0.
						float volume = (streamVolumeCurrent / streamVolumeMax) * percentage / 100.0f;
						boolean loop = false;
						if (soundIds[slot + 3] == -1) {
							loop = true;
						}
						soundIds[slot + 1] = soundPool.play(soundIds[slot + 0], volume, volume, loop ? 1 : 0, soundIds[slot + 3], 1.0f);
					}
				}
			}
		}
	}

	/**
	 * Any failure from the service, such as a missing permission, is swallowed.
	 */
	public final void vibrate(int ms) {
		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibe != null) {
			try {
				vibe.vibrate(ms);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Changes only the most recent stream of the effect. For ambience it calls startAmbience,
	 * which also starts the player.
	 */
	public final void setSoundVolume(int s, int percentage) {
		if (s >= 4) {
			startAmbience(percentage);
		} else {
			int slot = s << 2;
			if (soundPool != null) {
				if (s >= 0 && s < 4) {
					if (soundIds[slot] >= 0) {
						AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
						float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						float volume = (streamVolumeCurrent / streamVolumeMax) * percentage / 100.0f;
						soundPool.setVolume(soundIds[slot + 1], volume, volume);
					}
				}
			}
		}
	}

	private static native boolean nativeSetFileSystem(String srcName, int offset, int bytes);

	private native void nativeSetDeviceMakeModel(String make, String model);

	public static native void nativeProjectCfg(int type_enum, int value_enum);

	public static String deviceId;

	private static native void nativeSetDeviceID(String deviceId);

	/**
	 * Get the app version name from the manifest
	 */
	public final String getVersionName() {
		// Returns null when the package lookup fails.
		String versionName = null;
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getClass().getPackage().getName(), PackageManager.GET_META_DATA).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		DDFacebook.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Toast.makeText(this, "apkmania.com", Toast.LENGTH_LONG).show();
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set before super.onCreate so static calls made during setup already find the activity.
		instance = this;

		super.onCreate(savedInstanceState);

		// Build a device id from the phone id and the Android id
		deviceId = "1543";
		// Each part is appended in its own try, so a failure keeps the parts already built. A null
		// device id appends the text "null".
		try {
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = deviceId + tm.getDeviceId();
		} catch (Exception e) {
		}
		try {
			deviceId = deviceId + Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		try {
			nativeSetDeviceID(deviceId);
		} catch (Exception e) {
			System.out.println("exceptions all round");
		}

		// native hardware config
		if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
			// Config type 1 reports a QWERTY keyboard and type 4 a trackball, each as 1 or 0.
			nativeProjectCfg(1, 1);
		} else {
			nativeProjectCfg(1, 0);
		}
		if (getResources().getConfiguration().navigation == Configuration.NAVIGATION_TRACKBALL) {
			nativeProjectCfg(4, 1);
		} else {
			nativeProjectCfg(4, 0);
		}

		// Set the layout
		setContentView(R.layout.main);

		// Set the glSurfaceView
		glView = (GLSurfaceView) findViewById(R.id.glsurface);
		glView.setId(-10066177);

		// Detect the CPU info
		logCpuInfo();

		// Pass the activity to the Glsurfaceview's renderer
		((DemoGLSurfaceView) glView).setActivity(this);

		// Pass the activity to the listener
		OpenFeintListener.setActivity(this);

		// Register the packed resource file with native code
		loadPackedAssets("packres.png");

		// Setup an accelerometer listener
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Created here but registered only in onStart, onRestart and onResume.
		sensorListener = new SensorEventListener() {
			@Override
			public final void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public final void onSensorChanged(SensorEvent event) {
				if (glView != null) {
					DemoGLSurfaceView.setAcceleration(event.values[0], event.values[1], event.values[2]);
				}
			}
		};

		// Initialise the game service with its settings and listener
		openFeintListener = new OpenFeintListener();
		com.a.a.e.d.a(this, 
			new com.a.a.h.a(
				"Chain Surfer", // name
				"YOUR_PRODUCT_KEY",
				"YOUR_PRODUCT_SECRET",
				"YOUR_APP_ID"),
			openFeintListener);
		com.a.a.e.d.a().a(this);

		handler = new Handler();
	}

	@Override
	protected void onDestroy() {
		// The renderer saves and exits before the audio is torn down. Unloading each sample and
		// nulling the pool lets a later loadSounds rebuild it.
		super.onDestroy();
		((DemoGLSurfaceView) glView).renderer.saveState();
		((DemoGLSurfaceView) glView).renderer.exit();
		stopAllSounds();
		if (soundPool != null) {
			int sound_slot = 0;
			for (int i = 0; i < 4; ++i, sound_slot += 4) {
				// Reset sound slots
				if (soundIds[sound_slot + 0] >= 0) {
					soundPool.unload(soundIds[sound_slot + 0]);
					soundIds[sound_slot + 0] = -1; // reset sound slot;
				}
			}
			soundPool.release();
			soundPool = null;
		}
		sensorManager.unregisterListener(sensorListener);
		// The wake lock taken in onStart is released in onStop, so here only if it is still held.
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// resumePending marks the renderer for resumption. onResume clears it only if the renderer
		// is ready, which surfaceDestroyed resets to false.
		glView.onPause();
		((DemoGLSurfaceView) glView).renderer.resumePending = true;
		((DemoGLSurfaceView) glView).renderer.saveState();
		nativeSetPause();
		// Window focus change later calls resumeAll to restart what this pauses.
		pauseAll();// Also pause sounds
	}

	public static native void nativeSetPause();

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStart registers the listener again right after this.
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	protected void onResume() {
		// The game service is handed the activity again on each resume, before super.onResume.
		com.a.a.e.d.a().a(this);
		super.onResume();
		glView.onResume();
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);

		if (DemoRenderer.ready) {
			((DemoGLSurfaceView) glView).renderer.resumePending = false;
		}
		((DemoGLSurfaceView) glView).renderer.nativeResume();
		// Clears the flags so the Facebook and Twitter dialogs are treated as closed on return.
		DDFacebook.dialogOpen = false;
		DDTwitter.dialogOpen = false;
	}

	@Override
	protected void onStart() {
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onStart();
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
		// Taken on every start and released in onStop, so the screen may turn off in the background.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			wakeLock.acquire();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		((DemoGLSurfaceView) glView).renderer.saveState();
		sensorManager.unregisterListener(sensorListener);
		if (wakeLock != null) {
			// Nulling it lets the next onStart acquire a fresh lock and keeps onDestroy from
			// releasing it twice.
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Stored as 1 or 0. Only gaining focus triggers resumeAll; losing focus leaves pausing to
		// onPause.
		hasWindowFocus = hasFocus ? 1 : 0;

		if (hasFocus) {
			resumeAll();
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
