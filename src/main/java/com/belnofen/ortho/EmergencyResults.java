/*
 * Final screen of the emergency or photo-consult flow. It shows a confirmation text that depends
 * on the isEmergency extra, which counts as true when absent. Emergency requests get the
 * sent-content text and a call hint, and other requests get the photo-consult finish text with an
 * empty call hint. Its default result is FINISH_RESULT. The finish button replaces that with
 * MAIN_MENU_RESULT before closing, and the call button opens the dialer with the client's
 * emergency phone.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ClientItem;

public class EmergencyResults extends MainActivity {
	public static final String LOG_TAG = EmergencyResults.class.getSimpleName();
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The account ID lets onRestoreInstanceState reload myAccount after the activity is
		// recreated.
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
		if(requestCode==App.MAIN_MENU_CODE && resultCode==App.MAIN_MENU_RESULT){ // close this screen
			this.setResult(App.MAIN_MENU_RESULT);
			this.finish();			
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.emergency_results_screen);
        super.onCreate(savedInstanceState);
        // FINISH_RESULT stays the result if the user leaves with the back key; EmergencyProcessing
        // finishes itself when it receives it.
        this.setResult(App.FINISH_RESULT);
        
        int accountID = this.getIntent().getIntExtra("accountID", 0);
        this.refreshAccount(accountID);
                                
        Button btn = (Button) this.findViewById(R.id.btnCall);
        btn.setOnClickListener(continueListener);
        
        Button finishButton = (Button) this.findViewById(R.id.btnFinish);
        finishButton.setOnClickListener(continueListener);
        
        String txtInfo;
        // Starting from an empty string means the non-emergency path clears callText instead of
        // leaving the layout's own text.
        String txtCallInfo="";
        if(this.getIntent().getBooleanExtra("isEmergency", true)){
        	txtInfo = this.getContent(R.string.KEY_EMERGENCY_SENT_CONTENT,R.string.EMERGENCY_SENT_CONTENT);
    		txtCallInfo = this.getContent(R.string.KEY_EMERGENCY_SENT_CALL_CONTENT,R.string.EMERGENCY_SENT_CALL_CONTENT);
        }
        else
    		txtInfo = this.getContent(R.string.KEY_PHOTO_CONSULT_FINISH_CONTENT,R.string.PHOTO_CONSULT_FINISH_CONTENT);
        
        

        TextView txt = (TextView)this.findViewById(R.id.responseText);
        txt.setText(txtInfo);

        TextView callTextView = (TextView) this.findViewById(R.id.callText);
        callTextView.setText(txtCallInfo);
    }
    
    public final View.OnClickListener continueListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tags "call" and "finish" come from the views; the client row is read fresh on each
			// tap, so the current emergency phone is used.
			if(v.getTag().equals("call")) {
				ClientDB cdb = new ClientDB(getApplicationContext());
				cdb.open();
				ClientItem client = cdb.getClient();
				cdb.close();
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+client.getEmergencyPhone()));
				startActivity(i);
			}			
			else if(v.getTag().equals("finish")) {
				// MAIN_MENU_RESULT replaces the default FINISH_RESULT, so the caller's
				// onActivityResult takes its main-menu branch.
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	};
}
