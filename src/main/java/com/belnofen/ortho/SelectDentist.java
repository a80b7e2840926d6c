/*
 * Lists the dentists from ClientDB.getClientSelection under a title header. When one is tapped, it
 * returns that dentist's client ID as the activity result code and closes. The list is reloaded in
 * every onResume, so it shows the database as it is each time the screen comes back. FINISH_RESULT
 * from a child screen, and MAIN_MENU_RESULT for MAIN_MENU_CODE, are passed up and close this
 * screen too.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.ortho.adapters.DentistAdapter;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ClientItem;

import java.util.ArrayList;

public class SelectDentist extends MainActivity {
    public static final String LOG_TAG = SelectDentist.class.getSimpleName();

	@Override
	public void onSaveInstanceState(Bundle savedState) {
	    super.onSaveInstanceState(savedState);
	    savedState.putInt("accountID", myAccount.getID());
	    savedState.putInt("stateChanged", 1);

	}

	@Override
	public void onRestoreInstanceState(Bundle inState){
        super.onRestoreInstanceState(inState);
        int accountID = inState.getInt("accountID");
	    refreshAccount(accountID);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == App.FINISH_RESULT){
            setResult(App.FINISH_RESULT);
            finish();
		}else if(requestCode == App.MAIN_MENU_CODE){
			if(resultCode == App.MAIN_MENU_RESULT){
	            setResult(App.MAIN_MENU_RESULT);
	            finish();
			} 
		} 
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloading here rather than only in onCreate picks up database changes made while another
		// screen was on top.
		refreshData();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.item_list_screen);
        super.onCreate(savedInstanceState);
	    int accountID = getIntent().getIntExtra("accountID", 0);
	    refreshAccount(accountID);

		ListView itemList = (ListView)findViewById(R.id.item_list);
        itemList.setOnItemClickListener(selectListener);
		View titleView = getLayoutView(R.layout.item_list_header);
        itemList.addHeaderView(titleView , null, false);
        // Searched through the list because the title view lives in the header just added.
        TextView tv = (TextView)itemList.findViewById(R.id.item_list_title);
        tv.setText("Select your dentist from the list below.");


        itemList.setOnItemClickListener(selectListener);
    }
	  public void refreshData(){
		  ListView lv = (ListView)findViewById(R.id.item_list);
		  ClientDB cdb = new ClientDB(this);
		  cdb.open();
		  ArrayList<ClientItem> items = cdb.getClientSelection();
		  cdb.close();
		  lv.setAdapter(new DentistAdapter(this, items));
	  } 
	  
    public AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView itemList = (ListView)findViewById(R.id.item_list);
			Log.d(LOG_TAG , "position: " + position + ", id: " + id);
			// Position 0 is the header. The list's adapter wraps DentistAdapter to account for it,
			// so getItem returns the ClientItem for the tapped row.
			ClientItem item = (ClientItem)itemList.getAdapter().getItem(position);
			Log.d(LOG_TAG , "CLIENT: "  + item);
			// The client ID itself is the result code, so the caller reads the choice from
			// resultCode; no data intent is returned.
			setResult(item.getClientID()); 		
			finish();
		}
    };
}
