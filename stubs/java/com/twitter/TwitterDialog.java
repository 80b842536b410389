/*
 * Stand-in for the Twitter sign-in dialog, outside code that can't be had: a dialog with a WebView
 * on the sign-in page. When the WebView goes to an address that carries oauth_verifier, it hands
 * the verifier to onComplete and closes; cancelling calls onCancel, a page error onError.
 */
package com.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TwitterDialog extends Dialog {
	public interface DialogListener {
		void onCancel();

		void onComplete(String verifier);

		void onError(String error);
	}

	private final String url;
	private final DialogListener listener;

	public TwitterDialog(Context context, String url, DialogListener listener) {
		super(context);
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(getContext());
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String address, Bitmap favicon) {
				String verifier = Uri.parse(address).getQueryParameter("oauth_verifier");
				if (verifier != null) {
					dismiss();
					listener.onComplete(verifier);
				}
			}

			@Override
			public void onReceivedError(WebView view, int code, String description, String address) {
				dismiss();
				listener.onError(description);
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		web.loadUrl(url);
		setContentView(web);
	}
}
