/*
 * Lets the patient mark painful teeth for the account named by the accountID extra. onCreate draws
 * a four-row grid of image checkboxes from PainDB's stored selection, and each toggle writes
 * straight back to PainDB. The Next button then forwards this screen's extras unchanged. Results
 * from later screens are passed back up, so one finish closes the whole chain of screens.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belnofen.ortho.data.PainDB;
import com.belnofen.ortho.intents.MainActivity;

import java.util.ArrayList;

/**
 * Shows the teeth as toggles, stores each change through PainDB, then moves on to
 * EmergencySelectType with the extras this screen was given.
 */
public class EmergencyTeeth extends MainActivity {
	public static final String LOG_TAG = EmergencyTeeth.class.getSimpleName();
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The account id survives a rotation or a process restore; onRestoreInstanceState hands it
		// back to refreshAccount.
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");	
		this.refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FINISH_RESULT from any child closes this screen and passes the same result up, so the
		// chain unwinds. MAIN_MENU_RESULT does the same, but only for the request that
		// continueListener starts.
		if(resultCode==App.FINISH_RESULT){ // close this screen
			this.setResult(App.FINISH_RESULT);
			this.finish();
		}
		else if(requestCode==App.MAIN_MENU_CODE && resultCode==App.MAIN_MENU_RESULT){ // close this screen
			this.setResult(App.MAIN_MENU_RESULT);
			this.finish();			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.emergency_select_teeth_screen);
		super.onCreate(savedInstanceState);
		
		int accountID = this.getIntent().getIntExtra("accountID", 0);
		this.refreshAccount(accountID);
		
		// Age type 2 gets the 20 primary teeth, everyone else the 32 permanent ones.
		String prefix = "tooth_";
		int count = 32;
		if(myAccount.getAgeType()==2) {
			prefix = "pedo_";
			count = 20;
		}
		
		PainDB pdb = new PainDB(this);
		pdb.open();
		ArrayList<Integer> selected = pdb.getSelectedTeeth();
		pdb.close();
		
		// Four rows: the upper arch left to right, then the lower arch back the other way.
		LinearLayout holder = (LinearLayout)this.findViewById(R.id.teethHolder);
		// Each row holds a quarter of the teeth: 8 when there are 32, 5 when there are 20.
		int perRow = count/4;
		String ns = getApplicationContext().getPackageName();
		for(int row=0; row<4; row++) {
			LinearLayout rowView = new LinearLayout(this);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			for(int col=0; col<perRow; col++) {
				int toothID;
				if(row<2)
					toothID = row*perRow+col+1;
				else
					toothID = count-(row-2)*perRow-col;
				
				CheckBox tooth = new CheckBox(this);
				tooth.setTag(toothID);
				// The drawable is found by name, e.g. tooth_14 or pedo_7; getIdentifier gives 0
				// when no such drawable exists.
				tooth.setButtonDrawable(getResources().getIdentifier(prefix+toothID, "drawable", ns));
				tooth.setPadding(0, 0, 0, 0);
				// The stored state is applied and coloured before the listener is attached, so
				// building the grid writes nothing back to PainDB.
				tooth.setChecked(selected.contains(toothID));
				showTooth(tooth);
				tooth.setOnCheckedChangeListener(checkListener);
				rowView.addView(tooth);
			}
			holder.addView(rowView);
		}
		
		Button btn = (Button) this.findViewById(R.id.btnNextScreen);
		btn.setOnClickListener(continueListener);
	}
	
	/**
	 * Checked teeth get the highlight colour; unchecked ones get a transparent background.
	 */
	private void showTooth(CompoundButton tooth) {
		if(tooth.isChecked())
			tooth.setBackgroundColor(0xFFD9534F);
		else
			tooth.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public final View.OnClickListener continueListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String ns = getApplicationContext().getPackageName();
			Intent i = new Intent();
			i.setClassName(ns, EmergencySelectType.class.getName());
			// Copying every extra of this screen's intent passes accountID and any other extra on
			// unchanged.
			i.putExtras(getIntent());
			// MAIN_MENU_CODE is the request code that lets onActivityResult close this screen on
			// MAIN_MENU_RESULT.
			startActivityForResult(i,App.MAIN_MENU_CODE);
		}
	};
	
	public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			showTooth(buttonView);
			// The tag holds the tooth number.
			PainDB pdb = new PainDB(getApplicationContext());
			pdb.open();
			// Each toggle is stored at once in its own open/close cycle, so the selection is
			// already saved when the user moves on or leaves.
			pdb.selectTooth((Integer)buttonView.getTag(), isChecked);
			pdb.close();
		}
	};
	
}
