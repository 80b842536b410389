/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt: the real one signs in and
 * posts only through Facebook's own hosts. authorize signs in the local account that the settings
 * facebook.name, facebook.first_name, facebook.last_name, facebook.gender and facebook.locale give
 * (it cancels when facebook.name is unset); the feed dialog keeps a post made from its params. The
 * profile and the posts are what graph answers for "me" and for a post id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static final Map<String, JSONObject> objects = new ConcurrentHashMap<String, JSONObject>();
	private volatile String accessToken;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String name = System.getProperty("facebook.name");
		if (name == null) {
			listener.onCancel();
			return;
		}
		Map<String, Object> me = new HashMap<String, Object>();
		me.put("id", Integer.toHexString(name.hashCode()));
		me.put("name", name);
		for (String field : new String[] { "first_name", "last_name", "gender", "locale" })
			me.put(field, System.getProperty("facebook." + field));
		objects.put("me", new JSONObject(me));
		accessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** A sign-in activity's result other than RESULT_OK ends the session. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			accessToken = null;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		Map<String, Object> post = new HashMap<String, Object>();
		for (String key : params.keySet())
			post.put(key, params.get(key));
		post.put("message", params.getString("message", params.getString("name")));
		String id = UUID.randomUUID().toString();
		post.put("id", id);
		objects.put(id, new JSONObject(post));
		Bundle values = new Bundle();
		values.putString("post_id", id);
		listener.onComplete(values);
	}

	/** The JSON at a Graph path: the signed-in profile for "me", a post by its id, else an error. */
	String graph(String path) {
		JSONObject object = objects.get(path);
		if (object == null || ("me".equals(path) && !isSessionValid())) {
			Map<String, Object> error = new HashMap<String, Object>();
			error.put("type", "GraphMethodException");
			error.put("message", "Unsupported get request: " + path);
			return "{\"error\":" + new JSONObject(error) + "}";
		}
		return object.toString();
	}
}
