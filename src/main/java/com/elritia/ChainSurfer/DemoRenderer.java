package com.elritia.ChainSurfer;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.a.a.a.e;
import com.openfeint.api.ui.Dashboard;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// note: GLSurfaceView runs onDrawFrame() in a subthread, so Java and OpenGL ES functions may be executed in different threads.
class DemoRenderer implements GLSurfaceView.Renderer, ContinueCheck
{
	/**
	 * Set last in onSurfaceCreated, so onDrawFrame never calls native code before
	 * nativeProjectInit has run.
	 */
	public static boolean ready = false;

	// login reported by OpenFeint, handled on the GL thread
	public static boolean userPending;
	public static com.a.a.a.d currentUser;

	//////////////////////////////////////////////////////////////////////////
	// variables used by OpenFeint leaderboard score retrieval.
	//////////////////////////////////////////////////////////////////////////
	public static int scoresReceived; // when we load these we will count them as they come in from OpenFeint code
	/**
	 * 0 means no retrieval has been requested. javaLoggedIn moves 0 to 1, and javaOFGetNewScores
	 * restarts at 1 unless state 2 is still waiting.
	 */
	private static int scoreState = 0; // when scoreState = X:
									   //   1: initiate OpenFeint score retrieval
									   //   2: wait for OpenFeint scores to finish loading
									   //   3: scores are ready for game

	private static byte[] marker = new byte[] { 1 };
	private static boolean dirty = false;

	/**
	 * Indexed 0..5, in the same order as leaderboardScores and the scores array filled by
	 * javaGetScoresPoll.
	 */
	private static String[] leaderboardIds = new String[6];
	///////////////////////////////////////////////////////////////

	// set when the logged-in user matches the last one stored (or none was stored)
	public static boolean userChanged = false;

	// set when a different user logs in than the last one stored
	public static boolean replaceType = false;

	public DemoActivity activity;

	private static long frameDelay = 1; // minimum milliseconds between frames
	public boolean resumePending = false; // something was paused, we will unpause in graphics thread
	private boolean exiting = false;
	
	/**
	 * 0 while a request is pending or when the board returned no score. -1 after a failed request,
	 * until javaGetScoresPoll retries it.
	 */
	public static long[] leaderboardScores = new long[6];
	
	// set by GLSurfaceView
	public int screenWidth = 320;
	public int screenHeight = 480;

	public int viewportX = 0;
	public int viewportY = 0;
	
	private long lastFrameTime = -1;

	public int frameCount = 0;
	private int retryCount = 0;
	
	// downloader slots
	private HttpDownloader[] httpDownloaders = new HttpDownloader[8];
	private int[] downloaderResults = new int[8];
	
	private native int  nativeProjectRun(int hasFocus);
	private native void nativeProjectInit(int memMax, int memTotal);
	private native void nativeSetScreenSize(int screenWidth, int screenHeight, int viewportX, int viewportY);
	public  native void nativeResume();
	private native void nativeExit();
	private native void nativeSaveState();
	
	// callback, from native
	public void saveState()
	{
		if (!exiting)
			nativeSaveState();
	}
	
	// callback, from native
	public void ddStoreBuy(int index)
	{
	}

	public DemoRenderer()
	{
		// downloader slots, all set to -1
		for (int i = 0; i < 8; i++)
			downloaderResults[i] = -1;

		leaderboardIds[0] = "841326";
		leaderboardIds[1] = "841336";
		leaderboardIds[2] = "841346";
		leaderboardIds[3] = "841356";
		leaderboardIds[4] = "841366";
		leaderboardIds[5] = "841376";
	}

	/**
	 * Returns null if the file is missing or can't be read. handleLogin treats null as "no
	 * previous user".
	 */
	public static String readLastUser(DemoActivity activity)
	{
		String userId = null;
		try
		{
			FileInputStream ins = activity.openFileInput("lastuser");
			long size = ins.getChannel().size();
			byte[] bytes = new byte[(int) size];
			ins.read(bytes, 0, (int) size);
			ins.close();
			userId = new String(bytes, "utf-8");
		}
		catch (Exception e)
		{
		}
		return userId;
	}

	/**
	 * Mode 0 replaces the whole file. Failures are ignored, so a later readLastUser may still
	 * return the previous user.
	 */
	public static void writeLastUser(DemoActivity activity, String userId)
	{
		try
		{
			FileOutputStream outs = activity.openFileOutput("lastuser", 0);
			outs.write(userId.getBytes("utf-8"));
			outs.close();
		}
		catch (Exception e)
		{
		}
	}
	
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
		// Initialize OpenGL
		nativeProjectInit((int)Runtime.getRuntime().maxMemory(),(int)Runtime.getRuntime().totalMemory());

		activity.facebook = DDFacebook.setup(activity);
		activity.twitter = new DDTwitter(activity);

		// Touches are reset only after a pause. Clearing the flag lets onDrawFrame run the game
		// again.
		if (resumePending)
		{
			((DemoGLSurfaceView)activity.glView).resetTouches();
			resumePending = false;
		}
		
