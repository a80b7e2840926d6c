/*
 * Lets the user tick the pain types that describe their discomfort, then stores the choice and
 * moves on. onCreate loads every pain type from PainDB into painTypes and shows them in a list
 * under a title header. The checkboxes report changes through checkListener, which finds the
 * PainType by the index held in the box's tag. The continue button requires at least one
 * selection. It then clears and rewrites the selection in PainDB, where EmergencyDescriptions
 * reads it back. Next it opens EmergencyScale or goes straight to EmergencyDescriptions, depending
 * on a content setting. If the selectMember extra is set, a member picker opens first, and the
 * account it returns replaces myAccount.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.ortho.adapters.PainTypeAdapter;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.PainDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.PainType;

import java.util.ArrayList;

public class EmergencySelectType extends MainActivity {
	public static final String LOG_TAG = EmergencySelectType.class.getSimpleName();
	
	ArrayList<Integer> typeIds;
	public ArrayList<PainType> painTypes = new ArrayList<PainType>();
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
		// The ticks are saved as a boolean array parallel to painTypes, one entry per type in list
		// order.
		boolean[] painTypesBool = new boolean[painTypes.size()];
		for(int i=0; i<painTypes.size(); i++)
			painTypesBool[i]=painTypes.get(i).isSelected();
		outState.putBooleanArray("painTypes", painTypesBool);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");	
		this.refreshAccount(accountID);
		boolean[] painTypesBool = inState.getBooleanArray("painTypes");
		// This runs after onCreate has reloaded painTypes from PainDB, so index i only matches if
		// the database returns the same types in the same order; only entries saved as true are
		// re-selected.
		for(int i=0; i<painTypes.size(); i++)
			if(painTypesBool[i]) painTypes.get(i).select();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG,"request code: "+requestCode);
		// MemberSelect reports the chosen account ID as its result code, and that ID is looked up
		// directly in AccountDB.
		if(requestCode==MemberSelect.MEMBER_SELECT_RESULT){ // member selector
			AccountDB adb = new AccountDB(getApplicationContext());
			adb.open();
			myAccount = adb.getAccount(resultCode);
			adb.close();
		}
		else if(requestCode==App.MAIN_MENU_CODE && resultCode==App.MAIN_MENU_RESULT){ // close this screen
			this.setResult(App.MAIN_MENU_RESULT);
			this.finish();			
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.emergency_select_types_screen);
        super.onCreate(savedInstanceState);
        
        
        int accountID = this.getIntent().getIntExtra("accountID", 0);
        this.refreshAccount(accountID);
                                             
        PainDB pdb = new PainDB(this);
		pdb.open();
		painTypes = pdb.getPainTypes();
		pdb.close();
		
		ListView painTypeView = (ListView)this.findViewById(R.id.emergencyPainList);
		
		// The header is added with isSelectable false, and it shifts list positions by one
		// relative to painTypes. That is why selection is tracked through checkbox tags rather
		// than list positions.
		painTypeView.addHeaderView(getLayoutView(R.layout.emergency_pain_header),null,false);
		painTypeView.setAdapter(new PainTypeAdapter(this,painTypes));
		
		// set the header title
		TextView typeTitle = (TextView)painTypeView.findViewById(R.id.painTypeTitle);

		String txtType;
			txtType = this.getContent(R.string.KEY_EMERGENCY_PAIN_SELECT_TITLE,R.string.EMERGENCY_PAIN_SELECT_TITLE);
		
		typeTitle.setText(txtType);

        Button btn = (Button) this.findViewById(R.id.btnNextScreen);
        btn.setOnClickListener(continueListener);
        
        if(this.getIntent().getBooleanExtra("selectMember", false)){
        	// The flag is cleared on the intent so that any later read of getIntent does not open
        	// the member picker a second time.
        	this.getIntent().putExtra("selectMember", false);
        	String ns = getApplicationContext().getPackageName();	        	
			Intent i = new Intent();
			// The class name is built as the package name plus the simple name, which only
			// resolves if MemberSelect sits directly in the app's package.
			i.setClassName(ns, ns+"."+MemberSelect.class.getSimpleName());
			startActivityForResult(i,MemberSelect.MEMBER_SELECT_RESULT);
        }
        
        // FINISH_RESULT is the default result; it is set after the picker is launched, and the
        // continue path does not change it.
        this.setResult(App.FINISH_RESULT);
    }
    
    public final View.OnClickListener continueListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int selected =0;
			int i;
			for(i=0;i<painTypes.size(); i++){
				if(painTypes.get(i).isSelected())
					selected++;
			}
			// With nothing ticked, the user gets an alert and stays on this screen; nothing is
			// written to PainDB.
			if(selected==0){
				showAlert("Please select the descriptions below that best describe your discomfort.");
				
			}
			else{
				 // save pain types
	       		PainDB pdb = new PainDB(getApplicationContext());
	    		pdb.open();
	    		// Clearing first and then writing every type's flag means selections from an
	    		// earlier run do not carry over into EmergencyDescriptions.
	    		pdb.clearPainTypeSelection();
	    		for(i=0; i<painTypes.size(); i++) {
	    			PainType type = painTypes.get(i);
	    			pdb.selectPainType(type.getPainID(), type.isSelected());
	    		}
	    		pdb.close();
				
				String ns = getApplicationContext().getPackageName();	            
	            // Only the exact text "1" includes the scale screen. Any other value skips it, and
	            // EmergencyDescriptions then gets no emergencyScale extra and uses -1 as
	            // contentID.
	            boolean includeScale = getContent(R.string.KEY_EMERGENCY_SCALE_INCLUDE,R.string.EMERGENCY_SCALE_INCLUDE).equals("1");
	
	            Intent intent = new Intent();
	            if(includeScale)
	            	intent.setClassName(ns, EmergencyScale.class.getName());
	            else
	            	intent.setClassName(ns, EmergencyDescriptions.class.getName());
	            
	            intent.putExtra("accountID", myAccount.getID());
	            startActivityForResult(intent,App.MAIN_MENU_CODE);
			}		
		}
	};
	
	public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checkbox tag holds the PainType's index as text; for example, tag "2" selects or
			// unselects painTypes.get(2).
			int index = Integer.valueOf(buttonView.getTag().toString());
			if(isChecked) // check it
				painTypes.get(index).select();
			else
				painTypes.get(index).unselect();
		}
	};
	
}
