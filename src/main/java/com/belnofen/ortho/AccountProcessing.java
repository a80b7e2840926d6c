/*
 * Runs an account data update through DataService and then decides which screen follows. onCreate
 * binds to the service, and once it is connected the UpdaterApi listener is registered and the
 * service is started. The service's handleUpdated callback unbinds and posts an empty message to
 * handler. The handler acts only while the stored "finished" setting is 0, and then routes by
 * client and location counts to SelectDentist, SelectLocation, or a finish with a result. A
 * dentist picked in SelectDentist resets the settings and repeats the bind-and-start cycle with
 * that client ID.
 */
package com.belnofen.ortho;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.TextView;

import com.dentalanywhere.dental.UpdateListener;
import com.dentalanywhere.dental.UpdaterApi;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.LocationItem;

import java.io.File;
import java.util.ArrayList;

public class AccountProcessing extends MainActivity {
	public static final String LOG_TAG = AccountProcessing.class.getSimpleName();
	/**
	 * Remote interface obtained in onServiceConnected; it stays null until the binding connects,
	 * and onDestroy uses it only inside its catch-all try.
	 */
	private UpdaterApi api;
	/**
	 * Built in onCreate and rebuilt after a dentist is chosen; onServiceConnected starts the
	 * service with whichever intent is current, so it must be assigned before each bindService.
	 */
	private Intent updateIntent;

	/**
	 * Callback handed to the service; when the service reports an update, handleUpdateDone runs.
	 */
	private UpdateListener.Stub collectorListener = new UpdateListener.Stub() {
		public void handleUpdated() throws RemoteException {
			handleUpdateDone();
		}
	};

	private ServiceConnection serviceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(LOG_TAG, "Service connection established");

