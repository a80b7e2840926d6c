/*
 * Opens the Facebook share flow. onCreate restores a saved access token and expiry from this
 * activity's private preferences into the static Facebook session, then picks the intro message
 * and button layout from isSessionValid. Continue runs the SDK authorize dialog. On success,
 * facebookListener saves the new token and expiry back to the preferences and opens FacebookList.
 * FacebookList and FacebookFinish read the static facebook, mPrefs and me fields, so this activity
 * has to be created before them. Every activity result is also handed to authorizeCallback.
 */
package com.belnofen.ortho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.belnofen.ortho.intents.MainActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookStart extends MainActivity
{

	/**
	 * Instance fields are initialised after static ones, so facebook already exists when this
	 * runner is built.
	 */
	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	
	boolean wasLoaded = false;
	boolean facebookClicked = false;
	private View linearLayout;

	/**
	 * The permission asked for in authorize, needed for posting to the wall.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	private Context mcontext = this;
	
	/**
	 * Static so one session outlives this activity and is shared with FacebookList and
	 * FacebookFinish.
	 */
	public static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Assigned in onCreate. FacebookFinish clears the token through this same object, so its
	 * logout changes what this screen restores.
	 */
	public static SharedPreferences mPrefs;
	private String messageToPost;
	/**
	 * The Activity passed to authorize here and to logout in FacebookFinish, set in onCreate.
	 */
	public static Activity me;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putInt("stateChanged", 1);
		savedInstanceState.putBoolean("stateLoaded", true);
		savedInstanceState.putBoolean("clicked", facebookClicked);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		int accountID = savedInstanceState.getInt("accountID");
		wasLoaded = savedInstanceState.getBoolean("stateLoaded");
		facebookClicked = savedInstanceState.getBoolean("clicked");

		// Get the account ID so that we can set the selected account correctly
		refreshAccount(accountID);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// finish() does not return early, so authorizeCallback below still runs even when this
		// screen is closing.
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

		// Every result reaches the SDK here so it can complete an authorization that started
		// another activity.
		facebook.authorizeCallback(requestCode, resultCode, intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		wasLoaded = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		wasLoaded = true;
	}

	private void showToast(String message)
	{
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.facebook_start_screen);
		super.onCreate(savedInstanceState);
		me = this;
		// getPreferences gives a file private to this activity class, and the other screens reach
		// it only through mPrefs.
		mPrefs = getPreferences(MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		// Null and 0 are exactly what both logout handlers write, so a cleared login restores
		// nothing.
		if (access_token != null)
		{
			facebook.setAccessToken(access_token);
		}
		if (expires != 0)
		{
			facebook.setAccessExpires(expires);
		}

		Intent previousScreen = getIntent();
		int accountID = previousScreen.getIntExtra("accountID", 0);

		// Get the account ID so that we can set the selected account correctly
		refreshAccount(accountID);

		// This is where we put prompt to log into Facebook
		Button btnContinue = (Button) findViewById(R.id.btnContinue);
		Button btnLogout = (Button) findViewById(R.id.btnLogout);
		btnContinue.setOnClickListener(continueListener);
		btnLogout.setOnClickListener(logoutListener);

		TextView txtTitle = (TextView) findViewById(R.id.startTitle);
		TextView txtContent = (TextView) findViewById(R.id.startContent);
		TextView txtMessage = (TextView) findViewById(R.id.startMessage);

		String fTitle = getContent(R.string.KEY_FACEBOOK_INTRO_TITLE,
				R.string.FACEBOOK_INTRO_TITLE);

		String fContent = getContent(R.string.KEY_FACEBOOK_INTRO_CONTENT,
				R.string.FACEBOOK_INTRO_CONTENT);

		String fMessage;
		if (facebook.isSessionValid())
		{
			fMessage = getContent(R.string.KEY_FACEBOOK_INTRO_LOGGED_IN,
					R.string.FACEBOOK_INTRO_LOGGED_IN);
		}
		else
		{
			fMessage = getContent(R.string.KEY_FACEBOOK_INTRO_NOT_LOGGED_IN,
					R.string.FACEBOOK_INTRO_NOT_LOGGED_IN);
		}

		txtTitle.setText(fTitle);
		txtContent.setText(fContent);
		txtMessage.setText(fMessage);

		// Without a valid session, the logout button is hidden and Continue is relabelled as a
		// login button.
		if (!facebook.isSessionValid())
		{
			wasLoaded = true;
			btnLogout.setVisibility(View.GONE);
			btnContinue.setText("Login to Facebook");
		}
		else
		{
			btnLogout.setVisibility(View.VISIBLE);
			btnContinue.setText("Continue");
		}

	}

	public final View.OnClickListener continueListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			facebookClicked = true;
			// Runs whether or not a session already exists, and the outcome arrives in
			// facebookListener.
			facebook.authorize(FacebookStart.me, PERMISSIONS, facebookListener);
		}
	};

	public final View.OnClickListener logoutListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				facebook.logout(getApplicationContext());
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// The same clearing that FacebookFinish performs, so the next onCreate starts logged
			// out.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("access_token", null);
			editor.putLong("access_expires", 0);
			editor.commit();

			// Close this, and then continue
			finish();
		}
	};

	public final Facebook.DialogListener facebookListener = new Facebook.DialogListener()
	{
		// Cancelling closes the screen, whereas the two error callbacks only reset the flag and
		// leave it open for another try.
		public void onCancel()
		{
			facebookClicked = false;
			finish();
		}

		public void onComplete(Bundle values)
		{
			facebookClicked = false;

			SharedPreferences.Editor editor = mPrefs.edit();
			// Stores the token and expiry the SDK now holds, under the keys onCreate reads.
			editor.putString("access_token", facebook.getAccessToken());
			editor.putLong("access_expires", facebook.getAccessExpires());
			editor.commit();

			Intent i = new Intent();
			i.setClassName(getApplicationContext().getPackageName(), FacebookList.class.getName());
			i.putExtra("accountID", myAccount.getID());
			// Sent with MAIN_MENU_CODE so FacebookList's results come back through
			// onActivityResult.
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}

		public void onError(DialogError e)
		{
			facebookClicked = false;
		}

		public void onFacebookError(FacebookError e)
		{
			facebookClicked = false;
		}
	};

	/**
	 * Supplies default error and cancel handling, so a subclass only has to write onComplete.
	 */
	public abstract class BaseDialogListener implements Facebook.DialogListener
	{
		public void onFacebookError(FacebookError e)
		{
			e.printStackTrace();
		}

		public void onError(DialogError e)
		{
			e.printStackTrace();
		}

		public void onCancel()
		{
		}
	}

	public class PostDialogListener extends BaseDialogListener
	{
		public void onComplete(Bundle values)
		{
			// A returned post_id is taken as proof the post was made.
			final String postId = values.getString("post_id");
			if (postId != null)
			{
				showToast("Message posted on the wall.");
			}
			else
			{
				showToast("No message posted on the wall.");
			}
		}
	}

	public class AppRequestsListener extends BaseDialogListener
	{
		/**
		 * Shows a toast for each outcome, and cancelling also closes this activity.
		 */
		public void onComplete(Bundle values)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "App request sent",
					Toast.LENGTH_SHORT);
			toast.show();
		}

		public void onFacebookError(FacebookError error)
		{
			Toast toast = Toast.makeText(getApplicationContext(),
					"Facebook Error: " + error.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
		}

		public void onCancel()
		{
			Toast toast = Toast.makeText(getApplicationContext(), "App request cancelled",
					Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}

	/**
	 * Every callback is empty, so any result handed to this listener is dropped.
	 */
	public class FriendsRequestListener implements AsyncFacebookRunner.RequestListener
	{
		public void onComplete(final String response, final Object state)
		{
		}

		public void onIOException(IOException e, Object state)
		{
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state)
		{
		}

		public void onMalformedURLException(MalformedURLException e, Object state)
		{
		}

		public void onFacebookError(FacebookError e, Object state)
		{
		}
	}

}
