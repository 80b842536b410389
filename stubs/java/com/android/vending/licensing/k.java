/*
 * Stand-in for the licence library's policy: it keeps the policy argument that the checker hands
 * on with its answer.
 */
package com.android.vending.licensing;

import android.content.Context;

public class k {
	final int policy;

	public k(Context context, h obfuscator, int policy, int atLeastApiLevel, int atMostApiLevel) {
		this.policy = policy;
	}
}
