/*
 * Stand-in for the game service's player; a is the player's id.
 */
package com.a.a.a;

public class d {
	public final String a;

	public d(String id) {
		a = id;
	}
}
