/*
 * Walks the refer-a-friend and request-an-appointment flows screen by screen under Robolectric. It
 * taps menu tiles, list rows and buttons, then checks three things: what the practice server
 * recorded, what SMS the shadow SmsManager kept, and what text the last screen shows. Every test
 * starts from the account and server that setUp gets from Host.registered. Each test reads the
 * last entry of server.emails() as the message its flow produced. Sending happens inside a started
 * service, so assertions on sent mail must follow Host.runStartedServices. PracticeServer.stop
 * puts the office out of reach for the failure paths.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.stubs.PracticeServer;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Refer a friend and request an appointment, through the practice server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReferAndRequestTest {

	/** The host's contacts: one contact, 7 "Bea Friend", with one phone row and one e-mail row. */
	public static class Contacts extends ContentProvider {
		/**
		 * The projection, selection and sort order are ignored, and the cursor always holds the
		 * same single row. Its data1 column is the e-mail when the URI path ends in emails and the
		 * phone number otherwise. This lets one provider answer the contact, phone and e-mail
		 * lookups alike, all for id 7, the id the pick result in the first test points at.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "has_phone_number", "contact_id", "data2", "data1", "display_name"});
			c.addRow(new Object[] {7, 1, 7, 2, uri.getPath().endsWith("emails") ? "bea@example.com" : "555-0142", "Bea Friend"});
			return c;
		}
		/**
		 * Returning true lets Robolectric treat the provider as created; the write and type
		 * methods do nothing and return null or zero.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Replaced before every test; its recorded e-mails are what the tests inspect, always taking
	 * the most recent one.
	 */
	private PracticeServer server;

	@Before
	public void setUp() throws Exception {
		// Every test here begins with a registered account, and the server handed back is the one
		// whose traffic is asserted on.
		server = Host.registered();
	}

	/** Taps the menu tile whose value is given. */
	private static void tap(MobileDentist menu, String value) {
		Host.tile(menu, value).performClick();
	}

	/**
	 * Clicks the row at the given position. populateItems makes the shadow lay out the adapter's
	 * rows, so getChildAt returns a view instead of null. In the choice lists below, position 1
	 * opens the first choice and position 2 the second.
	 */
	private static void choose(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
	}

	/**
	 * Returns null when no alert has been shown yet, so a test can tell "no alert" apart from an
	 * alert with some message.
	 */
	private static String alert() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void referPicksAContactEditsItAndSendsEmailAndText() throws Exception {
		// Registers Contacts under the contacts authority, so the picked URI and the later phone
		// and e-mail lookups all resolve to its single row.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MobileDentist menu = Host.menu();
		tap(menu, "refer");
		ChoiceScreen choice = Host.next(menu);
		assertTrue(Host.texts(choice).contains("Select from my contacts\nEnter contact manually"));
		// Position 1 is "Select from my contacts", which leads to the contact finder.
		choose(choice, R.id.choiceList, 1);
		ReferralFind find = Host.next(choice);
		// The finder launches the contact picker by itself; the test answers that picker with the
		// URI of contact 7 as if the user had chosen it.
		Intent pick = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(find).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The middle button opens the editor already filled from the picked contact, and the next
		// assertion checks the e-mail it loaded.
		find.findViewById(R.id.btnMiddle).performClick();
		ReferralEdit edit = Host.next(find);
		assertEquals("bea@example.com", ((EditText) edit.findViewById(R.id.inpEmail)).getText().toString());
		((EditText) edit.findViewById(R.id.inpPhone)).setText("555-0143");
		edit.findViewById(R.id.btnContinue).performClick();
		// After Continue the test returns to the finder. The phone number typed in the editor, not
		// the contact's original one, is the SMS destination checked below, so edits carry back to
		// the send.
		Host.back(edit, find);
		find.findViewById(R.id.btnRight).performClick();
		ReferralProcessing processing = Host.next(find);
		// Exactly one service must have been started. Nothing is recorded by the server or the
		// SmsManager shadow until it has run.
		assertEquals(1, Host.runStartedServices());

		JSONObject sent = server.emails().get(server.emails().size() - 1);
		assertEquals("bea@example.com", sent.getString("ToEmail"));
		assertEquals("Bea Friend", sent.getString("ToName"));
		assertEquals("I recommend Demo Orthodontics", sent.getString("Subject"));
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("555-0143", sms.getDestinationAddress());
		// The SMS body, after its multipart pieces are joined, equals the e-mail's Data, so both
		// channels carry the same referral text.
		assertEquals(sent.getString("Data"), String.join("", sms.getParts()));
		assertTrue(Host.texts(Host.next(processing)).contains("Dr. Example will welcome your friend."));
	}

	@Test
	public void referWarnsWithoutAgreementAndWithNothingToSendTo() throws Exception {
		// Writes the account directly. This update and the later one differ only in the sixth
		// constructor argument, false then true. With false, the refer tile must show the
		// registration alert and start no screen.
		AccountDB adb = new AccountDB(RuntimeEnvironment.getApplication());
		adb.open();
		adb.updateAccount(new AccountItem(1, "Ann Lee", "ann@example.com", "555-0100", "demo", false, true, 1, 0));
		MobileDentist menu = Host.menu();
		tap(menu, "refer");
		assertEquals("Please register with Dr. Example before using this feature.", alert());
		assertNull(shadowOf(menu).getNextStartedActivity());

		adb.updateAccount(new AccountItem(1, "Ann Lee", "ann@example.com", "555-0100", "demo", true, true, 1, 0));
		// The database is closed before the second tap, once the account allows referrals.
		adb.close();
		tap(menu, "refer");
		ChoiceScreen choice = Host.next(menu);
		// Position 2 is "Enter contact manually", which opens the editor directly.
		choose(choice, R.id.choiceList, 2);
		ReferralEdit edit = Host.next(choice);
		// Continue with every field empty still moves on to the finder. Because the finder was
		// reached from the editor, it must not launch the contact picker.
		edit.findViewById(R.id.btnContinue).performClick();
		ReferralFind find = Host.next(edit);
		assertNull("no picker after Continue", shadowOf(find).getNextStartedActivity());
		find.findViewById(R.id.btnRight).performClick();
		// With neither an e-mail nor a phone number, sending is refused with this alert and no
		// processing screen starts.
		assertEquals("Please provide an email address or a phone number to send this referral to.", alert());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void aReferralThatCannotGoSaysSo() throws Exception {
		MobileDentist menu = Host.menu();
		tap(menu, "refer");
		ChoiceScreen choice = Host.next(menu);
		choose(choice, R.id.choiceList, 2);
		ReferralEdit edit = Host.next(choice);
		((EditText) edit.findViewById(R.id.inpEmail)).setText("bea@example.com");
		edit.findViewById(R.id.btnContinue).performClick();
		ReferralFind find = Host.next(edit);
		// Stopping the server after the details are entered makes the send in the service fail.
		// The result screen then reports that the office could not be reached.
		PracticeServer.stop();
		find.findViewById(R.id.btnRight).performClick();
		ReferralProcessing processing = Host.next(find);
		assertEquals(1, Host.runStartedServices());
		assertTrue(Host.texts(Host.next(processing)).contains("We could not reach the office. Please check your connection."));
	}

	/** ChoiceScreen as MobileDentist's request_apt block builds it for the main account. */
	private static ChoiceScreen requestChoice() {
		// The request_apt tile opens a browser in these tests (checked below), so the choice
		// screen is built directly with the extras that tile would pass. choiceTitles and
		// choiceIntents pair by index: list position 1 leads to RequestAptTreatment and position 2
		// to RequestAptSchedule.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChoiceScreen.class)
				.putExtra("accountID", 1)
				.putExtra("choiceTitles", new String[] {"Request next available", "Request to fit my schedule"})
				.putExtra("choiceIntents", new String[] {"RequestAptTreatment", "RequestAptSchedule"})
				.putExtra("choiceHeader", "How would you like to request an appointment?")
				.putExtra("shouldSelectAccount", true);
		return Robolectric.buildActivity(ChoiceScreen.class, i).setup().get();
	}

	@Test
	public void requestToFitMyScheduleEmailsTheOffice() throws Exception {
		MobileDentist menu = Host.menu();
		tap(menu, "request_apt");
		// The tile must hand off to an http view intent instead of opening an in-app screen.
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());

		ChoiceScreen choice = requestChoice();
		choose(choice, R.id.choiceList, 2);
		RequestAptSchedule schedule = Host.next(choice);
		ListView days = (ListView) schedule.findViewById(R.id.scheduleList);
		shadowOf(days).populateItems();
		// Clicks the day row at index 2 and sets its time-of-day group to time2. The e-mail below
		// expects this choice to read as "Tuesday: Morning".
		days.getChildAt(2).performClick();
		((RadioGroup) days.getChildAt(2).findViewById(R.id.timeOfDay)).check(R.id.time2);
		schedule.findViewById(R.id.requestContinue).performClick();
		RequestAptTreatment treatment = Host.next(schedule);
		// Treatment row 2 is the one the e-mail names as Clear aligners.
		choose(treatment, R.id.item_list, 2);
		RequestAptProcessing processing = Host.next(treatment);
		assertEquals(1, Host.runStartedServices());

		JSONObject sent = server.emails().get(server.emails().size() - 1);
		assertEquals("Appointment Request", sent.getString("Subject"));
		assertEquals("appointments@example.com", sent.getString("ToEmail"));
		assertTrue(sent.getString("Data"), sent.getString("Data").contains("Treatment: Clear aligners\n"));
		// The schedule comes last in Data, after the treatment line. Each day line ends with a
		// space before its newline.
		assertTrue(sent.getString("Data"), sent.getString("Data").endsWith("availability below.\n\nTuesday: Morning \n"));
		assertTrue(Host.texts(Host.next(processing)).contains("Our front desk will call you"));
	}

	@Test
	public void requestNextAvailableAsksForACallAndScheduleNeedsTheNetwork() throws Exception {
		ChoiceScreen choice = requestChoice();
		choose(choice, R.id.choiceList, 1);
		RequestAptTreatment treatment = Host.next(choice);
		choose(treatment, R.id.item_list, 1);
		RequestAptProcessing processing = Host.next(treatment);
		Host.runStartedServices();
		Host.next(processing);
		JSONObject sent = server.emails().get(server.emails().size() - 1);
		// Without a schedule, the message ends with the treatment line followed by the call-me
		// request.
		assertTrue(sent.getString("Data").endsWith("Treatment: Braces\n\nPlease call me to book the next available appointment."));
		// The same request with the office out of reach says it did not go.
		PracticeServer.stop();
		// The same treatment screen is reused after the server stops, so this second request
		// differs from the first only in the office being unreachable.
		choose(treatment, R.id.item_list, 1);
		processing = Host.next(treatment);
		Host.runStartedServices();
		assertTrue(Host.texts(Host.next(processing)).contains("We could not reach the office. Please check your connection."));

		// Returning to the same choice screen, the schedule path checks connectivity before
		// continuing. With no active network it shows the alert and starts nothing.
		choose(choice, R.id.choiceList, 2);
		RequestAptSchedule schedule = Host.next(choice);
		ConnectivityManager cm = (ConnectivityManager) schedule.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		schedule.findViewById(R.id.requestContinue).performClick();
		assertEquals("We could not reach the office. Please check your connection.", alert());
		assertNull(shadowOf(schedule).getNextStartedActivity());
	}
}
