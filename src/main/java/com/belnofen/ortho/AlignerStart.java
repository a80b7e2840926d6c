/*
 * Introduction screen for the aligner timer. It renders a title and body obtained through
 * getContent into a WebView, styled with the shared heading, subheading and content CSS resources.
 * Its Continue button opens AlignerArches for the same account. Its default result is
 * FINISH_RESULT, and a MAIN_MENU_RESULT from the screens it starts is passed back so the stack
 * closes.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.belnofen.ortho.intents.MainActivity;

public class AlignerStart extends MainActivity {

	public static final String LOG_TAG = LinkContent.class.getSimpleName();

	/***** Listen for Continue Button *****/
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View arg) {
			Intent intent = new Intent();
		    intent.setClassName(AlignerArches.class.getPackage().getName(), AlignerArches.class.getName());
		    intent.putExtra(App.ACCOUNT_ID, myAccount.getID());
		    // Starting with MAIN_MENU_CODE lets onActivityResult recognise a MAIN_MENU_RESULT
		    // coming back from AlignerArches or the screens after it.
		    startActivityForResult(intent, App.MAIN_MENU_CODE);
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
		// When a later screen closes with MAIN_MENU_RESULT, this one closes with the same result,
		// so its own caller unwinds too.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) { // went elsewhere, refresh
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
	
	// Show this screen
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_content_screen);
		super.onCreate(savedInstanceState);
		
		// Set finish result
		setResult(App.FINISH_RESULT);
		
		// Refresh account stored on screen
		int inAccountID = getIntent().getIntExtra(App.ACCOUNT_ID, 0);
		refreshAccount(inAccountID);
		
		// Buttons
		Button btn = (Button)findViewById(R.id.btnLeft);
		btn.setOnClickListener(continueListener);
		btn.setText("Continue");
		btn = (Button)findViewById(R.id.btnRight);
		// Only the left button is used; the right one is removed from the layout.
		btn.setVisibility(View.GONE);
		
		// Add content
		WebView web = (WebView)findViewById(R.id.webContent);
		String htmlTitle = "<h2>" + getContent(R.string.KEY_ALIGNER_BEGIN_TITLE, R.string.ALIGNER_BEGIN_TITLE) + "</h2>";
		String htmlContent = getContent(R.string.KEY_ALIGNER_BEGIN_CONTENT, R.string.ALIGNER_BEGIN_CONTENT);
		String html = "<style>" + getString(R.string.WEB_HEADING);
		html += getString(R.string.WEB_SUBHEADING);
		html += getString(R.string.WEB_CONTENT) + "</style>";
		// The title is placed before the body text inside one HTML page whose head carries the
		// assembled style rules.
		htmlContent = "<html><head>" + html + "</head><body>" + htmlTitle + htmlContent + "</body>";
		// With a null MIME type, WebView treats the data as text/html; the string is declared as
		// UTF-8.
		web.loadDataWithBaseURL("", htmlContent, null, "UTF-8", null);
		web.setBackgroundColor(Color.TRANSPARENT);
		
	}

}
