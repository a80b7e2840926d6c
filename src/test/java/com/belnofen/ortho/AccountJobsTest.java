/*
 * Drives the account screens end to end under Robolectric. The main menu is opened as registration
 * leaves it, a tile is clicked, and each screen that opens is fetched with Host.next. Results are
 * checked both in the screen text and by reading the database back, and the registered
 * PracticeServer records what the app sends.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.AppointmentDB;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.stubs.PracticeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My account, family members and the appointment diary. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** The main menu after registration, with the tile of the given menu value clicked. */
	private static MobileDentist menu(String value) {
		// Returns the menu rather than the tile's screen, so callers fetch that screen themselves
		// with Host.next.
		MobileDentist menu = Host.menu();
		Host.tile(menu, value).performClick();
		return menu;
	}

	private static AccountItem account(int id) {
		// A separate AccountDB, opened and closed around the read, sees what the screens stored.
		// It returns null for a deleted account.
		AccountDB adb = new AccountDB(RuntimeEnvironment.getApplication());
		adb.open();
		AccountItem a = adb.getAccount(id);
		adb.close();
		return a;
	}

	private static void click(ListView list, int position) {
		// ListView rows exist only after layout, so populating first keeps getChildAt from
		// returning null.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void myAccountChangesAndRunsTheUpdateAgain() throws Exception {
		PracticeServer server = Host.registered();
		// Clears what registration sent, so requests().get(0) below is the request from the
		// account update.
		server.reset();
		AccountEdit edit = Host.next(menu("my_account"));
		assertTrue(Host.texts(edit).contains("Welcome to Dr. Example!"));
		Host.type(edit, R.id.inpName, "Ann Park");
		Host.type(edit, R.id.inpEmail, "");
		edit.findViewById(R.id.btnAccountSave).performClick();
		assertEquals("Please enter an email address for this account.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused save leaves the stored name unchanged.
		assertEquals("Ann Lee", account(1).getName());

		Host.type(edit, R.id.inpEmail, "ann.park@example.com");
		Host.type(edit, R.id.inpPhone, "555-0111");
		edit.findViewById(R.id.btnAccountSave).performClick();
		AccountProcessing processing = Host.next(edit);
		// Exactly one started service runs. It sends the account key and an empty menu version to
		// the server.
		assertEquals(1, Host.runStartedServices());
		assertEquals("demo", server.requests().get(0).getString("Key"));
		assertEquals("", server.requests().get(0).getJSONObject("Versions").getString("menu"));
		SelectLocation location = Host.next(processing);
		// Position 2 of the office list is stored as location id 2, as checked below.
		click((ListView) location.findViewById(R.id.item_list), 2);
		Host.back(location, processing);
		Host.back(processing, edit);
		assertTrue(edit.isFinishing());
		AccountItem ann = account(1);
		assertEquals("Ann Park ann.park@example.com 555-0111 2",
				ann.getName() + " " + ann.getEmail() + " " + ann.getPhone() + " " + ann.getLocationID());
		// Saving this account sends no e-mail to the server.
		assertTrue(server.emails().isEmpty());

		AccountDB adb = new AccountDB(edit);
		adb.open();
		// Rewrites the stored account with different constructor flags, so the next time the edit
		// screen opens its register box is checked and Save leads to the agreement screen.
		adb.updateAccount(new AccountItem(1, "Ann Park", "ann.park@example.com", "555-0111", "demo", false, true, 1, 2));
		adb.close();
		edit = Host.next(menu("my_account"));
		assertTrue(((CheckBox) edit.findViewById(R.id.chkRegister)).isChecked());
		edit.findViewById(R.id.btnAccountSave).performClick();
		AccountAgreement agreement = Host.next(edit);
		assertTrue(agreement.getIntent().getBooleanExtra("sendSignupEmail", false));
	}

	@Test
	public void familyMemberIsAddedEditedPickedAndDeleted() throws Exception {
		Host.registered();
		AccountSelect family = Host.next(menu("family"));
		assertTrue(Host.texts(family).endsWith("\nAnn Lee (main account)\nAdd Family Member\n"));
		family.findViewById(R.id.memberListAdd).performClick();
		AccountEdit add = Host.next(family);
		assertTrue(Host.texts(add).contains("Family Member\n"));
		// Adding a family member hides the age selection.
		assertEquals(View.GONE, add.findViewById(R.id.selectAgeHolder).getVisibility());
		Host.type(add, R.id.inpName, "Ben Lee");
		add.findViewById(R.id.btnAccountSave).performClick();
		assertTrue(add.isFinishing());
		// Called by hand so the family list reloads and shows the new member.
		family.onResume();
		ListView members = (ListView) family.findViewById(R.id.member_list);
		assertEquals(2, members.getCount());

		click(members, 1);
		AccountEdit edit = Host.next(family);
		Host.type(edit, R.id.inpName, "Bea Lee");
		edit.findViewById(R.id.btnAccountSave).performClick();
		AccountItem bea = account(2);
		// Only the name was typed, yet the member's email and phone match the main account's.
		assertEquals("Bea Lee ann@example.com 555-0100", bea.getName() + " " + bea.getEmail() + " " + bea.getPhone());

		EmergencyTeeth teeth = Host.next(menu("pain_center"));
		teeth.findViewById(R.id.btnNextScreen).performClick();
		EmergencySelectType request = Host.next(teeth);
		MemberSelect pick = Host.next(request);
		assertTrue(Host.texts(pick).contains("Ann Lee\nBea Lee\n"));
		// Position 2 picks the family member. Going back to the request makes it the request's
		// account, id 2.
		click((ListView) pick.findViewById(R.id.item_list), 2);
		Host.back(pick, request);
		assertEquals(2, request.myAccount.getID());

		family.onResume();
		click(members, 1);
		AccountEdit delete = Host.next(family);
		delete.findViewById(R.id.btnAccountDelete).performClick();
		// Deleting from the edit screen removes the account row.
		assertNull(account(2));
	}

	/** Nothing starts Treatments; "Add Appointment" leads only to the care notes, no appointment is made. */
	@Test
	public void appointmentDiaryAddLeadsToTheCareNotes() throws Exception {
		Host.registered();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Treatments.class).putExtra("accountID", 1);
		Treatments diary = Robolectric.buildActivity(Treatments.class, i).setup().get();
		// Account 1 has no appointments yet, so the empty-diary text shows.
		assertTrue(Host.texts(diary).contains("No appointments have been setup."));
		diary.findViewById(R.id.treatmentAdd).performClick();
		TreatmentSelect select = Host.next(diary);
		// Treatments are listed by name, in the order TreatmentDB.getTreatments sorts them.
		assertTrue(Host.texts(select).endsWith("Braces\nClear aligners\nRetainers\n"));
		click((ListView) select.findViewById(R.id.item_list), 1);
		WebContent notes = Host.next(select);
		// The care-notes page is built from the picked treatment: its name as a heading, then each
		// note's name.
		assertTrue(notes.getIntent().getStringExtra("htmlContent").contains("<h3>Braces</h3><div><h4>Sore teeth</h4>"));
		AppointmentDB adb = new AppointmentDB(diary);
		adb.open();
		// Picking a treatment stores no appointment for account 1.
		assertEquals(0, adb.getAllApts(1).size());
		adb.close();
	}
}
