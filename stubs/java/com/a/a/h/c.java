/*
 * Stand-in for the game service's listener: a() when the player signs out, a(player) when a
 * player signs in.
 */
package com.a.a.h;

public abstract class c {
	public abstract void a();

	public abstract void a(com.a.a.a.d player);
}
