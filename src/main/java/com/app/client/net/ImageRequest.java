/*
 * Downloads and decodes one image on a new thread each time execute() is called. Subclasses supply
 * the URL, the HTTP method and an optional fallback URL, which replaces a null or empty URL. The
 * result arrives on that worker thread as onSuccess with the bitmap, or as onError with a reason.
 */
package com.app.client.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image off the UI thread. getFallbackUrl() is tried when getUrl() gives no URL; the
 * result goes to onSuccess or onError on the fetching thread.
 */
public abstract class ImageRequest {
    public abstract void onSuccess(Bitmap bitmap);

    public abstract void onError(String reason);

    public abstract String getUrl();

    public abstract String getMethod();

    public String getFallbackUrl() {
        return null;
    }

    public final void execute() {
        new Thread(new Runnable() {
            public void run() {
                String url = getUrl();
                if (url == null || url.length() == 0) {
                    url = getFallbackUrl();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(getMethod());
                    // Any status other than 200 ends the request here as "HTTP <code>", and the
                    // body is never read.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        onError("HTTP " + conn.getResponseCode());
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for bytes it cannot decode, so a 200 response that
                    // is not an image still reaches onError.
                    if (bitmap == null) {
                        onError("not an image");
                    } else {
                        onSuccess(bitmap);
                    }
                } catch (Exception e) {
                    onError(e.toString());
                }
            }
        }).start();
    }
}
