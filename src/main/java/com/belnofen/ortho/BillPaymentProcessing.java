/*
 * Shows a "processing" screen while a background service submits a card payment, then moves to the
 * completion screen. onCreate builds the service intent with the account and card extras and binds
 * to the service. Once connected, the screen registers a listener and then starts the service.
 * When the service calls back, the screen removes the listener, unbinds, and posts a message to
 * its Handler. On the main thread, the Handler checks a "finished" setting so the completion
 * screen opens only once, and tells that screen whether a paymentsuccess.txt marker file existed
 * in the private "info" directory.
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

import java.io.File;

public class BillPaymentProcessing extends MainActivity 
{
	public static final String LOG_TAG = BillPaymentProcessing.class.getSimpleName();
	
	/**
	 * Set only once the binding connects, so it is null before then.
	 */
	private UpdaterApi api;
	private Intent updateIntent;

	// CALLED BY BILLPAYMENTSERVICE WHEN PROCESSING IS DONE
	private UpdateListener.Stub collectorListener = new UpdateListener.Stub() 
	{
		// The service calls this while it is still running onHandleIntent, off the main thread.
		// That is why handleUpdateDone hands the UI work to the Handler.
		public void handleUpdated() throws RemoteException 
		{
			handleUpdateDone();
		}
	};
	
	private ServiceConnection serviceConn = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			Log.d(LOG_TAG, "Service connection established");
			// asInterface returns either the service's own stub or a proxy to it, depending on the
			// process.
			api = UpdaterApi.Stub.asInterface(service);
			
			try 
			{
				Log.d(LOG_TAG,"add listener");
				api.addListener(collectorListener);
			} 
			catch (RemoteException e) 
			{
				// A failure here is only logged, and the service is still started below.
				Log.e(LOG_TAG, "Failed to add listener", e);
			}
			// Started only now that the listener is in, so the service cannot finish unheard.
			startService(updateIntent);
		}

		public void onServiceDisconnected(ComponentName className) 
		{
			Log.i(LOG_TAG,"Service connection closed");
		}
	};

	private void handleUpdateDone() 
	{
		try
		{
			// The listener is removed while the binding still holds, before unbinding.
			api.removeListener(collectorListener);
			unbindService(serviceConn);			
		} 
		catch (Throwable t)
		{
			Log.w(LOG_TAG, "Failed to unbind from service", t);
		}

		Log.i(LOG_TAG, "update complete");
		
		// The Handler is built when this activity is constructed, so its messages run on the main
		// thread, where starting an activity belongs.
		handler.sendEmptyMessage(0);
	}
	
	public Handler handler = new Handler() 
    {
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	InfoDB idb = new InfoDB(getApplicationContext());
			idb.open();
			// "finished" acts as a once-only gate. At 0 or below, the completion screen has not
			// yet been shown. It is set to 1 before launching, so a second message does nothing.
			int finished = idb.getSetting("finished");
			idb.close();
			
			Log.d(LOG_TAG, "finished: "+finished);
			
			if (finished <= 0)
			{	
		    	// MARK FINISHED
				idb = new InfoDB(getApplicationContext());
				idb.open();
				idb.setSetting("finished", 1);
		    	idb.close();
		    	
		    	// TEST TO SEE IF FILE EXISTS
		    	Intent intent;
				intent = new Intent();
				String pkg = getApplicationContext().getPackageName();
				
				File clientPath = getDir("info", MODE_PRIVATE);
				Log.d(LOG_TAG, "File Path: " + clientPath.getAbsolutePath() + "/paymentsuccess.txt");
												
				// BillPaymentService creates this marker file only when the server reply began
				// with "SUCCESS". Its presence is the only success signal passed on.
				boolean paymentSucceeded = new File(clientPath.getAbsolutePath() + "/paymentsuccess.txt").isFile();
				Log.d(LOG_TAG, "Boolean Test: " + paymentSucceeded);
				
				if(paymentSucceeded == true){
					
					File file = new File(clientPath.getAbsolutePath() + "/paymentsuccess.txt");
					// The file is deleted so a later payment does not find an old success marker.
					if(file.delete()){
			    		Log.d(LOG_TAG, file.getName() + " is deleted!");
			    	}else{
			    		Log.d(LOG_TAG, "Delete operation is failed.");
			    	}
					
					intent.setClassName(pkg, BillPayComplete.class.getName());
			    	intent.putExtra("accountID", myAccount.getID());
			    	// true tells BillPayComplete that the marker was present; the else branch
			    	// below sends false.
			    	intent.putExtra("testBillComplete", true);
			    	startActivityForResult(intent, App.MAIN_MENU_CODE);
				}else{
					
					intent.setClassName(pkg, BillPayComplete.class.getName());
			    	intent.putExtra("accountID", myAccount.getID());
			    	intent.putExtra("testBillComplete", false);
			    	startActivityForResult(intent, App.MAIN_MENU_CODE);
				}	
		    	
			}
	    }
    };
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        try
		{
        	// Unbinds first, so a screen closed before the connection still releases it.
        	unbindService(serviceConn);
        	api.removeListener(collectorListener);
        } 
		catch (Throwable t)
		{
			Log.w(LOG_TAG, "Failed to unbind from service", t);
		}
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) 
	{	
        super.onSaveInstanceState(outState);
        outState.putInt("accountID", this.myAccount.getID());
        outState.putInt("stateChanged",1);
    }
	
	@Override
    public void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);
        int accountID=inState.getInt("accountID");
        this.refreshAccount(accountID);
    }
    
    // Override default method to listen for results
    // so that the screen can kill itself 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
 
        // A result of 53 from any child finishes this screen with 53, whatever the request code.
        if(resultCode == 53)
        {
            setResult(53);
            this.finish();
        }
        
        
        if (requestCode==App.MAIN_MENU_CODE)
        {
            // if billing complete was finished 
        	if (resultCode == App.MAIN_MENU_RESULT) 
        	{
                // kill current screen
                setResult(App.MAIN_MENU_RESULT);
                this.finish();
        	}
        }
    }
       
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.processing_screen);
		super.onCreate(savedInstanceState);
		
		// 53 is the result returned if this screen closes before a child reports anything.
		this.setResult(53);
		
		int accountID = getIntent().getIntExtra("accountID", 0);
		this.refreshAccount(accountID);
		
		
		TextView headerTxt = (TextView) findViewById(R.id.processingText);
		headerTxt.setText("Your payment is being processed securely...");
				
		// The action is set to the service's class name because BillPaymentService.onBind returns
		// its API only for that action. Any other action gets a null binder.
		updateIntent = new Intent(BillPaymentService.class.getName());
		updateIntent.setClass(this, BillPaymentService.class);
    	// The card details are taken from this screen's own intent and forwarded to the service.
    	updateIntent.putExtra("accountID", myAccount.getID());
    	updateIntent.putExtra("creditCardNumber", getIntent().getStringExtra("creditCardNumber"));
    	updateIntent.putExtra("expirationDate", getIntent().getStringExtra("expirationDate"));
    	updateIntent.putExtra("securityCode", getIntent().getStringExtra("securityCode"));
    	// The binding creates the service; once connected it is also started, so the payment
    	// runs even after this screen unbinds.
		bindService(updateIntent, serviceConn, BIND_AUTO_CREATE);
	}		
}