		ready = true;
	}
    
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
		screenWidth = width;
		screenHeight = height;

		viewportX = 0;
		viewportY = 0;

		nativeSetScreenSize(screenWidth, screenHeight, viewportX, viewportY);
	}
	
    public void onDrawFrame(GL10 gl)
    {
    	if (!ready)
    		return;

		// render "blank" screen while Facebook or Twitter is showing
		if (DDFacebook.dialogOpen || DDTwitter.dialogOpen)
		{
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			return;
		}
		
    	// While a resume is pending or the app is exiting, no native call is made.
    	if (resumePending || exiting)
			return;

    	// Sleeps at least 1 ms, then until frameDelay ms have passed since the previous frame
    	// started. The first frame, with lastFrameTime -1, never waits.
    	if (lastFrameTime != -1)
    	{
    		try { Thread.sleep(1); } catch (Exception e) { }
    		while ((System.currentTimeMillis() - lastFrameTime) < frameDelay)
    		{
    			try { Thread.sleep(frameDelay - (System.currentTimeMillis() - lastFrameTime)); } catch (Exception e) { }
    		}
    	}
    	// Taken before the game runs, so the delay is measured from one frame's start to the next.
    	lastFrameTime = System.currentTimeMillis();

		// A login flagged by OpenFeintListener is handled here, so handleLogin and its native
		// calls run on the GL thread.
		if (userPending)
		{
			DemoActivity.openFeintListener.handleLogin(currentUser);
			userPending = false;
			currentUser = null;
		}
		// run the game
		if (nativeProjectRun(activity.hasWindowFocus) == 1)
		{
			// native code returned 1: terminate the process
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		frameCount++;
    } // end onDrawFrame
	
	// ----------------------------------------------------------------------
	//                             javaCallBacks()
	// ----------------------------------------------------------------------

	public void exit()
	{
		// Set before nativeExit so that saveState and onDrawFrame stop calling native code.
		exiting = true; // do not do anything further, except destroy the app
		nativeExit();
	}

	public String javaGetVolume()
	{
		return DemoActivity.deviceId;
	}
	
	public boolean javaWriteRMS(String rmsName, byte[] bytes, int length)
	{
		boolean result = false;
		try
		{
			FileOutputStream outs = activity.openFileOutput(rmsName, 0);
			outs.write(bytes, 0, length);
			outs.close();			
			result = true;
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	public byte[] javaReadRMS(String rmsName)
	{
		byte[] data = null;
		
		try
		{
			FileInputStream ins = activity.openFileInput(rmsName);
			long size = ins.getChannel().size();
			data = new byte[(int) size];
			ins.read(data, 0, (int) size);
			ins.close();
		}
		catch (Error e)
		{
			System.out.println("loadRMSFile: " + e);
		}
		catch (Exception e)
		{
			System.out.println("loadRMSFile: " + e);
		}
		return data;
	}

	public String javaGetAppVersion()
	{
		return activity.getVersionName();
	}
	
	public String javaGetOSVersion()
	{
		return DemoActivity.getOsRelease();
	}
	
	/**
	 * Returns -1 without touching scores when com.a.a.e.d.a().q() is false. Otherwise returns
	 * scoreState. scores needs at least 6 entries; from state 2 it may hold 0 for boards still
	 * pending.
	 */
	public int javaGetScoresPoll(int[] scores)
	{
    	if (!com.a.a.e.d.a().q())
    		return -1;
    	switch (scoreState)
    	{
    	case 1:
			scoresReceived = 0;
			for (int i = 0; i < 6; ++i)
			{
				leaderboardScores[i] = 0;
				getLeaderboardScore(i); // this runs asynchronously and sets leaderboardScores[i] later
			}
			scoreState++;
			break;
			
    	case 2:
			// check for retries
			for (int i = 0; i < 6; ++i)
			{
				// A failure callback already counted itself. Decrementing undoes that count, so 6
				// is reached only when every board has succeeded. Example: 5 successes and 1
				// failure give 6; the retry drops it to 5, and the state stays at 2. The slot is reset
				// before the request, so an answer that comes at once is not overwritten.
				if (leaderboardScores[i] == -1)
				{
					scoresReceived--;
					leaderboardScores[i] = 0;
					getLeaderboardScore(i);
				}
			}
			
			// check for "ready"
			if (scoresReceived == 6)
			{
				scoreState++;
			}
			break;
    	}

		// The long scores are narrowed to int here.
		if (scoreState >= 2)
		{
 			for (int i = 0; i < 6; ++i)
				scores[i] = (int) leaderboardScores[i];
		}
    	
    	if (scoreState == 3)
    		System.gc();
    	
		return scoreState;
	}
		
	public void javaSubmitScore(String leaderboardId, int userScore)
	{
		// Zero scores are never submitted.
		if (!com.a.a.e.d.a().f() || userScore == 0)
			return;
	    e score = new e(userScore);
	    com.a.a.a.c leaderboard = new com.a.a.a.c(leaderboardId);
	    score.a(leaderboard);
	}

	public void javaOpenFeintInit()
	{
    	if (!com.a.a.e.d.a().f())
    	{
    		com.a.a.e.d.a().o();
    	}
    	frameDelay = 33;
	}

	public boolean javaNetworkConnected()
	{
		return com.a.a.e.d.a().q();
	}

	public boolean javaLoggedIn()
	{
		boolean isLoggedIn = com.a.a.e.d.a().f();
		// Retrieval is armed only from state 0. Later reloads go through javaOFGetNewScores.
		if (isLoggedIn && com.a.a.e.d.a().q() && (scoreState == 0))
			scoreState = 1; // wait for native to call javaGetScoresPoll()
		return isLoggedIn;
	}

	public void javaOpenAchievements()
	{
		Dashboard.b();
	}
	
	public void javaVibrate(int duration)
	{
		activity.vibrate(duration);
	}
	
	public void javaSoundInit(byte[] rmsData, String program, String apiKey, String playerName, int a, int b, int c)
	{		
		DemoActivity.checkLicense(rmsData, program, apiKey, playerName, a, b, c);
	}
	
	public void javaSoundVol(int sound, int volume)
	{
		activity.setSoundVolume(sound, volume);
	}
	
	public void javaLoadSound()
	{
		activity.loadSounds();
	}
	
	public void javaPlaySound(int sound, int volume, int a, int d)
	{
		activity.playSound(sound, volume);
	}
	
	public void javaPlayMusic(int track, int volume, int a, int d)
	{
		activity.playMusic(track, volume);
	}
	
	public void javaMusicVol(int track, int volume)
	{
		activity.setMusicVolume(volume);
	}
	
	public void javaSoundStop(int sound)
	{
		DemoActivity.resetSoundSlot(sound);
	}
	
	public void javaMusicStop(int track)
	{
		DemoActivity.stopMusic();
	}
	
	public void javaResumeAudio()
	{
		DemoActivity.resumeAll();
	}

	public void javaPauseAudio()
	{
		DemoActivity.pauseAll();
	}

	public void javaSoundStopAll()
	{
		DemoActivity.stopAllSounds();
	}
	
	public boolean javaOFUserChanged()
	{
		// Read-and-clear, so each change is reported to native code once.
		boolean changed = userChanged;
		userChanged = false;
		return changed;
	}
	
	public boolean javaOFGetNewScores()
	{
		boolean hadNewScores = OpenFeintListener.newScores;
		if (OpenFeintListener.newScores)
		{
			OpenFeintListener.newScores = false;
			// A restart is skipped while state 2 waits, so no second set of requests is issued on
			// top of the outstanding ones.
			if (scoreState != 2)
				scoreState = 1;
		}
		return hadNewScores;
	}

	public void javaOpenDashBoard()
	{
		Dashboard.a();
	}

	public boolean javaOFGetReplaceType()
	{
		return replaceType;
	}
	
	public void javaOpenLeaderboard(String leaderboardId)
	{
		Dashboard.a(leaderboardId);
	}
	
	public void javaSubmitAchievement(String achievementId)
	{
		Log.d("--Distinctive--", "javaSubmitAchievement"+achievementId);
		if (com.a.a.e.d.a().f()) {
			Log.d("--Distinctive--", "submit javaSubmitAchievement"+achievementId);
			new com.a.a.a.a(achievementId).b();
		}
	}
	
	public void javaTapjoyShowOffers()
	{
	}
	
	public void javaWebView(String url)
	{
		activity.openUrl(url);
	}

	// A streamed download keeps going while the game is not exiting.
	public boolean canContinue()
	{
		return !exiting;
	}

	public void javaHttpStart(int slot, String url, byte[] body, boolean streaming)
	{
		downloaderResults[slot] = -1;
		httpDownloaders[slot] = new HttpDownloader(url, body, streaming, this);
		new Thread(httpDownloaders[slot]).start();
	}

	// -1 while the slot's download runs, then 0 success, 1 error, 2 cancelled
	public int javaHttpResult(int slot)
	{
		if (httpDownloaders[slot] != null)
			downloaderResults[slot] = httpDownloaders[slot].result;
		return downloaderResults[slot];
	}

	public byte[] javaHttpData(int slot)
	{
		return httpDownloaders[slot] == null ? null : httpDownloaders[slot].getData();
	}

	public void javaHttpCancel(int slot)
	{
		if (httpDownloaders[slot] != null)
			httpDownloaders[slot].cancel();
	}
	
	/**
	 * Asynchronous: the result arrives in LeaderboardCallback for this index. leaderboardIndex
	 * must be 0..5.
	 */
	public void getLeaderboardScore(int leaderboardIndex)
	{
		com.a.a.a.d user = com.a.a.e.d.a().e();
		(new com.a.a.a.c(leaderboardIds[leaderboardIndex])).a(user, new LeaderboardCallback(leaderboardIndex));
	}

	public void getUpdatePoints(String currencyName, int pointTotal)
	{

	}
	
	public void getUpdatePointsFailed(String error)
	{

	}
}
