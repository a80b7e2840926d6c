/*
 * Lists every account from AccountDB below a header row and returns the tapped account's ID to the
 * caller as the activity's result code, then finishes. The ID travels in the result code itself,
 * not in a result Intent. FINISH_RESULT, or MAIN_MENU_RESULT for a MAIN_MENU_CODE request, from a
 * started activity finishes this one with the same code.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnofen.ortho.adapters.MemberSelectAdapter;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AccountItem;

import java.util.ArrayList;

public class MemberSelect extends MainActivity {
	
	public static final String LOG_TAG = MemberSelect.class.getSimpleName();
	public static final int MEMBER_SELECT_RESULT = 29;
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}	
	
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode,Intent intent)
	  {
		Log.d(LOG_TAG, "request code: " + requestCode + ", result code: " + resultCode);
		if(resultCode == App.FINISH_RESULT){
			this.setResult(App.FINISH_RESULT);
			finish();
		} else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			this.setResult(App.MAIN_MENU_RESULT);
			finish();
		} 
		
	  }
    	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    
    	setContentView(R.layout.item_list_screen);
    	
    	
        super.onCreate(savedInstanceState);
        
        AccountDB adb = new AccountDB(this);
		adb.open();
		ArrayList<AccountItem> items = adb.getAllAccounts();
		AccountItem mainAccount = adb.getAccount();
		adb.close();
		// If the user leaves without tapping a row, the caller gets RESULT_OK, because the
		// setResult call at the end of onCreate replaces this one.
		setResult(mainAccount.getID());
        ListView lv = (ListView)findViewById(R.id.item_list);
        
        // The header is passed false for isSelectable, so taps on it reach no listener.
        lv.addHeaderView(getLayoutView(R.layout.member_select_header), null, false);
        
        lv.setOnItemClickListener(selectMemberListener);
        
        lv.setAdapter(new MemberSelectAdapter(this,items));
        this.setResult(RESULT_OK);
        
       
    
    }
      
	public AdapterView.OnItemClickListener selectMemberListener = new AdapterView.OnItemClickListener() { 
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			ListView lv = (ListView)findViewById(R.id.item_list); 
			// The ListView's own adapter is used because, with a header attached, it wraps
			// MemberSelectAdapter and counts the header in positions: position 1 returns the first
			// account.
			AccountItem i = (AccountItem)lv.getAdapter().getItem(position);
			setResult(i.getID());
			finish();
			
		};
	}; 
}
