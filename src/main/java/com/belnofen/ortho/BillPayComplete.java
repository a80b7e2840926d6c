/*
 * Shows the result of a bill payment in a WebView, with success or failure text chosen by the
 * "testBillComplete" extra. It sets FINISH_RESULT as soon as it is created, so callers that
 * forward that code also close; the left button and the back key replace it with MAIN_MENU_RESULT.
 * Optional left and right titles and contents from the intent extras decide which buttons are
 * shown. Contents that contain "tel" are checked against whether the device has phone hardware.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnofen.ortho.intents.MainActivity;

public class BillPayComplete extends MainActivity
{
	 public static final String LOG_TAG = LinkContent.class.getSimpleName();
	 
	 @Override
	 public void onSaveInstanceState(Bundle outState) 
	 {
		super.onSaveInstanceState(outState);
		
		// Only the account ID is kept; onRestoreInstanceState reloads the account from it.
		outState.putInt("accountID", myAccount.getID());
	 }
		
	@Override
	public void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		refreshAccount(accountID);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(LOG_TAG,"request code: " + requestCode);
			
		// Only MAIN_MENU_RESULT for a MAIN_MENU_CODE request is forwarded; any other result leaves
		// this screen open.
		if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
		{
			setResult(App.MAIN_MENU_RESULT);
			Log.d(LOG_TAG,"BillPayComplete being killed.");
			finish();
		}
	}
	 
	 public final OnClickListener continueListener = new OnClickListener()
	 {
		 @Override
		 public void onClick(View v) 
		 {	
		 }	
	 };
		
	 public final OnClickListener leftListener = new OnClickListener()
	 {
		 @Override
		 public void onClick(View v) 
		 {
		 	// Replaces the FINISH_RESULT set in onCreate, so the caller receives the main-menu
		 	// code instead.
		 	setResult(App.MAIN_MENU_RESULT);
			finish();
		 }	
	 };
		
	 public final OnClickListener rightListener = new OnClickListener()
	 {
		@Override
		public void onClick(View v) 
		{
		}	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.bill_pay_complete_screen);
		
		super.onCreate(savedInstanceState);
		
		// Set early, so finishing by any path other than the left button or the back key reports
		// FINISH_RESULT.
		setResult(App.FINISH_RESULT);
		
		// get the passed in user ID
		int accountID = getIntent().getIntExtra("accountID", 0);
		
		refreshAccount(accountID);
		
		// set button listeners and text
		Button leftButton = (Button)findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(leftListener);
		
		String leftTitle = getIntent().getStringExtra("leftTitle");
		String leftContent = getIntent().getStringExtra("leftContent");
		
		leftButton.setText("Back to Main Menu");
		// indexOf("tel") > -1 matches "tel" anywhere in the text, e.g. "tel:5551234"; a device
		// counts as phone-capable when getPhoneType is anything other than PHONE_TYPE_NONE.
		if(leftContent != null && leftContent.indexOf("tel") > -1)
		{
			// See if this will fire off a phone dialer
	        TelephonyManager tele = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	        boolean isPhoneCapable = (tele.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
			if(isPhoneCapable == false || leftContent.equals(""))
			{
				leftButton.setVisibility(View.VISIBLE);
			}
		}
		else if(leftTitle == null)
		{
			leftButton.setVisibility(View.VISIBLE);
		}
			
		String rightTitle = getIntent().getStringExtra("rightTitle");
		String rightContent = getIntent().getStringExtra("rightContent");
		
		Button rightButton = (Button)findViewById(R.id.btnRight);
		rightButton.setOnClickListener(rightListener);
		rightButton.setText(rightTitle);  
		Log.d(LOG_TAG,"right title: " + rightTitle + ", right content: " + rightContent);
		Log.d(LOG_TAG,"fall through: " + (rightContent != null && rightContent.indexOf("tel") > -1));
		// The right button is set to GONE, which also frees its space, when its content has "tel"
		// but the device has no phone, or when the content lacks "tel" and no right title was
		// passed.
		if(rightContent != null && rightContent.indexOf("tel") > -1)
		{
			// See if this will fire off a phone dialer
	        TelephonyManager tele = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	        boolean isPhoneCapable = (tele.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
			if(isPhoneCapable == false || rightContent.equals(""))
			{
				rightButton.setVisibility(View.GONE);
			}
		}
		else if(rightTitle == null)
		{
			rightButton.setVisibility(View.GONE);
		}
		
		WebView web = (WebView)findViewById(R.id.billPayComplete);

	    String contentFail = "<center><h2>Payment Results</h2></center>There was a problem processing your payment. Please try a different card or contact your doctor's office directly to make a payment.";
	    String contentSuccess = "<center><h2>Payment Successful</h2></center>Your payment has been processed. Look for your email receipt for payment confirmation.";
	    String content;
	    
	    // A missing extra defaults to false, which shows the failure text.
	    boolean testComplete = getIntent().getBooleanExtra("testBillComplete", false);
	    
	    if(testComplete)
	    {
	    	content = contentSuccess;
	    }
	    else
	    {
	    	content = contentFail; 
	    }

	    Log.d(LOG_TAG,"content: " + content);
	    // Loaded with an empty base URL; the null MIME type makes the WebView treat the content as
	    // HTML, so the center and h2 tags render.
	    web.loadDataWithBaseURL("", content, null, "UTF-8", null);
		
		LinearLayout btnMenu = (LinearLayout)findViewById(R.id.btnMenu);
		// The btnMenu layout is made visible only when neither title extra was passed.
		if(leftTitle == null && rightTitle == null)
		{
			btnMenu.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// The back key acts like the left button, returning MAIN_MENU_RESULT instead of the
		// default FINISH_RESULT.
		setResult(App.MAIN_MENU_RESULT);
		finish();
	}
}
