/*
 * Asks the user how strong the pain is on a SeekBar and passes that to EmergencyDescriptions. The
 * continue button converts the bar position to a 1-based intensity and sends it as the
 * emergencyScale extra, together with the account ID. Results that come back close this screen in
 * turn. FINISH_RESULT does so for any request code, and MAIN_MENU_RESULT does so only for
 * MAIN_MENU_CODE, so each is handed on to the caller.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnofen.ortho.intents.MainActivity;

public class EmergencyScale extends MainActivity {
	public static final String LOG_TAG = EmergencyScale.class.getSimpleName();
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("accountID", myAccount.getID());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");	
		this.refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FINISH_RESULT is checked first and for any request code, so it closes this screen even
		// from an unexpected request.
		if(resultCode==App.FINISH_RESULT){ // close this screen
			this.setResult(App.FINISH_RESULT);
			this.finish();
		}
		else if(requestCode==App.MAIN_MENU_CODE && resultCode==App.MAIN_MENU_RESULT){ // close this screen
			this.setResult(App.MAIN_MENU_RESULT);
			this.finish();			
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.emergency_scale_screen);
        super.onCreate(savedInstanceState);
        
        int accountID = this.getIntent().getIntExtra("accountID", 0);
        this.refreshAccount(accountID);
                                
        Button btn = (Button) this.findViewById(R.id.btnIntensity);
        btn.setOnClickListener(continueListener);
        
        TextView txtScale = (TextView)this.findViewById(R.id.txtScale);
        
        String txt;
			txt = this.getContent(R.string.KEY_EMERGENCY_SCALE_TITLE,R.string.EMERGENCY_SCALE_TITLE);
		
        txtScale.setText(txt);
    }
    
    public final View.OnClickListener continueListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
            String ns = getApplicationContext().getPackageName();
            i.setClassName(ns, EmergencyDescriptions.class.getName());
       		
       		SeekBar seek = (SeekBar)EmergencyScale.this.findViewById(R.id.seekPain);
       		// SeekBar progress starts at 0, so adding 1 makes the scale 1-based: progress 0 sends
       		// 1 and progress 4 sends 5; the top value depends on the bar's max in the layout.
       		int painIntensity = seek.getProgress()+1;       		
       		i.putExtra("emergencyScale", painIntensity);
        
            i.putExtra("accountID", myAccount.getID());
            
            // Starting with MAIN_MENU_CODE lets a MAIN_MENU_RESULT from EmergencyDescriptions
            // close this screen as well.
            startActivityForResult(i,App.MAIN_MENU_CODE);
		}
	};
}
