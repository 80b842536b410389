/*
 * Stand-in for the licence library's callback type: a() when the licence is allowed, a(int, int)
 * when it is refused or the check fails.
 */
package com.android.vending.licensing;

public interface f {
	void a();

	void a(int reason, int policy);
}
