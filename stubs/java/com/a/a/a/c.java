/*
 * Stand-in for the game service's leaderboard. The service keeps each board's best score per
 * player in memory, from what the game submits; ranks are computed from them. A score request is
 * answered later on the main thread, never inside the call, and fails while offline or signed out.
 */
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class c {
	public static abstract class a {
		public abstract void a();

		public abstract void a(e score);
	}

	private static final Map<String, Map<String, Long>> boards = new HashMap<String, Map<String, Long>>();

	private final Map<String, Long> scores;

	public c(String id) {
		synchronized (boards) {
			if (!boards.containsKey(id))
				boards.put(id, new HashMap<String, Long>());
			scores = boards.get(id);
		}
	}

	/** Keeps the player's best score and returns its rank. */
	int submit(String player, long value) {
		synchronized (boards) {
			Long best = scores.get(player);
			if (best == null || value > best)
				scores.put(player, value);
			return rank(player);
		}
	}

	private int rank(String player) {
		int rank = 1;
		for (long other : scores.values())
			if (other > scores.get(player))
				rank++;
		return rank;
	}

	public void a(final d player, final a callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				com.a.a.e.d service = com.a.a.e.d.a();
				if (!service.q() || !service.f() || player == null) {
					callback.a();
					return;
				}
				e score = null;
				synchronized (boards) {
					if (scores.containsKey(player.a)) {
						score = new e(scores.get(player.a));
						score.a_4 = player;
						score.d_2 = rank(player.a);
					}
				}
				callback.a(score);
			}
		});
	}
}
