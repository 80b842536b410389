/*
 * Stand-in for the licence library's checker and its licence server. The server always refuses:
 * a(f) answers later, on the main thread, through f.a(NOT_LICENSED, policy), never through f.a().
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class d {
	/** The refusal code the stand-in server answers with. */
	public static final int NOT_LICENSED = 0x123;

	private final k policy;

	public d(Context context, k policy, String publicKey, int serverManagedPolicy, int atLeastApiLevel,
			int atMostApiLevel) {
		this.policy = policy;
	}

	public void a(final f callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.a(NOT_LICENSED, policy.policy);
			}
		});
	}
}
