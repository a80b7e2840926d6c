/*
 * Stand-in for the dental practice's server, which can't be had: a small working replacement of
 * the JSON-over-HTTP API the app's JSONClient talks to (Clients/GetInformation and Emails/SendEmail
 * on /json, Payments/ProcessPayment on /payment, the billing stand-in) and of the image files its
 * replies name (/images/<file>). The practices come from stubs/practice.json, the images from
 * stubs/images/, both relative to the working directory (the project root). It runs in the test JVM
 * and in the start run; tests read what the app sent through emails(), payments() and requests().
 */
package com.belnofen.ortho.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeServer {
	public static final int PORT = 8765;

	/* VERSION NAME -> SECTION OF THE GETINFORMATION REPLY */
	private static final String[][] SECTIONS = {
		{"client", "ClientInfo"}, {"contact", "ContactList"}, {"facebook", "FacebookList"},
		{"location", "LocationList"}, {"education", "EducationList"}, {"links", "LinkList"},
		{"doctor", "DoctorList"}, {"special", "SpecialList"}, {"page", "PageList"},
		{"social", "SocialList"}, {"menu", "MenuList"}, {"content", "ContentList"},
		{"email", "EmailList"}, {"pain_type", "PainTypeList"}, {"treatment", "TreatmentList"},
		{"note_type", "NoteTypeList"}, {"treatment_note", "TreatmentNoteList"}};

	private static PracticeServer running;
	private static volatile boolean approve = false;

	private final File imageDir = new File("stubs/images");
	private final HttpServer http;
	private final List<JSONObject> practices = new ArrayList<JSONObject>();
	private final List<JSONObject> emails = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> payments = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** Starts the server once on PORT; later calls return the running one. */
	public static synchronized PracticeServer start() {
		if (running == null) {
			try {
				running = new PracticeServer();
			} catch (Exception e) {
				throw new IllegalStateException("practice server did not start: " + e, e);
			}
		}
		return running;
	}

	/** Stops the server, as when the office can't be reached; the next start() starts it again. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	/** Set by a test: true makes ProcessPayment approve, false (the default) decline. */
	public static void setApprove(boolean value) {
		approve = value;
	}

	/** Each SendEmail Param received, in order. */
	public List<JSONObject> emails() {
		return snapshot(emails);
	}

	/** Each ProcessPayment Param received, in order. */
	public List<JSONObject> payments() {
		return snapshot(payments);
	}

	/** Each GetInformation Param received, in order. */
	public List<JSONObject> requests() {
		return snapshot(requests);
	}

	public void reset() {
		emails.clear();
		payments.clear();
		requests.clear();
		approve = false;
	}

	private PracticeServer() throws IOException, JSONException {
		/* LOAD PRACTICES; A SECTION A PRACTICE LACKS COMES FROM "Shared" */
		JSONObject file = new JSONObject(new String(Files.readAllBytes(new File("stubs/practice.json").toPath()), StandardCharsets.UTF_8));
		JSONObject shared = file.optJSONObject("Shared");
		JSONArray list = file.getJSONArray("Practices");
		for (int i = 0; i < list.length(); i++) {
			JSONObject practice = list.getJSONObject(i);
			for (String[] s : SECTIONS) {
				if (!practice.has(s[1]) && shared != null && shared.has(s[1])) practice.put(s[1], shared.get(s[1]));
			}
			practices.add(practice);
		}

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		http.createContext("/json", this::handleJson);
		http.createContext("/payment", this::handlePayment);
		http.createContext("/images/", this::handleImage);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "practice-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/* POST /json: Clients/GetInformation, Emails/SendEmail */
	private void handleJson(HttpExchange ex) throws IOException {
		JSONObject packet = readPacket(ex);
		if (packet == null) return;
		String call = packet.optString("Class") + "/" + packet.optString("Method");
		JSONObject param = packet.optJSONObject("Param");
		if (param == null) param = new JSONObject();
		try {
			if (call.equals("Clients/GetInformation")) {
				requests.add(param);
				reply(ex, 200, getInformation(param));
			} else if (call.equals("Emails/SendEmail")) {
				emails.add(param);
				reply(ex, 200, message("Email sent."));
			} else {
				reply(ex, 200, message("Unknown method " + call + "."));
			}
		} catch (JSONException e) {
			reply(ex, 500, message("Server error: " + e.getMessage()));
		}
	}

	/* POST /payment: Payments/ProcessPayment, the billing stand-in */
	private void handlePayment(HttpExchange ex) throws IOException {
		JSONObject packet = readPacket(ex);
		if (packet == null) return;
		String call = packet.optString("Class") + "/" + packet.optString("Method");
		if (!call.equals("Payments/ProcessPayment")) {
			reply(ex, 200, message("Unknown method " + call + "."));
			return;
		}
		JSONObject param = packet.optJSONObject("Param");
		payments.add(param == null ? new JSONObject() : param);
		reply(ex, 200, message(approve ? "SUCCESS:Payment approved." : "DECLINED:The card was declined."));
	}

	/* GET /images/<file>: a file from stubs/images */
	private void handleImage(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/images/".length());
		File f = new File(imageDir, name);
		if (!ex.getRequestMethod().equals("GET") || name.isEmpty() || name.contains("/") || name.contains("\\")
				|| name.startsWith(".") || !f.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private JSONObject getInformation(JSONObject param) throws JSONException {
		String key = param.optString("Key").trim();
		int clientID = param.optInt("ClientID", 0);

		/* PRACTICES WITH THIS KEY */
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : practices) {
			if (p.getString("Key").equalsIgnoreCase(key)) found.add(p);
		}
		if (found.isEmpty()) return message("Dentist not found.");

		/* ONE PRACTICE, OR THE ONE CLIENTID NAMES */
		JSONObject chosen = found.size() == 1 ? found.get(0) : null;
		for (JSONObject p : found) {
			if (chosen == null && p.getJSONObject("ClientInfo").getInt("ClientID") == clientID) chosen = p;
		}

		JSONObject result = message(chosen == null ? "select" : "success");
		if (chosen == null) {
			/* SELECT: EVERY PRACTICE'S CLIENTINFO */
			JSONArray clients = new JSONArray();
			for (JSONObject p : found) clients.put(p.getJSONObject("ClientInfo"));
			result.put("Data", clients);
			return result;
		}

		/* SECTIONS; NULL WHERE THE APP ALREADY HOLDS THE CURRENT VERSION */
		JSONObject have = param.optJSONObject("Versions");
		JSONObject current = chosen.getJSONObject("Versions");
		JSONObject data = new JSONObject();
		for (String[] s : SECTIONS) {
			boolean upToDate = have != null && have.has(s[0]) && current.has(s[0])
					&& have.getString(s[0]).equals(current.getString(s[0]));
			data.put(s[1], upToDate || !chosen.has(s[1]) ? JSONObject.NULL : chosen.get(s[1]));
		}
		JSONObject versions = new JSONObject();
		for (Iterator<String> it = current.keys(); it.hasNext();) {
			String name = it.next();
			versions.put(name, current.get(name));
		}
		data.put("Versions", versions);
		result.put("Data", data);
		return result;
	}

	/** Reads a POSTed JSON packet; answers and returns null when it is not one. */
	private JSONObject readPacket(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			reply(ex, 405, message("POST only."));
			return null;
		}
		try (InputStream in = ex.getRequestBody()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			reply(ex, 400, message("Bad packet: " + e.getMessage()));
			return null;
		}
	}

	private static JSONObject message(String text) {
		JSONObject o = new JSONObject();
		try {
			o.put("Message", text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static List<JSONObject> snapshot(List<JSONObject> list) {
		synchronized (list) {
			return new ArrayList<JSONObject>(list);
		}
	}
}
