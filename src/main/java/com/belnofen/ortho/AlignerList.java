/*
 * Shows the account's aligners, or a setup button when they need setting up. showAligners reads
 * every aligner for the account and shows the list only if each one passes
 * AlignerSettings.alignerIsValid with no errors and has its timer set. Otherwise it hides the list
 * and shows the setup layout. Both the setup and edit buttons open AlignerSettings with the first
 * two aligner ids. A FINISH_RESULT coming back redraws the view, while MAIN_MENU_RESULT is
 * forwarded up.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnofen.ortho.adapters.AlignerItemAdapter;
import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AlignerItem;

import java.util.ArrayList;

public class AlignerList extends MainActivity {

	public static final String LOG_TAG = LinkContent.class.getSimpleName();

	/***** Listen for Setup/Edit Button *****/
	public final View.OnClickListener setupListener = new View.OnClickListener() {
		public void onClick(View arg) {
			Intent intent = new Intent();
		    intent.setClassName(AlignerSettings.class.getPackage().getName(), AlignerSettings.class.getName());
		    intent.putExtra(App.ACCOUNT_ID, myAccount.getID());
		    intent.putExtra(App.ALIGNER_LIST_OPEN, true);
			AlignerDB adb = new AlignerDB(getApplicationContext());
			adb.open();
			ArrayList<AlignerItem> aligners = adb.selectAlignersForAccount(myAccount.getID());
			adb.close();
			int aligner1ID = 0;
			int aligner2ID = 0;
			// Keeps the ids of the first two aligners in list order. Ids [4, 9, 12] give current 4
			// and next 9, a single aligner gives next 0, and an empty list gives 0 for both. An id
			// of 0 leaves its slot open for the following item.
			for (int i=0; i<aligners.size(); i++) {
				if (aligner1ID == 0) {
					aligner1ID = aligners.get(i).alignerID;
				} else if (aligner2ID == 0) {
					aligner2ID = aligners.get(i).alignerID;
				}
			}
		    intent.putExtra(App.ALIGNER_CURRENT, aligner1ID);
		    intent.putExtra(App.ALIGNER_NEXT, aligner2ID);
		    startActivityForResult(intent, App.MAIN_MENU_CODE);
		}
	};
	
	// Save state on screen rotate
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  savedInstanceState.putInt(App.ACCOUNT_ID, myAccount.getID());
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  int inAccountID = savedInstanceState.getInt(App.ACCOUNT_ID);
	  refreshAccount(inAccountID);
	}
	
	// Record results from other activities
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "request code: " + requestCode);
		// A child that ends with FINISH_RESULT, such as the default result of AlignerChange, means
		// the user came back here, so the list is read again from the database.
		if (resultCode == App.FINISH_RESULT) { // came back, refresh
			showAligners();
		} else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) { // went elsewhere, refresh
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	// Show this screen
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aligner_list_screen);
		super.onCreate(savedInstanceState);
		
		// Set finish result
		setResult(App.FINISH_RESULT);
		
		// Refresh account stored on screen
		int inAccountID = getIntent().getIntExtra(App.ACCOUNT_ID, 0);
		refreshAccount(inAccountID);
		
		// Buttons
		Button btn = (Button)findViewById(R.id.btnSetup);
		btn.setOnClickListener(setupListener);
		
		// Set result for refresh
		setResult(App.MAIN_MENU_RESULT);
		
		// Buttons
		Button btnEdit = (Button)findViewById(R.id.btnEdit);
		// setResult was called twice above; the later MAIN_MENU_RESULT replaces FINISH_RESULT, so
		// a caller such as AlignerChange closes when this screen is left.
		btnEdit.setOnClickListener(setupListener);
		
		// Show table
		showAligners();
		
	}
	
	public void showAligners() {
		// look for aligners in database
		AlignerDB adb = new AlignerDB(this);
		adb.open();
		ArrayList<AlignerItem> aligners = adb.selectAlignersForAccount(myAccount.getID());
		adb.close();
		// show list or no aligner instructions
		boolean allValid = true;
		// Checks every aligner. One with validation errors, or one that is valid but has no timer
		// set, marks the whole set invalid. An empty list leaves allValid true, so the empty list
		// is shown and the setup button stays hidden.
		for (int i=0; i<aligners.size(); i++) {
			String alignerErrors = AlignerSettings.alignerIsValid(aligners.get(i));
			if (!alignerErrors.equals("")) {
				allValid = false;
			} else if (!AlignerSettings.alignerTimerIsSet(this, aligners.get(i))) {
				allValid = false;
			}
		}
		// display valid aligners
		ListView lv = (ListView)findViewById(R.id.alignerList);
		Button btn = (Button)findViewById(R.id.btnSetup);
		LinearLayout ll = (LinearLayout)findViewById(R.id.btnSetupLayout);
		Log.d(LOG_TAG, "ALL VALID: " + allValid);
		// The list and the setup button with its layout are shown in turn: exactly one of the two
		// is visible.
		if (allValid) {
			lv.setVisibility(View.VISIBLE);
			AlignerItemAdapter alignerAdapter = new AlignerItemAdapter(this, aligners);
			lv.setAdapter(alignerAdapter);
			btn.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
		} else { // show set-up button
			lv.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
		}
		// set result
		setResult(App.MAIN_MENU_RESULT);
	}

}
