/*
 * Asks the user for an amount, pre-filled from the last amount stored in BillingDB, then moves on
 * to the CreditCard activity. The Next key and the button run the same steps. The text is stripped
 * to digits and dots and parsed; zero or unparsable input gets an alert. Otherwise the stripped
 * text is saved as lastAmount (a new BillingItem is created if none exists), the field is
 * reformatted, and CreditCard starts with the account ID. formatNumber is applied on load, when
 * the field loses focus, and before leaving.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.ortho.data.BillingDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.BillingItem;

import java.text.DecimalFormat;

public class HowMuch extends MainActivity
{
	/**
	 * The amount field, read and rewritten by the focus, editor-action and click handlers.
	 */
	EditText howmuch;

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("accountID", myAccount.getID());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		int accountID = savedInstanceState.getInt("accountID");

		// Get the account ID so that we can set the selected account correctly
		refreshAccount(accountID);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		Log.d(LOG_TAG, "request code: " + requestCode);
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
		{
			setResult(App.MAIN_MENU_RESULT);
			Log.d(LOG_TAG, "HowMuch being killed.");
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.how_much_screen);

		super.onCreate(savedInstanceState);

		Intent previousScreen = getIntent();
		int accountID = previousScreen.getIntExtra("accountID", 0);

		// Get the account ID so that we can set the selected account correctly
		refreshAccount(accountID);

		TextView dollarSign = (TextView) findViewById(R.id.dollar_Sign);
		howmuch = (EditText) findViewById(R.id.inp_how_Much);

		Button btnYes = (Button) findViewById(R.id.btn_How_Much);
		btnYes.setOnClickListener(nextListener);
		btnYes.setOnClickListener(nextListener);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is raised here on creation and again in onResume, so it comes back
		// when the user returns from CreditCard.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		// Shows "0.00" when no billing row exists yet.
		howmuch.setText(formatNumber(getLastAmount()));

		howmuch.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					// Reformats when focus leaves, for example "1234.5" becomes "1,234.50".
					howmuch.setText(formatNumber(howmuch.getText().toString()));
				}
			}
		});

		howmuch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				try
				{
					// Only the Next action is handled. Any other action returns false untouched.
					if (actionId == EditorInfo.IME_ACTION_NEXT)
					{
						// For example, "$1,234.50" is stripped to "1234.50" and parses as 1234.5.
						// Input such as "1.2.3" or "" throws, and the catch shows the
						// invalid-number alert.
						double amount = Double.parseDouble(removeAllMiscCharacters(howmuch
								.getText().toString()));
						if (amount > 0)
						{
							BillingDB bdb = new BillingDB(getApplicationContext());
							bdb.open();
	
							// The stripped text, not the formatted one, is what gets stored, so
							// getLastAmount returns plain digits.
							BillingItem bi = bdb.getBilling();
							if (bi == null)
							{
								
								BillingItem biNew = new BillingItem();
								biNew.lastAmount = removeAllMiscCharacters(howmuch.getText()
										.toString());
								Log.d(LOG_TAG, "Amount being saved to DB1: " + biNew.lastAmount);
								bdb.saveBilling(biNew);
							}
							else
							{
								bi.lastAmount = removeAllMiscCharacters(howmuch.getText().toString());
								Log.d(LOG_TAG, "Amount being saved to DB2: " + bi.lastAmount);
								bdb.saveBilling(bi);
							}
							bdb.close();
	
							howmuch.setText(formatNumber(howmuch.getText().toString()));
	
							String ns = getApplicationContext().getPackageName();
							String intentName = "CreditCard";
							Intent intent = new Intent();
							intent.setClassName(ns, ns + "." + intentName);
							intent.putExtra("accountID", myAccount.getID());
							startActivityForResult(intent, App.MAIN_MENU_CODE);
						}
						else
						{
							showAlert("Enter an amount greater than zero.");
						}
					}
				}
				catch (Exception e)
				{
					showAlert("Please enter a valid number.");
				}
				// Returning false leaves the editor's own handling of the action in place.
				return false;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public final View.OnClickListener nextListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				// The same steps as the Next editor action above, started from the button.
				double amount = Double.parseDouble(removeAllMiscCharacters(howmuch.getText().toString()));
				if (amount > 0)
				{
					BillingDB bdb = new BillingDB(getApplicationContext());
					bdb.open();
	
					BillingItem bi = bdb.getBilling();
					if (bi == null)
					{
						BillingItem biNew = new BillingItem();
						biNew.lastAmount = removeAllMiscCharacters(howmuch.getText().toString());
						Log.d(LOG_TAG, "Amount being saved to DB1: " + biNew.lastAmount);
						bdb.saveBilling(biNew);
					}
					else
					{
						bi.lastAmount = removeAllMiscCharacters(howmuch.getText().toString());
						Log.d(LOG_TAG, "Amount being saved to DB2: " + bi.lastAmount);
						bdb.saveBilling(bi);
					}
					bdb.close();
	
					howmuch.setText(formatNumber(howmuch.getText().toString()));
	
					String ns = getApplicationContext().getPackageName();
					String intentName = "CreditCard";
					Intent intent = new Intent();
					intent.setClassName(ns, ns + "." + intentName);
					intent.putExtra("accountID", myAccount.getID());
					startActivityForResult(intent, App.MAIN_MENU_CODE);
				}
				else
				{
					showAlert("Enter an amount greater than zero.");
				}
			}
			catch (Exception e)
			{
				showAlert("Please enter a valid number.");
			}
		}
	};

	/**
	 * Opens BillingDB only for this read. It returns the stored text, or "0.00" when no row
	 * exists.
	 */
	public String getLastAmount()
	{
		BillingDB bdb = new BillingDB(getApplicationContext());
		bdb.open();
		BillingItem bi = bdb.getBilling();
		String existingAmount;
		
		if (bi == null)
		{
			existingAmount = "0.00";
		}
		else
		{
			existingAmount = bi.lastAmount;
		}
		
		bdb.close();
		Log.d(LOG_TAG, "ExistingAmount: " + existingAmount);
		
		return existingAmount;
	}
	
	public String removeAllMiscCharacters(String currencyAmount)
	{
		// Keeps only digits and dots, so "-5" becomes "5" and "1,000" becomes "1000".
		return currencyAmount.replaceAll("[^\\d.]", "");
	}

	public String formatNumber(String currencyAmount)
	{
		String formattedAmount;

		try
		{

			// The same filter as removeAllMiscCharacters, applied before parsing.
			double curAmount = Double.parseDouble(currencyAmount.replaceAll("[^\\.0123456789]",
					""));

			// Zero, and anything that parses to zero, is shown as "0.00".
			if (curAmount > 0)
			{
				// Groups by thousands and always prints two decimals with no leading zero, so
				// 1234567.891 gives "1,234,567.89" and 0.5 gives ".50".
				String pattern = "###,###.00";
				DecimalFormat myFormatter = new DecimalFormat(pattern);
	
				formattedAmount = myFormatter.format(curAmount);
			}
			else
			{
				formattedAmount = "0.00";
			}
		}
		catch (Exception e)
		{
			// There was some error i.e. due to the input string is null
			Log.d(LOG_TAG, "Error: Currency Amount is null");
			// Empty or malformed text such as "1.2.3" also ends up here as "0.00".
			formattedAmount = "0.00";
		}

		return formattedAmount;
	}

}
