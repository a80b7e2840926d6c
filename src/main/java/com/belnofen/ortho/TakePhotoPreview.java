/*
 * Shows the image that TakePhoto left in the private "tmp" directory under "tmpImage". Its submit
 * button starts the screen named by the nextIntent extra and forwards the account, content and
 * emergency extras. If the image cannot be loaded, an alert with code 2 is shown, and dismissing
 * it closes this screen. A FINISH_RESULT or MAIN_MENU_RESULT from the next screen is handed to the
 * caller, and this screen closes.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.intents.MainActivity;

public class TakePhotoPreview extends MainActivity {
	public static final String LOG_TAG = TakePhotoPreview.class.getSimpleName();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving only the ID lets onRestoreInstanceState reload the account and account count from
		// AccountDB.
		outState.putInt("accountID", this.myAccount.getID());
		outState.putInt("stateChanged", 1);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		AccountDB adb = new AccountDB(this);
		adb.open();
		this.myAccount = adb.getAccount(accountID);
		this.accounts = adb.count();
		adb.close();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       	Log.d(LOG_TAG, "request code: "+requestCode+", result code: "+resultCode);
       	
    	// FINISH_RESULT wins over any request code; MAIN_MENU_RESULT is forwarded only for
    	// MAIN_MENU_CODE requests.
    	if(resultCode == App.FINISH_RESULT) {
    		// pass the result on to the caller
    		setResult(App.FINISH_RESULT);
    		finish();
    	}
    	else if(requestCode==App.MAIN_MENU_CODE) {
    		if(resultCode==App.MAIN_MENU_RESULT) {
    			setResult(App.MAIN_MENU_RESULT);
    			finish();
    		}
    	}
    	
    }

	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.photo_preview_screen);
		super.onCreate(savedInstanceState);

		int accountID = this.getIntent().getIntExtra("accountID", 0);
		
		AccountDB adb = new AccountDB(this);
		adb.open();
		// An ID of 0 or less, including a missing extra, falls back to the no-argument getAccount.
		if(accountID>0) this.myAccount = adb.getAccount(accountID);
		else this.myAccount = adb.getAccount();
		this.accounts = adb.count();
		adb.close();

		// READ IMAGE
		try {
			// Any exception from loading or showing the image is caught here and turned into alert
			// code 2.
			Drawable img = this.getImage("tmp", "tmpImage");
			Log.d(LOG_TAG,"image: "+img);
			ImageView imgView = (ImageView)this.findViewById(R.id.imagePreview);
			imgView.setImageDrawable(img);
		}
		catch(Exception ex) {
			Log.d(LOG_TAG, "error: "+ex.toString());
			this.showAlert("No image found. Please try to take or select another photo.", 2);
		}

		// ATTACH BUTTON LISTENER
		Button btn = (Button)this.findViewById(R.id.btnSubmitPic);
		btn.setOnClickListener(continueListener);
	}

	public void onDismissAlert() {
		// Only the code-2 alert from onCreate closes the screen, sending the user back to the
		// screen that started it to choose another photo.
		if(this.alertCode==2) {
			finish();
		}
	}

	
	// ON CLICK LISTENER
	public final View.OnClickListener continueListener = new View.OnClickListener() {

		public void onClick(View v) {
			String nextIntent = getIntent().getStringExtra("nextIntent");
			String packageName = getApplicationContext().getPackageName();
			Intent i = new Intent();
			
			// nextIntent must name a class relative to the app's package, as TakePhoto also builds
			// it.
			i.setClassName(packageName, packageName+"."+nextIntent);
			
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
			i.putExtra("isEmergency", getIntent().getBooleanExtra("isEmergency", true));
			
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
		
	};
	
}
