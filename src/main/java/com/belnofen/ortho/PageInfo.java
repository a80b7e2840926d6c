/*
 * Displays HTML from the htmlContent extra on a transparent WebView after loading the account
 * given by the accountID extra. Its two click handlers read an action and a content string from
 * extras: each tries to start an intent with that action and the content as URI, and on
 * NullPointerException starts the in-package activity named by the action instead, expecting a
 * result under MAIN_MENU_CODE. onActivityResult finishes this screen with FINISH_RESULT or
 * MAIN_MENU_RESULT when a started activity returns those, and the account ID is saved and restored
 * across recreation.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;

public class PageInfo extends MainActivity{

	public static final String LOG_TAG = PageInfo.class.getSimpleName();
	
	
	public final View.OnClickListener continueListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) {
			
			
			return;			
		};
		
	};	
	public final View.OnClickListener leftListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) {
			String leftAction = getIntent().getStringExtra("leftAction");
			String leftContent = getIntent().getStringExtra("leftContent");
			// For example, leftAction android.intent.action.DIAL with leftContent tel:123 opens
			// the dialer with that number.
			try
			{
				Uri dialPhone = Uri.parse(leftContent);
				Intent callPhone = new Intent(leftAction, dialPhone);
				startActivity(callPhone);
			}
			catch (NullPointerException e)
			{
				Intent upd = new Intent();
				upd.setClassName(getApplicationContext().getPackageName(), leftAction);
				upd.putExtra("accountID", myAccount.getID());
				upd.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
				startActivityForResult(upd, App.MAIN_MENU_CODE);
			}
			return;			
		};
		
	};
	
	public final View.OnClickListener rightListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) {
			String rightAction = getIntent().getStringExtra("rightAction");
			String rightContent = getIntent().getStringExtra("rightContent");
			try
			{
				Uri dialPhone = Uri.parse(rightContent);
				Intent callPhone = new Intent(rightAction, dialPhone);
				startActivity(callPhone);
			}
			catch (NullPointerException e)
			{
				Intent upd = new Intent();
				upd.setClassName(getApplicationContext().getPackageName(), rightAction);
				upd.putExtra("accountID", myAccount.getID());
				upd.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
				startActivityForResult(upd, App.MAIN_MENU_CODE);
			}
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
	  protected void onActivityResult(int requestCode, int resultCode,Intent intent)
	  {
		if(resultCode == App.FINISH_RESULT){
			this.setResult(App.FINISH_RESULT);
			finish();
		} else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			this.setResult(App.MAIN_MENU_RESULT);
			finish();
		} 

	  }
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	setContentView(R.layout.web_content_screen);

        super.onCreate(savedInstanceState);
        // Preset so that leaving with Back reports FINISH_RESULT to the caller.
        setResult(App.FINISH_RESULT);
        int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
		
		// The leftTitle extra doubles as the page key passed to InfoDB.getPage; the database stays
		// open only for that call.
		String pageValue = getIntent().getStringExtra("leftTitle");	
	
		InfoDB idb = new InfoDB(this);
		idb.open();
		idb.getPage(pageValue);
		idb.close();
		
		
		WebView web = (WebView)findViewById(R.id.webContent);		
		String content = getIntent().getStringExtra("htmlContent");
        Log.d(LOG_TAG, "content: " + content); 
		web.loadDataWithBaseURL("", content, null, "UTF-8", null);
		// Set after loading so the WebView draws no background of its own over the layout behind
		// it.
		web.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout btnMenu = (LinearLayout)findViewById(R.id.btnMenu);
    }

}
