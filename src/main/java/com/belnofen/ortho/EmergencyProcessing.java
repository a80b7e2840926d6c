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
 * Starts EmergencyService with the emergency details, binds to it, and opens the results screen
 * once the service reports it is done.
 */
public class EmergencyProcessing extends MainActivity {
	/**
	 * Identify log entries
	 */
	public static final String LOG_TAG = EmergencyProcessing.class.getSimpleName();
	
	/**
	 * Intent used to start and bind to the emergency service
	 */
	private Intent updateIntent;
	/**
	 * API used to communicate with the emergency service
	 */
	private UpdaterApi api;
	/**
	 * Receives notifications from the emergency service
	 */
	private UpdateListener.Stub collectorListener=
		new UpdateListener.Stub() {
		/**
		 * Called when the service reports that it is done
		 */
		@Override
		public void handleUpdated() throws RemoteException {
			handleUpdateDone();
		}
	};
	/**
	 * Used to connect to the emergency service
	 */
	private ServiceConnection serviceConn=
		new ServiceConnection() {
		/**
		 * Called when connection is established
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d( LOG_TAG, "Service connection established");
			// map the API to the service
			api=UpdaterApi.Stub.asInterface(service);
			
			// If registration fails, no done notification arrives and this screen stays on the
			// processing text.
			try {
				api.addListener(collectorListener);
			}
			catch (RemoteException e) {
				Log.e(LOG_TAG, "Failed to add listener", e);
			}
			// Started only now that the listener is in, so the service cannot finish unheard.
			startService(updateIntent);
		}
		
		/**
		 * Called when the connection is broken
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(LOG_TAG,"Service connection closed");
		}
	};
	
	/**
	 * Called when the service has finished
	 */
	private void handleUpdateDone() {
		// unbind from the service
		try {
		    this.api.removeListener(this.collectorListener);
			this.unbindService(this.serviceConn);
		}
		catch (Throwable t) {
			Log.w(LOG_TAG, "Failed to unbind from service", t);
		}
		
		// show the results screen
		Log.i(LOG_TAG, "update complete");
		// The service callback arrives on a binder thread; the message moves the database check
		// and the activity start onto the thread that created the handler.
		handler.sendEmptyMessage(0);
	}
	
	public Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message m){
	    	InfoDB idb = new InfoDB(getApplicationContext());
    		idb.open();
    		// The "finished" setting is a one-shot guard: only a value of 0 or below opens the
    		// results screen, and it is set to 1 first, so repeated notifications do nothing.
    		int finished = idb.getSetting("finished");
    		idb.close();  
    		
    		Log.d(LOG_TAG,"finished: "+finished);
	    	if (finished<=0) {	    		
	    		InfoDB settingsDB =new InfoDB(getApplicationContext());
	    		settingsDB.open();	
				settingsDB.setSetting("finished", 1);
				settingsDB.close();
				
				Intent i = new Intent();
	            String ns = getApplicationContext().getPackageName();
	            i.setClassName(ns, EmergencyResults.class.getName());
	            i.putExtra("accountID", myAccount.getID());
	    		i.putExtra("isEmergency", getIntent().getBooleanExtra("isEmergency", true));
	    		startActivityForResult(i,App.MAIN_MENU_CODE);
	    	}
	    }
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// unbind from the service
		try {
			this.unbindService(this.serviceConn);
		    this.api.removeListener(this.collectorListener);
		}
		catch (Throwable t) {
			Log.w(LOG_TAG, "Failed to unbind from service", t);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");	
		this.refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 55 from any child is passed up whatever the request code; 102 is honoured only for
		// request 101.
		if(resultCode==App.FINISH_RESULT){ // close this screen
			this.setResult(App.FINISH_RESULT);
			this.finish();
		}
		else if(requestCode==App.MAIN_MENU_CODE && resultCode==App.MAIN_MENU_RESULT){ // close this screen
			this.setResult(App.MAIN_MENU_RESULT);
			this.finish();			
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set the layout
		this.setContentView(R.layout.processing_screen);
        super.onCreate(savedInstanceState);
        // Default result: if this screen closes without another result, the caller receives 55 and
        // closes as well.
        this.setResult(App.FINISH_RESULT);
        
        int accountID = this.getIntent().getIntExtra("accountID", 0);
        this.refreshAccount(accountID);
        
        TextView txt = (TextView) this.findViewById(R.id.processingText);
        txt.setText("Your request is being sent");
                               
        // start the emergency service
        this.updateIntent=new Intent(EmergencyService.class.getName());
		updateIntent.putExtra("accountID",myAccount.getID());
		updateIntent.putExtra("emergencyComments", this.getIntent().getStringExtra("emergencyComments"));
		updateIntent.putExtra("contentID", this.getIntent().getIntExtra("contentID", 0));
		updateIntent.putExtra("isEmergency", this.getIntent().getBooleanExtra("isEmergency", true));

		// bind to the service, which creates it; it is started once connected
		this.bindService(updateIntent,serviceConn,BIND_AUTO_CREATE);
    }
}
