package com.app.profile;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.app.client.net.UploadListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The hosting app as the library sees it: its activity, its resources, messages to the user and
 * uploads. The activity creates it once with the upload server's address; getInstance() then
 * gives it.
 */
public final class AppHost {
    private static AppHost instance;

    private final Activity activity;
    private final String uploadUrl;

    public AppHost(Activity activity, String uploadUrl) {
        this.activity = activity;
        this.uploadUrl = uploadUrl;
        instance = this;
    }

    public static AppHost getInstance() {
        return instance;
    }

    /** The drawable id for "@drawable/name", or 0 when the text names no drawable of the app. */
    public static int getResourceId(String res) {
        if (res == null || !res.startsWith("@drawable/")) {
            return 0;
        }
        Context context = instance.getContext();
        return context.getResources().getIdentifier(res.substring(10), "drawable", context.getPackageName());
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Shows the text to the user, from any thread. */
    public void showMessage(final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the bytes to the upload server under the key and file name, off the UI thread, and
     * hands the status code and response body to the listener (status 0 when it could not connect).
     */
    public void uploadFile(final String key, final String fileName, final byte[] data, final String contentType,
            final UploadListener listener) {
        new Thread(new Runnable() {
            public void run() {
                int status = 0;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl + "/" + URLEncoder.encode(key, "UTF-8")
                            + "?name=" + URLEncoder.encode(fileName, "UTF-8")).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("PUT");
                    conn.setRequestProperty("Content-Type", contentType);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                    status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    for (int n; in != null && (n = in.read(chunk)) > 0;) {
                        response.write(chunk, 0, n);
                    }
                    body = response.toString("UTF-8");
                } catch (Exception e) {
                    body = e.toString();
                }
                listener.onResponse(status, body);
            }
        }).start();
    }
}
