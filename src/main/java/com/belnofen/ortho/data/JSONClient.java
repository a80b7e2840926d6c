/*
 * Sends one request per call. post serializes the packet as UTF-8 JSON, sends it with a fixed
 * length and timeouts, reads the whole reply and parses it as one JSON object. isSecure is
 * instance state that stays set once changed, so a client reused after setIsSecure(true) keeps
 * sending Com to PAYMENT_URL.
 */
package com.belnofen.ortho.data;

import android.content.Context;
import android.util.Log;

import com.belnofen.ortho.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON packets to the practice server and returns its parsed reply. Com posts to POST_URL;
 * ComSecure, or Com after setIsSecure(true), posts to PAYMENT_URL. The calls block, so they run
 * on worker threads.
 */
public class JSONClient {
	public static final String LOG_TAG = JSONClient.class.getSimpleName();

	private Context context;
	private boolean isSecure = false;

	public JSONClient(Context context) {
		this.context = context;
	}

	/**
	 * The envelope {"Class": cls, "Method": method}; callers add "Param".
	 */
	public static JSONObject getPacket(String cls, String method) {
		JSONObject packet = new JSONObject();
		try {
			packet.put("Class", cls);
			// put throws only for a null name or a non-finite number, which these constant names
			// and string values cannot cause.
			packet.put("Method", method);
		} catch (JSONException e) {
			Log.d(LOG_TAG, e.toString());
		}
		return packet;
	}

	public void setIsSecure(boolean secure) {
		this.isSecure = secure;
	}

	public JSONObject Com(JSONObject packet) throws IOException, JSONException {
		return post(context.getString(isSecure ? R.string.PAYMENT_URL : R.string.POST_URL), packet);
	}

	public JSONObject ComSecure(JSONObject packet) throws IOException, JSONException {
		return post(context.getString(R.string.PAYMENT_URL), packet);
	}

	private JSONObject post(String url, JSONObject packet) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			/* SEND THE PACKET */
			byte[] body = packet.toString().getBytes("UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The exact byte length is declared before the body is written, so the body streams
			// without buffering and a Content-Length header goes out. This must be set before
			// getOutputStream.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			/* READ THE REPLY */
			int code = conn.getResponseCode();
			// For a status of 400 or above the error stream is read, so a JSON error body is
			// returned to the caller like a normal reply instead of throwing.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// An error status with no body at all becomes an IOException.
			if (in == null) throw new IOException("HTTP " + code + " from " + url);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				reply.write(buf, 0, n);
			}
			in.close();
			// A reply that is not a JSON object throws JSONException to the caller.
			return new JSONObject(reply.toString("UTF-8"));
		} finally {
			// Runs after success and after any exception, so the connection is always released.
			conn.disconnect();
		}
	}
}
