/*
 * Lists the treatment and its notes for the appointment given by the aptID extra. The list is
 * reloaded in every onResume, so changes made in TreatmentNoteEdit show on return. aptTreatmentID
 * is taken from the first listed item, and the delete and note listeners use it. onCreate sets
 * FINISH_RESULT as the default result, so closing the screen without another result reports
 * FINISH_RESULT to the caller.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.ortho.adapters.TreatmentItemAdapter;
import com.belnofen.ortho.data.AppointmentDB;
import com.belnofen.ortho.data.TreatmentDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AptItem;
import com.belnofen.ortho.items.AptTreatmentItem;

import java.util.ArrayList;

public class TreatmentNotes extends MainActivity {
	public final String LOG_TAG = TreatmentNotes.class.getName();
	/**
	 * Stays 0 until refreshData finds at least one item; it is saved and restored with the
	 * instance state.
	 */
	private int aptTreatmentID = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume");
		
	    // UPDATE NOTES LIST
	    this.refreshData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("accountID", this.myAccount.getID());
		outState.putInt("aptTreatmentID", this.aptTreatmentID);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		this.refreshAccount(accountID);
		this.aptTreatmentID = inState.getInt("aptTreatmentID");
	}
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       	Log.d(LOG_TAG, "request code: "+requestCode);
       	
    	if(resultCode == App.FINISH_RESULT) {
    		// pass the result on to the caller
    		setResult(App.FINISH_RESULT);
    		finish();
    	}
    	else if(requestCode==App.MAIN_MENU_CODE) {
    		if(resultCode==App.MAIN_MENU_RESULT) {
    			setResult(App.MAIN_MENU_RESULT);
    			finish();
    		}
    	}
    	
    }
	
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.treatment_notes_screen);
		super.onCreate(savedInstanceState);
		// The default result is reported on any finish unless onActivityResult replaces it with
		// MAIN_MENU_RESULT.
		setResult(App.FINISH_RESULT);
		int accountID = this.getIntent().getIntExtra("accountID", 0);
		this.refreshAccount(accountID);
		

		Button btn = (Button)this.findViewById(R.id.btnDeleteTreatment);
		btn.setOnClickListener(this.deleteTreatmentListener);

		Log.d(LOG_TAG, "onCreate");
	}

	/**
	 * With an empty result, aptTreatmentID keeps its previous value, 0 at first, and the list is
	 * shown empty.
	 */
	private void refreshData() {
		int aptID = this.getIntent().getIntExtra("aptID", 0);
	    
	    TreatmentDB tdb = new TreatmentDB(this);
	    tdb.open();
	    ArrayList<AptTreatmentItem> items = tdb.getAptTreatmentAndNotes(aptID);
	    if(items.size()>0) {
	    	this.aptTreatmentID = items.get(0).getAptTreatmentID();
	    }
	    tdb.close();
		
		ListView lv = (ListView)this.findViewById(R.id.treatmentList);
	    lv.setAdapter(new TreatmentItemAdapter(this, items));
	}
	
	public final View.OnClickListener deleteTreatmentListener = new View.OnClickListener() {

		public void onClick(View v) {
			TreatmentDB tdb = new TreatmentDB(getApplicationContext());
			tdb.open();
			// The treatment row is deleted first, then the appointment row with the aptID extra;
			// finishing returns the FINISH_RESULT set in onCreate.
			tdb.deleteAptTreatment(aptTreatmentID);
			tdb.close();

			AppointmentDB adb = new AppointmentDB(getApplicationContext());
			adb.open();
			int aptID = getIntent().getIntExtra("aptID", 0);
			adb.deleteApt(aptID);
			adb.close();
			
			finish();
		}
		
	};
	
	public final View.OnClickListener aptButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			AppointmentDB adb = new AppointmentDB(getApplicationContext());
			adb.open();
			int aptID = getIntent().getIntExtra("aptID", 0);
			AptItem item = adb.getApt(aptID);
			adb.close();
			
			Intent i = new Intent();
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("aptID", aptID);
			// An appointment time above 0 opens AptInformation; 0 or less opens AptSetDate to set
			// a date.
			if(item.getAptTime()>0) {
				i.setClassName(getApplicationContext().getPackageName(), AptInformation.class.getName());
			}
			else {
				i.setClassName(getApplicationContext().getPackageName(), AptSetDate.class.getName());
			}
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
		
	};

	public final View.OnClickListener noteButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			TextView view = (TextView)v.findViewById(R.id.treatmentNoteTitle);
			
			if(v.getTag()!=null) {
				// The tag holds the note ID as text; a non-numeric tag throws
				// NumberFormatException, and a null tag makes the click do nothing.
				int noteID = Integer.valueOf(v.getTag().toString());
				
				Intent i = new Intent();
				i.setClassName(getApplicationContext().getPackageName(), TreatmentNoteEdit.class.getName());
				
				i.putExtra("accountID", myAccount.getID());
				i.putExtra("aptTreatmentID", aptTreatmentID);
				i.putExtra("aptTreatmentNoteID", noteID);
				
				startActivityForResult(i, App.MAIN_MENU_CODE);
			}
		}
		
	};
	
}
