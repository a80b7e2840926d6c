/*
 * Creates aligner records for the current account according to the arch button pressed, then opens
 * AlignerSettings with their IDs. All three buttons share continueListener, which reads the
 * pressed button's tag to choose upper, lower or both arches. The screen returns FINISH_RESULT by
 * default, or MAIN_MENU_RESULT when AlignerSettings reports it.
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

public class AlignerArches extends MainActivity {
	public static final String LOG_TAG = LinkContent.class.getSimpleName();
	
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = v.getTag().toString();
			
			// Zero marks an empty slot; alignerNext stays 0 unless both arches are added.
			int alignerCurrent = 0;
			int alignerNext = 0;
			Intent intent;
			String ns;

			AlignerDB adb = new AlignerDB(getApplicationContext());
			adb.open();
			
			// Tag 3: both arches, tag 2: lower arch only, otherwise upper arch only
			if (tag.equals("3")) {
				// With both arches, the upper record's ID goes in alignerCurrent and the lower
				// one's in alignerNext.
				alignerCurrent = adb.addAligner(myAccount.getID(), AlignerItem.ALIGNER_UPPER);
				alignerNext = adb.addAligner(myAccount.getID(), AlignerItem.ALIGNER_LOWER);
			}
			else {
				if (tag.equals("2"))
					alignerCurrent = adb.addAligner(myAccount.getID(), AlignerItem.ALIGNER_LOWER);
				else
					alignerCurrent = adb.addAligner(myAccount.getID(), AlignerItem.ALIGNER_UPPER);
			}
				
			adb.close();
			
			String intentName = "AlignerSettings";
			
			intent = new Intent();
			ns = AlignerArches.this.getApplicationContext().getPackageName();
			// The target class name is the package name plus ".AlignerSettings".
			intent.setClassName(ns, ns + "." + intentName);
			
			intent.putExtra("accountID", myAccount.getID());
			intent.putExtra("alignerCurrent", alignerCurrent);
			intent.putExtra("alignerNext", alignerNext);
			AlignerArches.this.startActivityForResult(intent, App.MAIN_MENU_CODE);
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
		setContentView(R.layout.aligner_arches_screen);
		super.onCreate(savedInstanceState);
		
		// Set before any button is pressed, so leaving with Back reports FINISH_RESULT to the
		// caller.
		setResult(App.FINISH_RESULT);

		int accountID = getIntent().getIntExtra("accountID", 0);

		refreshAccount(accountID);
		
		Button btn = (Button)findViewById(R.id.btnUpperLower);
		btn.setOnClickListener(continueListener);
		
		Button btn1 = (Button)findViewById(R.id.btnUpper);
		btn1.setOnClickListener(continueListener);
		
		Button btn2 = (Button)findViewById(R.id.btnLower);
		btn2.setOnClickListener(continueListener);
	}
}
