/*
 * Stand-in for the Facebook SDK's error from the service, carrying its message.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
