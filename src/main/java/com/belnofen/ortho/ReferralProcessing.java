package com.belnofen.ortho;

import android.content.ComponentName;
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
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;

/**
 * Starts ReferralService with the referral details and waits for its completion callback before
 * opening the results screen.
 */
public class ReferralProcessing extends MainActivity {

	// debug
	public static final String LOG_TAG = ReferralProcessing.class.getSimpleName();

	// get the service and continue once it finishes
	private UpdaterApi api;
	private Intent updateIntent;

    /**
     * The callback arrives on a binder thread, so the UI work is posted to the main-thread
     * handler.
     */
    private UpdateListener.Stub collectorListener = new UpdateListener.Stub() {
        public void handleUpdated() throws RemoteException {
            handleUpdateDone();
        }
    };

    private ServiceConnection serviceConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG, "Service connection established");

            // that's how we get the client side of the IPC connection
            api = UpdaterApi.Stub.asInterface(service);
            try {
                Log.d(LOG_TAG, "add listener");
                api.addListener(collectorListener);
            }
            catch (RemoteException e) {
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
     * Teardown failures are only logged, so the results screen still opens.
     */
    private void handleUpdateDone() {
        try {
            // unregister the listener
            api.removeListener(collectorListener);
            unbindService(serviceConn);
        }
        catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to unbind from service", t);
        }
        Log.i(LOG_TAG, "update complete");
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop the service
        try {
            unbindService(serviceConn);
            // unregister the listener
            api.removeListener(collectorListener);
        }
        catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to unbind from service", t);
        }
    }

	// show the results once the service reports completion
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {

			InfoDB idb = new InfoDB(getApplicationContext());
			idb.open();
			int finished = idb.getSetting("finished");
			idb.close();

	        Log.d(LOG_TAG, "finished: " + finished);

			// Only the first completion opens the results. Setting "finished" to 1 stops a repeat
			// message from opening them twice.
			if (finished <= 0) {
				InfoDB db = new InfoDB(getApplicationContext());
				db.open();
				db.setSetting("finished", 1);
				db.close();

				Intent i = new Intent();
				String ns = getApplicationContext().getPackageName();
				i.setClassName(ns, ReferralResults.class.getName());
				i.putExtra("accountID", myAccount.getID());
				startActivityForResult(i, App.MAIN_MENU_CODE);
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle onSaveBundle) {
		super.onSaveInstanceState(onSaveBundle);

		onSaveBundle.putInt("accountID", myAccount.getID());
		onSaveBundle.putInt("stateChanged", 1);
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// Restore state members from saved instance
		int accountID = inState.getInt("accountID");
		refreshAccount(accountID);
	}

	@Override
	protected void onActivityResult(int code, int result, Intent data) {

		// 52 from the results screen closes this one too. 52 is already this screen's result from
		// onCreate.
		if (result == App.FINISH_REFERRAL) {
			finish();
		}
		else if (code == App.MAIN_MENU_CODE && result == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Inflate and attach to Activity (required)
        setContentView(R.layout.processing_screen);
 
        // run the standard routines after the content is set
        super.onCreate(savedInstanceState);

        // Default result 52, so backing out tells ReferralFind to close as well.
        setResult(App.FINISH_REFERRAL);
 
		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
 
        // update the text instructions
        TextView text = (TextView) findViewById(R.id.processingText);
        text.setText("Your referral is being sent...");

		// The service is addressed by an action string equal to its class name.
		updateIntent = new Intent(ReferralService.class.getName());
		updateIntent.putExtra("accountID", myAccount.getID());
		updateIntent.putExtra("referName", 
		        getIntent().getStringExtra("referName"));
		updateIntent.putExtra("referEmail", 
		        getIntent().getStringExtra("referEmail"));
		updateIntent.putExtra("referPhone", 
		        getIntent().getStringExtra("referPhone"));

        // The binding creates the service, which is started once connected. Once started, it keeps
        // running after this screen unbinds.
		bindService(updateIntent, serviceConn, BIND_AUTO_CREATE);
	}
}
