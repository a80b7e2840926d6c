/*
 * Shows a list of titles taken from the launching intent and, when one is tapped, starts the
 * activity whose class name sits at the same index in a parallel array of names. The account id
 * travels in intent extras and in the saved-state bundle and is reloaded through refreshAccount,
 * so each child screen gets the same account. At creation it can also start member selection,
 * whose result either replaces myAccount or closes this screen. Children that return FINISH_RESULT
 * or MAIN_MENU_RESULT make this screen return the same code and finish, so a chain of screens
 * unwinds together.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.intents.MainActivity;

public class ChoiceScreen extends MainActivity {
	public static final String LOG_TAG = ChoiceScreen.class.getSimpleName();
	
	
	// Launches choice items
	public final AdapterView.OnItemClickListener choiceMenuListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// "choiceIntents" must line up index for index with "choiceTitles", which fills the
			// list in onCreate.
			String[] listItems = getIntent().getStringArrayExtra("choiceIntents");
			// The id is used rather than the position because a header row shifts positions by
			// one, while the id is the adapter's own index (ArrayAdapter returns its position);
			// the header is added as not selectable, so it never reaches here.
			String intentName = listItems[(int) id];
			Intent i = new Intent();
		    String ns = getApplicationContext().getPackageName();
		    // The simple name is prefixed with the app package; for example "Contact" becomes the
		    // package name plus ".Contact".
		    i.setClassName(ns, ns + "." + intentName);
			i.putExtra("accountID",myAccount.getID());
		    // Started for a result so the child's return code comes back to onActivityResult.
		    startActivityForResult(i,App.MAIN_MENU_CODE);
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  // Save UI state changes to the savedInstanceState.
	  // This bundle will be passed to onCreate if the process is killed and restarted.
	  savedInstanceState.putInt("accountID", myAccount.getID());
	  savedInstanceState.putInt("stateChanged", 1);
	}    

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  // Restore UI state from the savedInstanceState.
	  // This bundle has also been passed to onCreate.
	  int accountID = savedInstanceState.getInt("accountID");
	  refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For member selection the result code carries the chosen account id; any negative code
		// means nothing was chosen and the screen closes.
		if (requestCode == MemberSelect.MEMBER_SELECT_RESULT) {
			if (resultCode > -1) {
				AccountDB adb = new AccountDB(getApplicationContext());
				adb.open();
				myAccount = adb.getAccount(resultCode);
				adb.close();
			} else {
				finish();
			}
		} else if (resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();			
		} else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.choice_screen);
		super.onCreate(savedInstanceState);
		// Falls back to account id 0 when the extra is missing.
		int accountID = this.getIntent().getIntExtra("accountID",0);
		refreshAccount(accountID);
		ListView lv = (ListView) findViewById(R.id.choiceList);
	    lv.setOnItemClickListener(choiceMenuListener);
	    
	    String[] listItems = getIntent().getStringArrayExtra("choiceTitles");
	    String header = getIntent().getStringExtra("choiceHeader");
	    if (header != null) {
	    	// The header is added before setAdapter, which older platform versions require.
	    	lv.addHeaderView(getLayoutView(R.layout.choice_header), null, false);
	    	TextView tv = (TextView) findViewById(R.id.choiceHeaderTitle);
	    	tv.setText(header);
	    }
	    lv.setAdapter(new ArrayAdapter<String>(this,R.layout.choice_item,R.id.choiceTitle,listItems));
	    boolean shouldSelectAccount = getIntent().getBooleanExtra("shouldSelectAccount", false);
	    boolean selectMember = getIntent().getBooleanExtra("selectMember", false);
	    // Member selection starts only when both flags are true.
	    if (shouldSelectAccount && selectMember ) {
	    	Intent i = new Intent();
		    i.setClassName(getApplicationContext().getPackageName(), com.belnofen.ortho.MemberSelect.class.getName());
			i.putExtra("accountID",myAccount.getID());
	    	startActivityForResult(i,MemberSelect.MEMBER_SELECT_RESULT);
	    }
	}

}
