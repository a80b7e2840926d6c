package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ClientItem;

public class ReferralResults extends MainActivity {

	// debug
	public static final String LOG_TAG = ReferralResults.class.getSimpleName();

	@Override
	public void onSaveInstanceState(Bundle onSaveBundle) {
		super.onSaveInstanceState(onSaveBundle);

		onSaveBundle.putInt("accountID", myAccount.getID());
		onSaveBundle.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// Restore state members from saved instance
		int accountID = inState.getInt("accountID");
		refreshAccount(accountID);
	}

	@Override
	protected void onActivityResult(int code, int result, Intent data) {

		if (code == App.MAIN_MENU_CODE && result == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Inflate and attach to Activity (required)
		setContentView(R.layout.email_results_screen);

		// run the standard routines after the content is set
		super.onCreate(savedInstanceState);

		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);

		// Default result 52, so a back press also closes ReferralProcessing and ReferralFind.
		setResult(App.FINISH_REFERRAL);

		// add button functionality
		Button btn = (Button) findViewById(R.id.btnContinue);
	    btn.setText("Main Menu");
		btn.setOnClickListener(continueListener);

		// get the dentist info
		ClientDB cdb = new ClientDB(getApplicationContext());
		cdb.open();
		ClientItem client = cdb.getClient();
		cdb.close();

		// retrieve the resource texts
		String txtReferResponse = getContent(getResources().getString(R.string.KEY_REFERRAL_COMPLETE_CONTENT), 
				getResources().getString(R.string.REFERRAL_COMPLETE_CONTENT));

		TextView txt = (TextView) findViewById(R.id.resultText);
		// {dentist_name} in the completion text is replaced with the stored client's display name.
		txt.setText(txtReferResponse.replace("{dentist_name}", client.getDisplayName()));

		// log the current processing state
		InfoDB idb = new InfoDB(getApplicationContext());
		idb.open();
		// ReferralService sets "processing" back to 0 when the send failed; then the network error
		// is shown instead.
		int processing = idb.getSetting("processing");
		idb.close();

        Log.d(LOG_TAG, "processing: " + processing);
		if (processing <= 0) {
			txt.setText(getContent(R.string.KEY_ERROR_NETWORK, R.string.ERROR_NETWORK));
		}
	}

	// -------- Custom methods ------------
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {

			// unwind back to the menu
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	};
}
