/*
 * Ends an aligner treatment. On opening, it looks up the aligner from the ALIGNER_CURRENT extra,
 * cancels its timer, deletes it from the database, and then shows a completion page in a WebView
 * that names the arch. The single Continue button closes the screen with MAIN_MENU_RESULT, and the
 * same result coming back from a child is forwarded.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AlignerItem;

public class AlignerFinish extends MainActivity {

	public static final String LOG_TAG = LinkContent.class.getSimpleName();

	/***** Listen for Continue Button *****/
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View arg) {
			// Each screen in this package that starts another with MAIN_MENU_CODE finishes when it
			// receives MAIN_MENU_RESULT, so the chain of callers closes too.
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	};
	
	// Save state on screen rotate
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  savedInstanceState.putInt(App.ACCOUNT_ID, myAccount.getID());
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  int inAccountID = savedInstanceState.getInt(App.ACCOUNT_ID);
	  refreshAccount(inAccountID);
	}
	
	// Record results from other activities
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "request code: " + requestCode);
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) { // went elsewhere, refresh
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	// Show this screen
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aligner_finish_screen);
		super.onCreate(savedInstanceState);
		
		// First screen, set main menu result
		setResult(App.MAIN_MENU_CODE);
		
		// Refresh account stored on screen
		int inAccountID = getIntent().getIntExtra(App.ACCOUNT_ID, 0);
		refreshAccount(inAccountID);
		
		// find aligner corresponding to id
		AlignerDB adb = new AlignerDB(this);
		adb.open();
		adb.selectAlignersForAccount(myAccount.getID());
		// The aligner is read before the delete, so its arch and id are still usable below after
		// the row is gone.
		final AlignerItem aligner = adb.selectAlignerWithID(getIntent().getIntExtra(App.ALIGNER_CURRENT, 0));
		// Cancel alarm
		AlignerSettings.cancelAlignerTimer(this, aligner);
		// delete now
		adb.deleteAlignerWithID(aligner.alignerID);
		adb.close();
		
		// Buttons
		Button btn = (Button)findViewById(R.id.btnLeft);
		btn.setOnClickListener(continueListener);
		btn.setText("Finish Aligner Timer");
		btn = (Button)findViewById(R.id.btnRight);
		// Only the left button is used; the right one is removed from the layout.
		btn.setVisibility(View.GONE);
		
		// Add content
		WebView web = (WebView)findViewById(R.id.webContent);
		String htmlTitle = "<h2>" + getContent(R.string.KEY_ALIGNER_FINISH_TITLE, R.string.ALIGNER_FINISH_TITLE) + "</h2>";
		String htmlContent = getContent(R.string.KEY_ALIGNER_FINISH_CONTENT, R.string.ALIGNER_FINISH_CONTENT);
		String archText = "upper arch";
		// Any arch other than ALIGNER_LOWER is described as the upper arch.
		if (aligner.arch == AlignerItem.ALIGNER_LOWER) {
			archText = "lower arch";
		}
		htmlContent = "<div class='alignerFinish'><h4><img src='file:///android_asset/flag.png' alt='flag' width='60' height='62'/>You have completed your " + archText + " treatment.</h4></div>" + htmlContent;
		String html = "<style>" + getString(R.string.WEB_HEADING);
		html += getString(R.string.WEB_SUBHEADING);
		// The CSS is built from three string resources plus rules that float the flag image to the
		// left and pad the banner below.
		html += getString(R.string.WEB_CONTENT) + ".alignerFinish{padding-bottom:20px;}.alignerFinish h4 img{float:left;}</style>";
		htmlContent = "<html><head>" + html + "</head><body>" + htmlTitle + htmlContent + "</body>";
		// With a null MIME type, WebView treats the data as text/html.
		web.loadDataWithBaseURL("", htmlContent, null, "UTF-8", null);
		// A transparent background lets the layout behind the WebView show through.
		web.setBackgroundColor(Color.TRANSPARENT);
		
	}

}
