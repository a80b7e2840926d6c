/*
 * Lists SpecialItem rows and opens the tapped one, either as a URL in another app or as an HTML
 * detail page shown by WebContent. onCreate copies table, folder, file-prefix, ordering and
 * URL-mode settings from intent extras into public fields, which the save and restore callbacks
 * keep across recreation. With the doUpdate extra set, it first runs AccountProcessing and fills
 * the list only when that returns to onActivityResult; otherwise refreshData fills it at once.
 * refreshData runs again after every result, so changes made by a child screen show on return.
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

public class PageList extends MainActivity{
public final String LOG_TAG = PageList.class.getName();
	
	private ArrayList<SpecialItem> items;
	
	public String tableName;
	public String folderName;
	public String fileName;
	public boolean orderByPriority;
	public boolean contentIsUrl;
	/**
	 * Defaults before onCreate; onCreate then replaces them from extras, where a missing string
	 * extra becomes null and orderByPriority defaults to true, not false.
	 */
	public PageList()
	{
		tableName = "";
		folderName = "";
		fileName = "";
		orderByPriority = false;
		contentIsUrl = false;
	}
	public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener(){ 
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				ListView itemMenu = (ListView)findViewById(R.id.item_list); 
				// The list has no header, so the click position indexes the adapter that
				// refreshData installed directly.
				SpecialItem s = (SpecialItem)itemMenu.getAdapter().getItem(position);
				if (contentIsUrl)
				{
					Uri web = Uri.parse(s.getContent());
					Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW, web);
					startActivity(webIntent);
				}
				else
				{
					setItemDetails(s);
				}
			}; 
	}; 

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putString("folderName", folderName);
		savedInstanceState.putString("tableName", tableName);
		savedInstanceState.putString("fileName", fileName);
		savedInstanceState.putBoolean("orderByPriority",orderByPriority);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "request code: " + requestCode);
		boolean doUpdate = getIntent().getBooleanExtra("doUpdate", false);
		// A MAIN_MENU_RESULT finishes this screen, but the code below still runs; removing
		// doUpdate from the intent makes later reads of that extra return false.
		if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			this.setResult(App.MAIN_MENU_RESULT);
			finish();
		} 
		if (getIntent().hasExtra("doUpdate"))
		{
			getIntent().removeExtra("doUpdate");
		}

		refreshData();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    
    	setContentView(R.layout.item_list_screen);
    	
    	
        super.onCreate(savedInstanceState);
        tableName = getIntent().getStringExtra("tableName");
        fileName = getIntent().getStringExtra("fileName");
        folderName = getIntent().getStringExtra("folderName");
        orderByPriority = getIntent().getBooleanExtra("orderByPriority", true);
        contentIsUrl = getIntent().getBooleanExtra("contentIsUrl", false);
        int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
        ListView itemMenu = (ListView)findViewById(R.id.item_list);        
        itemMenu.setOnItemClickListener(itemMenuListener);
        boolean doUpdate = getIntent().getBooleanExtra("doUpdate", false);
        Log.d(LOG_TAG, "do update " + doUpdate);
        // The processing and finished settings are reset to 0 before AccountProcessing starts
        // under FINISH_UPDATE with the account, the clientID extra (0 when absent) and the version
        // array.
        if (doUpdate)
		{
			InfoDB idb = new InfoDB(getApplicationContext());
			idb.open();
			idb.setSetting("processing", 0);
			idb.setSetting("finished", 0);
			idb.close();
			Intent i = new Intent();
			i.setClassName(getPackageName(), AccountProcessing.class.getName());
			i.putExtra("processingTitle", "Getting the latest specials...");
			i.putExtra("accountID",myAccount.getID());
			i.putExtra("clientID",getIntent().getIntExtra("clientID",0));
			String[] version = getIntent().getStringArrayExtra("version");
			i.putExtra("version", version);
			startActivityForResult(i,App.FINISH_UPDATE);
		}
        else
        {
        	refreshData();
        }
    	
    
    }
    
    public void refreshData()
    {
    	InfoDB idb = new InfoDB(this);
        idb.open();
        // A menuID above 0 loads the links for that menu and ignores tableName and
        // orderByPriority; 0 or a missing extra loads the specials of tableName, with
        // orderByPriority passed along.
        int menuid = this.getIntent().getIntExtra("menuID", 0);
        if (menuid > 0)
        {
        	items = idb.getLinks(menuid);
        	Log.d(LOG_TAG, "SpecList Menuid1: " + menuid + "Size: " + items.size());
        }
        else
        {
        	items = idb.getSpecials(tableName,orderByPriority);
        	Log.d(LOG_TAG, "SpecList Menuid2: " + menuid);
        }	
        idb.close();
        
        ListView itemMenu = (ListView)findViewById(R.id.item_list); 
        itemMenu.setAdapter(new SpecialItemAdapter(this,items, folderName,fileName));
    }
    public static String getItemDetails(Context ctx, SpecialItem s, String folderName, String fileName)
    {
    	// The page style joins the three WEB_ string resources in order, then adds rules that
    	// center the image and cap it at 300 by 200 pixels.
    	String webStyle = ctx.getString(R.string.WEB_HEADING) + ctx.getString(R.string.WEB_SUBHEADING) + ctx.getString(R.string.WEB_CONTENT);
		String content = "<html><head><style>" + webStyle + ".specialImage{width:100%;text-align:center;}img{max-width:300px;max-height:200px}</style></head><body>";
		
    	File cDir = ctx.getDir(folderName, Context.MODE_PRIVATE);
    	
    	
    	
    	String docImage = "";
		
		// An image is added only for a non-empty file extension; its path joins the private
		// directory for folderName with fileName, the item ID and the extension, e.g. prefix
		// link_mo_, ID 7 and .jpg give <dir>/link_mo_7.jpg.
		if(!s.getFileExt().equals(""))
		{
			docImage = "<div class='specialImage'><img src='file://" + cDir.getAbsolutePath() + "/" + fileName + s.getID() + s.getFileExt() + "' /></div>";
		}
    	
    	// Title and content are inserted as they are, so the content may carry its own HTML; the
    	// trailing breaks leave space below the text.
    	return content + docImage + "<h2>" + s.getTitle() + "</h2>" + s.getContent() + "<br><br><br><br></body></html>";    	
    }
    public void setItemDetails(SpecialItem s)
    {
    	
    	String content = getItemDetails(this, s, folderName, fileName);
    	
    	Intent i = new Intent();
    	i.setClassName(getApplicationContext().getPackageName(), WebContent.class.getName());
		i.putExtra("accountID",myAccount.getID());
		i.putExtra("htmlContent", content);
		// Started under MAIN_MENU_CODE, so a MAIN_MENU_RESULT from WebContent also finishes this
		// list.
		startActivityForResult(i, App.MAIN_MENU_CODE);
    }
    
}
