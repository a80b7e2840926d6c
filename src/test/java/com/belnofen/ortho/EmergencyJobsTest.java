/*
 * Walks the pain report and the photo consult from their menu tiles to the results screen. Each
 * flow runs the started EmergencyService through Host and reads the email the server recorded.
 * tile opens a fresh menu on each call, so values written by content() are read. noPhoto and send
 * step through the photo and comments screens. Further tests cover three EMERGENCY_SEND_VALUE
 * settings: one hides the tile, one dials instead of sending, one confirms before sending. Another
 * test sends with an account whose practice field is "#".
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.UpdateDB;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.stubs.PracticeServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pain report and the photo consult, through the practice server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJobsTest {

	/**
	 * Set by Host.registered in setUp; its emails() list holds the messages the emergency service
	 * sent.
	 */
	private PracticeServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.registered();
	}

	/** The main menu after registration, its tile with the given word tapped; null if it has none. */
	private static <T extends Activity> T tile(String value) throws Exception {
		// A fresh menu on every call, so database changes made earlier in the test decide which
		// tiles it shows.
		MobileDentist menu = Host.menu();
		View tile = Host.tile(menu, value);
		// Returning null instead of failing lets a test assert that a tile is hidden.
		if (tile == null) {
			return null;
		}
		tile.performClick();
		return Host.next(menu);
	}

	/** The practice's content with one value changed, stored as DataService stores it. */
	private static void content(String key, String value) throws Exception {
		// Decodes with the platform default charset and edits only the first practice's
		// ContentList. Every entry whose ContentValue matches is changed; if none matches, the
		// list is written back unchanged.
		JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/practice.json"))))
				.getJSONArray("Practices").getJSONObject(0).getJSONArray("ContentList");
		for (int k = 0; k < list.length(); k++) {
			if (list.getJSONObject(k).getString("ContentValue").equals(key)) {
				list.getJSONObject(k).put("Content", value);
			}
		}
		// The application context is used because no screen exists yet when this runs.
		UpdateDB udb = new UpdateDB(RuntimeEnvironment.getApplication());
		udb.open();
		udb.updateContent(list);
		udb.close();
	}

	/**
	 * Types the comments, presses the comments button and opens whatever screen that starts. In
	 * these tests that screen is EmergencyProcessing.
	 */
	private static <T extends Activity> T send(EmergencyComments comments, String text) throws Exception {
		((EditText) comments.findViewById(R.id.inpComments)).setText(text);
		comments.findViewById(R.id.btnComments).performClick();
		return Host.next(comments);
	}

	/**
	 * Goes from descriptions to the photo screen and skips the photo, landing on the comments
	 * screen.
	 */
	private static EmergencyComments noPhoto(EmergencyDescriptions descriptions) throws Exception {
		descriptions.findViewById(R.id.btnSend).performClick();
		TakePhoto photo = Host.next(descriptions);
		photo.findViewById(R.id.btnNoPic).performClick();
		return Host.next(photo);
	}

	/**
	 * Teeth with tags 3 and 14 are tapped, then pain rows 1 and 4. The email body must list the
	 * pain types as Toothache, Swelling and the teeth as 3, 14. The report goes as an email to the
	 * emergency address and also as a multipart SMS.
	 */
	@Test
	public void painReportReachesThePractice() throws Exception {
		EmergencyTeeth teeth = tile("pain_center");
		teeth.findViewById(R.id.teethHolder).findViewWithTag(3).performClick();
		teeth.findViewById(R.id.teethHolder).findViewWithTag(14).performClick();
		teeth.findViewById(R.id.btnNextScreen).performClick();
		EmergencySelectType types = Host.next(teeth);
		ListView list = (ListView) types.findViewById(R.id.emergencyPainList);
		shadowOf(list).populateItems();
		// populateItems must run first, or getChildAt would find no rows to click.
		list.getChildAt(1).findViewById(R.id.painCheck).performClick();
		list.getChildAt(4).findViewById(R.id.painCheck).performClick();
		types.findViewById(R.id.btnNextScreen).performClick();
		EmergencyScale scale = Host.next(types);
		((SeekBar) scale.findViewById(R.id.seekPain)).setProgress(6);
		scale.findViewById(R.id.btnIntensity).performClick();
		EmergencyProcessing processing = send(noPhoto(Host.next(scale)), "Hurts when I bite");
		assertEquals(1, Host.runStartedServices());

		EmergencyResults results = Host.next(processing);
		assertTrue(Host.texts(results).contains("Demo Orthodontics has your message and will call you back."));
		assertEquals(1, server.emails().size());
		JSONObject sent = server.emails().get(0);
		assertEquals("emergency@example.com", sent.getString("ToEmail"));
		assertEquals("ann@example.com", sent.getString("FromEmail"));
		assertEquals("Emergency - Ann Lee", sent.getString("Subject"));
		String body = sent.getString("Data");
		assertTrue(body, body.contains("Pain scale: 7\nPain types: Toothache, Swelling\nTeeth: 3, 14\n"));
		assertTrue(body, body.endsWith("Hurts when I bite"));
		// Without a photo the email carries no Image key at all.
		assertFalse(sent.has("Image"));
		assertEquals("5550199", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
	}

	/**
	 * The first gallery result points at a media row that does not exist, so an alert asks for
	 * another photo and no preview opens. The second result points at a real row backed by a file.
	 * The app then saves that picture as tmp/tmpImage.jpg and sends it Base64 encoded without line
	 * breaks. ImageExt is .jpg even though the copied file is a PNG.
	 */
	@Test
	public void photoConsultSendsThePhoto() throws Exception {
		TakePhoto photo = tile("photo");
		photo.findViewById(R.id.btnChoosePic).performClick();
		// A picture with no file behind it: the user is asked to pick again.
		Intent gallery = shadowOf(photo).getNextStartedActivity();
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
		assertEquals("No image found. Please try to take or select another photo.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(photo).getNextStartedActivity());
		// The second press queues a fresh gallery intent, which receiveResult answers below.
		photo.findViewById(R.id.btnChoosePic).performClick();
		// The gallery's answer: a picture it holds in the media store.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "smile.jpg");
		// The resolver fills in a DATA path for the new row, but no file exists there until the
		// test copies one in.
		Uri uri = photo.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = photo.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File picture = new File(c.getString(0));
		picture.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/images/logo_mo.png"), picture.toPath());
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		TakePhotoPreview preview = Host.next(photo);
		preview.findViewById(R.id.btnSubmitPic).performClick();
		EmergencyProcessing processing = send(Host.next(preview), "Is this gap normal?");
		assertEquals(1, Host.runStartedServices());

		EmergencyResults results = Host.next(processing);
		assertTrue(Host.texts(results).contains("Dr. Example will look at your photo and get back to you."));
		JSONObject sent = server.emails().get(0);
		assertEquals("Photo Consult - Ann Lee", sent.getString("Subject"));
		assertTrue(sent.getString("Data").endsWith("Is this gap normal?"));
		// The sent Image must match the saved copy byte for byte once encoded.
		File saved = new File(photo.getDir("tmp", 0), "tmpImage.jpg");
		assertTrue(saved.length() > 0);
		assertEquals(Base64.encodeToString(Files.readAllBytes(saved.toPath()), Base64.NO_WRAP), sent.getString("Image"));
		assertEquals(".jpg", sent.getString("ImageExt"));
	}

	/**
	 * Three settings are tried in turn. 0 hides the pain_center tile. 3 makes Send on the
	 * descriptions screen dial the practice. 1 asks for confirmation before EmergencyProcessing
	 * starts. A photo consult, built with isEmergency false, skips that question.
	 */
	@Test
	public void sendValueHidesDialsOrConfirms() throws Exception {
		content("EMERGENCY_SEND_VALUE", "0");
		assertNull(tile("pain_center"));

		content("EMERGENCY_SEND_VALUE", "3");
		// accountID 1 matches the registered account; the intent is reused for each screen built
		// below.
		Intent toDescriptions = new Intent().putExtra("accountID", 1);
		EmergencyDescriptions descriptions = Robolectric.buildActivity(EmergencyDescriptions.class, toDescriptions).setup().get();
		descriptions.findViewById(R.id.btnSend).performClick();
		Intent dial = shadowOf(descriptions).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0199", dial.getDataString());

		content("EMERGENCY_SEND_VALUE", "1");
		// A new descriptions screen is built after each content change, so the new send value is
		// in place when it opens.
		descriptions = Robolectric.buildActivity(EmergencyDescriptions.class, toDescriptions).setup().get();
		EmergencyComments comments = noPhoto(descriptions);
		comments.findViewById(R.id.btnComments).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Send this to Demo Orthodontics now?", shadowOf(confirm).getMessage().toString());
		// While the dialog is open nothing is queued; peek keeps the queue untouched for the check
		// after the click.
		assertNull(shadowOf(comments).peekNextStartedActivity());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler run and start the processing screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EmergencyProcessing.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		// A photo consult is sent without asking.
		comments = Robolectric.buildActivity(EmergencyComments.class, new Intent(toDescriptions).putExtra("isEmergency", false)).setup().get();
		comments.findViewById(R.id.btnComments).performClick();
		assertEquals(EmergencyProcessing.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendingWithNoAccountKeyWarnsAndSendsNothing() throws Exception {
		AccountDB adb = new AccountDB(RuntimeEnvironment.getApplication());
		adb.open();
		AccountItem a = adb.getAccount();
		// Every field is copied from the stored account except the fifth, which becomes "#"; the
		// same row id makes this update the existing account.
		adb.updateAccount(new AccountItem(a.getID(), a.getName(), a.getEmail(), a.getPhone(), "#", a.getAgreement(),
				a.getLocationSelected(), a.getAgeType(), a.getLocationID()));
		adb.close();
		EmergencyDescriptions descriptions = Robolectric.buildActivity(EmergencyDescriptions.class,
				new Intent().putExtra("accountID", 1)).setup().get();
		EmergencyComments comments = noPhoto(descriptions);
		comments.findViewById(R.id.btnComments).performClick();
		assertEquals("Please register with Dr. Example before using this feature.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(comments).peekNextStartedActivity());
		// No service runs and no email is recorded, so the warning alone stops the send.
		assertEquals(0, Host.runStartedServices());
		assertTrue(server.emails().isEmpty());
	}
}
