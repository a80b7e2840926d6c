/*
 * Screen where the user types comments before an emergency or other request is sent; Continue
 * checks the stored account key, may ask for confirmation, and then starts EmergencyProcessing
 * with the comments. It resets InfoDB's processing and finished settings before that screen
 * starts, and passes FINISH_RESULT or MAIN_MENU_RESULT back up so that closing from a later screen
 * also closes this one.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ClientItem;

public class EmergencyComments extends MainActivity {
	public static final String LOG_TAG = EmergencyComments.class.getSimpleName();
	
	/* SAVE INPUT WHEN CONFIG CHANGES */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        /// INPUTS ///
        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
    	TextView tv = (TextView)findViewById(R.id.inpComments);
        // The typed comments and the account ID are saved so that a configuration change restores
        // both.
        savedInstanceState.putString("emergencyComments", tv.getText().toString());
    }
	
	/* RESTORE INPUT WHEN CONFIG CHANGES HAS OCCURED */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		/* ACCOUNT */
		int accountID = savedInstanceState.getInt("accountID");
		
		/* REFRESH ACCOUNT */
		refreshAccount(accountID);

		/// INPUTS ///

		/* COMMENTS */
		TextView tv = (TextView)findViewById(R.id.inpComments);
		// Puts back the text saved by onSaveInstanceState, after refreshAccount has been called
		// with the saved account ID.
		tv.setText(savedInstanceState.getString("emergencyComments"));
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	/* ALLOWS US TO PASS THIS ACTIVITY IF CLOSE IS PUSHED */ 
		if(resultCode == App.FINISH_RESULT)
		{
			// FINISH_RESULT from any child closes this screen and forwards the same result, so a
			// close passes up the stack; MAIN_MENU_RESULT is forwarded only for the MAIN_MENU_CODE
			// request that toProcess starts.
			setResult(App.FINISH_RESULT);
			finish();
		}
		else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
		{
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	/* CREATE */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.emergency_comments_screen);

        super.onCreate(savedInstanceState);

        /* ALWAYS CALL CLOSE */
    	setResult(App.FINISH_RESULT);

		/* ACCOUNT */
		int accountID = getIntent().getIntExtra("accountID", 0);

		refreshAccount(accountID);

		/* SET CONTINUE LISTENER */
		Button btn = (Button)findViewById(R.id.btnComments);

		btn.setOnClickListener(continueListener);
    }


	/* CONTINUE ONCLICK */
	public final View.OnClickListener continueListener =
	new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClientDB cdb = new ClientDB(getApplicationContext());
			cdb.open();

			ClientItem clientInfo = cdb.getClient();

			cdb.close();

			/* SET OUR CONTENTS FROM KEYS PROVIDED IN XML */
			String   txtNoAccount = getContent(getResources().getString(R.string.KEY_WARNING_NO_ACCOUNT), getResources().getString(R.string.WARNING_NO_ACCOUNT)),
				 	 txtSendAlert = getContent(getResources().getString(R.string.KEY_EMERGENCY_SEND_MESSAGE), getResources().getString(R.string.EMERGENCY_SEND_MESSAGE));


			/* NO ACCOUNT KEY - GIVE USER TO OPTION TO FIX */
			if(myAccount.getKey().equals("#"))
			{
				// A key of "#" stops the send; the user gets an alert whose {dentist_name}
				// placeholder is replaced by the client's display name.
				String body = txtNoAccount.replace("{dentist_name}", clientInfo.getDisplayName());
				showAlert(body);
			}
			else
			{
				/* GET TYPE OF SEND FROM PROVIDED CONTENTS */
				int sendType = Integer.parseInt(getContent(R.string.KEY_EMERGENCY_SEND_VALUE, R.string.EMERGENCY_SEND_VALUE));

				/* CONFIRM BEFORE SENDING AN EMERGENCY */
				if(sendType == 1 && getIntent().getBooleanExtra("isEmergency", true))
				{
					// A send value of 1 asks for confirmation, but only when isEmergency is true
					// or absent; any other number sends at once, and a value that isn't an integer
					// makes parseInt throw.
					showConfirm(txtSendAlert);
				}
				else
				{
					toProcess();
				}
			}
		}
	};

	/* TO SENDING */
	public void toProcess()
	{
		InfoDB idb = new InfoDB(getApplicationContext());
		idb.open();

		// Both settings are cleared before the next screen starts; DataService skips its fetch
		// while processing is above zero.
		idb.setSetting("processing", 0);
		idb.setSetting("finished", 0);

		idb.close();

		/* START SENDING */
		String ns = getApplicationContext().getPackageName();
        Intent i = new Intent();
        i.setClassName(ns, EmergencyProcessing.class.getName());

		i.putExtra("accountID", myAccount.getID());
		i.putExtra("emergencyComments", ((TextView)findViewById(R.id.inpComments)).getText().toString());
		// contentID defaults to -1 and isEmergency to true when this screen's own intent lacks
		// them.
		i.putExtra("contentID", getIntent().getIntExtra("contentID", -1));
		i.putExtra("isEmergency", getIntent().getBooleanExtra("isEmergency", true));
		
		
        // Started with MAIN_MENU_CODE so that onActivityResult forwards a MAIN_MENU_RESULT from
        // this screen.
        startActivityForResult(i, App.MAIN_MENU_CODE);
	}
	
	@Override
	public void onConfirm(boolean value) {
		/* CONTINUE SENDING REQUEST TO SELECTED DENTIST */
		if(value)
		{
			// A declined confirmation does nothing and leaves the user on this screen.
			toProcess();
		}
	}
}
