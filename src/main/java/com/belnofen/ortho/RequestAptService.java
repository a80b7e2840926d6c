/*
 * Sends an appointment request as an email through JSONClient on the service's worker thread, then
 * calls back every registered listener. A client binds with an intent whose action is this class's
 * full name. It gets a binder through which it adds or removes UpdateListener callbacks. The
 * listener list is shared between binder threads and the worker thread, so all access to it is
 * synchronized on the list. Each started intent checks the InfoDB "processing" flag, builds the
 * message from the chosen account, the stored client record and the intent extras, and posts it.
 * Listeners are called after the send has been attempted or skipped.
 */
package com.belnofen.ortho;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dentalanywhere.dental.UpdateListener;
import com.dentalanywhere.dental.UpdaterApi;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.JSONClient;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.ClientItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestAptService extends IntentService {

	public final String LOG_TAG = RequestAptService.class.getSimpleName();
    /**
     * Callbacks registered through apiEndpoint; binder calls arrive on binder threads while
     * onHandleIntent runs on the worker, hence the locking on this list.
     */
    private List<UpdateListener> listeners = new ArrayList<UpdateListener>();
	/**
	 * Binder handed out by onBind; a listener added twice is stored twice, since ArrayList keeps
	 * duplicates, and remove drops only its first occurrence.
	 */
	private UpdaterApi.Stub apiEndpoint = new UpdaterApi.Stub(){
		
		@Override
		public void addListener(UpdateListener listener) throws RemoteException{
			synchronized(listeners){
				listeners.add(listener);
			}
		}
		
		@Override
		public void removeListener(UpdateListener listener) throws RemoteException{
			synchronized(listeners){
				listeners.remove(listener);
			}
		}
	};
	
	public RequestAptService() {
		super("ReferralService");
		// With redelivery on, the system hands the intent back if the process is killed
		// mid-request; the "processing" check below keeps such a resend from mailing twice.
		setIntentRedelivery(true);
	}
	@Override
	public IBinder onBind(Intent intent){
		IBinder binder = null;
		// An intent with any other action, or none, gets null, so that bind yields no binder.
		if(RequestAptService.class.getName().equals(intent.getAction())){
			Log.d(LOG_TAG, "Bound by intent "+intent);
			binder = apiEndpoint;
		}
		return binder;
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		InfoDB idb = new InfoDB(getApplicationContext());
    	idb.open();
    	int processing = idb.getSetting("processing");
    	idb.close();
    	Log.d(LOG_TAG, "processing: " + processing);

    	// The "processing" setting makes one request send at most once. The screens reset it to 0
    	// before starting, and it is set to 1 before sending (back to 0 if the send fails). A
    	// redelivered or repeated intent skips a sent request but still notifies listeners.
    	if(processing <= 0){

	    	idb = new InfoDB(getApplicationContext());
	    	idb.open();
	    	// Set before any data is read, so a redelivery from this point on finds 1 and skips
	    	// the send.
	    	idb.setSetting("processing", 1);
	    	idb.close();
	
	    	ClientDB cdb = new ClientDB(getApplicationContext());
	    	cdb.open();
	    	ClientItem clientInfo = cdb.getClient();
	    	cdb.close();

	    	// A missing extra or 0 falls back to the no-argument getAccount lookup.
	    	int accountID = intent.getIntExtra("accountID", 0);
	    	AccountDB adb = new AccountDB(this);
	    	adb.open();
	    	AccountItem myAccount;
	    	if(accountID > 0)
	    		myAccount = adb.getAccount(accountID);
	    	else
	    		myAccount = adb.getAccount();
	    	AccountItem curAccount = adb.getAccount();
	    	adb.close();

    		// The envelope for the Emails/SendEmail call; the request fields go under its "Param"
    		// key.
    		JSONObject packet = JSONClient.getPacket("Emails", "SendEmail");
    		JSONObject p = new JSONObject();
    		try {
    			String body = "Name: " +  myAccount.getName() + "\n";
    			body = body + "Email: " +  myAccount.getEmail() + "\n";
    			body = body + "Phone: " +  myAccount.getPhone() + "\n";
    			String treatment = intent.getStringExtra("treatmentName");
    			body = body + "Treatment: " +  treatment + "\n\n";
    			String schedule = intent.getStringExtra("requestAptSchedule");
    			// Without a schedule extra the body asks for a call-back; otherwise the schedule
    			// text is appended as given after the availability line.
    			if(schedule == null){
    				body = body + "Please call me to book the next available appointment."; 
    			}else{
    				body = body + "Please contact me to schedule an appointment based on my availability below.\n\n";
    				body = body + schedule;
    			}
        		p.put("ToEmail", clientInfo.getAppointmentEmail());
        		p.put("ToName", clientInfo.getCompanyName());
        		p.put("ToPhone", "");
        		p.put("FromEmail", myAccount.getEmail());
        		p.put("FromName", myAccount.getName());
        		p.put("FromPhone", myAccount.getPhone());
        		p.put("Key", myAccount.getKey());
        		p.put("Subject", "Appointment Request"); 
        		p.put("Data", body); 
        		p.put("EmailType", 2);
				packet.put("Param", p);
				JSONClient client = new JSONClient(getApplicationContext());
	    		// Only an exception marks the request as unsent; any returned result is just
	    		// logged and leaves the flag at 1.
	    		JSONObject results = client.Com(packet);
	    		Log.d(LOG_TAG, "results: " + results);
			} catch (Exception e){ 
				// Back to 0: the request was not sent, as RequestAptResults then says.
				Log.w(LOG_TAG, "Request not sent", e);
				idb = new InfoDB(getApplicationContext());
				idb.open();
				idb.setSetting("processing", 0);
				idb.close();
			}
	    	
    	}
    	synchronized(listeners){
    		// Walks a copy of the list; a RemoteException from one listener, such as a dead
    		// client, is logged and the others are still called.
    		for(UpdateListener listener : new ArrayList<UpdateListener>(listeners)){
    			try {
    				Log.d(LOG_TAG, "listener.handleUpdated() for "+listener);
    				listener.handleUpdated();
    			} catch (RemoteException e) {
    				Log.w(LOG_TAG, "Faild to notify listner: "+listener, e);
    			}
    		}
    	}
	}
}
