/*
 * Runs one data update through DataService and closes when the service reports completion.
 * onCreate binds to the service. On connection it registers collectorListener through the
 * UpdaterApi interface and only then starts the service with the same intent. When the service
 * calls handleUpdated, the listener is removed, the binding is dropped and the activity finishes.
 * onDestroy repeats the cleanup for a screen that closes before the report arrives, logging any
 * failure rather than throwing it.
 */
package com.belnofen.ortho;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dentalanywhere.dental.UpdateListener;
import com.dentalanywhere.dental.UpdaterApi;
import com.belnofen.ortho.intents.MainActivity;

public class Update extends MainActivity {
	/**
	 * Stays null until onServiceConnected runs.
	 */
	private UpdaterApi api;
	private Intent updateIntent;
	private Handler handler;
	
	/**
	 * Binder stub the service calls back through when the update is done.
	 */
	private UpdateListener.Stub collectorListener = new UpdateListener.Stub() {
		@Override
		public void handleUpdated() throws RemoteException {
			handleUpdateDone();
		}
	};
	
	/**
	 * The try catches Throwable, so a failed removeListener or unbind is logged and finish still
	 * runs.
	 */
	private void handleUpdateDone() {
		try {
			api.removeListener(collectorListener);
			// finish leads to onDestroy, which unbinds again; the exception from that second
			// unbind is caught and logged there.
			unbindService(serviceConn);
		} catch (Throwable t) {
			Log.w(LOG_TAG, "Failed to unbind from service", t);
		}
		Log.i(LOG_TAG, "update complete");
		finish();
	}
	
	private ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(LOG_TAG, "Service connection established");
			// Wraps the raw binder so UpdaterApi calls can be made on it.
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the connection when the screen goes before the update reports back.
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
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.update_view);
		super.onCreate(savedInstanceState);

		// The intent names the service by an action string equal to DataService's class name, and
		// it is reused for both bindService and startService.
		updateIntent = new Intent(DataService.class.getName());
		// The binding creates the service; it is started once connected.
		bindService(updateIntent, serviceConn, BIND_AUTO_CREATE);
	}
}
