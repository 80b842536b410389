package com.app.client.net;

/**
 * Receives the upload server's status code and response body.
 */
public interface UploadListener {
    void onResponse(int statusCode, String response);
}
