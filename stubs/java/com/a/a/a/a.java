/*
 * Stand-in for the game service's achievement: b() unlocks it for the signed-in player. The
 * service keeps the unlocked ones in memory as "player/achievement".
 */
package com.a.a.a;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class a {
	public static final Set<String> unlocked = Collections.synchronizedSet(new HashSet<String>());

	private final String id;

	public a(String id) {
		this.id = id;
	}

	public void b() {
		unlocked.add(com.a.a.e.d.a().e().a + "/" + id);
	}
}
