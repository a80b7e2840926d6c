/*
 * Lists shareable items read from InfoDB and posts the tapped one to the user's wall through the
 * static Facebook session held by FacebookStart. onCreate loads the items once into items, and
 * refreshData binds them to the list through FacebookItemAdapter. A click stores selectedItem,
 * then postToFacebook builds and sends the request. A usable response opens FacebookFinish. A
 * FINISH_RESULT or MAIN_MENU_RESULT coming back from it is passed up, which closes this screen and
 * the ones below it.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.ortho.adapters.FacebookItemAdapter;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.SpecialItem;

import java.io.IOException;
import java.util.ArrayList;

public class FacebookList extends MainActivity
{

	public final String LOG_TAG = FacebookList.class.getName();

	public String tableName = "facebook";
	public String folderName = "facebook";
	public String fileName = "";
	public boolean orderByPriority = true;
	public boolean contentIsUrl = false;

	private ArrayList<SpecialItem> items;
	private SpecialItem selectedItem;
	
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
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		int accountID = savedInstanceState.getInt("accountID");
		refreshAccount(accountID);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		Log.d(LOG_TAG, "request code: " + requestCode);
		// FINISH_RESULT is honoured whatever the request code was, while MAIN_MENU_RESULT only
		// counts for MAIN_MENU_CODE.
		if (resultCode == App.FINISH_RESULT)
		{
			setResult(App.FINISH_RESULT);
			finish();
		}
		else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
		{
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		setContentView(R.layout.item_list_screen);
		super.onCreate(icicle);

		Intent previousScreen = getIntent();
		int accountID = previousScreen.getIntExtra("accountID", 0);

		// Get the account ID so that we can set the selected account correctly
		refreshAccount(accountID);

		ListView itemMenu = (ListView) findViewById(R.id.item_list);
		itemMenu.setOnItemClickListener(itemMenuListener);

		View headerView = getLayoutView(R.layout.item_list_header);
		// The header is added as not selectable. It also occupies position 0, so every item
		// position is shifted by one.
		itemMenu.addHeaderView(headerView, null, false);

		TextView tv = (TextView) findViewById(R.id.item_list_title);
		String listTitle = getContent(R.string.KEY_FACEBOOK_LIST_TITLE, R.string.FACEBOOK_LIST_TITLE);
		tv.setText(listTitle);

		InfoDB idb = new InfoDB(this);
		// The database is open only around this single read, and the loaded list is kept in items.
		idb.open();
		items = idb.getFacebook();
		Log.d(LOG_TAG, "facebook: " + items.size());
		idb.close();

		refreshData();

		// Preset so that leaving with Back also hands FINISH_RESULT to FacebookStart, which then
		// closes too.
		setResult(App.FINISH_RESULT);
	}

	public void refreshData()
	{

		ListView itemMenu = (ListView) findViewById(R.id.item_list);
		itemMenu.setAdapter(new FacebookItemAdapter(this, items));

	}

	public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ListView itemMenu = (ListView) findViewById(R.id.item_list);
			// With a header present, the ListView's own adapter wraps FacebookItemAdapter and
			// counts the header, so position maps to the right item here.
			selectedItem = (SpecialItem) itemMenu.getAdapter().getItem(position);
			postToFacebook();
		}
	};

	public void postToFacebook()
	{
		Bundle parameters = new Bundle();
		// The message is always the item's content. A link is added only when it is non-empty, and
		// a name only when there is both a link and a title. For example, an empty link with title
		// "X" sends the message alone.
		parameters.putString("message", selectedItem.getContent());

		// If there is a link, then add the link to the post
		if (!selectedItem.getLink().equals(""))
		{
			parameters.putString("link", selectedItem.getLink());
			if (!selectedItem.getTitle().equals(""))
			{
				parameters.putString("name", selectedItem.getTitle());
			}
		}
		try
		{
			Log.d(LOG_TAG, "content: " + selectedItem.getContent());
			// This is the SDK's blocking request call, unlike the AsyncFacebookRunner that
			// FacebookStart builds.
			String response = FacebookStart.facebook.request("me/feed", parameters, "POST");
			Log.d("Tests", "got response: " + response);
			// A null, empty or "false" response is not treated as success, and the user stays on
			// the list with no message.
			if (response != null && !response.equals("") && !response.equals("false"))
			{
				Log.d(LOG_TAG, "Post response: " + response.toString());
				Intent i = new Intent();
				i.setClassName(getApplicationContext().getPackageName(),
						FacebookFinish.class.getName());
				i.putExtra("accountID", myAccount.getID());
				// Sent with MAIN_MENU_CODE so FacebookFinish's results come back through
				// onActivityResult above.
				startActivityForResult(i, App.MAIN_MENU_CODE);
			}
		}
		catch (IOException e)
		{
			// Because FINISH_RESULT was preset in onCreate, closing here also closes
			// FacebookStart.
			showAlert("This message could not be posted to your Facebook Wall. Please try again later.");
			finish();
		}
	}

}
