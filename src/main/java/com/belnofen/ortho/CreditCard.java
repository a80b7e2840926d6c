/*
 * Collects a card number, expiry month and year, security code and cardholder name. As the number
 * is typed, CreditCardValidator detects the card type, and the watcher shows the matching icon and
 * caps the number and code lengths. Only icons for card types named in the stored billing record's
 * cards string are shown, and the name fields are prefilled from that record or, if it has no
 * names, by splitting the account name. On save the month is normalised and the final validation
 * runs; an empty error string means success, so the names are saved to BillingDB and Billing is
 * started with the card data, otherwise an alert shows the message. cardType and secCodeMLength
 * are written by the number watcher and read by the save listener.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.BillingDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.BillingItem;

import java.util.HashMap;
import java.util.Map;

public class CreditCard extends MainActivity {
	
	/**
	 * The view fields are bound in onCreate, and every listener below reads them, so none of them
	 * may run before onCreate has finished.
	 */
	ImageView acceptedVisa;
	ImageView acceptedMasterCard;
	ImageView acceptedAmex;
	ImageView acceptedDiscover;
	ImageView cardImage;
	EditText creditCardNumber;
	EditText expDateMonth;
	EditText expDateYear;
	EditText secCode;
	EditText firstName;
	EditText lastName;
	Button btnSaveCCInfo;
	
	// Credit Card Validator variables
	CreditCardValidator ccv;
	/**
	 * Opened in onCreate to read the latest billing record and closed once the name fields are
	 * filled.
	 */
	BillingDB bdb;
	BillingItem bi;
	/**
	 * Set from the validator on every number change; "visa", "mastercard", "amex", "discover" and
	 * "na" are handled, and any other value counts as no type detected.
	 */
	String cardType = "";
	String cardNumberText = "";
	String expMonthText = "";
	String expYearText = "";
	String secCodeText = "";
	/**
	 * Stays 0 until a number yields one of the handled types; the save listener passes it to the
	 * final validation.
	 */
	int secCodeMLength;
	String fn;
	String ln;
	/**
	 * Searched by substring, so a value such as "visa,amex" hides the MasterCard and Discover
	 * icons.
	 */
	String cardsAccepted;

	/**
	 * Maps each card-type string from the validator to the icon shown in cardImage.
	 */
	Map<String, Integer> map = new HashMap<String, Integer>();


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  // Save UI state changes to the savedInstanceState.
	  // This bundle will be passed to onCreate if the process is killed and restarted.
	  savedInstanceState.putInt("accountID", myAccount.getID());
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
		Log.d(LOG_TAG,"request code: "+ requestCode);
		
		// Only a main-menu result from the screen started here unwinds this one, passing the same
		// code back to its caller.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			Log.d(LOG_TAG,"CreditCard being killed.");
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.credit_card_screen);
		super.onCreate(savedInstanceState);
		int accountID = this.getIntent().getIntExtra("accountID",0);
		refreshAccount(accountID);
		
		// Get the latest billing information
		bdb = new BillingDB(getApplicationContext());
		bdb.open(); //open billing database
		// This local record supplies both the accepted card types and any stored names.
		BillingItem bi = bdb.getBilling(); // get the latest entry or null if empty
		AccountDB adb = new AccountDB(this);
		adb.open();
		AccountItem ai = adb.getAccount();
		adb.close();
		Log.d(LOG_TAG,"ACC NAME: "+ai.getName());
		Log.d(LOG_TAG,"Cards Accepted: "+bi.cards);
		cardsAccepted = bi.cards;
		Log.d(LOG_TAG,"Cards Accepted: "+bi.cards + " "+cardsAccepted);
		
		// Create credit card validator object
		ccv = new CreditCardValidator();
		
		// map images
		map.put("visa", R.drawable.visa);
		map.put("mastercard", R.drawable.mastercard);
		map.put("amex", R.drawable.amex);
		map.put("discover", R.drawable.discover);
		map.put("na", R.drawable.na);
		
		// Find the input views
		creditCardNumber = (EditText)findViewById(R.id.inp_Credit_Card_Number);
		cardImage = (ImageView)findViewById(R.id.card_Image);
		cardImage.setVisibility(View.INVISIBLE);
		expDateMonth = (EditText)findViewById(R.id.inp_Exp_Date_Month);
		expDateYear = (EditText)findViewById(R.id.inp_Exp_Date_Year);
		secCode = (EditText)findViewById(R.id.inp_Security_Code);
		firstName = (EditText)findViewById(R.id.inp_First_Name);
		lastName = (EditText)findViewById(R.id.inp_Last_Name);
		//check if value in database is blank, if so, use account info.
		if (bi.firstName.equals("") && bi.lastName.equals("")) {
			// check if name exists
			if(!myAccount.getName().equals("")) {
				// split by space and get first and last name
				String[] nameArr = myAccount.getName().split(" ");
				fn = nameArr[0];
				if (nameArr.length > 1) {
					ln = nameArr[1];
				}
				
				// Worked cases: "Jane Doe" gives Jane/Doe; "Dr. Jane Doe" gives Jane/Doe because
				// the first item contains a dot; "Jane Q Doe" gives Jane/Doe; "Dr. Jane Q Doe"
				// gives Jane/Doe; a single word leaves ln null; five words "A B C D E" keep the
				// preset A/B.
				switch(nameArr.length) {
					case 2:
						// first name exists, last name exists
						fn = nameArr[0];
						ln = nameArr[nameArr.length-1];
						break;
					case 3:
						// Three items in name: 
						// 1.) Title, first name, last name: fn = nameArr[1], ln = nameArr[2]
						// 2.) First, middle, last name: fn = nameArr[0], ln = nameArr[2]
						// Last Name
						ln = nameArr[nameArr.length-1];
						// First Name
						fn = nameArr[0];
						// A dot in the first item is taken as a title, so the second item becomes
						// the first name.
						if (nameArr[0].indexOf(".") > -1) {
							// skip a title such as "Dr." and use the next item as first name
							fn = nameArr[1];
						}
						break;
					case 4:
						// Four items in name - title followed by three names
						// fn is nameArr[1] and ln is nameArr[3]
						fn = nameArr[1];
						ln = nameArr[nameArr.length-1];
						break;
					default:
						// check if a single name exists
						fn = nameArr[0];
						break;
				}
			}
		} else {
			// use what is stored in the database - only in effect after an initial entry
			fn = bi.firstName;
			ln = bi.lastName;
		}
		// fn and ln stay null when neither source supplies them, and a TextView shows null text as
		// an empty field.
		firstName.setText(fn, TextView.BufferType.EDITABLE);
		lastName.setText(ln, TextView.BufferType.EDITABLE);
		bdb.close();
		
		// set next focus
		creditCardNumber.setNextFocusDownId(R.id.inp_Exp_Date_Month);
		expDateMonth.setNextFocusDownId(R.id.inp_Exp_Date_Year);
		expDateYear.setNextFocusDownId(R.id.inp_Security_Code);
		secCode.setNextFocusDownId(R.id.inp_First_Name);
		firstName.setNextFocusDownId(R.id.inp_Last_Name);
		

		// Accepted Images
		acceptedVisa = (ImageView)findViewById(R.id.cards_Accepted_Visa);
		acceptedMasterCard = (ImageView)findViewById(R.id.cards_Accepted_MasterCard);
		acceptedAmex = (ImageView)findViewById(R.id.cards_Accepted_Amex);
		acceptedDiscover = (ImageView)findViewById(R.id.cards_Accepted_Discover);
		// Hide if not accepted
		if (cardsAccepted.indexOf("visa") <= -1) {
			acceptedVisa.setVisibility(View.GONE);
		}
		if (cardsAccepted.indexOf("mastercard") <= -1) {
			acceptedMasterCard.setVisibility(View.GONE);
		}
		if (cardsAccepted.indexOf("amex") <= -1) {
			acceptedAmex.setVisibility(View.GONE);
		}
		if (cardsAccepted.indexOf("discover") <= -1) {
			acceptedDiscover.setVisibility(View.GONE);
		}
		
		// creditCardNumber Listener
		creditCardNumber.addTextChangedListener(new TextWatcher() { 
		    @Override
			public void afterTextChanged(Editable s) { }
		    @Override
			public void beforeTextChanged(CharSequence s, int start, 
		    int count, int after) { }
		    @Override
			public void onTextChanged(CharSequence s, int start, 
		    int before, int count) { 
		    	
		    	// The validator gets the whole current text, not just the changed range, and its
		    	// card type and limits are read right after.
		    	ccv.processCardNumber(creditCardNumber.getText().toString());
		    	cardType = ccv.getCardType();
		    	Log.d(LOG_TAG, "Card Type:  " + cardType );
		    	// Display the type of credit card in the image view and set the length of credit card number
		    	
		    	if(cardType.equals("visa")) {
		    		cardImage.setVisibility(View.VISIBLE);
		    		cardImage.setImageResource(map.get("visa"));
		    		// setFilters replaces any earlier filter, so the length caps follow the latest
		    		// detected type; the number cap comes from the validator.
		    		creditCardNumber.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getCardLength()) //Filter for card length 
		    			});
		    		secCode.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode()) //Filter for sec code length 
		    			});
		    		// The number snapshot and code length are kept only when a type is recognised.
		    		cardNumberText = creditCardNumber.getText().toString();
		    		secCodeMLength = ccv.getMaxLengthSecurityCode(); 
		    	} else if(cardType.equals("mastercard")) {
		    		cardImage.setVisibility(View.VISIBLE);
		    		cardImage.setImageResource(map.get("mastercard"));
		    		creditCardNumber.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getCardLength())  //Filter for card length
		    			});
		    		secCode.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode()) //Filter for sec code length 
		    			});
		    		cardNumberText = creditCardNumber.getText().toString();
		    		secCodeMLength = ccv.getMaxLengthSecurityCode(); 
		    	} else if(cardType.equals("amex")) {
		    		cardImage.setVisibility(View.VISIBLE);
		    		cardImage.setImageResource(map.get("amex"));
		    		creditCardNumber.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getCardLength())  //Filter for card length
		    			});
		    		secCode.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode()) //Filter for sec code length 
		    			});
		    		cardNumberText = creditCardNumber.getText().toString();
		    		secCodeMLength = ccv.getMaxLengthSecurityCode(); 
		    	} else if(cardType.equals("discover")) {
		    		cardImage.setVisibility(View.VISIBLE);
		    		cardImage.setImageResource(map.get("discover"));
		    		creditCardNumber.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getCardLength())  //Filter for card length
		    			});
		    		secCode.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode()) //Filter for sec code length 
		    			});
		    		cardNumberText = creditCardNumber.getText().toString();
		    		secCodeMLength = ccv.getMaxLengthSecurityCode(); 
		    	} else if(cardType.equals("na")) {
		    		cardImage.setVisibility(View.VISIBLE);
		    		cardImage.setImageResource(map.get("na"));
		    		secCode.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(ccv.getMaxLengthSecurityCode()) //Filter for sec code length 
		    			});
		    		creditCardNumber.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(16) //Filter for card length 
		    			});
		    		cardNumberText = creditCardNumber.getText().toString();
		    		secCodeMLength = ccv.getMaxLengthSecurityCode(); 
		    	} else {
		    		cardImage.setVisibility(View.INVISIBLE);
		    		creditCardNumber.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(16) //Filter for card length maximum set to 16 characters
		    				// longest card length is 16 - will reset length once card type is determined
		    			});
		    		secCode.setFilters(new InputFilter[] {
		    			    new InputFilter.LengthFilter(3) //Filter for sec code length 
		    			});
		    	}
		    	Log.d(LOG_TAG, "Cards Accepted:  " + cardsAccepted);
		    }
		}); 
		
		    
		//Expiration Date Month listener 
		expDateMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
			public void onFocusChange(View view, boolean hasFocus) {
		        if (!hasFocus) {
		    		Log.d(LOG_TAG,"ExpDateMonth has lost focus");
		        	// When the field loses focus, the month text is replaced with the validator's
		        	// normalised form, and that form is also kept in expMonthText.
		        	expDateMonth.setText(ccv.getExpMonth(expDateMonth.getText().toString()));
		    		Log.d(LOG_TAG,"ExpDateMonth after unfocus "+expDateMonth.getText().toString());
		        	expMonthText = ccv.getExpMonth(expDateMonth.getText().toString());
		        }
		    }
		});

		//Expiration Year listener 
		expDateYear.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
		    @Override
			public void onFocusChange(View view, boolean hasFocus) {
		        if (!hasFocus) {
		    		Log.d(LOG_TAG,"ExpDateYear has lost focus");
		        	// The year is stored exactly as typed.
		        	expYearText = expDateYear.getText().toString();
		        }
		    }
		});
		
		// Credit Card Number keyboard button listener
		creditCardNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the keyboard action unhandled, so the default behaviour,
				// such as moving to the next focus target, still runs.
				return false;
			}
		});
		
		// Expiration Date Month keyboard button listener
		expDateMonth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		
		// Expiration Date Year keyboard button listener
		expDateYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		
		// Button listener
		btnSaveCCInfo = (Button)findViewById(R.id.btn_CC_Save);
		// nextListener is a field initialised when the object is built, so it already exists
		// before onCreate runs.
		btnSaveCCInfo.setOnClickListener(nextListener);
	}
	
	// Launches next intent
	public final View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// The month is normalised again because save can be tapped while the month field still
			// has focus, before its focus listener has run.
			expDateMonth.setText(ccv.getExpMonth(expDateMonth.getText().toString()));
    		Log.d(LOG_TAG,"ExpDateMonth after unfocus "+expDateMonth.getText().toString());
        	expMonthText = ccv.getExpMonth(expDateMonth.getText().toString());

			Log.d(LOG_TAG, "CCTYPE: "+ cardType);
			// Returns an empty string when every field passes, otherwise a message for the user;
			// it uses the type and code length set by the number watcher.
			String validationError = ccv.finalCreditCardValidation(cardType, creditCardNumber.getText().toString(), expDateMonth.getText().toString(), expDateYear.getText().toString(), secCode.getText().toString(), secCodeMLength, firstName.getText().toString(), lastName.getText().toString());
			Log.d(LOG_TAG, "testCCValid= " + validationError);
			if (validationError.equals("")) {
				Log.d(LOG_TAG, "Successful validation.");
    			Log.d(LOG_TAG,"expiry and name fields: "+expDateMonth.length()+", "+expDateYear.length()+", "+firstName.length()+", "+lastName.length()+" characters");
				BillingDB bdb = new BillingDB(getApplicationContext());
				bdb.open();
				BillingItem bi = bdb.getBilling();
				// With no stored record, a new one holding only the names is saved; otherwise the
				// names are updated on the existing record, so its other fields such as cards are
				// kept.
				if (bi == null) {
					BillingItem bNew = new BillingItem();
					bNew.firstName = firstName.getText().toString();
					bNew.lastName = lastName.getText().toString();
					bdb.saveBilling(bNew);
				} else {
					bi.firstName = firstName.getText().toString();
					bi.lastName = lastName.getText().toString();
					bdb.saveBilling(bi);
				}

				bdb.close();
				// call next intent below

			    Intent i = new Intent();
			    String ns = getApplicationContext().getPackageName();
			    // Billing is found by class name inside the app package.
			    i.setClassName(ns, ns + ".Billing");
			    // Add extra values
			    i.putExtra("creditCardNumber", creditCardNumber.getText().toString());
			    // The expiry is passed as the month text and the year text joined by "/".
			    i.putExtra("expirationDate", expDateMonth.getText().toString() + "/" + expDateYear.getText().toString() );
			    i.putExtra("securityCode", secCode.getText().toString());
				i.putExtra( "accountID",myAccount.getID());
			    // Start activity
			    startActivityForResult(i,App.MAIN_MENU_CODE);

			} else {
				Log.d(LOG_TAG, "Error in validation.");
    			Log.d(LOG_TAG,"expiry and name fields: "+expDateMonth.length()+", "+expDateYear.length()+", "+firstName.length()+", "+lastName.length()+" characters");
				// The alert shows the validator's message unchanged.
				showAlert(validationError,2);
				Log.d(LOG_TAG, "CC Failure Reason: " + validationError);
			}
		}
	};
}
