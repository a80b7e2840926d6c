/*
 * Stand-in for the legacy Facebook SDK's asynchronous runner (sign-in service, not rebuilt):
 * the app only builds one and names its listener type.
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

	/**
	 * Keeps nothing; the SDK's runner holds this session for its requests.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
