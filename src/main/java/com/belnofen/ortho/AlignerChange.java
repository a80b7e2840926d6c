/*
 * Asks the user when they moved to the next aligner of one arch, and records that change. onCreate
 * loads the aligner named by the ALIGNER_CURRENT extra, cancels its timer, and shows its arch and
 * the number of the next aligner. The Today button and the date picker then follow the same path.
 * That path reloads the row, bumps currentAligner, stores the new start date, updates the next
 * change date, saves, and sets the timer again. Afterwards it either opens another instance of
 * this screen for the aligner in ALIGNER_NEXT or opens the aligner list, and it passes
 * MAIN_MENU_RESULT back up the chain that started it.
 */
package com.belnofen.ortho;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AlignerItem;

import java.util.Calendar;

public class AlignerChange extends MainActivity {

	public static final String LOG_TAG = AlignerChange.class.getSimpleName();

	/***** Listen for Today Button *****/
	public final View.OnClickListener todayListener = new View.OnClickListener() {
		// Records the change as happening now. The row is read from the database again because
		// onCreate keeps the aligner only in a local variable.
		public void onClick(View arg) {
			// update aligner settings
			AlignerDB adb = new AlignerDB(getApplicationContext());
			adb.open();
			AlignerItem aligner = adb.selectAlignerWithID(getIntent().getIntExtra(App.ALIGNER_CURRENT, 0));
			// increment aligner number
			Calendar cal = Calendar.getInstance();
			aligner.currentAligner++;
			// The start date is stored in whole seconds since the epoch: the milliseconds are
			// divided by 1000 and truncated to int, so 12,345,678 ms becomes 12,345.
			aligner.startDate = (int) (cal.getTimeInMillis()/1000.0);
			// Runs after both fields are changed and before the save, so whatever it sets on the
			// aligner is stored by saveAlignerSettings and used when the timer is set below.
			AlignerSettings.updateNextChangeDate(aligner);
			adb.saveAlignerSettings(aligner);
			adb.close();
			// Cancel alarm
			AlignerSettings.cancelAlignerTimer(AlignerChange.this, aligner);
			// Start next alarm
			AlignerSettings.setAlignerTimer(AlignerChange.this, aligner);
			// Show next screen
			int nextAlignerID = getIntent().getIntExtra(App.ALIGNER_NEXT, 0);
			// The new instance is started without an ALIGNER_NEXT extra, so it reads 0 there and
			// opens the list after its own change. With current 4 and next 9, aligner 4 is changed
			// here, aligner 9 on the next screen, and then the list opens.
			if (nextAlignerID > 0) { // go to next aligner
				Intent intent = new Intent();
			    intent.setClassName(AlignerChange.class.getPackage().getName(), AlignerChange.class.getName());
			    intent.putExtra(App.ACCOUNT_ID, myAccount.getID());
			    intent.putExtra(App.ALIGNER_CURRENT, nextAlignerID);
			    startActivityForResult(intent, App.MAIN_MENU_CODE);
			} else { // show aligner list
				Intent intent = new Intent();
			    intent.setClassName(AlignerList.class.getPackage().getName(), AlignerList.class.getName());
			    intent.putExtra(App.ACCOUNT_ID, myAccount.getID());
			    startActivityForResult(intent, App.MAIN_MENU_CODE);
			}
		}
	};
	public final View.OnClickListener specifyListener = new View.OnClickListener() {
		public void onClick(View arg) {
			// Opens a date picker preset to today's date; the chosen date is delivered to
			// dateChangeListener.
			Calendar cal = Calendar.getInstance();
			DatePickerDialog dpicker = new DatePickerDialog(AlignerChange.this,
					dateChangeListener, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dpicker.show();
		}
	};
	/**
	 * Same update and navigation path as todayListener, but uses the date picked in the dialog as
	 * the start date.
	 */
	public final DatePickerDialog.OnDateSetListener dateChangeListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Starting from the current time and overwriting only year, month and day keeps
			// today's time of day on the picked date. monthOfYear is zero-based like
			// Calendar.MONTH, so it is set unchanged.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// update aligner settings
			AlignerDB adb = new AlignerDB(getApplicationContext());
			adb.open();
			AlignerItem aligner = adb.selectAlignerWithID(getIntent().getIntExtra(App.ALIGNER_CURRENT, 0));
			// increment aligner number
			aligner.currentAligner++;
			aligner.startDate = (int) (cal.getTimeInMillis()/1000.0);
			AlignerSettings.updateNextChangeDate(aligner);
			adb.saveAlignerSettings(aligner);
			adb.close();
			// Cancel alarm
			AlignerSettings.cancelAlignerTimer(AlignerChange.this, aligner);
			// Start next alarm
			AlignerSettings.setAlignerTimer(AlignerChange.this, aligner);
			// Show next screen
			int nextAlignerID = getIntent().getIntExtra(App.ALIGNER_NEXT, 0);
			if (nextAlignerID > 0) { // go to next aligner
				Intent intent = new Intent();
			    intent.setClassName(AlignerChange.class.getPackage().getName(), AlignerChange.class.getName());
			    intent.putExtra(App.ACCOUNT_ID, myAccount.getID());
			    intent.putExtra(App.ALIGNER_CURRENT, nextAlignerID);
			    startActivityForResult(intent, App.MAIN_MENU_CODE);
			} else { // show aligner list
				Intent intent = new Intent();
			    intent.setClassName(AlignerList.class.getPackage().getName(), AlignerList.class.getName());
			    intent.putExtra(App.ACCOUNT_ID, myAccount.getID());
			    startActivityForResult(intent, App.MAIN_MENU_CODE);
			}
		}
	};
	
	// Save state on screen rotate
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  // Stores the account id so that onRestoreInstanceState can reload the account after the
	  // activity is recreated, for example on rotation.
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
		// Results are passed back so the stack of screens unwinds. FINISH_RESULT from a child
		// closes this screen with the same result, and MAIN_MENU_RESULT from a MAIN_MENU_CODE
		// request does the same with its own result. The two result values differ, so at most one
		// branch runs.
		if (resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();
		}
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) { // went elsewhere, refresh
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	// Show this screen
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aligner_change_screen);
		super.onCreate(savedInstanceState);
		
		// Set finish result
		setResult(App.FINISH_RESULT);
		
		// Refresh account stored on screen
		int inAccountID = getIntent().getIntExtra(App.ACCOUNT_ID, 0);
		refreshAccount(inAccountID);
		
		// find aligner corresponding to id
		AlignerDB adb = new AlignerDB(this);
		adb.open();
		// If the ALIGNER_CURRENT extra is absent, the id read here is 0.
		AlignerItem aligner = adb.selectAlignerWithID(getIntent().getIntExtra(App.ALIGNER_CURRENT, 0));
		// The timer cancelled just below is set again only by the two date handlers, so leaving
		// this screen without choosing a date leaves it off.
		adb.close();
		
		// Cancel alarm
		AlignerSettings.cancelAlignerTimer(this, aligner);
		
		// Title
		TextView titleChange = (TextView)findViewById(R.id.titleChange);
		// Any arch value other than ALIGNER_UPPER is shown as the lower arch.
		if (aligner.arch == AlignerItem.ALIGNER_UPPER) {
			titleChange.setText("Move to Next Upper Arch Aligner");
		} else {
			titleChange.setText("Move to Next Lower Arch Aligner");
		}
		
		// Content
		TextView contentChange = (TextView)findViewById(R.id.contentChange);
		// The question names the aligner being moved to: a stored currentAligner of 3 displays
		// "aligner #4", which matches the increment the handlers apply.
		contentChange.setText("When did you change to aligner #" + (aligner.currentAligner+1) + "?");
		
		// Buttons
		Button btnToday = (Button)findViewById(R.id.btnToday);
		btnToday.setOnClickListener(todayListener);
		Button btnSpecify = (Button)findViewById(R.id.btnSpecify);
		btnSpecify.setOnClickListener(specifyListener);
		
	}

}
