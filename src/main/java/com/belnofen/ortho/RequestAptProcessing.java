/*
 * Shows a "being sent" screen while RequestAptService sends the appointment request. onCreate puts
 * the account ID, schedule text and treatment name into one intent and binds with it; once
 * connected, it registers a listener and then starts the service with that same intent. When the
 * service reports through handleUpdated, the activity drops the listener, unbinds and posts to its
 * handler. The handler opens RequestAptResults at most once, gated by the InfoDB "finished"
 * setting. Result codes coming back from the results screen close this screen and are passed up to
 * its caller.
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

public class RequestAptProcessing extends MainActivity {

    public final static String LOG_TAG = RequestAptProcessing.class.getSimpleName();

    private Intent updateIntent;

    private UpdaterApi api;

    /**
     * Called by the service after each handled intent, possibly on a binder thread, so it only
     * tears down the binding and posts to the handler.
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
     * The screen change is posted to handler instead of being done here, so it runs on the main
     * thread that created the handler.
     */
    private void handleUpdateDone() {
        try {
            api.removeListener(collectorListener);
            unbindService(serviceConn);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to unbind from service", t);
        }
        Log.i(LOG_TAG, "update complete");
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If handleUpdateDone has already unbound, unbindService throws here and the catch absorbs
        // it, which also skips removeListener.
        try {
            unbindService(serviceConn);
            api.removeListener(collectorListener);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to unbind from service", t);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the account ID is carried across recreation; onRestoreInstanceState reloads the
        // account from it through refreshAccount.
        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        int accountID = savedState.getInt("accountID");
        refreshAccount(accountID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A FINISH_REQUEST_APT result from any child, or MAIN_MENU_RESULT from the results screen
        // started with MAIN_MENU_CODE, closes this screen and hands the same code to its caller,
        // so the request flow unwinds.
        if (resultCode == App.FINISH_REQUEST_APT) {
            setResult(App.FINISH_REQUEST_APT);
            finish();
        } else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.processing_screen);
        super.onCreate(savedInstanceState);
        // Default result, so leaving with Back still tells the calling screen to finish as well.
        setResult(App.FINISH_REQUEST_APT);
        Intent intent = getIntent();
        int accountID = intent.getIntExtra("accountID", 0);
        refreshAccount(accountID);
        TextView proc = (TextView) findViewById(R.id.processingText);
        proc.setText("Your request is being sent...");
        // One intent both binds and, once connected, starts. The binding creates the service;
        // startService then keeps it alive on its own.
        updateIntent = new Intent(RequestAptService.class.getName());
        // The ID is taken from myAccount as reloaded by refreshAccount, and it travels with the
        // two texts passed in by the calling screen.
        updateIntent.putExtra("accountID", myAccount.getID());
        updateIntent.putExtra("requestAptSchedule", getIntent().getStringExtra("requestAptSchedule"));
        updateIntent.putExtra("treatmentName", getIntent().getStringExtra("treatmentName"));
        bindService(updateIntent, serviceConn, BIND_AUTO_CREATE);
    }

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            InfoDB idb = new InfoDB(getApplicationContext());
            idb.open();
            int finished = idb.getSetting("finished");
            idb.close();
            Log.d(LOG_TAG, "finished: " + finished);
            // The "finished" setting makes this one-shot: the first message sets it to 1 and opens
            // the results, and any later message does nothing while it stays above zero. Nothing
            // in this class sets it back.
            if(finished <= 0) {
                InfoDB idb2 = new InfoDB(getApplicationContext());
                idb2.open();
                idb2.setSetting("finished", 1);
                idb2.close();
                Intent i = new Intent();
                String ns = getApplicationContext().getPackageName();
                i.setClassName(ns, RequestAptResults.class.getName());
                i.putExtra("accountID", myAccount.getID());
                // Started for a result, so the results screen's MAIN_MENU_RESULT comes back to
                // onActivityResult.
                startActivityForResult(i, App.MAIN_MENU_CODE);
            }
        }
    };

}
