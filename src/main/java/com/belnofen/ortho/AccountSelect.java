/*
 * Lists every stored account and opens AccountEdit either for a tapped account or for a new one
 * built from the "add" row. The list is rebuilt in onResume, so changes made in AccountEdit show
 * when the user returns. Results are passed back up: FINISH_RESULT from any child, and
 * MAIN_MENU_RESULT for the main-menu request, each close this screen with the same result.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnofen.ortho.adapters.MemberItemAdapter;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.ClientItem;

import java.util.ArrayList;

public class AccountSelect extends MainActivity {
	public static final String LOG_TAG = AccountSelect.class.getSimpleName();
	
	/**
	 * Builds an unsaved account (ID 0, blank text fields) that copies key, agreement, location
	 * selection and location ID from the stored account, and sets the age type from the stored
	 * client. For example, a client of type 3 gives ageType 2, and any other type gives 1.
	 */
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {
			ClientDB cdb = new ClientDB(getApplicationContext());
			cdb.open();
			ClientItem client = cdb.getClient();
			cdb.close();
			
			AccountDB adb = new AccountDB(getApplicationContext());
			adb.open();
			AccountItem item = adb.getAccount();
			adb.close();
			
			int ageType = 1;
			if (client.getTypeID() == 3)
				ageType = 2;
			
			myAccount = new AccountItem(0, "", "", "", item.getKey(), item.getAgreement(), item.getLocationSelected(), ageType, item.getLocationID());
			
			Intent i = new Intent();
			i.setClassName(AccountSelect.this.getApplicationContext().getPackageName(), AccountEdit.class.getName());

			// AccountEdit receives ID 0 for this new account, with shouldUpdateData set to false.
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("shouldUpdateData", false);
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
	};

	public AdapterView.OnItemClickListener accountListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView memberList = (ListView) findViewById(R.id.member_list);
			// The row id, cast to int, is the index passed to getItem, and that item becomes
			// myAccount before AccountEdit opens.
			myAccount = (AccountItem) memberList.getAdapter().getItem((int) id);

			Intent i = new Intent();
			i.setClassName(AccountSelect.this.getApplicationContext().getPackageName(), AccountEdit.class.getName());

			i.putExtra("accountID", myAccount.getID());
			i.putExtra("shouldUpdateData", false);
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// Restore UI state from the savedInstanceState.
		int accountID = inState.getInt("accountID");

		refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FINISH_RESULT is checked before the request code, so it passes up from any child screen.
		if (resultCode == App.FINISH_RESULT)
		{
			AccountSelect.this.setResult(App.FINISH_RESULT);
			AccountSelect.this.finish();
		}
		else if (requestCode == App.MAIN_MENU_CODE)
		{
			if (resultCode == App.MAIN_MENU_RESULT)
			{
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Reloading here rather than in onCreate refreshes the list each time the screen comes
		// back to the front.
		refreshData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.account_select_screen);
		super.onCreate(savedInstanceState);
		
		int accountID = getIntent().getIntExtra("accountID", 0);

		refreshAccount(accountID);
		
		ListView memberList = (ListView)findViewById(R.id.member_list);
		memberList.setOnItemClickListener(accountListListener);
		
		LinearLayout memberAdd = (LinearLayout)findViewById(R.id.memberListAdd);
		memberAdd.setOnClickListener(continueListener);
	}	
	
	public void refreshData() {
		AccountDB adb = new AccountDB(this);
		adb.open();
		ArrayList<AccountItem> items = adb.getAllAccounts();
		adb.close();
		
		ListView memberList = (ListView)findViewById(R.id.member_list);
		// A new adapter over the fresh list replaces the old one on every call.
		memberList.setAdapter(new MemberItemAdapter(this, items));
	}	
}
