/*
 * Collects a referral's name, email and phone, pre-filled from extras, under a heading from
 * getContent with {dentist_name} replaced by the stored client's display name. The Continue and
 * Find buttons share one handler, told apart by the view tag "find". When the didFindReferral
 * extra is true the fields go back to the caller as the result, with REFERRAL_SHOULD_FIND or
 * REFERRAL_SHOULD_CONFIRM; otherwise they are sent forward to ReferralFind. When ReferralFind
 * returns REFERRAL_SHOULD_EDIT, onActivityResult copies its fields back into the form and clears
 * didFindReferral, so the next press opens ReferralFind again.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ClientItem;

public class ReferralEdit extends MainActivity{

	public static final String LOG_TAG = ReferralEdit.class.getSimpleName();
	
	
	public final View.OnClickListener continueListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) {
			EditText ctrl = (EditText)findViewById(R.id.inpPhone);
			String phone = ctrl.getText().toString();
			ctrl = (EditText)findViewById(R.id.inpEmail);
			String email = ctrl.getText().toString();
			ctrl = (EditText)findViewById(R.id.inpName);
			String name = ctrl.getText().toString();			
			boolean didFindReferral = getIntent().getBooleanExtra("didFindReferral", false);
			
			Intent i = new Intent();
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("didEditReferral", true);
			// Any tag other than "find" sets referFind to false.
			if (v.getTag().equals("find"))
			{
				i.putExtra ("referFind", true);
			}
			else
			{
				i.putExtra ("referFind", false);
			}
			i.putExtra("referName", name);
			i.putExtra("referEmail", email);
			i.putExtra("referPhone", phone);
			Log.d(LOG_TAG, "didFindReferral: " + didFindReferral);
			if(didFindReferral)
			{
				// Returned to the caller, the fields carry didEditReferral false; sent to
				// ReferralFind, they carry true, replacing the value set above.
				i.putExtra("didEditReferral", false);
				if (v.getTag().equals("find"))
				{
					setResult(App.REFERRAL_SHOULD_FIND,i);
				}
				else
				{
					setResult(App.REFERRAL_SHOULD_CONFIRM,i);
				}
				finish();
			}
			else
			{
				i.setClassName(getApplicationContext().getPackageName(), ReferralFind.class.getName());
				i.putExtra("didEditReferral", true);
				// Started under MAIN_MENU_CODE, so ReferralFind's result comes back to
				// onActivityResult below.
				ReferralEdit.this.startActivityForResult(i, App.MAIN_MENU_CODE);
			}
			
			return;			
		};
		
	};
	
	
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putInt("stateChanged", 1);

	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		int accountID = savedInstanceState.getInt("accountID");
		refreshAccount(accountID);
		
	}	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode,Intent data)
	  {
		Log.d(LOG_TAG, "code: " + resultCode);
		Log.d(LOG_TAG, "data: " + data);
		
		EditText ctrl = null;
		
		if(resultCode == App.REFERRAL_SHOULD_EDIT){
			// Each field is overwritten only when ReferralFind sent a value for it, so a missing
			// extra keeps what the user typed.
			String name = data.getStringExtra("referName");
			String phone = data.getStringExtra("referPhone");
			String email = data.getStringExtra("referEmail");
			ctrl = (EditText)findViewById(R.id.inpPhone);
			if(phone != null)
			{
				ctrl.setText(phone);
			}
			ctrl = (EditText)findViewById(R.id.inpEmail);
			if(email != null)
			{
				ctrl.setText(email);
			}
			ctrl = (EditText)findViewById(R.id.inpName);
			if(name != null)
			{
				ctrl.setText(name);
			}
			getIntent().putExtra("didFindReferral", false);
		} else if(resultCode == App.FINISH_REFERRAL){
			this.setResult(App.FINISH_REFERRAL);
			finish();
		} else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			this.setResult(App.MAIN_MENU_RESULT);
			finish();
		}

	  }
	
	@Override
	public void onResume() {
        super.onResume();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	setContentView(R.layout.referral_edit_screen);

        super.onCreate(savedInstanceState);
        
        int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
        
		ClientDB cdb = new ClientDB(this);
		cdb.open();
		ClientItem client = cdb.getClient();
		cdb.close();
		
		TextView t = (TextView)findViewById(R.id.recMy);		
		String txtRef = getContent(R.string.KEY_REFERRAL_NOTIFICATION_TITLE, R.string.REFERRAL_NOTIFICATION_TITLE);
		t.setText(txtRef.replace("{dentist_name}", client.getDisplayName()));
			
		String phone = getIntent().getStringExtra("referPhone");
		String email = getIntent().getStringExtra("referEmail");
		String name = getIntent().getStringExtra("referName");
		
		EditText ctrl = (EditText)findViewById(R.id.inpPhone);
		// A null extra leaves its field as the layout defines it.
		if(phone != null)
		{
			ctrl.setText(phone);
		}
		ctrl = (EditText)findViewById(R.id.inpEmail);
		if(email != null)
		{
			ctrl.setText(email);
		}
		ctrl = (EditText)findViewById(R.id.inpName);
		if(name != null)
		{
			ctrl.setText(name);
		}
        
		Button btn = (Button)findViewById(R.id.btnContinue);
		btn.setOnClickListener(continueListener);
		
		Button findBtn = (Button)findViewById(R.id.btnFind);
		findBtn.setOnClickListener(continueListener);
		getIntent().putExtra("didEditReferral", true);
		
    }

}
