/*
 * Lists the current account's appointments and routes each tap to one of three cases. The
 * member-switch row opens MemberSelect, the placeholder row leads to adding, and a real
 * appointment opens TreatmentNotes. refreshData rebuilds the list from AppointmentDB on every
 * onResume and again after a member is picked. Adding opens TreatmentSelect, reached from the
 * treatmentAdd layout or from the placeholder row. The account ID is read from the intent and
 * restored from instance state through refreshAccount.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnofen.ortho.adapters.AptItemAdapter;
import com.belnofen.ortho.data.AppointmentDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AptItem;
import com.belnofen.ortho.items.TreatmentItem;

import java.util.ArrayList;
import java.util.Calendar;

public class Treatments extends MainActivity {
	public static final String LOG_TAG = Treatments.class.getSimpleName();
	private Calendar cal;
	private ArrayList<TreatmentItem> items;

	@Override
	public void onResume() {
		super.onResume();

		refreshData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onRestoreInstanceState can reload the same account with refreshAccount.
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MEMBER_SELECT_RESULT serves as the request code here. The result code itself is taken as
		// the chosen account ID, and the list is rebuilt for that account.
		if (requestCode == MemberSelect.MEMBER_SELECT_RESULT) {
			refreshAccount(resultCode);
			refreshData();
		}
		else if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				// Passes MAIN_MENU_RESULT up and closes, so every screen started with
				// MAIN_MENU_CODE unwinds back to the main menu.
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.treatments_screen);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra gives account ID 0.
		int accountID = intent.getIntExtra("accountID", 0);
		refreshAccount(accountID);

		ListView menu = (ListView) findViewById(R.id.treatmentList);
		// No data is loaded here because onResume follows onCreate and calls refreshData.
		menu.setOnItemClickListener(menuClickListener);

		LinearLayout addTreatment = (LinearLayout) findViewById(R.id.treatmentAdd);
		addTreatment.setOnClickListener(addTreatmentListener);
	}

	public void refreshData() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR, -24);
		
		new ArrayList<TreatmentItem>();
		
		AppointmentDB adb = new AppointmentDB(this);

		adb.open();
		// All appointments stored for the current account ID; the database is closed right after
		// the read.
		ArrayList<AptItem> items = adb.getAllApts(myAccount
				.getID());
		adb.close();
		
		ListView aptMenu = (ListView) findViewById(R.id.treatmentList);
		// With no appointments, a placeholder row with apt ID 0 is added; the click handler maps
		// ID 0 to addTreatment.
		if (items.size() == 0) {
			AptItem apt = new AptItem(0, 0, "",
					"No appointments have been setup.\r\nTouch 'Add Appointment'.",
					0, myAccount.getID());
			items.add(apt);
		}

		// with several accounts, the first row switches the member
		if (accounts > 1) {
			// Apt ID -1 marks the member-switch row, inserted at index 0 after the empty check.
			// With two accounts and no appointments the list becomes the switch row followed by
			// the placeholder.
			AptItem aptAccount = new AptItem(-1, 0, "",
					myAccount.getName(), 0, myAccount.getID());
			items.add(0, aptAccount);
		}

		aptMenu.setAdapter(new AptItemAdapter(this, items));
	}

	public final View.OnClickListener addTreatmentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			addTreatment();
		}

	};

	/**
	 * Opens TreatmentSelect for the current account; MAIN_MENU_CODE lets a MAIN_MENU_RESULT from
	 * there close this screen as well.
	 */
	public void addTreatment() {
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext().getPackageName(),
				TreatmentSelect.class.getName());
		intent.putExtra("accountID", myAccount.getID());
		startActivityForResult(intent, App.MAIN_MENU_CODE);
	}
	
	/**
	 * Opens TreatmentNotes with both the account and the chosen appointment ID.
	 */
	public void viewTreatment(int aptID) {
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext().getPackageName(),
				TreatmentNotes.class.getName());
		intent.putExtra("accountID", myAccount.getID());
		intent.putExtra("aptID", aptID);
		startActivityForResult(intent, App.MAIN_MENU_CODE);
	}

	public final AdapterView.OnItemClickListener menuClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListView aptMenu = (ListView) findViewById(R.id.treatmentList);
			// The row is looked up by the id argument cast to int, so the adapter's item IDs must
			// equal row positions for this to return the tapped row.
			AptItem item = (AptItem) aptMenu.getAdapter()
					.getItem((int) id);

			// -1 is the member-switch row and 0 is the placeholder; any other ID is a stored
			// appointment.
			if (item.getAptID() == -1) {
				String ns = getApplicationContext().getPackageName();
				Intent i = new Intent();
				i.setClassName(ns, MemberSelect.class.getName());
				startActivityForResult(i, MemberSelect.MEMBER_SELECT_RESULT);
			}
			else if (item.getAptID() == 0) {
				addTreatment();
			}
			else {
				viewTreatment(item.getAptID());
			}
		}

	};

}
