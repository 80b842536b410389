/*
 * Stand-in for the game service's dashboard pages. It keeps which page was asked for last in
 * shown: "dashboard", "achievements" or "leaderboard/<id>".
 */
package com.openfeint.api.ui;

public class Dashboard {
	public static volatile String shown;

	public static void a() {
		shown = "dashboard";
	}

	public static void b() {
		shown = "achievements";
	}

	public static void a(String leaderboardId) {
		shown = "leaderboard/" + leaderboardId;
	}
}
