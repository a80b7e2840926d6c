/*
 * Shows an HTML message from the launching intent in a WebView, with up to two buttons whose
 * titles and content also come from intent extras. The left button opens the HowMuch screen for
 * the current account and waits for its result. When HowMuch reports App.MAIN_MENU_RESULT, this
 * screen returns the same result and closes, so a chain of screens can unwind together. The
 * account ID is saved with the instance state and reloaded when the screen is recreated.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnofen.ortho.intents.MainActivity;

public class BillPaySplash extends MainActivity 
{
	public static final String LOG_TAG = LinkContent.class.getSimpleName();
	
	@Override
    public void onSaveInstanceState(Bundle outState) 
	{	
        super.onSaveInstanceState(outState);
        // Only the account ID is saved, and onRestoreInstanceState reloads the account from it
        // through refreshAccount. This relies on myAccount having been set, which onCreate does.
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
        
        //result from HowMuch
        if (requestCode==App.MAIN_MENU_CODE)
        {
            // if HowMuch finished 
        	if (resultCode == App.MAIN_MENU_RESULT) 
        	{
                // Passes the result up to whichever screen started this one, so that screen can
                // close in turn.
                setResult(App.MAIN_MENU_RESULT);
                Log.d(LOG_TAG, "BillPaySplash being killed.");
                this.finish();
        	}
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.bill_pay_splash_screen);
		super.onCreate(savedInstanceState);
		
		// The caller receives App.FINISH_RESULT if the user leaves this screen in any way other
		// than the HowMuch path above.
		this.setResult(App.FINISH_RESULT);
		
		// A missing extra gives 0, which is passed to refreshAccount unchanged.
		int accountID = getIntent().getIntExtra("accountID", 0);
		this.refreshAccount(accountID);
		
		Button btn = (Button) findViewById(R.id.btnLeft);
		btn.setOnClickListener(leftListener);
		
		// LEFT BUTTON
		String leftTitle = getIntent().getStringExtra("leftTitle");
		String leftContent = getIntent().getStringExtra("leftContent");
		btn.setText(leftTitle);
		
		// Content containing "tel" anywhere, for example "tel:...", is treated as a phone action.
		// On a device whose phone type is PHONE_TYPE_NONE the button is hidden.
		if ((leftContent != null) && (leftContent.indexOf("tel") > -1))
		{
			TelephonyManager tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    	boolean phoneEnabled = (tele.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? false: true);
	    	if (!phoneEnabled || leftContent.equals("")) btn.setVisibility(View.GONE);
		}
		else
		{
			// Content without "tel" shows the button only when a title was given. A null title
			// hides it.
			if (leftTitle == null) btn.setVisibility(View.GONE);
		}

		// RIGHT BUTTON
		String rightTitle = getIntent().getStringExtra("rightTitle");
		String rightContent = getIntent().getStringExtra("rightContent");
		btn = (Button) findViewById(R.id.btnRight);
		btn.setOnClickListener(rightListener);
		btn.setText(rightTitle);
		
		Log.d(LOG_TAG, "right title: "+rightTitle+", right content: "+rightContent);
		Log.d(LOG_TAG, "fall through: "+((rightContent != null) && (rightContent.indexOf("tel") > -1)));
		
		// The right button follows the same visibility rule as the left button.
		if ((rightContent != null) && (rightContent.indexOf("tel") > -1))
		{
			TelephonyManager tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    	boolean phoneEnabled = (tele.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? false: true);
	    	if (!phoneEnabled || rightContent.equals("")) btn.setVisibility(View.GONE);
		}
		else
		{
			if (rightTitle == null) btn.setVisibility(View.GONE);
		}
		
		WebView box = (WebView) findViewById(R.id.billPaySplash);
		String content = getIntent().getStringExtra("htmlContent");
		Log.d(LOG_TAG, "content: "+content);
		// The HTML is loaded with an empty base URL and the default MIME type, decoded as UTF-8.
		box.loadDataWithBaseURL("", content, null, "UTF-8", null);
		
		LinearLayout back = (LinearLayout) findViewById(R.id.btnMenu);
		// The button bar is hidden only when both titles are null. A button hidden for lack of a
		// phone still leaves the bar showing.
		if ((leftTitle == null) && (rightTitle == null))
		{
			back.setVisibility(View.GONE);
		}
	}
	
    public final View.OnClickListener continueListener = new View.OnClickListener() 
    {
	    public void onClick(View v) 
	    {	
	    }
	};
	
    public final View.OnClickListener leftListener = new View.OnClickListener() 
    {
	    public void onClick(View v) 
	    {	
	    	// Falls back to the current account's ID when the extra is missing, then reloads that
	    	// account before launching.
	    	int accountID = getIntent().getIntExtra("accountID", myAccount.getID());
	    	refreshAccount(accountID);
	    	
	    	Intent intent;
			intent = new Intent();
			String pkg = getApplicationContext().getPackageName();
	    	// HowMuch is resolved by a class-name string inside the app package, so renaming that
	    	// class needs this string changed too.
	    	intent.setClassName(pkg,pkg+".HowMuch");
	    	intent.putExtra("accountID", accountID);
	    	// The request code App.MAIN_MENU_CODE is the one onActivityResult checks.
	    	startActivityForResult(intent, App.MAIN_MENU_CODE);
	    }
	};
	
	public final View.OnClickListener rightListener = new View.OnClickListener() 
    {
	    public void onClick(View v) 
	    {
	    }
	};
}
