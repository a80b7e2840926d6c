package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

/** Jobs J0, J1, J2: register, update and choose the practice, through the practice server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndUpdateTest {

	private PracticeServer server;

	@Before
	public void setUp() {
		server = PracticeServer.start();
		server.reset();
		Host.bindServices();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerLoadsThePracticeAndShowsItsMenu() throws Exception {
		Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		type(setup, R.id.inpName, "Ann Lee");
		type(setup, R.id.inpEmail, "ann@example.com");
		type(setup, R.id.inpPhone, "555-0100");
		setup.findViewById(R.id.btnAccountSave).performClick();
		AccountAgreement agreement = Host.next(setup);
		agreement.findViewById(R.id.btnContinue).performClick();
		AccountProcessing processing = Host.next(agreement);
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
		offices.performItemClick(offices, 1, 1);
		Host.back(location, processing);
		assertTrue(processing.isFinishing());
		Host.back(processing, agreement);
		MobileDentist menu = Host.next(agreement);
		ListView tiles = (ListView) menu.findViewById(R.id.main_menu);
		assertEquals(11, tiles.getAdapter().getCount() - tiles.getFooterViewsCount());
		assertEquals(22, menu.getDir("menu", 0).list().length);
		assertEquals(-1, shadowOf(((ImageView) menu.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
		assertTrue(new File(menu.getDir("logos", 0), "logo_mo.png").exists());
	}
}
