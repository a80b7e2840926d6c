/*
 * Shows the user the pain types that were saved as selected in PainDB, and offers the next step.
 * onCreate reads those pain types and builds one HTML page from string resources and each type's
 * name and content. It loads the page into a WebView and sets up two buttons that share
 * continueListener. Send either dials the client's emergency phone or opens TakePhoto, and the
 * menu button closes the screen with MAIN_MENU_RESULT. When a child screen returns
 * MAIN_MENU_RESULT, this screen passes the same result on to its own caller and closes.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.PainDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.PainType;

import java.util.ArrayList;

public class EmergencyDescriptions extends MainActivity {
	public static final String LOG_TAG = EmergencyDescriptions.class.getSimpleName();
	
	public ArrayList<PainType> painTypes = new ArrayList<PainType>();
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saving the account ID lets onRestoreInstanceState reload myAccount through
		// refreshAccount after the activity is recreated.
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");	
		this.refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG,"request code: "+requestCode);
			
		// Only a MAIN_MENU_RESULT from a child started with MAIN_MENU_CODE closes this screen; any
		// other result leaves it open.
		if(requestCode==App.MAIN_MENU_CODE && resultCode==App.MAIN_MENU_RESULT){ // close this screen
			this.setResult(App.MAIN_MENU_RESULT);
			this.finish();			
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.emergency_description_screen);
        super.onCreate(savedInstanceState);
        int accountID = this.getIntent().getIntExtra("accountID", 0);
        this.refreshAccount(accountID);
                                             
        PainDB pdb = new PainDB(this);
		pdb.open();
		// Only types stored as selected are listed; EmergencySelectType writes that selection just
		// before it opens this screen or the scale screen.
		painTypes = pdb.getSelectedPainTypes();
		pdb.close();
		
	
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("<html><head><title>Dental Anywhere</title><style>");
		// These three resources are concatenated inside the style element, so they are expected to
		// hold CSS.
		sbuilder.append(getString(R.string.WEB_HEADING)+getString(R.string.WEB_SUBHEADING)+getString(R.string.WEB_CONTENT));
		sbuilder.append("</style></head><body>");
		
		String txt;
			txt = getContent(R.string.KEY_EMERGENCY_PAIN_RESULTS_TITLE,R.string.EMERGENCY_PAIN_RESULTS_TITLE);
		
		
			sbuilder.append("<h3>"+txt+"</h3>");
			
			for(int i=0; i<painTypes.size(); i++){
				// Name and content are appended without escaping, so any markup in a pain type's
				// content is rendered as HTML.
				sbuilder.append("<h2>"+painTypes.get(i).getName()+"</h2>"+painTypes.get(i).getContent()+"<br><br><br>");
			}
		
		sbuilder.append("</body></html>");
		
		WebView web = (WebView)this.findViewById(R.id.painInformation);
		web.loadDataWithBaseURL("",sbuilder.toString(),null,"UTF-8",null);
	
	// Both buttons use continueListener, which tells them apart by the view tag ("menu" or
	// "send").
	LinearLayout sendButton = (LinearLayout) this.findViewById(R.id.btnSend);
    sendButton.setOnClickListener(continueListener);
    
    	String txtSend;
		txtSend = getContent(R.string.KEY_EMERGENCY_SEND_TITLE,R.string.EMERGENCY_SEND_TITLE);
	
    
    	TextView txtView = (TextView)this.findViewById(R.id.txtSend);
    	txtView.setText(txtSend);
    
    
    LinearLayout mainMenuView = (LinearLayout)this.findViewById(R.id.btnMainMenu);
    mainMenuView.setOnClickListener(continueListener);
      	
    }
    
    public final View.OnClickListener continueListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag().equals("menu")) {
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
			else if(v.getTag().equals("send")) {
				// The setting is stored as text and parsed here, so a value that is not a number
				// throws NumberFormatException; 3 means dial, and any other number goes to the
				// photo step.
				int sendValue = Integer.parseInt(getContent(R.string.KEY_EMERGENCY_SEND_VALUE,R.string.EMERGENCY_SEND_VALUE));
				Log.d(LOG_TAG,"send value: "+sendValue);
				if(sendValue==3){
					ClientDB cdb = new ClientDB(getApplicationContext());
					cdb.open();
					ClientItem client = cdb.getClient();
					cdb.close();
					
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Uri uri = Uri.parse("tel:"+client.getEmergencyPhone());
					Intent i = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(i);
				}
				else{
					String ns = getApplicationContext().getPackageName();	            
					Intent i = new Intent();
					i.setClassName(ns, TakePhoto.class.getName());
					i.putExtra("accountID", myAccount.getID());
					i.putExtra("isEmergency", true);
					i.putExtra("nextIntent", "EmergencyComments");
					// This is the 1-based intensity from EmergencyScale, or -1 when
					// EmergencySelectType skipped the scale and no emergencyScale extra was sent.
					i.putExtra("contentID", getIntent().getIntExtra("emergencyScale", -1));
					// The MAIN_MENU_CODE request lets onActivityResult pick up a MAIN_MENU_RESULT
					// from further down the flow and close this screen.
					startActivityForResult(i,App.MAIN_MENU_CODE);
				}
			}
		}
	};
	
	
}
