/*
 * Offers a fixed choice of two locations with IDs 1 and 2, and returns the tapped one's ID as the
 * result code. Until a row is tapped the result is RESULT_CANCELED, so leaving with Back reports
 * no choice. The list is rebuilt in each onResume. Child results are passed up the same way as in
 * SelectDentist.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnofen.ortho.adapters.LocationAdapter;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.LocationItem;

import java.util.ArrayList;

public class SelectLocation extends MainActivity {
    public static final String LOG_TAG = SelectLocation.class.getSimpleName();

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
        View view = getLayoutView(R.layout.location_select_header);
        itemList.addHeaderView(view, null, false);
        itemList.setOnItemClickListener(selectListener);
        // The default result if the user leaves without choosing; a tap replaces it.
        setResult(RESULT_CANCELED);
    }
	  public void refreshData(){
		  ListView lv = (ListView)findViewById(R.id.item_list);
		  ArrayList<LocationItem> items = new ArrayList<LocationItem>();
		  // Each entry has an ID and a name, and its other six string fields are left empty.
		  items.add(new LocationItem(1,"Beverly Hills","","","","","",""));
		  items.add(new LocationItem(2,"Rancho Palos Verdes","","","","","",""));
		  lv.setAdapter(new LocationAdapter(this, items));
	  } 
	public AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView itemList = (ListView)findViewById(R.id.item_list);
			// Position 0 is the header, which the list's wrapping adapter accounts for, so getItem
			// returns the tapped location.
			LocationItem item = (LocationItem)itemList.getAdapter().getItem(position);
			// The ID, 1 or 2, becomes the result code and differs from both RESULT_CANCELED (0)
			// and RESULT_OK (-1).
			setResult(item.getLocationID());
			finish();
		}
 };
}
