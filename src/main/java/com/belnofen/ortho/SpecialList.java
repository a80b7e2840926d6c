/*
 * Lists special offers or links from InfoDB and opens the tapped item either as a web address or
 * as a generated HTML page. onCreate copies its intent extras into the fields, then either starts
 * AccountProcessing to fetch fresh data when doUpdate is set or fills the list at once.
 * refreshData refills the list whenever a launched activity returns. A positive menuID extra
 * selects links for that menu, otherwise specials from tableName. The fields are saved and
 * restored so the list settings survive recreation.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnofen.ortho.adapters.SpecialItemAdapter;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.SpecialItem;

import java.io.File;
import java.util.ArrayList;

public class SpecialList extends MainActivity {

	public final String LOG_TAG = SpecialList.class.getName();
	/**
	 * Items last loaded by refreshData, replaced as a whole on each refresh.
	 */
	private ArrayList<SpecialItem> items;
	
	public String tableName = "";
	public String folderName = "";
	public String fileName = "";
	public boolean orderByPriority = false;
	public boolean contentIsUrl = false;

	@Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
	

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID",myAccount.getID());
	    savedInstanceState.putString("folderName", folderName);
	    savedInstanceState.putString("tableName", tableName);
	    savedInstanceState.putString("fileName", fileName);
	    savedInstanceState.putBoolean("orderByPriority", orderByPriority);
	    savedInstanceState.putBoolean("contentIsUrl", contentIsUrl);
	    
   }

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
		super.onRestoreInstanceState(savedInstanceState);
		int accountID = savedInstanceState.getInt("accountID");
		refreshAccount(accountID);
		folderName = savedInstanceState.getString("folderName");
		fileName = savedInstanceState.getString("fileName");
		tableName = savedInstanceState.getString("tableName");
		orderByPriority = savedInstanceState.getBoolean("orderByPriority");
		contentIsUrl = savedInstanceState.getBoolean("contentIsUrl");	   

    }
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent content)
	{
		Log.d(LOG_TAG,"request code: " + requestCode); 
		this.getIntent().getBooleanExtra("doUpdate", false);
		// A main-menu result is passed up and the screen finishes; refreshData below still runs on
		// the closing screen.
		if ( (requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT) )
		{
			this.setResult(App.MAIN_MENU_RESULT);
			finish();
		}
		if ( this.getIntent().hasExtra("doUpdate") )
		{
			// Removing the flag means later reads of this intent no longer ask for an update, so
			// the fetch is requested once.
			this.getIntent().removeExtra("doUpdate"); 
		}	
		refreshData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.item_list_screen);
		super.onCreate(savedInstanceState);
			
		tableName = this.getIntent().getStringExtra("tableName");
		fileName = this.getIntent().getStringExtra("fileName");
		folderName = this.getIntent().getStringExtra("folderName");
		// Items are ordered by priority unless the caller passes orderByPriority as false; content
		// is treated as HTML unless contentIsUrl is true.
		orderByPriority = this.getIntent().getBooleanExtra("orderByPriority",true);
		contentIsUrl = this.getIntent().getBooleanExtra("contentIsUrl",false);
		// Get necessary data to refresh account and data

		int accountID = this.getIntent().getIntExtra("accountID",0);
		refreshAccount(accountID);
		ListView itemMenu = (ListView) findViewById(R.id.item_list);
		itemMenu.setOnItemClickListener(itemMenuListener);
		
		boolean doUpdate = this.getIntent().getBooleanExtra("doUpdate", false);
	    Log.d(LOG_TAG,"do update " + doUpdate);

		// With doUpdate the list is not filled here: AccountProcessing runs first with the
		// processing and finished settings reset to 0, and onActivityResult calls refreshData when
		// it returns.
		if ( doUpdate == true )
		{
			InfoDB infdb = new InfoDB(getApplicationContext());
			infdb.open();
			infdb.setSetting("processing",0);
			infdb.setSetting("finished",0);
			infdb.close();
			Intent intent = new Intent();
			intent.setClassName(this.getPackageName(),AccountProcessing.class.getName());
			intent.putExtra("processingTitle","Getting the latest special offers...");
			intent.putExtra("accountID",myAccount.getID());
			intent.putExtra("clientID",this.getIntent().getIntExtra("clientID", 0));
			intent.putExtra("version",this.getIntent().getStringArrayExtra("version"));
			startActivityForResult(intent,App.FINISH_UPDATE);
		}else
		{
			refreshData();
		}
		
	}	
	
	public void refreshData()
	{
		InfoDB infdb = new InfoDB(this);
	    infdb.open();
	    
	    int menuid = this.getIntent().getIntExtra("menuID", 0);
		
		// A menuID of 0 or below, the default, selects the specials table; a positive value loads
		// that menu's links.
		if ( menuid > 0)
		{
			items = infdb.getLinks(menuid);
			Log.d(LOG_TAG,"SpecList Menuid1: " + menuid + "Size: " + items.size());
		}
		else
		{
			items = infdb.getSpecials(tableName,orderByPriority);
			Log.d(LOG_TAG,"SpecList Menuid2: " + menuid);
		}
	    infdb.close();
	  		  		
		ListView itemMenu = (ListView) findViewById(R.id.item_list);	
		itemMenu.setAdapter(new SpecialItemAdapter(this,items,folderName,fileName));
		
	}
	public final android.widget.AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
		{
			ListView itemMenu = (ListView) findViewById(R.id.item_list);
	    	SpecialItem item =  (SpecialItem) itemMenu.getAdapter().getItem(position);
	       
	    	// With contentIsUrl the item content is parsed as a URI and handed to any app that can
	    	// view it; otherwise an HTML page is built.
	    	if ( contentIsUrl )
	    	{
	    		Uri webUri = Uri.parse(item.getContent());
	    		Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
	    		startActivity(webIntent);
	    	}
	    	else
	    	{
		    	setItemDetails(item);
	    	}
		}
	};