			api = UpdaterApi.Stub.asInterface(service);
			try {
				Log.d(LOG_TAG, "add listener");
				api.addListener(collectorListener);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, "Failed to add listener", e);
			}
			// Started only now that the listener is in, so the service cannot finish unheard.
			startService(updateIntent);
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.i(LOG_TAG, "Service connection closed");
		}
	};

	/**
	 * Detaches from the service and then hands control to handler. The listener is removed while
	 * still bound, and a failure in either step is only logged, so the empty message below is
	 * still sent.
	 */
	private void handleUpdateDone() {
		try {
			api.removeListener(collectorListener);
			unbindService(serviceConn);
		} catch (Throwable t) {
			Log.w(LOG_TAG, "Failed to unbind from service", t);
		}
		Log.i(LOG_TAG, "update complete");

		// handleUpdated can arrive on a Binder thread; sending through handler moves the screen
		// decisions onto the thread that created the activity.
		handler.sendEmptyMessage(0);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			InfoDB idb = new InfoDB(getApplicationContext());
			idb.open();
			int finished = idb.getSetting("finished");
			idb.close();

			Log.d(LOG_TAG, "finished: " + finished);

			// A value above 0 means an earlier message already did the routing, so repeated
			// completion messages are ignored.
			if (finished > 0)
				return;

			idb = new InfoDB(getApplicationContext());
			idb.open();
			// Marked before routing; onActivityResult puts it back to 0 when a dentist is picked,
			// so the next completion routes again.
			idb.setSetting("finished", 1);
			idb.close();

			ClientDB cdb = new ClientDB(getApplicationContext());
			cdb.open();
			ArrayList<ClientItem> clients = cdb.getClientSelection();
			ArrayList<LocationItem> locations = cdb.getLocations();
			cdb.close();

			AccountDB adb = new AccountDB(getApplicationContext());
			adb.open();
			AccountItem act = adb.getAccount();
			adb.close();

			File tempDir = getDir("temp", Context.MODE_PRIVATE);
			final File[] files = tempDir.listFiles();

			// A "Dentist not found." marker that DataService left in temp is removed and the
			// client selection is cleared.
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
				
				clients = new ArrayList<ClientItem>();
			}

			// Routing by client count: more than one opens SelectDentist, none ends with
			// RESULT_OK, and exactly one goes on to the location check. For example, 3 clients
			// open the dentist screen, while after the temp cleanup above the count is 0.
			if (clients.size() > 1) {
				Log.d(LOG_TAG, "Go to dentist select screen with " + clients.size()
						+ " dentists");

				Intent i = new Intent();
				i.setClassName(AccountProcessing.this.getApplicationContext()
						.getPackageName(), SelectDentist.class.getName());
				startActivityForResult(i, App.SELECT_DENTIST);
			} else if (clients.size() == 0) {
				AccountProcessing.this.setResult(RESULT_OK);
				AccountProcessing.this.finish();
			} else {
				// With one client, a location is asked for only when the account has no location
				// ID (0) and there are at least two locations. For example, ID 0 with 3 locations
				// opens SelectLocation, and ID 0 with 1 location finishes with MAIN_MENU_RESULT.
				if (act.getLocationID() == 0 && locations.size() > 1) {
					String ns = AccountProcessing.this.getApplicationContext()
							.getPackageName();
					final Intent intent = new Intent();
					intent.setClassName(ns, SelectLocation.class.getName());

					intent.putExtra("accountID", act.getID());
					intent.putExtra("titleDisplay",
							AccountProcessing.this.getApplicationContext()
									.getString(R.string.SELECT_LOCATION_TITLE));

					AccountProcessing.this.startActivityForResult(intent,
							App.SELECT_LOCATION);
				} else {
					AccountProcessing.this.setResult(App.MAIN_MENU_RESULT);
					AccountProcessing.this.finish();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Released again on destroy in case no update completed; if handleUpdateDone already
			// unbound, or api was never set, the exception is caught and only logged.
			unbindService(serviceConn);
			api.removeListener(collectorListener);
		} catch (Throwable t) {
			Log.w(LOG_TAG, "Failed to unbind from service", t);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// Restore UI state from the savedInstanceState.
		int accountID = inState.getInt("accountID");

		// Passes the saved ID to MainActivity's refreshAccount, the same call onCreate makes with
		// the launch extra.
		refreshAccount(accountID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result code of 52 from any child screen closes this one before the request code is
		// looked at.
		if (resultCode == 52) {
			AccountProcessing.this.finish();
		} else if (requestCode == App.SELECT_LOCATION) {
			AccountDB adb = new AccountDB(getApplicationContext());
			adb.open();
			// SelectLocation's result code is stored as the account's location ID.
			adb.updateLocationID(resultCode);
			adb.close();

			AccountProcessing.this.finish();
		} else if (requestCode == App.SELECT_DENTIST) {
			// A positive result code is the chosen client ID; 0 or below leaves this screen open
			// and starts no update.
			if (resultCode > 0) {
				InfoDB idb = new InfoDB(getApplicationContext());
				idb.open();
				// Both settings go back to 0 so that the coming completion message passes the
				// check in handler.
				idb.setSetting("processing", 0);
				idb.setSetting("finished", 0);
				idb.close();

				// Same extras as in onCreate except version, with clientID taken from the
				// selection instead of the launch intent.
				updateIntent = new Intent(DataService.class.getName());
				updateIntent.putExtra("accountID",
						myAccount.getID());
				updateIntent.putExtra(
						"sendSignupEmail",
						getIntent().getBooleanExtra("sendSignupEmail",
								false));
				updateIntent.putExtra(
						"agreementChecked",
						getIntent().getBooleanExtra("agreementChecked",
								false));
				updateIntent.putExtra("clientID", resultCode);
				// The binding creates the service; it is started once connected.
				bindService(updateIntent, serviceConn, BIND_AUTO_CREATE);
			}
		} else if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				setResult(App.MAIN_MENU_RESULT);
				AccountProcessing.this.finish();
			}
		} else {
			// Any other request code finishes this screen, whatever the result.
			AccountProcessing.this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.processing_screen);
		super.onCreate(savedInstanceState);

		// Default result until a later branch replaces it, e.g. RESULT_OK when no clients remain.
		setResult(App.MAIN_MENU_RESULT);

		// 0 when the launcher passed no account ID.
		int accountID = getIntent().getIntExtra("accountID", 0);

		refreshAccount(accountID);

		TextView tv = (TextView) findViewById(R.id.processingText);
		String processTitle = getIntent().getStringExtra("processingTitle");
		if (processTitle == null) {
			processTitle = "Your information is being updated...";
		}
		
		if (tv == null) {
			Log.d(LOG_TAG, "TextView is null.");
		}

		Log.d(LOG_TAG, "Process Title: " + processTitle);

		tv.setText(processTitle);

		updateIntent = new Intent(DataService.class.getName());
		updateIntent.putExtra("accountID", myAccount.getID());
		updateIntent.putExtra("sendSignupEmail",
				getIntent().getBooleanExtra("sendSignupEmail", false));
		updateIntent.putExtra("agreementChecked",
				getIntent().getBooleanExtra("agreementChecked", false));
		updateIntent.putExtra("clientID",
				getIntent().getIntExtra("clientID", 0));
		updateIntent.putExtra("version",
				getIntent().getStringArrayExtra("version"));
		bindService(updateIntent, serviceConn, BIND_AUTO_CREATE);

	}
}
