/*
 * Edits one account's name, email, phone, dentist key and age group, then saves it and hands off
 * to the agreement or processing screen. onCreate loads the account through refreshAccount (a
 * blank temporary one when the ID is not positive), fills the form and picks the starting key from
 * the location_key resource. The two spinner listeners keep selectedKey and selectedAge current.
 * saveListener checks the form, writes the account, blanks the stored version list with
 * clearVersions and starts the next activity. That activity's result comes back through
 * onActivityResult, which can close this screen or reopen the main menu, and form text and both
 * keys survive recreation via the saved instance state.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.UpdateDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.VersionItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class Setup extends MainActivity {
	public static final String LOG_TAG = Setup.class.getSimpleName();
	
	/**
	 * Dentist key set by the location spinner, the single-location default or the key field;
	 * saveListener overwrites it from the key field before checking it.
	 */
	private String selectedKey = "";
	private String originalKey = "";
	/**
	 * Age type stored with the account: 1 pairs with the Teenager spinner entry and 2 with Child,
	 * as written by selectAgeListener.
	 */
	private int selectedAge = 1;
	private boolean shouldShowAlert = false;
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
		
		super.onSaveInstanceState(savedInstanceState);
    	// The account ID lets onRestoreInstanceState reload the same account before the form text
    	// is put back.
    	savedInstanceState.putInt("accountID",myAccount.getID());
    	savedInstanceState.putInt("stateChanged",1);
    	savedInstanceState.putString("selectedKey",selectedKey);
    	savedInstanceState.putString("originalKey",originalKey);
    	TextView inpKey = (TextView)findViewById(R.id.inpKey);
    	savedInstanceState.putString("textKey",inpKey.getText().toString());
    	TextView inpName = (TextView)findViewById(R.id.inpName);
    	savedInstanceState.putString("textName",inpName.getText().toString());
    	TextView inpEmail = (TextView)findViewById(R.id.inpEmail);
    	savedInstanceState.putString("textEmail",inpEmail.getText().toString());
    	TextView inpPhone = (TextView)findViewById(R.id.inpPhone);
    	savedInstanceState.putString("textPhone",inpPhone.getText().toString());
    }

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
		
		super.onRestoreInstanceState(savedInstanceState);
		int accountID = savedInstanceState.getInt("accountID");
		// Restore runs after onCreate, so the account is reloaded here and the text set below
		// replaces what onCreate filled in from the database, keeping edits the user had not
		// saved.
		refreshAccount(accountID);
		selectedKey = savedInstanceState.getString("selectedKey");
		originalKey = savedInstanceState.getString("originalKey");
		TextView inpKey = (TextView)findViewById(R.id.inpKey);
		inpKey.setText(savedInstanceState.getString("textKey"));
		TextView inpName = (TextView)findViewById(R.id.inpName);
    	inpName.setText(savedInstanceState.getString("textName"));
    	TextView inpEmail = (TextView)findViewById(R.id.inpEmail);
    	inpEmail.setText(savedInstanceState.getString("textEmail"));
    	TextView inpPhone = (TextView)findViewById(R.id.inpPhone);
    	inpPhone.setText(savedInstanceState.getString("textPhone"));
    }
	
	
	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent content)
	{
	    // RESULT_OK from the launched activity is answered with the dentist-not-found alert, and
	    // the screen stays open so the user can correct the details.
	    if(resultCode == RESULT_OK)
	    {
	    	showAlert("Your dentist could not be found. Please make sure your information is correct.");
	    }
	    else if(resultCode == App.FINISH_RESULT)
	    {
	    	 // Passes the finish result up to the activity that started this screen and closes
	    	 // this one as well.
	    	 this.setResult(App.FINISH_RESULT);
	    	 finish();
	    }
	    else if(requestCode != App.FINISH_UPDATE && requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
	    {
	    	// When the launched screen asks for the main menu it is opened from here with the same
	    	// request code, so its own MAIN_MENU_RESULT comes back to this branch.
	    	Intent intent = new Intent();
	    	String pn = getApplicationContext().getPackageName();
	    	intent.setClassName(pn, pn + ".MobileDentist");
	    	startActivityForResult(intent,App.MAIN_MENU_CODE);
	    }
	}
	
	
	/**
	 * Sets the inherited myAccount and accounts fields. A positive ID loads that stored account.
	 * Zero or below builds an unsaved account with ID 0 and empty name, email and phone, which
	 * borrows key, agreement, location flag, age type and location ID from the account returned by
	 * the no-argument getAccount call.
	 */
	@Override
	protected void refreshAccount(int accountID)
	{
		
		AccountDB acd = new AccountDB(this);
		acd.open();
	    AccountItem ai = acd.getAccount();
	    if ( accountID > 0 )
	    {
	    	myAccount = acd.getAccount(accountID);
	   
	    }
	    else{
	    	// generate a temp account
	    	myAccount = new AccountItem(0,"","","",ai.getKey(),ai.getAgreement(),
	    			    					ai.getLocationSelected(),ai.getAgeType(),ai.getLocationID());
	    }
	    // The stored account count is read on every refresh, whether a real or a temporary account
	    // was set.
	    accounts = acd.count();
	    acd.close();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		setContentView(R.layout.setup_screen);
		super.onCreate(savedInstanceState);

		Intent myIntent = getIntent();
		// Without an accountID extra the default is 1, so the stored account with ID 1 is loaded
		// rather than a temporary one.
		int accountID = myIntent.getIntExtra("accountID",1);
		refreshAccount(accountID);
		
		AccountDB acd = new AccountDB(this);
		acd.open();
	    acd.getAccount();
	    acd.close();
		
	    
		ClientDB cdb = new ClientDB(this);
		cdb.open();
 		cdb.getClient();
 		cdb.close();
 		
 		final LinearLayout lloLocation = (LinearLayout) findViewById(R.id.selectLocationHolder);
 		final LinearLayout lloRegister = (LinearLayout) findViewById(R.id.registerHolder);
 		final LinearLayout lloKey = (LinearLayout) findViewById(R.id.keyHolder);
 		final LinearLayout lloAge = (LinearLayout) findViewById(R.id.selectAgeHolder);
 		final Button btnDelete = (Button) findViewById(R.id.btnAccountDelete);
 		btnDelete.setOnClickListener(deleteListener);
 		
 		final Button btnSave = (Button) findViewById(R.id.btnAccountSave);
		btnSave.setOnClickListener(saveListener);
			
			final EditText edtName = (EditText) findViewById(R.id.inpName);
			final EditText edtEmail = (EditText) findViewById(R.id.inpEmail);
			final EditText edtPhone = (EditText) findViewById(R.id.inpPhone);
			final TextView lblWelcome = (TextView) findViewById(R.id.lblWelcome);
			final TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
			final Spinner spnAge = (Spinner) findViewById(R.id.selectAge);
            ArrayAdapter<CharSequence> ageSpinnerArrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
          
            ageSpinnerArrayAdapter.add("Child");
            ageSpinnerArrayAdapter.add("Teenager");
            
            ageSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnAge.setAdapter(ageSpinnerArrayAdapter);
            spnAge.setOnItemSelectedListener(selectAgeListener);
            
            // Starting spinner choice: age type 1 selects position 1 (Teenager), and any other
            // value, such as 2 or 0, selects position 0 (Child); selectAgeListener maps these
            // positions back to 1 and 2 when it fires.
            selectedAge = myAccount.getAgeType();
            Log.d(LOG_TAG,"age type: " + myAccount.getAgeType());
            if(myAccount.getAgeType() == 1)
            {
            	spnAge.setSelection(1);
            }
            else
            {
            	spnAge.setSelection(0);
            }
            
             
            String key =  myAccount.getKey();
            
            edtName.setText(myAccount.getName());
            edtEmail.setText(myAccount.getEmail());
            edtPhone.setText(myAccount.getPhone());
            
            // The age and location pickers, the key field and the delete button are all hidden on
            // this screen, so only name, email and phone can be edited; their values still flow
            // through selectedAge, selectedKey and inpKey.
            lloAge.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            
            
           
       		// location_key and location are parallel arrays: index i of the display names pairs
       		// with index i of the key values, and a spinner position maps back to a key by that
       		// index.
       		String[] locationValuesArray = getResources().getStringArray(R.array.location_key);
        	if ( locationValuesArray.length > 1 )
        	{
        		
        		String[] locationDisplayArray = getResources().getStringArray(R.array.location);
               
               ArrayAdapter<CharSequence> locationArrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
               int selectPosition = 0;
                for ( int i = 0, c = locationDisplayArray.length; i<c ; i++ )
               {
                   String spinnerItem = locationDisplayArray[i];
                   String valueItem = locationValuesArray[i];
                   
                   locationArrayAdapter.add(spinnerItem);
                   // Preselects the entry whose key equals selectedKey; if none matches, position
                   // 0 stays selected.
                   if (selectedKey.equals(valueItem) )
                   {
                	   selectPosition = i;
                   }
               }
               
               Spinner locationSpinner = (Spinner) this.findViewById(R.id.selectLocation);
               locationArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
               locationSpinner.setAdapter(locationArrayAdapter);
               locationSpinner.setOnItemSelectedListener(selectLocationListener);
               locationSpinner.setSelection(selectPosition);
               TextView lblLocationTitle = (TextView) findViewById(R.id.locationSelectTitle);
               String txtLocationText =  this.getContent(getResources().getString(R.string.KEY_SELECT_LOCATION_TITLE),getResources().getString(R.string.SELECT_LOCATION_TITLE));
               lblLocationTitle.setText(txtLocationText);
        	}
        	else 
        	{
        		// With a single location there is nothing to pick: the account's own key is kept
        		// unless it is empty or "#", and then the only location key is used, e.g. key ""
        		// with location_key {k} gives k.
        		selectedKey = locationValuesArray[0];
            	lloLocation.setVisibility(View.GONE);
            	if ( key.equals("#") || key.equals("") )
            	{
            		key = locationValuesArray[0];
            	}
            	selectedKey = key;
        	}
            lloLocation.setVisibility(View.GONE);
                     
     	   
            lloKey.setVisibility(View.GONE);
          
            // Accounts that already accepted the agreement do not see the register box; for the
            // others it starts checked, and its state is sent as sendSignupEmail on save.
            if ( myAccount.getAgreement() )
            {
            	lloRegister.setVisibility(View.GONE);
            }
            
           CheckBox chkRegister = (CheckBox)findViewById(R.id.chkRegister);
           chkRegister.setChecked(!myAccount.getAgreement());
           TextView inpKey = (TextView)findViewById(R.id.inpKey);
           inpKey.setText(key);
           // Each time the setup screen opens, the stored version list is blanked through
           // clearVersions.
           clearVersions(this);
           
	}
	/**
	 * Reads every VersionItem from ClientDB and writes a JSON object mapping each version name to
	 * an empty string through UpdateDB.updateVersions, e.g. names a and b give {"a":"","b":""}.
	 * Duplicate names collapse into one key. If put throws, the error is only logged and the
	 * object built so far is still written.
	 */
	static public void clearVersions(Context context)
	{
		// clear versions
 		ClientDB clidb = new ClientDB(context);
 		clidb.open();
 		ArrayList<VersionItem> versions = clidb.getVersions();
 		clidb.close();
 		
 		JSONObject obj = new JSONObject();
 		try {
	 		for(int i=0;i<versions.size();i++)
	 		{
	 			obj.put(versions.get(i).getName(), "");
	 			
	 		} 
 	 		
 		}catch(Exception ex) {Log.d(LOG_TAG,"error: " + ex.getMessage());}
		
 		UpdateDB udb = new UpdateDB(context);
 		udb.open();
 		udb.updateVersions(obj);
 		udb.close();
	}
		/**
		 * Checks in the order key, name, email, phone and stops at the first failure with an
		 * alert, so each tap shows at most one message.
		 */
		public final View.OnClickListener saveListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText edtUser;
				String username;
				edtUser = 	(EditText) findViewById(R.id.inpName);
				username = 	edtUser.getText().toString();
				
				EditText edtEmail = (EditText) findViewById(R.id.inpEmail);
				String email = edtEmail.getText().toString();
				
				EditText edtPhone = (EditText) findViewById(R.id.inpPhone);
				String phone = edtPhone.getText().toString();
									
				EditText edtKey = (EditText) findViewById(R.id.inpKey);
				selectedKey = edtKey.getText().toString();
				
				
				// An empty or "#" key is replaced by the first location key and written into the
				// field, but nothing is saved on this tap; the user must press save again.
				if  ( selectedKey.equals("") || selectedKey.equals("#") ) 
				{
					
					showAlert("Please provide a valid dentist key. If you do not have a valid dentist key, you can use 'demo'.");
					String[] locationValuesArray = getResources().getStringArray(R.array.location_key);
					selectedKey = locationValuesArray[0];
					edtKey.setText(selectedKey);
				}
				else if (username.equals("")) 
				{
					showAlert("Please enter a name for this account.");
				}
				else if (email.equals("")) 
				{
					showAlert("Please enter an email address for this account.");
				}
				else if (phone.equals("")) 
				{
					showAlert("Please enter a phone number for this account.");
				}
				else
				{
					
					// Both settings are reset to 0 before the account is written and the
					// processing or agreement screen starts.
					InfoDB infdb = new InfoDB(getApplicationContext());
					infdb.open();
					infdb.setSetting("processing",0);
					infdb.setSetting("finished",0);
					infdb.close();
					// save the account
					myAccount = new AccountItem(
							  myAccount.getID(),
							  username,
							  email,
							  phone,
							  selectedKey,
							  myAccount.getAgreement(),
							  true,
							  selectedAge,
							  myAccount.getLocationID());
					// The rebuilt account always has its location flag set to true and keeps the
					// old ID, agreement and location ID; updateAccount returns the ID that is then
					// reloaded, so myAccount holds what was stored.
					AccountDB acd = new AccountDB(getApplicationContext());
					acd.open();
					int accountID = acd.updateAccount(myAccount);
					myAccount = acd.getAccount(accountID);
					
				    acd.getAccount();
				    acd.close();
				    getIntent().getBooleanExtra("shouldUpdateData", false);
				    
				    // Saving blanks the stored versions again, as opening the screen does.
				    Setup.clearVersions(getApplicationContext());
				    CheckBox chk = (CheckBox)findViewById(R.id.chkRegister);
					Intent intent = new Intent();
					intent.putExtra("sendSignupEmail",chk.isChecked());
					intent.putExtra("accountID",myAccount.getID());
					// An accepted agreement goes straight to AccountProcessing; otherwise
					// AccountAgreement opens with isSetup set on its intent and on this screen's
					// own intent. Either way the result returns under MAIN_MENU_CODE to
					// onActivityResult.
					if ( myAccount.getAgreement() )
					{
						intent.setClassName(getApplicationContext().getPackageName(),AccountProcessing.class.getName());
					                                                             
					}
					else
					{
						intent.setClassName(getApplicationContext().getPackageName(),AccountAgreement.class.getName());
						intent.putExtra("isSetup", true);
						getIntent().putExtra("isSetup", true);
					}
					startActivityForResult(intent,App.MAIN_MENU_CODE);
				}
			}
		};

		/**
		 * Deletes the current account by ID and closes the screen; onCreate hides this button, so
		 * the listener runs only if the button is made visible again.
		 */
		public final View.OnClickListener deleteListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AccountDB acd = new AccountDB(getApplicationContext());
				acd.open();
				acd.deleteMember(myAccount.getID());
				acd.close();
				finish();
			
			}
		};
		
		/**
		 * Maps the chosen entry to its key by index; ArrayAdapter item IDs equal positions, so id
		 * indexes location_key the same way position would.
		 */
		public final AdapterView.OnItemSelectedListener selectLocationListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
			{
				Spinner locationSpinner = (Spinner) findViewById(R.id.selectLocation);
				
			     String[] locationValuesArray = getResources().getStringArray(R.array.location_key);
			       
			            selectedKey    = locationValuesArray[(int) id];	
			       
		           Log.d(LOG_TAG,"position: " + position + " selected key: " + selectedKey);
			}
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		       
		    }
		};
		public final AdapterView.OnItemSelectedListener selectAgeListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
			{
				Spinner locationSpinner = (Spinner) findViewById(R.id.selectLocation);
				// Position 0 (Child) stores age type 2 and position 1 (Teenager) stores 1, the
				// reverse of the spinner order.
				if (id == 0)
				{
					selectedAge = 2;						
				}
				else
				{
					selectedAge = 1;
					
				}
							          
			}
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		       
		    }
		};
		
		
}
