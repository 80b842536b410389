/*
 * Stand-in for the licence library's obfuscator settings (salt, package, version). The stand-in
 * server refuses every check, so nothing is cached and nothing needs obfuscating.
 */
package com.android.vending.licensing;

public class h {
	public h(byte[] salt, String packageName, String version) {
	}
}
