package com.elritia.ChainSurfer;

final class OpenFeintListener
extends com.a.a.h.c
{
	public static boolean newScores;
	private static String lastUser;
	private static DemoActivity activity;

	private boolean initialized = false;

	public static void setActivity(DemoActivity a)
	{
		activity = a;
	}

	@Override
	public final void a()
	{
		DDOpenFeint.nativeUserLoggedOut();
	}

	/**
	 * Runs on OpenFeint's thread. It only passes the user along; onDrawFrame handles it on the GL
	 * thread.
	 */
	@Override
	public final void a(com.a.a.a.d currentUser)
	{
		DemoRenderer.currentUser = currentUser;
		DemoRenderer.userPending = true;
	}

	public final void handleLogin(com.a.a.a.d currentUser)
	{
		// if this is a different user from the last one we saw, then it's a user switch...
		if(!initialized)
		{
			// The stored user is read once per listener; after that it is tracked in memory.
			lastUser = DemoRenderer.readLastUser(activity);
			initialized = true;
		}
		// When no user was stored, the login counts as the same user: userChanged is set and
		// replaceType cleared.
		if ((lastUser != null) && !currentUser.a.equals(lastUser))
			DemoRenderer.replaceType = true;
		else
		{
			DemoRenderer.userChanged = true;
			DemoRenderer.replaceType = false;
		}

		// remember the user file persisted
		DemoRenderer.writeLastUser(activity, currentUser.a);
		lastUser = currentUser.a;
		newScores = true;

		DDOpenFeint.nativeUserLoggedIn(currentUser.a);

		// load the leaderboard scores asynchronously
		for (int i = 0; i < 6; ++i)
			((DemoGLSurfaceView)activity.glView).renderer.getLeaderboardScore(i);
	}
}
