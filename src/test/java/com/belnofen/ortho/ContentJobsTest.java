/*
 * Drives the main menu's content screens under Robolectric and checks what each one shows or
 * starts. Each test taps a menu tile, opens the started screen with Host.next, and checks one of
 * three things: the HTML loaded into its WebView, its visible texts, or the intent it fires. setUp
 * runs Host.registered before opening the menu, so every tile reads the practice data DataService
 * stored. Tests that rewrite rows through UpdateDB must call open() again, because a menu built
 * earlier still holds the old tiles. The email tests also read what the server object recorded.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.belnofen.ortho.data.UpdateDB;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Practice content, contact and map from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

	/**
	 * Returned by Host.registered; its emails() and requests() lists hold what the app sent during
	 * the test, and the email tests read them.
	 */
	private PracticeServer server;
	/**
	 * Reassigned after a test rewrites the database, so tile and tap search the rebuilt menu
	 * rather than the one from setUp.
	 */
	private MobileDentist menu;

	/**
	 * Registration must come before open(), or the menu would be built before the practice data is
	 * in the database.
	 */
	@Before
	public void setUp() throws Exception {
		server = Host.registered();
		menu = open();
	}

	/**
	 * Host.menu passes isSetup, so the menu opens without starting another update and shows
	 * exactly what the database holds now.
	 */
	private static MobileDentist open() {
		return Host.menu();
	}

	/** The tile of the menu value; null when hidden. */
	private View tile(String value) {
		return Host.tile(menu, value);
	}

	/**
	 * The unchecked generic return means a wrong target type fails with ClassCastException at the
	 * caller's assignment. A hidden tile gives null here and a NullPointerException on the click.
	 */
	private <T extends Activity> T tap(String value) throws Exception {
		tile(value).performClick();
		return Host.next(menu);
	}

	/**
	 * Only content loaded through loadDataWithBaseURL into webContent is seen, and only the last
	 * such load.
	 */
	private static String html(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL().data;
	}

	private static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// Robolectric does not lay out list rows by itself; populateItems builds them so
		// getChildAt and item clicks reach real rows.
		shadowOf(list).populateItems();
		return list;
	}

	/** Taps a list row and returns the screen or browser intent it started. */
	private static Intent pick(Activity a, int position) {
		// The click passes a null view and id 0, so the screen's listener must act on the position
		// alone.
		list(a, R.id.item_list).performItemClick(null, position, 0);
		// Peek rather than get leaves the intent queued, so a later Host.next on the same screen
		// still opens it.
		return shadowOf(a).peekNextStartedActivity();
	}

	private static JSONObject demo() throws Exception {
		// The path is relative to the process working directory, and only the first entry of
		// Practices is returned. Tests edit that copy and write parts of it back through UpdateDB.
		String json = new String(Files.readAllBytes(Paths.get("stubs/practice.json")), "UTF-8");
		return new JSONObject(json).getJSONArray("Practices").getJSONObject(0);
	}

	/**
	 * The list shows three treatments in that order, so position 2 is Clear aligners. The notes
	 * page must carry that treatment's heading and its own notes, and not the text checked by
	 * assertFalse.
	 */
	@Test
	public void plannerShowsTheTappedTreatmentsCareNotes() throws Exception {
		TreatmentSelect select = tap("planner");
		assertTrue(Host.texts(select).contains("Braces\nClear aligners\nRetainers"));
		pick(select, 2);
		String notes = html(Host.next(select));
		assertTrue(notes.contains("<h3>Clear aligners</h3><div><h4>New trays</h4>"));
		assertTrue(notes.contains("<h4>Wear time</h4>"));
		assertFalse(notes.contains("About clear aligners"));
	}

	@Test
	public void mapPickOpensThatOfficeOnTheMap() throws Exception {
		SelectLocation offices = tap("map");
		pick(offices, 2);
		// Picking an office finishes the list with a result. Only after Host.back delivers that
		// result does the menu start the geo intent checked next.
		Host.back(offices, menu);
		assertEquals("geo:0,0?q=Office Two+200 Sample Avenue+Shelbyville+CA+00001&z=15",
				shadowOf(menu).getNextStartedActivity().getDataString());
	}

	/**
	 * Contact row 1 is Sam Sample. The left button dials that contact and the right one opens
	 * SendEmail. Spinner position 1 is expected to send the subject Billing question. The Data
	 * field is built from the registered account's name and phone, Ann Lee and 555-0100 from
	 * Host.registered, followed by a blank line and the typed comments.
	 */
	@Test
	public void contactEmailReachesThePracticeWithTheChosenSubject() throws Exception {
		Contact contacts = tap("contact");
		list(contacts, R.id.contact_list).performItemClick(null, 1, 0);
		WebContent page = Host.next(contacts);
		assertTrue(html(page).contains("<h3>Sam Sample</h3>"));
		page.findViewById(R.id.btnLeft).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0102", dial.getDataString());
		page.findViewById(R.id.btnRight).performClick();
		SendEmail email = Host.next(page);
		((Spinner) email.findViewById(R.id.selectSubject)).setSelection(1);
		((EditText) email.findViewById(R.id.inpComments)).setText("Can I move my visit?");
		email.findViewById(R.id.btnSend).performClick();
		// The email goes before the wait screen's bind connects; the screen still moves on.
		SendEmailProcessing processing = Host.nextServedFirst(email);
		// Exactly one started service intent is run; a second would mean the send was started
		// twice.
		assertEquals(1, Host.runStartedServices());
		JSONObject sent = server.emails().get(0);
		// The address is the chosen contact's, not a general practice address.
		assertEquals("sam@example.com", sent.getString("ToEmail"));
		assertEquals("Billing question", sent.getString("Subject"));
		assertEquals("From: Ann Lee (555-0100)\n\nCan I move my visit?", sent.getString("Data"));
		SendEmailResults results = Host.next(processing);
		assertTrue(Host.texts(results).contains("Thanks, your message is on its way to Demo Orthodontics."));
	}

	/**
	 * The server is stopped before Send, so the service's request cannot go through. The flow
	 * still reaches a results screen, and that screen shows the connection message instead of the
	 * thanks. The screen is built directly with accountID 1, the registered account, and contentID
	 * 2.
	 */
	@Test
	public void anEmailThatCannotGoSaysSo() throws Exception {
		SendEmail email = Robolectric.buildActivity(SendEmail.class,
				new Intent().putExtra("accountID", 1).putExtra("contentID", 2)).setup().get();
		((EditText) email.findViewById(R.id.inpComments)).setText("Can I move my visit?");
		PracticeServer.stop();
		email.findViewById(R.id.btnSend).performClick();
		SendEmailProcessing processing = Host.next(email);
		assertEquals(1, Host.runStartedServices());
		assertTrue(Host.texts(Host.next(processing)).contains("We could not reach the office. Please check your connection."));
	}

	/**
	 * With the comments field left empty, Send only raises the alert: no screen starts, no service
	 * runs and no email is recorded.
	 */
	@Test
	public void sendWithEmptyCommentsOnlyAlerts() throws Exception {
		SendEmail email = Robolectric.buildActivity(SendEmail.class,
				new Intent().putExtra("accountID", 1).putExtra("contentID", 2)).setup().get();
		email.findViewById(R.id.btnSend).performClick();
		assertEquals("Please provide comments for this message.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(email).getNextStartedActivity());
		assertEquals(0, Host.runStartedServices());
		assertTrue(server.emails().isEmpty());
	}

	@Test
	public void contentListsShowTheirRowsAndOpenTheirItems() throws Exception {
		// specialsUpdated is static and outlives a test; clearing it makes the specials screen
		// start its AccountProcessing update first.
		MobileDentist.specialsUpdated = false;
		SpecialList specials = tap("specials");
		AccountProcessing update = Host.next(specials);
		Host.runStartedServices();
		// The update's request is the second one recorded since setUp. Its Versions object is
		// expected to report special version 3.
		assertEquals("{\"special\":\"3\"}", server.requests().get(1).getJSONObject("Versions").toString());
		// The rows appear only after the update screen's result is handed back to the specials
		// screen.
		Host.back(update, specials);
		ListView rows = list(specials, R.id.item_list);
		assertTrue(Host.texts(specials).contains("Free Consultation\nWhitening Offer"));
		// getView with a null convertView builds row 1 fresh, and that row's specialIcon must be
		// visible.
		ImageView icon = (ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.specialIcon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		pick(specials, 1);
		assertTrue(html(Host.next(specials)).contains("app_specials/special_mo_2.png' /></div><h2>Whitening Offer</h2>"));
		// On a second visit to specials, the new screen starts nothing, so the update does not run
		// again.
		assertNull(shadowOf((Activity) tap("specials")).getNextStartedActivity());

		assertTrue(Host.texts(tap("doctors")).contains("Dr. Pat Example\nDr. Lee Sample"));
		SpecialList education = tap("education");
		pick(education, 0);
		assertTrue(html(Host.next(education)).contains("<h2>Caring for Braces</h2><p>Brush after every meal"));
		// Social and links rows open browser intents; pick returns the started intent, so its data
		// is the link URL.
		assertEquals("http://www.example.com/twitter", pick(tap("social"), 1).getDataString());
		assertEquals("http://www.example.com/insurance", pick(tap("links"), 1).getDataString());

		// The education tile's intent is taken from the menu and redirected with setClass to
		// PageList. This checks that PageList, given the same extras, shows exactly the rows the
		// education screen shows.
		tile("education").performClick();
		Intent asked = shadowOf(menu).getNextStartedActivity();
		PageList pages = Robolectric.buildActivity(PageList.class, asked.setClass(menu, PageList.class)).setup().get();
		assertEquals(Host.texts(education), Host.texts(pages));
		// pick only peeks, so Host.next below still opens the detail intent. The same intent is
		// then redirected with setClass to PageInfo.
		Intent detail = pick(pages, 0);
		assertTrue(html(Host.next(pages)).contains("<h2>Caring for Braces</h2>"));
		PageInfo info = Robolectric.buildActivity(PageInfo.class, detail.setClass(menu, PageInfo.class)).setup().get();
		assertTrue(html(info).contains("<h2>Caring for Braces</h2>"));
	}

	@Test
	public void contentPagesAndAddressesOpenFromTheMenu() throws Exception {
		Services services = tap("services");
		pick(services, 0);
		assertTrue(html(Host.next(services)).contains("<h2>Braces</h2><p>Braces are small brackets"));
		String meet = html(tap("meet_doctor"));
		assertTrue(meet.contains("<h3>Meet Dr. Example</h3><div class='imageHolder'><img src='file://"));
		assertTrue(meet.contains("app_pages/page_mo_1.png' /></div><div class='caption'>Dr. Pat Example</div>"));
		WebContent hours = tap("hours");
		assertTrue(html(hours).contains("<b>Fri</b> 8:00 am - 1:00 pm") && Host.texts(hours).contains("Call Our Office"));
		hours.findViewById(R.id.btnLeft).performClick();
		assertEquals("tel:555-0100", shadowOf(hours).getNextStartedActivity().getDataString());
		tile("website").performClick();
		assertEquals("http://www.example.com", shadowOf(menu).getNextStartedActivity().getDataString());
		tile("newsletter").performClick();
		assertEquals("http://www.example.com/newsletter", shadowOf(menu).getNextStartedActivity().getDataString());
	}

	/**
	 * Each update empties one source behind a tile: the send value is set to 0, doctor and social
	 * specials are cleared, and treatment notes are emptied. The menu is reopened so it rebuilds
	 * its tiles from the changed rows.
	 */
	@Test
	public void menuHidesEmptySectionsAndFallsBackToBundledIcons() throws Exception {
		UpdateDB udb = new UpdateDB(menu);
		udb.open();
		udb.updateContent(new JSONArray("[{ContentValue: 'EMERGENCY_SEND_VALUE', Content: '0'}]"));
		udb.updateSpecials(new JSONArray(), "doctor");
		udb.updateSpecials(new JSONArray(), "social");
		udb.updateTreatmentNotes(new JSONArray());
		udb.close();
		// With map.png gone from the menu directory, the map tile must fall back to
		// R.drawable.map. The website tile keeps its stored icon, so its drawable has no resource
		// id (-1).
		assertTrue(new File(menu.getDir("menu", 0), "map.png").delete());
		menu = open();
		for (String hidden : new String[] {"pain_center", "doctors", "social", "services"}) {
			assertNull(hidden, tile(hidden));
		}
		ListView tiles = (ListView) menu.findViewById(R.id.main_menu);
		// Footer views are excluded so only menu rows count; with four tiles hidden, 9 rows
		// remain.
		assertEquals(9, tiles.getAdapter().getCount() - tiles.getFooterViewsCount());
		ImageView map = (ImageView) ((ViewGroup) tile("map")).getChildAt(0);
		assertEquals(R.drawable.map, shadowOf(map.getDrawable()).getCreatedFromResId());
		ImageView website = (ImageView) ((ViewGroup) tile("website")).getChildAt(0);
		assertEquals(-1, shadowOf(website.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aWideItemTakesARowOfItsOwn() throws Exception {
		JSONArray items = demo().getJSONArray("MenuList");
		// Giving item 2 a Priority of 150 is what makes it wide in this test; nothing else in the
		// menu list changes.
		items.getJSONObject(2).put("Priority", 150);
		UpdateDB udb = new UpdateDB(menu);
		udb.open();
		udb.updateMenu(items);
		udb.close();
		menu = open();
		View wide = tile(items.getJSONObject(2).getString("Value"));
		// The tile's parent is the row view, so the row's other ids can be checked from it.
		View row = (View) wide.getParent();
		// In a wide row fLayoutIcon3 shows while icon1 and the right-hand tile are gone, so the
		// item fills the row alone. The menu then has 12 rows.
		assertEquals(View.VISIBLE, row.findViewById(R.id.fLayoutIcon3).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.icon1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.menuRight).getVisibility());
		ListView tiles = (ListView) menu.findViewById(R.id.main_menu);
		assertEquals(12, tiles.getAdapter().getCount() - tiles.getFooterViewsCount());
	}

	/**
	 * Trims lists down to one item each. One doctor or one contact then opens its page directly
	 * instead of a list. A treatment with no notes says No information available. Links with intro
	 * Content show an intro page first. Empty Website and Newsletter values raise alerts instead
	 * of opening anything.
	 */
	@Test
	public void singleItemsOpenStraightAndEmptyOnesSayWhy() throws Exception {
		JSONObject d = demo();
		d.getJSONArray("DoctorList").remove(1);
		d.getJSONArray("ContactList").remove(0);
		d.getJSONArray("TreatmentNoteList").remove(0);
		// MenuList index 18 is the item whose Content the links tile shows as an intro page, as
		// the taps below rely on.
		d.getJSONArray("MenuList").getJSONObject(18).put("Content", "<p>Forms and insurance.</p>");
		d.getJSONObject("ClientInfo").put("Website", "").put("Newsletter", "");
		UpdateDB udb = new UpdateDB(menu);
		udb.open();
		udb.updateSpecials(d.getJSONArray("DoctorList"), "doctor");
		udb.updateContacts(d.getJSONArray("ContactList"));
		udb.updateTreatmentNotes(d.getJSONArray("TreatmentNoteList"));
		udb.updateMenu(d.getJSONArray("MenuList"));
		udb.updateClient(d.getJSONObject("ClientInfo"), true);
		udb.close();
		menu = open();

		assertTrue(html(tap("doctors")).contains("<h2>Dr. Pat Example</h2>"));
		WebContent contact = tap("contact");
		assertTrue(html(contact).contains("<h3>Sam Sample</h3>"));
		contact.findViewById(R.id.btnRight).performClick();
		// With a single contact, the contact tile opens WebContent directly, and its right button
		// still leads to SendEmail.
		assertEquals(SendEmail.class, Host.next(contact).getClass());
		Services services = tap("services");
		pick(services, 0);
		assertTrue(html(Host.next(services)).contains("<h2>Braces</h2>No information available"));
		LinkContent intro = tap("links");
		assertTrue(Host.texts(intro).contains("Next"));
		intro.findViewById(R.id.btnLeft).performClick();
		assertTrue(Host.texts(Host.next(intro)).contains("Patient Forms\nInsurance Information"));
		for (String value : new String[] {"website", "newsletter"}) {
			tile(value).performClick();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Could not open " + value + ".", shadowOf(alert).getMessage().toString());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the dismissal run before the next tile is tapped.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Neither tile started an activity; each only showed its alert.
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Removing row 0 leaves the insurance link first. With the intro Content empty, the links
		// tile skips both the intro and the list and opens that link straight from the menu.
		d.getJSONArray("LinkList").remove(0);
		d.getJSONArray("MenuList").getJSONObject(18).put("Content", "");
		udb.open();
		udb.updateLinks(d.getJSONArray("LinkList"), "links");
		udb.updateMenu(d.getJSONArray("MenuList"));
		udb.close();
		menu = open();
		tile("links").performClick();
		assertEquals("http://www.example.com/insurance", shadowOf(menu).getNextStartedActivity().getDataString());

		// An intro page with no links left: Continue opens nothing.
		d.getJSONArray("MenuList").getJSONObject(18).put("Content", "<p>Forms and insurance.</p>");
		// Intro text is put back but the link list is emptied, so the intro still shows yet its
		// button has nothing to open.
		udb.open();
		udb.updateLinks(new JSONArray(), "links");
		udb.updateMenu(d.getJSONArray("MenuList"));
		udb.close();
		menu = open();
		intro = tap("links");
		intro.findViewById(R.id.btnLeft).performClick();
		assertNull(shadowOf(intro).getNextStartedActivity());
	}
}
