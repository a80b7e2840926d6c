/*
 * Shows the closing screen of the wall-post flow, with title and body text fetched through
 * getContent. It offers two buttons. Continue simply ends the screen with FINISH_RESULT. Logout
 * first ends the static Facebook session owned by FacebookStart and clears the token saved in
 * FacebookStart's preferences, then ends with FINISH_RESULT. The account ID comes in as an intent
 * extra and is carried across recreation through the saved-state bundle.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.intents.MainActivity;

import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookFinish extends MainActivity
{
	public static final String LOG_TAG = SendEmailResults.class.getSimpleName();

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Saved so onRestoreInstanceState can reselect the same account after the activity is
		// recreated.
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		int accountID = savedInstanceState.getInt("accountID");

		// Get the account ID so that we can set the selected account correctly
		refreshAccount(accountID);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		// Only a main-menu result is passed up the chain. Any other result is ignored and leaves
		// this screen open.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT)
		{
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so its views already exist while MainActivity's
		// onCreate runs.
		setContentView(R.layout.facebook_finish_screen);
		super.onCreate(savedInstanceState);

		Intent previousScreen = getIntent();
		// Falls back to account 0 when the caller put no accountID extra.
		int accountID = previousScreen.getIntExtra("accountID", 0);

		// Get the account ID so that we can set the selected account correctly
		refreshAccount(accountID);

		Button btn = (Button) findViewById(R.id.btnContinue);
		btn.setOnClickListener(continueListener);

		Button btn1 = (Button) findViewById(R.id.btnLogout);
		btn1.setOnClickListener(logoutListener);

		TextView txtTitle = (TextView) findViewById(R.id.finishTitle);
		TextView txtContent = (TextView) findViewById(R.id.finishContent);

		String title = getContent(R.string.KEY_FACEBOOK_FINISH_TITLE, R.string.FACEBOOK_FINISH_TITLE);
		String content = getContent(R.string.KEY_FACEBOOK_FINISH_CONTENT, R.string.FACEBOOK_FINISH_CONTENT);

		txtTitle.setText(title);
		txtContent.setText(content);
	}

	public final View.OnClickListener continueListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// FacebookList and FacebookStart both finish when they receive FINISH_RESULT, so this
			// single result unwinds every screen of the posting flow.
			setResult(App.FINISH_RESULT);
			finish();
		}
	};

	public final View.OnClickListener logoutListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				// Uses the static session and the Activity that FacebookStart.onCreate stored, so
				// FacebookStart must have been created earlier in this process.
				FacebookStart.facebook.logout(FacebookStart.me);
			}
			catch (MalformedURLException e)
			{
				// A failed logout is only logged, and the saved token below is cleared anyway.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			// These are the keys and empty values FacebookStart.onCreate checks for (null token, 0
			// expiry), so the next start restores no session.
			SharedPreferences.Editor editor = FacebookStart.mPrefs.edit();
			editor.putString("access_token", null);
			editor.putLong("access_expires", 0);
			editor.commit();
			
			// Close this, and then continue
			setResult(App.FINISH_RESULT);
			finish();
		}
	};
}
