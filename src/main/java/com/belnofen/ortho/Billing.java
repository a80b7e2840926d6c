/*
 * Collects the billing address, ZIP code, email, phone and payment notes, prefilled from the saved
 * BillingItem, then moves on to the Review screen. The Next button checks the fields in order and
 * shows an alert for the first one that fails. When every check passes, it creates or updates the
 * saved billing row and starts Review with the card extras it received plus the account ID. A
 * Review result of App.MAIN_MENU_RESULT closes this screen and passes the result back.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnofen.ortho.data.BillingDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.BillingItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Billing extends MainActivity
{
	Button btnBillingInfo;
	
	EditText address;
	EditText zipCode;
	EditText email;
	EditText contactPhoneNumber;
	EditText paymentNotes;
	
	@Override
    public void onSaveInstanceState(Bundle outState) 
	{	
        super.onSaveInstanceState(outState);
        outState.putInt("accountID", this.myAccount.getID());
    }
	
	@Override
    public void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);
        int accountID=inState.getInt("accountID");
        this.refreshAccount(accountID);
    }
	
	  // Override default method to listen for results
    // so that the screen can kill itself 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	Log.d(LOG_TAG, "request code: "+requestCode);
    	
        // if request code is for Review screen result
        if (requestCode==App.MAIN_MENU_CODE)
        {
            // if the Review screen was finished 
        	if (resultCode == App.MAIN_MENU_RESULT) 
        	{
                // kill current screen
                setResult(App.MAIN_MENU_RESULT);
                Log.d(LOG_TAG, "Billing being killed.");
                this.finish();
        	}
        }
    }
       
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.billing_screen);
		super.onCreate(savedInstanceState);
		
		// GET ACCOUNT
		int accountID = getIntent().getIntExtra("accountID", 0);
		Log.d(LOG_TAG,"Billing AccID: "+accountID);
		this.refreshAccount(accountID);
		
		// The database stays open while the fields are filled in and is closed only after that.
		BillingDB bdb = new BillingDB(getApplicationContext());
		
		bdb.open();
		
		BillingItem bi = bdb.getBilling();
		
		address = (EditText) findViewById(R.id.inp_Address);
		// These views must be looked up before the prefill below and before nextListener reads
		// them.
		zipCode = (EditText) findViewById(R.id.inp_Zip_Code);
		email = (EditText) findViewById(R.id.inp_email);
		contactPhoneNumber = (EditText) findViewById(R.id.inp_Contact_Phone_Number);
		paymentNotes = (EditText) findViewById(R.id.inp_Payment_Notes);
		
		// no saved billing info yet on first use
		if (bi != null)
		{
			address.setText(bi.address.toString());
			zipCode.setText(bi.zip.toString());
			email.setText(bi.email.toString());
			contactPhoneNumber.setText(bi.phone.toString());
			paymentNotes.setText(bi.lastComments.toString());
		}
		
		bdb.close();

				
		btnBillingInfo = (Button) findViewById(R.id.btn_Billing_Next);
		btnBillingInfo.setOnClickListener(nextListener);			
	}
	
	public final View.OnClickListener nextListener = new View.OnClickListener()
	{	
		public void onClick(View v)
		{
			
			String ValErrMsg = "";
			// The checks form one else-if chain, so only the first failing field raises an alert.
			// Payment notes are optional.
			if (address.getText().toString().equals("")) 
			{
				ValErrMsg = "Please enter an address.";
				showAlert(ValErrMsg);
			}
			else if (zipCode.getText().toString().equals("")) 
			{
				ValErrMsg = "Please enter a zipCode.";
				showAlert(ValErrMsg);
			}
			else if (email.getText().toString().equals("")) 
			{
				ValErrMsg = "Please enter an email.";
				showAlert(ValErrMsg);
			}
			else if (isValidEmail(email.getText().toString()) != true) 
			
			{
				// isValidEmail runs only after the empty check, so an empty email shows the "enter
				// an email" message instead.
				ValErrMsg = "Please enter a valid email.";
				showAlert(ValErrMsg);
			}
			
			else if (contactPhoneNumber.getText().toString().equals("")) 
			{
				ValErrMsg = "Please enter a contact phone number.";
				showAlert(ValErrMsg);
			}
			else if (ValErrMsg.equals(""))
			{
				// This branch is reached only when every earlier check passed.
				BillingDB bdb = new BillingDB(getApplicationContext());
				bdb.open();
				
				BillingItem bi = bdb.getBilling();
					
				// A null result means no billing row exists yet, so a new item is filled in and
				// saved. Otherwise the existing item is updated, which keeps any fields this
				// screen does not edit.
				if (bi == null)
				{
					BillingItem biNew = new BillingItem();
					
					biNew.address = address.getText().toString();
					biNew.zip = zipCode.getText().toString();
					biNew.email = email.getText().toString();
					biNew.phone = contactPhoneNumber.getText().toString();
					biNew.lastComments = paymentNotes.getText().toString();
					Log.d(LOG_TAG, "Comments: " + paymentNotes.getText().toString());
					Log.d(LOG_TAG, "BiComments: " + biNew.lastComments);
					
					bdb.saveBilling(biNew);		
				}
				else 
				{
					// FILL IN INFORMATION
					bi.address = address.getText().toString();
					bi.zip = zipCode.getText().toString();
					bi.email = email.getText().toString();
					bi.phone = contactPhoneNumber.getText().toString();
					bi.lastComments = paymentNotes.getText().toString();
					Log.d(LOG_TAG, "Comments: " + paymentNotes.getText().toString());
					Log.d(LOG_TAG, "BiComments: " + bi.lastComments);
					
					// SAVE
					bdb.saveBilling(bi);
				}
				
				bdb.close();
				
				// SHOW NEXT SCREEN
				Intent intent= new Intent();
				String pkg = getApplicationContext().getPackageName();
				intent.setClassName(pkg, pkg + ".Review");
				// The card data is passed straight through from the previous screen and is not
				// stored here.
				intent.putExtra("creditCardNumber", getIntent().getStringExtra("creditCardNumber"));
				intent.putExtra("expirationDate", getIntent().getStringExtra("expirationDate"));
				intent.putExtra("securityCode", getIntent().getStringExtra("securityCode"));
				intent.putExtra("accountID", myAccount.getID());
				// Uses the same request code that onActivityResult checks, so a finishing Review
				// closes this screen too.
				startActivityForResult(intent, App.MAIN_MENU_CODE);
			}
		}
	};
	
	private boolean validateEmail (String email) 
	{
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(email);
		boolean matchFound = matcher.matches();
		boolean vEmail;
		if (matchFound)	vEmail = true;
		else vEmail = false;
				
		return vEmail;
	}
	
	private boolean isValidEmail(String email) {
	    String emailRegex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
	    Pattern pattern = Pattern.compile(emailRegex);
	    Matcher matcher = pattern.matcher(email);
	    return matcher.matches();
	}

	
}
