/*
 * Smoke-tests every activity the manifest declares. Each is built with extras like those its
 * starters pass, and must show some text, or for the splash and menu a logo, with no unfilled
 * {dentist_name}. A second test checks that drawables, assets, string arrays and KEY_ strings
 * looked up by name exist. Before opening screens, openAll seeds two aligners and an appointment
 * and reads the first contact, so screens that load rows by ID find them. It returns the screens
 * that threw or showed nothing, and both passes expect that list to be empty. The second pass runs
 * after the stored content is replaced by an empty array.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.data.AppointmentDB;
import com.belnofen.ortho.data.ContactDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.UpdateDB;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Every screen the manifest declares opens with its starters' extras and shows its texts; the resources the code reads by name. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void everyDeclaredScreenOpensWithItsTexts() throws Exception {
		Host.registered();
		// An empty list means every screen passed; otherwise each failing screen's name and text
		// appear in the assertion message.
		assertEquals("[]", openAll().toString());
		// A practice that sends no content: the screens that parse content or fill in {dentist_name} take the default strings.
		UpdateDB u = new UpdateDB(app);
		u.open();
		// Storing an empty content array makes the listed screens fall back to their default
		// strings. They must still show text and must not leave {dentist_name} unfilled.
		u.updateContent(new JSONArray());
		u.close();
		assertEquals("[]", openAll("MobileDentist", "AlignerSettings", "RequestAptSchedule", "AccountEdit", "ReferralEdit", "ReferralResults").toString());
	}

	@Test
	public void resourcesAreWhereTheCodeReadsThem() throws Exception {
		Host.registered();
		Resources res = app.getResources();
		// The menu falls back to the drawable named by each menu value when no icon was downloaded.
		for (File f : app.getDir("menu", 0).listFiles()) f.delete();
		MobileDentist menu = Host.menu();
		ListView tiles = (ListView) menu.findViewById(R.id.main_menu);
		Set<String> icons = new HashSet<>();
		// Footer rows are skipped. Each row has up to three icon slots, and only the slots that
		// hold a drawable are collected.
		for (int k = 0; k < tiles.getAdapter().getCount() - tiles.getFooterViewsCount(); k++) {
			View row = tiles.getAdapter().getView(k, null, tiles);
			for (int id : new int[]{R.id.icon1, R.id.icon2, R.id.icon3}) {
				ImageView icon = (ImageView) row.findViewById(id);
				if (icon.getDrawable() != null) icons.add(res.getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
			}
		}
		// 22 distinct drawable names in total, so every menu value must have a matching drawable.
		assertEquals(22, icons.size());
		for (String name : new String[]{"logo_mo", "timer", "contact_empty", "visa", "mastercard", "amex", "discover", "na"}) {
			// Reads the R.drawable field by name through reflection. A renamed or missing resource
			// fails here with NoSuchFieldException.
			int id = R.drawable.class.getField(name).getInt(null);
			assertEquals(name, res.getResourceEntryName(id));
			assertNotNull(res.getDrawable(id));
		}
		// Opening the asset throws if flag.png is missing; closing it right away keeps the stream
		// from leaking.
		app.getAssets().open("flag.png").close();
		String[] keys = res.getStringArray(R.array.location_key);
		// The location names and location keys are parallel arrays, so their lengths must match.
		// The first key is demo.
		assertEquals(res.getStringArray(R.array.location).length, keys.length);
		assertEquals("demo", keys[0]);
		// Each KEY_X names the content key X, under which the practice's ContentList was stored.
		InfoDB idb = new InfoDB(app);
		idb.open();
		for (Field f : R.string.class.getFields()) {
			// Skips fields that are not KEY_ strings, and those not found under that name as
			// string resources.
			if (!f.getName().startsWith("KEY_") || res.getIdentifier(f.getName(), "string", app.getPackageName()) == 0) continue;
			// Each value must equal its name minus the prefix; for example, a field KEY_special
			// must hold "special". That value is then the key whose stored content must exist.
			assertEquals(f.getName().substring(4), res.getString(f.getInt(null)));
			assertNotNull(f.getName(), idb.getContent(res.getString(f.getInt(null)), null));
		}
		idb.close();
	}

	/** Opens every Activity of the manifest (or only those named); returns the ones that threw or show no text. */
	private List<String> openAll(String... only) throws Exception {
		AccountDB acc = new AccountDB(app);
		acc.open();
		// Every screen is opened for the registered account's ID.
		int me = acc.getAccount().getID();
		acc.close();
		AlignerDB al = new AlignerDB(app);
		al.open();
		// Adds two aligners for the account and keeps the returned IDs, which the aligner screens
		// receive as current and next.
		int upper = al.addAligner(me, 1), lower = al.addAligner(me, 2);
		al.close();
		AppointmentDB ap = new AppointmentDB(app);
		ap.open();
		// An appointment at the current time in seconds, so the appointment and treatment-note
		// screens have a row to load.
		int apt = ap.addApt(me, (int) (System.currentTimeMillis() / 1000));
		ap.close();
		ContactDB co = new ContactDB(app);
		co.open();
		// Uses the first stored contact; this fails if registration stored none.
		int contact = co.getContacts().get(0).getContactID();
		co.close();

		// The three billing screens share one set of card extras.
		Object[] card = {"accountID", me, "creditCardNumber", "4111111111111111", "expirationDate", "12/30", "securityCode", "123"};
		Object[] none = {};
		// Maps each screen's simple class name to a flat key, value, key, value array. Screens
		// missing from the map get only accountID.
		Map<String, Object[]> extras = new HashMap<>();
		extras.put("SplashScreen", none);
		extras.put("MobileDentist", none);
		extras.put("Setup", none);
		extras.put("MemberSelect", none);
		extras.put("SelectDentist", none);
		extras.put("Update", none);
		extras.put("AccountAgreement", new Object[]{"accountID", me, "sendSignupEmail", true, "isSetup", true});
		extras.put("AccountProcessing", new Object[]{"accountID", me, "clientID", 1});
		extras.put("AccountEdit", new Object[]{"accountID", me, "shouldUpdateData", true});
		extras.put("SelectLocation", new Object[]{"accountID", me, "titleDisplay", "Select"});
		extras.put("EmergencyDescriptions", new Object[]{"accountID", me, "emergencyScale", 5});
		extras.put("TakePhoto", new Object[]{"accountID", me, "isEmergency", true, "nextIntent", "EmergencyComments", "contentID", 5});
		extras.put("TakePhotoPreview", new Object[]{"accountID", me, "isEmergency", true, "nextIntent", "EmergencyComments", "contentID", 5});
		extras.put("EmergencyComments", new Object[]{"accountID", me, "isEmergency", true, "contentID", 5});
		extras.put("EmergencyProcessing", new Object[]{"accountID", me, "isEmergency", true, "contentID", 5, "emergencyComments", "Sore"});
		extras.put("EmergencyResults", new Object[]{"accountID", me, "isEmergency", true});
		extras.put("ChoiceScreen", new Object[]{"accountID", me, "choiceHeader", "How would you like to choose a contact to refer to?",
				"choiceTitles", new String[]{"Select from my contacts", "Enter contact manually"}, "choiceIntents", new String[]{"ReferralFind", "ReferralEdit"}});
		extras.put("ReferralProcessing", new Object[]{"accountID", me, "referName", "Bo", "referEmail", "bo@example.com", "referPhone", "555-0111"});
		extras.put("RequestAptTreatment", new Object[]{"accountID", me, "requestAptSchedule", "Mon: Anytime"});
		extras.put("RequestAptProcessing", new Object[]{"accountID", me, "requestAptSchedule", "Mon: Anytime", "treatmentName", "Braces"});
		extras.put("BillPaySplash", new Object[]{"accountID", me, "leftTitle", "Continue", "htmlContent", "<h2>Pay</h2>", "menuID", 20});
		extras.put("Billing", card);
		extras.put("Review", card);
		extras.put("BillPaymentProcessing", card);
		extras.put("BillPayComplete", new Object[]{"accountID", me, "testBillComplete", true});
		extras.put("AlignerSettings", new Object[]{"accountID", me, "alignerCurrent", upper, "alignerNext", lower});
		extras.put("AlignerChange", new Object[]{"accountID", me, "alignerCurrent", upper, "alignerNext", lower});
		extras.put("AlignerFinish", new Object[]{"accountID", me, "alignerCurrent", upper});
		extras.put("TreatmentNotes", new Object[]{"accountID", me, "aptID", apt});
		extras.put("TreatmentNoteEdit", new Object[]{"accountID", me, "aptTreatmentID", 0, "aptTreatmentNoteID", 0});
		extras.put("AptSetDate", new Object[]{"accountID", me, "aptID", apt});
		extras.put("AptSetTime", new Object[]{"accountID", me, "aptID", apt, "didEditApt", true});
		extras.put("AptInformation", new Object[]{"accountID", me, "aptID", apt, "didEditApt", true});
		extras.put("SpecialList", new Object[]{"accountID", me, "tableName", "special", "fileName", "special_mo_", "folderName", "specials",
				"clientID", 1, "doUpdate", false, "version", new String[]{"special"}, "orderByPriority", true});
		extras.put("PageList", new Object[]{"accountID", me, "tableName", "page", "fileName", "page_mo_", "folderName", "pages"});
		extras.put("LinkContent", new Object[]{"accountID", me, "leftTitle", "Next", "htmlContent", "<h2>Helpful Links</h2>", "menuID", 19});
		extras.put("WebContent", new Object[]{"accountID", me, "htmlContent", "<html><body>Mon-Thu</body></html>",
				"leftAction", Intent.ACTION_DIAL, "leftTitle", "Call Our Office", "leftContent", "tel:555-0100"});
		extras.put("PageInfo", new Object[]{"accountID", me, "leftTitle", "meet_doctor", "htmlContent", "<h2>Meet the Doctor</h2>"});
		extras.put("SendEmail", new Object[]{"accountID", me, "contentID", contact});
		extras.put("SendEmailProcessing", new Object[]{"accountID", me, "contentID", contact, "emailSubject", "Question", "emailBody", "Hi"});

		ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The declared count is fixed. Adding or removing an activity in the manifest must update
		// it here and, if the new screen needs extras, in the map above.
		assertEquals(63, declared.length);
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : declared) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			// Given any names, only those screens are opened; with none, all are.
			if (only.length > 0 && !Arrays.asList(only).contains(name)) continue;
			Object[] kv = extras.containsKey(name) ? extras.get(name) : new Object[]{"accountID", me};
			Intent i = new Intent().setClassName(app, info.name);
			// Steps through the pairs two at a time and chooses the putExtra overload from the
			// value's type. Anything that is not an Integer, Boolean or String[] is cast to
			// String.
			for (int k = 0; k < kv.length; k += 2) {
				Object v = kv[k + 1];
				if (v instanceof Integer) i.putExtra((String) kv[k], (Integer) v);
				else if (v instanceof Boolean) i.putExtra((String) kv[k], (Boolean) v);
				else if (v instanceof String[]) i.putExtra((String) kv[k], (String[]) v);
				else i.putExtra((String) kv[k], (String) v);
			}
			try {
				// setup() runs create, start and resume, so text filled in during any of those
				// steps is included.
				Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), i).setup().get();
				// The window title (the app's label) is no screen text; the splash and the menu show images.
				String shown = Host.texts(a).replaceFirst("^" + a.getTitle() + "\n", "") + web(a.getWindow().getDecorView());
				ImageView logo = (ImageView) a.findViewById(R.id.logo);
				// The splash and menu pass only if the logo has a drawable. Every other screen
				// fails on blank text or on a {dentist_name} left unreplaced.
				boolean images = a instanceof SplashScreen || a instanceof MobileDentist;
				if (images ? logo.getDrawable() == null : shown.trim().isEmpty() || shown.contains("{dentist_name}")) failed.add(name + ": " + shown);
			} catch (Throwable t) {
				// Catching every Throwable records the failing screen and lets the loop go on to
				// the rest.
				t.printStackTrace();
				failed.add(name + ": " + t);
			}
		}
		return failed;
	}

	/** The text of the HTML the screen's web views were given. */
	private static String web(View v) {
		// Takes the HTML last given to the web view, drops style blocks and all tags, and ends it
		// with a newline; for example "<h2>Pay</h2>" becomes "Pay\n". A web view given no HTML
		// yields "".
		if (v instanceof WebView) {
			ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
			return d == null ? "" : d.data.replaceAll("(?s)<style.*?</style>|<[^>]*>", "") + "\n";
		}
		String s = "";
		// The loop condition also tests for ViewGroup, so a leaf view that is not a web view
		// contributes "".
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) s += web(((ViewGroup) v).getChildAt(k));
		return s;
	}
}
