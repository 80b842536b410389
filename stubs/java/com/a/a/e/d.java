/*
 * Stand-in for the game service itself, which is not rebuilt: it signs in the local player whose
 * id the setting gameservice.player gives (local-player when unset) and tells the listener; it is
 * online when Android's connectivity says so.
 */
package com.a.a.e;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class d {
	private static d instance;

	private final Context context;
	private final com.a.a.h.c listener;
	private com.a.a.a.d player;

	private d(Context context, com.a.a.h.c listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public static void a(Context context, com.a.a.h.a settings, com.a.a.h.c listener) {
		instance = new d(context, listener);
	}

	public static d a() {
		return instance;
	}

	/** The game's current activity; the stand-in shows no screens of its own, so it needs none. */
	public void a(Activity current) {
	}

	/** Signs the player in and tells the listener. */
	public void o() {
		player = new com.a.a.a.d(System.getProperty("gameservice.player", "local-player"));
		listener.a(player);
	}

	public boolean f() {
		return player != null;
	}

	public boolean q() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public com.a.a.a.d e() {
		return player;
	}
}
