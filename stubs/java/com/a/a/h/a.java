/*
 * Stand-in for the game service's settings: the game's name, product key, secret and app id. The
 * stand-in service runs on this device and needs none of them to answer.
 */
package com.a.a.h;

public class a {
	public a(String name, String key, String secret, String appId) {
	}
}
