/*
 * Shows the stored treatments under a header row and, when one is tapped, starts
 * RequestAptProcessing with the account ID, the treatment name and any schedule text this screen
 * was given. Before starting it, it resets the "finished" and "processing" settings, which lets
 * RequestAptService send a new request. Result codes from the child screen are passed up, so
 * finishing the request or going to the main menu closes this screen too.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnofen.ortho.adapters.TreatmentSelectAdapter;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.TreatmentDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.TreatmentItem;

import java.util.ArrayList;

public class RequestAptTreatment extends MainActivity {

    private ArrayList<TreatmentItem> items;
    public final String LOG_TAG = RequestAptTreatment.class.getName();
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle savedState) {
	    super.onSaveInstanceState(savedState);
	    // The account ID survives recreation; onRestoreInstanceState reloads the account from it
	    // through refreshAccount.
	    savedState.putInt("accountID", myAccount.getID());
	}
	@Override
	public void onRestoreInstanceState(Bundle inState){
        super.onRestoreInstanceState(inState);
        int accountID = inState.getInt("accountID");
	    refreshAccount(accountID);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "request code: " + requestCode);
		// FINISH_REQUEST_APT is checked before the request code, so it closes this screen
		// whichever request returned it; MAIN_MENU_RESULT counts only for MAIN_MENU_CODE.
		if(resultCode == App.FINISH_REQUEST_APT){
            setResult(App.FINISH_REQUEST_APT);
            finish();
		}else if(requestCode == App.MAIN_MENU_CODE){
			if(resultCode == App.MAIN_MENU_RESULT){
	            setResult(App.MAIN_MENU_RESULT);
	            finish();
			} 
		} 
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.item_list_screen);
        super.onCreate(savedInstanceState);
	    int accountID = getIntent().getIntExtra("accountID", 0);
	    refreshAccount(accountID);
	    TreatmentDB tdb = new TreatmentDB(this);
	    tdb.open();
	    items = tdb.getTreatments();
	    tdb.close();
		ListView itemMenu = (ListView)findViewById(R.id.item_list);
        View view = getLayoutView(R.layout.treatment_select_header_apt);
        // Added with isSelectable false, so it cannot be tapped. It still takes position 0, which
        // is why the click handler reads items through the list's wrapping adapter rather than
        // indexing items directly.
        itemMenu.addHeaderView(view, null, false);
        itemMenu.setOnItemClickListener(itemMenuListener);
        refreshData();
    }
	  public void refreshData(){
		  ListView itemMenu = (ListView)findViewById(R.id.item_list);
		  itemMenu.setAdapter(new TreatmentSelectAdapter(this, items));
	  } 
	
	public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView itemMenu = (ListView)findViewById(R.id.item_list);
			TreatmentItem titem = (TreatmentItem)itemMenu.getAdapter().getItem(position);
	    	InfoDB idb = new InfoDB(getApplicationContext());
	    	idb.open();
	    	// Clearing "processing" here is what lets the service send this new request; a 1 left
	    	// from an earlier send would make it skip.
	    	idb.setSetting("finished", 0);
	    	idb.setSetting("processing", 0);
	    	idb.close();
	
			Intent i = new Intent();
			i.setClassName(getApplicationContext().getPackageName(), RequestAptProcessing.class.getName());
			// Passed on unchanged; it is null when the previous screen gave no schedule, and the
			// service then asks for a call-back.
			i.putExtra("requestAptSchedule", getIntent().getStringExtra("requestAptSchedule"));
			i.putExtra("accountID", myAccount.getID()); 
			i.putExtra("treatmentName", titem.getName()); 
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
	};
}
