/*
 * Drives registration and content updates end to end under Robolectric. Setup collects the
 * account, then AccountAgreement and AccountProcessing follow. The service that processing starts
 * talks to the practice server, and afterwards the tests inspect the server's recorded requests
 * and e-mails along with ClientDB and AccountDB. setUp starts the server, resets it and binds
 * services, so that Host.runStartedServices can run whatever each screen started. From there the
 * tests continue through the location or dentist picker to the menu, or check the not-found alert
 * and result codes.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.stubs.PracticeServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register, update and choose the practice, through the practice server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndUpdateTest {

	private PracticeServer server;

	/**
	 * Tests read requests and e-mails by fixed index, so the server is reset before each one.
	 */
	@Before
	public void setUp() {
		server = PracticeServer.start();
		server.reset();
		Host.bindServices();
	}

	@Test
	public void registerLoadsThePracticeAndShowsItsMenu() throws Exception {
		Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		Host.type(setup, R.id.inpName, "Ann Lee");
		Host.type(setup, R.id.inpEmail, "ann@example.com");
		Host.type(setup, R.id.inpPhone, "555-0100");
		setup.findViewById(R.id.btnAccountSave).performClick();
		AccountAgreement agreement = Host.next(setup);
		agreement.findViewById(R.id.btnContinue).performClick();
		AccountProcessing processing = Host.next(agreement);
		// The registration work runs only in this single started service. The e-mail, client and
		// agreement checks that follow depend on it having run.
		assertEquals(1, Host.runStartedServices());

		JSONObject sent = server.emails().get(0);
		assertEquals("Patient Registration - Ann Lee", sent.getString("Subject"));
		ClientDB cdb = new ClientDB(processing);
		cdb.open();
		assertEquals("Demo Orthodontics", cdb.getClient().getName());
		cdb.close();
		AccountDB adb = new AccountDB(processing);
		adb.open();
		assertTrue(adb.getAccount().getAgreement());
		adb.close();
		SelectLocation location = Host.next(processing);
		ListView offices = (ListView) location.findViewById(R.id.item_list);
		// Picks the office at position 1 without populating rows, passing the list itself as the
		// clicked view.
		offices.performItemClick(offices, 1, 1);
		Host.back(location, processing);
		// Coming back from the location picker finishes the processing screen, which hands control
		// back to the agreement screen and then on to the menu.
		assertTrue(processing.isFinishing());
		Host.back(processing, agreement);
		MobileDentist menu = Host.next(agreement);
		ListView tiles = (ListView) menu.findViewById(R.id.main_menu);
		// Footer rows are excluded, so the menu has 11 tiles, and the menu directory holds 22
		// downloaded files.
		assertEquals(11, tiles.getAdapter().getCount() - tiles.getFooterViewsCount());
		assertEquals(22, menu.getDir("menu", 0).list().length);
		// A created-from resource id of -1 means the logo was not loaded from a packaged drawable.
		// The next line checks that the downloaded logo file exists.
		assertEquals(-1, shadowOf(((ImageView) menu.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
		assertTrue(new File(menu.getDir("logos", 0), "logo_mo.png").exists());
	}

	@Test
	public void saveWithAnEmptyNameShowsItsAlert() throws Exception {
		Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		Host.type(setup, R.id.inpEmail, "ann@example.com");
		Host.type(setup, R.id.inpPhone, "555-0100");
		setup.findViewById(R.id.btnAccountSave).performClick();
		// A save with no name stops at this alert and opens no next screen.
		assertEquals("Please enter a name for this account.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(setup).getNextStartedActivity());
	}

	@Test
	public void sharedKeyAsksForThePracticeAndLoadsThePick() throws Exception {
		Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		Host.type(setup, R.id.inpName, "Ann Lee");
		Host.type(setup, R.id.inpEmail, "ann@example.com");
		Host.type(setup, R.id.inpPhone, "555-0100");
		Host.type(setup, R.id.inpKey, "family");
		setup.findViewById(R.id.btnAccountSave).performClick();
		AccountAgreement agreement = Host.next(setup);
		agreement.findViewById(R.id.btnContinue).performClick();
		AccountProcessing processing = Host.next(agreement);
		Host.runStartedServices();

		// A key shared by several practices leads processing to SelectDentist instead of
		// SelectLocation. Past its header the list shows two practices, each with an icon.
		SelectDentist dentists = Host.next(processing);
		ListView list = (ListView) dentists.findViewById(R.id.item_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		for (int k = 1; k <= 2; k++) {
			assertNotNull(((ImageView) list.getChildAt(k).findViewById(R.id.icon)).getDrawable());
		}
		// Choosing row 2 makes the second request carry ClientID 3. After that, only the chosen
		// practice remains stored locally.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Host.back(dentists, processing);
		Host.runStartedServices();
		assertEquals(3, server.requests().get(1).getInt("ClientID"));
		ClientDB cdb = new ClientDB(processing);
		cdb.open();
		assertEquals(1, cdb.getClientSelection().size());
		assertEquals("Family Smiles South", cdb.getClient().getName());
		cdb.close();
	}

	@Test
	public void unknownKeyTakesTheDentistNotFoundPath() throws Exception {
		Host.registered();
		Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		// The account already exists from Host.registered, so only the key is typed. For an
		// unknown key, processing finishes with RESULT_OK, and setup shows the not-found alert
		// once control returns.
		Host.type(setup, R.id.inpKey, "nobody");
		setup.findViewById(R.id.btnAccountSave).performClick();
		AccountProcessing processing = Host.next(setup);
		Host.runStartedServices();
		assertEquals(Activity.RESULT_OK, shadowOf(processing).getResultCode());
		assertTrue(processing.isFinishing());
		Host.back(processing, setup);
		assertEquals("Your dentist could not be found. Please make sure your information is correct.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void withTheAgreementTheSplashOpensTheMenuWhichUpdates() throws Exception {
		server = Host.registered();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Host.awaitStartedActivity(10000);
		MobileDentist menu = Host.next(splash);
		AccountProcessing processing = Host.next(menu);
		Host.runStartedServices();
		// The second request carries the content versions stored by registration, including "3"
		// for special.
		JSONObject versions = server.requests().get(1).getJSONObject("Versions");
		assertEquals("3", versions.getString("special"));
		// The update path ends the processing screen with result code 102 and finishes it.
		assertEquals(102, shadowOf(processing).getResultCode());
		assertTrue(processing.isFinishing());
	}

	@Test
	public void updateScreenRunsTheUpdate() throws Exception {
		server = Host.registered();
		Host.menu();
		Update update = Robolectric.buildActivity(Update.class).setup().get();
		// Opening Update starts exactly one service. After it runs, the server has seen two
		// requests in all and the screen has finished itself.
		assertEquals(1, Host.runStartedServices());
		assertEquals(2, server.requests().size());
		assertTrue(update.isFinishing());
	}
}
