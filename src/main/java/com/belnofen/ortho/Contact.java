/*
 * Loads the stored contacts into a list and, when one is tapped, builds a styled HTML page for it
 * and opens WebContent with that page. The page holds an optional photo found in the app's private
 * "contacts" directory, then the name, title, email, phone and free content. Call and Email
 * buttons are described to WebContent through extras: a dial action with a tel: URI on the left
 * and an email activity class name on the right. The account id is passed along and kept across
 * restarts through the saved-state bundle, as in the other screens.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnofen.ortho.adapters.ContactItemAdapter;
import com.belnofen.ortho.data.ContactDB;
import com.belnofen.ortho.data.NameFilter;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ContactItem;

import java.io.File;
import java.util.ArrayList;

public class Contact extends MainActivity {
	public final String LOG_TAG = Contact.class.getName();
	private Contact context;
    /**
     * Holds the most recent list read from ContactDB; fillData reloads it and rebuilds the adapter
     * from it.
     */
    private ArrayList<ContactItem> contacts;
	
	
	// Opens the selected contact
	public final AdapterView.OnItemClickListener contactMenuListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView contactMenu = (ListView) findViewById(R.id.contact_list);
			// The contact is read from the list's adapter at the tapped position, so it always
			// matches the row on screen.
			ContactItem contact = (ContactItem) contactMenu.getAdapter().getItem(position);
			// build text content in HTML
			String style = "<style>body{font-size:16px;font-family:Arial;color:#000000;padding:10px;line-height:22px;} h3{padding-bottom:5px;margin-bottom:0px;color:#b12027;} .imageHolder{display:block;width:290px;text-align:center;} img{max-width:290px;max-height:200px;} div{font-weight:bold;font-size:14px;}</style>";
			File cDir = getDir("contacts", MODE_PRIVATE);
			// Only files accepted by this filter are considered; for contact 7 the filter is built
			// from "contact_mo_7".
			NameFilter nf = new NameFilter("contact_mo_" + contact.getContactID());
			File[] files = cDir.listFiles(nf);
			String cImage = "";
			Log.d(LOG_TAG, "files: "+ files.length);
			if (files.length > 0) {
				// Only the first accepted file is shown, and the order returned by listFiles is
				// not specified.
				cImage = "<div class='imageHolder'><img src='file://"+ files[0].getPath() +"' /></div>";
			}
			String content = "<html><head><title>Dental Anywhere</title>" + style + "<body>";
			// The closing run of line breaks leaves blank space at the bottom of the page.
			content = content + cImage + "<h3>"+ contact.getName() +"</h3><div>"+ contact.getTitle() +"</div><div>"+ contact.getEmail() +"</div><div>"+ contact.getPhone() +"</div><p></p>"+ contact.getContent() +"<br><br><br><br><br>";
			content = content + "</body></html>";
			
			Intent i = new Intent();
		    i.setClassName(getApplicationContext().getPackageName(), com.belnofen.ortho.WebContent.class.getName());
		    i.putExtra("leftTitle","Call");
		    // The left button carries a standard dial action with the phone number as a tel: URI.
		    i.putExtra("leftAction",android.content.Intent.ACTION_DIAL);
		    i.putExtra("leftContent","tel:"+contact.getPhone());
		    i.putExtra("rightTitle","Email");
		    // The right button carries an activity class name instead of an action, and contentID
		    // tells the receiver which contact is meant.
		    i.putExtra("rightAction",com.belnofen.ortho.SendEmail.class.getName());
		    i.putExtra("contentID",contact.getContactID());
			i.putExtra("accountID",myAccount.getID());
			i.putExtra("htmlContent",content);
			startActivityForResult(i,App.MAIN_MENU_CODE);
		}
	};
	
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
	public void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.contact_screen);
		super.onCreate(savedInstanceState);
		int accountID = this.getIntent().getIntExtra("accountID",0);
		refreshAccount(accountID);
		ContactDB cdb = new ContactDB(this);
		cdb.open();
		contacts = cdb.getContacts();
		cdb.close();
		ListView contactMenu = (ListView) findViewById(R.id.contact_list);
		contactMenu.setOnItemClickListener(contactMenuListener);
		// fillData reads the contacts again and binds them to the list.
		fillData();
	}
	
	/**
	 * Opens ContactDB, reads all contacts and closes it before building the adapter, so it can be
	 * called again to refresh the list.
	 */
	public void fillData() {
		ContactDB cdb = new ContactDB(this);
		cdb.open();
		contacts = cdb.getContacts();
		cdb.close();
	    ListView contactMenu = (ListView) findViewById(R.id.contact_list);
	    contactMenu.setAdapter(new ContactItemAdapter(this,contacts));
	}
}
