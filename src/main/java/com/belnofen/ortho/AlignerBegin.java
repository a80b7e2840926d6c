/*
 * Starts the timers for all aligners of the current account when the start button is pressed. For
 * each aligner, AlignerSettings recomputes the next change date, and the timer is cancelled and
 * then set again from that date. The screen then closes with FINISH_RESULT when the launch intent
 * says the aligner list is already open. Otherwise it opens AlignerList and passes
 * MAIN_MENU_RESULT back if the list returns it.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AlignerItem;

import java.util.ArrayList;

public class AlignerBegin extends MainActivity {
	public static final String LOG_TAG = LinkContent.class.getSimpleName();
	
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {
			AlignerDB adb = new AlignerDB(AlignerBegin.this);
			adb.open();
			ArrayList<AlignerItem> aligners = adb.selectAlignersForAccount(myAccount.getID());
			adb.close();
			
			for (int i=0; i < aligners.size(); i++) {
				// The date is updated first so that the timer set two lines later uses the
				// recomputed next change.
				AlignerSettings.updateNextChangeDate(aligners.get(i));
				
				AlignerSettings.cancelAlignerTimer(AlignerBegin.this, aligners.get(i));
				AlignerSettings.setAlignerTimer(AlignerBegin.this, aligners.get(i));
			}
			
			Log.d(LOG_TAG, "aligner list open: " + getIntent().getBooleanExtra("alignerListOpen", false));

			// The extra defaults to false, so without it AlignerList is opened.
			if (getIntent().getBooleanExtra("alignerListOpen", false)) {
				setResult(App.FINISH_RESULT);
				AlignerBegin.this.finish();
			}
			else {
				Intent intent = new Intent();
				intent.setClassName(AlignerList.class.getPackage().getName(), AlignerList.class.getName());
				intent.putExtra("accountID", myAccount.getID());
				AlignerBegin.this.startActivityForResult(intent, App.MAIN_MENU_CODE);
			}
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putInt("accountID", myAccount.getID());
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
		Log.d(LOG_TAG, "request code: " + requestCode);
		
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
		{
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aligner_begin_screen);
		super.onCreate(savedInstanceState);
		
		// Default result, reported if the screen is left before the button is pressed.
		setResult(App.FINISH_RESULT);

		int accountID = getIntent().getIntExtra("accountID", 0);

		refreshAccount(accountID);
		
		Button btn = (Button)findViewById(R.id.btnStartAligner);
		btn.setOnClickListener(continueListener);
	}
}
