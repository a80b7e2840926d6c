/*
 * Stand-in for the legacy Facebook Android SDK session object (sign-in service, not rebuilt).
 * authorize() signs in at once; request("me/feed", ..., "POST") keeps the post and answers with
 * an id for it; logout() ends the session. Only the members the app calls.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;
	/** The posts made in this session's lifetime, in order: what the wall now holds. */
	public final List<Bundle> posts = new ArrayList<Bundle>();

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "|" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(60L * 24 * 60 * 60));
		listener.onComplete(values);
	}

	/**
	 * Does nothing here; the SDK's method finishes the single sign-on that authorize() started.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || accessExpires > System.currentTimeMillis());
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long timestampMillis) {
		accessExpires = timestampMillis;
	}

	/**
	 * Only clears this object's token and expiry, making no server call, unlike the SDK, which
	 * also clears cookies and expires the session online.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
		if (!isSessionValid()) {
			throw new IOException("Not signed in");
		}
		if (!"POST".equals(httpMethod) || !graphPath.endsWith("/feed")) {
			return "false";
		}
		posts.add(new Bundle(parameters));
		return "{\"id\":\"" + posts.size() + "_" + UUID.randomUUID() + "\"}";
	}
}
