/*
 * Shows HTML passed in the htmlContent extra in a WebView, with up to two optional buttons. Each
 * button is described by title, content and action extras for its side. Tapping a button either
 * fires its action with the content as a URI or, when the content is absent, opens the activity of
 * this app named by the action. FINISH_RESULT is set up front as the default result and forwarded
 * from child screens, and MAIN_MENU_RESULT is forwarded the same way.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnofen.ortho.intents.MainActivity;

public class WebContent extends MainActivity {
	public static final String LOG_TAG = WebContent.class.getSimpleName();

	public WebContent() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onRestoreInstanceState can reload the account through refreshAccount.
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		refreshAccount(accountID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that finished normally makes this screen finish too, with the same result, so
		// stacked WebContent screens close together.
		if (resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();
		}
		else if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_content_screen);
		super.onCreate(savedInstanceState);

		// Default result: leaving with Back reports FINISH_RESULT, which TreatmentSelect treats as
		// "stay here".
		setResult(App.FINISH_RESULT);

		Intent intent = getIntent();
		int accountID = intent.getIntExtra("accountID", 0);
		// A missing extra gives account ID 0.
		refreshAccount(accountID);

		Button btn = (Button) findViewById(R.id.btnLeft);
		btn.setOnClickListener(leftListener);

		String leftTitle = getIntent().getStringExtra("leftTitle");
		String leftContent = getIntent().getStringExtra("leftContent");
		btn.setText(leftTitle);
		// phone buttons are hidden on devices without telephony
		if (leftContent != null && leftContent.indexOf("tel") > -1) {
			TelephonyManager tele = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			boolean hasTelephony = true;
			// PHONE_TYPE_NONE means the device has no phone radio, so a call-type button is
			// hidden. The "tel" test is a plain substring check, so any content containing those
			// letters takes this branch.
			if (tele.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				hasTelephony = false;
			if (!hasTelephony || leftContent.equals(""))
				btn.setVisibility(View.GONE);
		}
		else if (leftTitle == null)
			btn.setVisibility(View.GONE);

		// The right button follows the same rules as the left. With a title but no content, it
		// stays visible and its click takes the in-app activity path.
		String rightTitle = getIntent().getStringExtra("rightTitle");
		String rightContent = getIntent().getStringExtra("rightContent");
		btn = (Button) findViewById(R.id.btnRight);
		btn.setOnClickListener(rightListener);
		btn.setText(rightTitle);
		Log.d(LOG_TAG, "right title: " + rightTitle + ", right content: " + rightContent);
		Log.d(LOG_TAG, "fall through: " + (rightContent != null && rightContent.indexOf("tel") > -1));
		if (rightContent != null && rightContent.indexOf("tel") > -1) {
			TelephonyManager tele = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			boolean hasTelephony = true;
			if (tele.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				hasTelephony = false;
			if (!hasTelephony || rightContent.equals(""))
				btn.setVisibility(View.GONE);
		}
		else if (rightTitle == null)
			btn.setVisibility(View.GONE);
		
		WebView web = (WebView) findViewById(R.id.webContent);
		String content = getIntent().getStringExtra("htmlContent");
		Log.d(LOG_TAG, "content: " + content);
		// An empty base URL, a null MIME type (which WebView treats as text/html) and UTF-8
		// encoding load the string as a page.
		web.loadDataWithBaseURL("", content, null, "UTF-8", null);
		// Transparent so the layout's background shows behind the HTML.
		web.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout btnMenu = (LinearLayout) findViewById(R.id.btnMenu);
		// The bar is hidden only when both titles are null. A titled phone button hidden for lack
		// of telephony still leaves the bar in place.
		if (leftTitle == null && rightTitle == null)
			btnMenu.setVisibility(View.GONE);
	}

	public final View.OnClickListener continueListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}

	};
	
	public final View.OnClickListener leftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Extras are read at tap time from the intent that started this screen.
			String leftAction = getIntent().getStringExtra("leftAction");
			String leftContent = getIntent().getStringExtra("leftContent");
			try {
				// Uri.parse throws NullPointerException on null content, which sends control to
				// the catch below.
				Uri uri = Uri.parse(leftContent);
				Intent i = new Intent(leftAction, uri);
				// Started without a request code, so nothing from this activity comes back to
				// onActivityResult.
				startActivity(i);
			}
			catch (NullPointerException ex) {
				// no content URI: the action names an activity of this app
				Intent i = new Intent();
				// Here the action holds a class name inside this package. The account and
				// contentID are passed on, and MAIN_MENU_CODE lets a MAIN_MENU_RESULT close this
				// screen.
				i.setClassName(getApplicationContext().getPackageName(), leftAction);
				i.putExtra("accountID", myAccount.getID());
				i.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
				startActivityForResult(i, App.MAIN_MENU_CODE);
			}
		}

	};
	
	public final View.OnClickListener rightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same flow as the left button, driven by the right-side extras.
			String rightAction = getIntent().getStringExtra("rightAction");
			String rightContent = getIntent().getStringExtra("rightContent");
			try {
				Uri uri = Uri.parse(rightContent);
				Intent i = new Intent(rightAction, uri);
				startActivity(i);
			}
			catch (NullPointerException ex) {
				Intent i = new Intent();
				i.setClassName(getApplicationContext().getPackageName(), rightAction);
				i.putExtra("accountID", myAccount.getID());
				i.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
				startActivityForResult(i, App.MAIN_MENU_CODE);
			}
		}

	};

}
