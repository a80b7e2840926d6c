/*
 * Shows a progress screen while SendEmailService sends the email, then opens SendEmailResults.
 * onCreate builds the service intent from its own extras and binds to the service. When the
 * connection arrives, the listener is registered and the same intent is started, so the service
 * handles it. When the service calls back, handleUpdateDone removes the listener, unbinds and
 * posts to the handler. The handler uses the InfoDB "finished" setting to open the results screen
 * once per send. onDestroy repeats the teardown, and results from the results screen are relayed
 * upward.
 */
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

public class SendEmailProcessing extends MainActivity {
    public static final String LOG_TAG = SendEmailProcessing.class.getSimpleName();
    public static boolean didFinish = false;
    public static boolean didProcess = false;
    private UpdaterApi api;
    private Intent updateIntent;
    /**
     * The service calls handleUpdated through this stub, not on the main thread, so the call only
     * forwards to handleUpdateDone, which hands the UI work to the handler.
     */
    private UpdateListener.Stub collectorListener = new UpdateListener.Stub() {
        @Override
        public void handleUpdated() throws RemoteException {
            handleUpdateDone();
        }
    };
    private ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG, "Service connection established");
            api = UpdaterApi.Stub.asInterface(service);
            try {
                api.addListener(collectorListener);
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Failed to add listener", e);
            }
            // Started only now that the listener is in, so the service cannot finish unheard.
            startService(updateIntent);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(LOG_TAG, "Service connection closed");
        }

    };
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so the results screen is started there.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            InfoDB idb = new InfoDB(getApplicationContext());
            idb.open();
            // SendEmail resets "finished" to 0 before each send. Setting it to 1 here means any
            // later message for the same send skips opening a second results screen.
            int finished = idb.getSetting("finished");
            idb.close();

            Log.d(LOG_TAG, "finished: " + finished);
            if (finished <= 0) {
                InfoDB idb1 = new InfoDB(getApplicationContext());
                idb1.open();
                idb1.setSetting("finished", 1);
                idb1.close();

                Intent i = new Intent();
                String ns = getApplicationContext().getPackageName();
                i.setClassName(ns, SendEmailResults.class.getName());
                i.putExtra("accountID", myAccount.getID());
                startActivityForResult(i, App.MAIN_MENU_CODE);
            }

        }
    };

    /**
     * The listener is removed while still bound, so the api proxy can reach the service. A failure
     * is only logged and the handler message is still sent, so the results screen opens even if
     * teardown fails.
     */
    private void handleUpdateDone() {

        try {
            api.removeListener(collectorListener);
            unbindService(serviceConn);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to unbind from service", t);
        }

        Log.i(LOG_TAG, "update complete");

        // The message's what value is never read; handleMessage decides only from the "finished"
        // setting.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The same teardown may already have run in handleUpdateDone, and api stays null until the
        // connection is made; the catch-all absorbs the failure in either case, after the unbind.
        try {
            unbindService(serviceConn);
            api.removeListener(collectorListener);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to unbind from service", t);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The account ID saved here is reloaded by onRestoreInstanceState after recreation.
        outState.putInt("accountID", myAccount.getID());
        outState.putInt("stateChanged", 1);
        outState.putBoolean("didFinish", didFinish);
        outState.putBoolean("didProcess", didProcess);
    }

    // using instance, set the account object, when the activity restarts
    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        int accountID = inState.getInt("accountID");
        refreshAccount(accountID);
        didFinish = inState.getBoolean("didFinish");
        didProcess = inState.getBoolean("didProcess");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any finish result closes this screen and passes FINISH_RESULT up to SendEmail, which
        // closes in turn.
        if ((resultCode == App.FINISH_RESULT) || (resultCode == App.FINISH_EMAIL)) {
            setResult(App.FINISH_RESULT);
            finish();
        } else if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT)) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.processing_screen);
        super.onCreate(savedInstanceState);

        // FINISH_RESULT is the default result, so if this screen closes before any later result is
        // set, SendEmail also receives FINISH_RESULT and closes.
        setResult(App.FINISH_RESULT);

        int accountID = getIntent().getIntExtra("accountID", 0);
        refreshAccount(accountID);

        TextView txt = (TextView) findViewById(R.id.processingText);
        txt.setText("Your email is being sent...");

        // The action is the service class name, the only action for which SendEmailService.onBind
        // returns its endpoint.
        updateIntent = new Intent(SendEmailService.class.getName());
        updateIntent.putExtra("accountID", myAccount.getID());
        // Subject, body and contentID are copied from the extras SendEmail supplied; the account
        // ID comes from the loaded account.
        updateIntent.putExtra("emailSubject", getIntent().getStringExtra("emailSubject"));
        updateIntent.putExtra("emailBody", getIntent().getStringExtra("emailBody"));
        updateIntent.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
        // The binding creates the service; once connected it is also started, which keeps it
        // running to finish the intent after unbinding.
        bindService(updateIntent, serviceConn, BIND_AUTO_CREATE);
    }
}