/**
 * Builds a full HTML page: CSS from three string resources, an optional centered image, the title
 * as a heading and the content inserted as markup. The image appears only when the item has a file
 * extension and is read from the private app folder folderName, which getDir creates if missing;
 * e.g. fileName special, ID 7 and extension .jpg give folderDir/special7.jpg.
 */
public static String getItemDetails(Context ctx,SpecialItem item,String folderName,String fileName)
{
	
	String webStyle = (ctx.getString(R.string.WEB_HEADING) + ctx.getString(R.string.WEB_SUBHEADING) + ctx.getString(R.string.WEB_CONTENT));
	String content = ("<html><head><style>" + webStyle + 
            ".specialImage{width:100%;text-align:center;}img{max-width:300px;max-height:200px}</style></head><body>");
	File folderDir = ctx.getDir(folderName, android.content.Context.MODE_PRIVATE);
	String docImage = "";
	if ( !item.getFileExt().equals("") )
	{
		docImage = ("<div class='specialImage'><img src='file://" + folderDir.getAbsolutePath() + "/" + fileName + item.getID() + item.getFileExt() + "' /></div>"); 
	}  
    content = (content + docImage + "<h2>" + item.getTitle() + "</h2>" + item.getContent() + "<br><br><br><br></body></html>");
    return content;
}
public void setItemDetails(SpecialItem item)
{
    String content = SpecialList.getItemDetails(this, item,folderName,fileName);
    
    Intent webIntent = new Intent();
    webIntent.setClassName(getApplicationContext().getPackageName(), WebContent.class.getName());
    webIntent.putExtra("accountID",myAccount.getID());
    webIntent.putExtra("htmlContent", content);
    // MAIN_MENU_CODE lets a main-menu result from WebContent close this list too via
    // onActivityResult.
    this.startActivityForResult(webIntent,App.MAIN_MENU_CODE);
}

}
