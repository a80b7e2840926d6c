/*
 * Shows an HTML page from the htmlContent extra in a WebView, with up to two buttons whose titles
 * and contents also arrive as intent extras. onCreate hides each button when it has no title, or
 * when its content mentions "tel" on a device with no phone radio, and hides the whole button bar
 * when both titles are missing. The left button looks up the links for the menuID extra and either
 * opens a link list or views the single link's URL. The right button starts a view intent from its
 * action and content, or else an in-package activity. Results from started activities are passed
 * back up by finishing with the same code.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.SpecialItem;

import java.util.ArrayList;

public class LinkContent extends MainActivity {
	public static final String LOG_TAG = LinkContent.class.getSimpleName();
	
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
			String leftTitle = getIntent().getStringExtra("leftTitle");
			Log.d(LOG_TAG,"Left Content: " + leftContent);
			Log.d(LOG_TAG,"Left Action: " + leftAction);
			
			// The database is opened only for this query and closed before any activity starts; a
			// missing menuID extra queries menu 0.
			InfoDB idb = new InfoDB(getApplicationContext());
			idb.open();
			ArrayList<SpecialItem> links = idb.getLinks(getIntent().getIntExtra("menuID", 0));
			idb.close();
			Log.d(LOG_TAG, "Links num: " + links.size());
        	Intent intent = new Intent();
			// More than one link opens the link list screen; a single link opens its content
			// directly as a URL, and none opens nothing.
			if (links.size() > 1)
		    {
				// The list screen is addressed by a class name built from the package name, so
				// package p gives p.SpecialList; the extras below use the same keys that PageList
				// reads in onCreate and refreshData, where a menuID above 0 selects links for that
				// menu.
				String ns = getApplicationContext().getPackageName();
			    String intentName = "SpecialList";
    	        intent.setClassName(ns, ns + "." + intentName);
    	        Log.d(LOG_TAG, "NS" + ns);
    	        Log.d(LOG_TAG, "TABLENAME" + "tableName");
    	        intent.putExtra("tableName", "links");
    			intent.putExtra("fileName", "link_mo_");
    			intent.putExtra("folderName", "links");
    			intent.putExtra("orderByPriority", true);
    			intent.putExtra("contentIsUrl", true);
    			intent.putExtra("menuID", getIntent().getIntExtra("menuID",0));
    	        startActivity(intent);
		    }
			else if (links.size() == 1)
			{
				// Open web
				Uri web = Uri.parse(links.get(0).getContent());
				// ACTION_VIEW lets the system pick an app that handles the link's URL.
				Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW, web);
				startActivity(webIntent);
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
			// If building or starting the intent throws NullPointerException, the catch starts the
			// activity whose class name in this package is rightAction, passing the account ID and
			// the contentID extra (0 when absent), and waits for a result under App.MAIN_MENU_CODE
			// so onActivityResult sees it.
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
		// The account ID is saved so onRestoreInstanceState can reload the same account with
		// refreshAccount after the activity is recreated.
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
		// A child that ended with FINISH_RESULT, whatever the request, makes this screen finish
		// with the same code; MAIN_MENU_RESULT counts only for MAIN_MENU_CODE requests and is
		// passed up the same way, so each screen in the chain closes in turn.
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
    	setContentView(R.layout.link_content_screen);

        super.onCreate(savedInstanceState);
        // Preset result: leaving with Back reports FINISH_RESULT to the caller, which the
        // onActivityResult handlers of these activities treat as a signal to finish too.
        setResult(App.FINISH_RESULT);
        int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
        Button btn = (Button)findViewById(R.id.btnLeft);
        btn.setOnClickListener(leftListener);
        String leftTitle = getIntent().getStringExtra("leftTitle");
        String leftContent = getIntent().getStringExtra("leftContent");
        btn.setText(leftTitle);
        // Content containing "tel" anywhere, e.g. "tel:123", keeps the button only on a device
        // whose phone type is not PHONE_TYPE_NONE, and such a button stays visible even with no
        // title; content without "tel" hides the button only when the title is null.
        if (leftContent != null && leftContent.indexOf("tel") > -1)
        {
         TelephonyManager tele = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
         boolean isCellPhone = tele.getPhoneType()!= TelephonyManager.PHONE_TYPE_NONE? true:false;
         if (!isCellPhone || leftContent.equals(""))
         {
        	 btn.setVisibility(View.GONE);        	 
         }
        }
        else if (leftTitle == null)
        {
        	btn.setVisibility(View.GONE);
        }
        
        String rightTitle = getIntent().getStringExtra("rightTitle");
        String rightContent = getIntent().getStringExtra("rightContent");
        

        btn = (Button)findViewById(R.id.btnRight);
        btn.setOnClickListener(rightListener);
        btn.setText(rightTitle);
        
        Log.d(LOG_TAG, "right title: " + rightTitle + ", right content: " + rightContent);
        Log.d(LOG_TAG, "fall through: " + (rightContent != null && rightContent.indexOf("tel") > -1));
        // The right button follows the same visibility rules as the left one.
        if (rightContent != null && rightContent.indexOf("tel") > -1)
        {
         TelephonyManager tele = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
         boolean isCellPhone = tele.getPhoneType()!= TelephonyManager.PHONE_TYPE_NONE? true:false;
         if (!isCellPhone || rightContent.equals(""))
         {
        	 btn.setVisibility(View.GONE);        	 
         }
        }
        else if (rightTitle == null)
        {
        	btn.setVisibility(View.GONE);
        }
               	
        WebView web = (WebView)findViewById(R.id.linkContent);
        
        String content = getIntent().getStringExtra("htmlContent");
        Log.d(LOG_TAG, "content: " + content);
        
		// The page is loaded from a string with an empty base URL and UTF-8 encoding; a null MIME
		// type makes WebView treat it as text/html.
		web.loadDataWithBaseURL("", content, null, "UTF-8", null);
        
		LinearLayout btnMenu = (LinearLayout)findViewById(R.id.btnMenu);
        if (leftTitle == null && rightTitle == null)
        {
        	btnMenu.setVisibility(View.GONE);
        }
    }
}
