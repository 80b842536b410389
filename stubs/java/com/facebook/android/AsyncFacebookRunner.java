/*
 * Stand-in for the Facebook SDK's asynchronous Graph requests: request answers later, on a thread
 * of its own, with the JSON that the stand-in Facebook holds at the path.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String path, final RequestListener listener) {
		new Thread() {
			public void run() {
				listener.onComplete(facebook.graph(path), null);
			}
		}.start();
	}
}
