/*
 * An IntentService that submits a card payment to a server and reports back to bound listeners. A
 * bound client receives an API for adding and removing listeners. onHandleIntent runs on the
 * worker thread and checks a "processing" setting. When it is 0 or below, it sets the setting to
 * 1, reads the client and billing data, sends a JSON Payments/ProcessPayment request through
 * JSONClient, and creates paymentsuccess.txt in the private "info" directory if the reply message
 * starts with "SUCCESS". Whether or not a payment was sent, each listener registered at that
 * moment is then notified through handleUpdated.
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
import com.belnofen.ortho.data.BillingDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.JSONClient;
import com.belnofen.ortho.items.BillingItem;
import com.belnofen.ortho.items.ClientItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BillPaymentService extends IntentService
{
	public final String LOG_TAG = BillPaymentService.class.getSimpleName();
	
	// LISTENERS
	private List<UpdateListener> listeners = new ArrayList<UpdateListener>();
	
	public BillPaymentService() 
	{
		super("BillPaymentService");
	    // With redelivery on, if the process dies before onHandleIntent returns, the system
	    // restarts the service and delivers the intent again. The "processing" gate below decides
	    // whether the payment runs a second time.
	    this.setIntentRedelivery(true);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		IBinder rc = null;
		// Only an intent whose action is this class's name gets the API; all others get null.
		if (BillPaymentService.class.getName().equals(intent.getAction())) 
		{
			Log.d(LOG_TAG, "Bound by intent " + intent);
			rc = apiEndpoint;
		}
		return (rc);
	}

	// helper call backs 
	private UpdaterApi.Stub apiEndpoint = new UpdaterApi.Stub()
	{
		public void addListener(UpdateListener listener) throws RemoteException 
		{
			// The list is locked because binder calls can arrive while onHandleIntent is iterating
			// on the worker thread.
			synchronized (listeners) 
			{
				listeners.add(listener);
			}
		}

		public void removeListener(UpdateListener listener) throws RemoteException 
		{
			synchronized (listeners) 
			{
				listeners.remove(listener);
			}
		}
	};
		
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		InfoDB idb = new InfoDB(getApplicationContext());
		idb.open();
		int processing = idb.getSetting("processing");
		idb.close();
		
		Log.d(LOG_TAG, "processing: "+processing);
		
		// Nothing in this service resets "processing", so once it is 1, later intents skip
		// straight to notifying listeners.
		if (processing <= 0)
		{	
			idb = new InfoDB(getApplicationContext());
			idb.open();
			idb.setSetting("processing", 1);
	    	idb.close();
	    	
	    	// GET CLIENT INFORMATION
			ClientDB cdb = new ClientDB(getApplicationContext());
			cdb.open();
			ClientItem clientInfo = cdb.getClient();
			cdb.close();
			
			// GET CURRENT ACCOUNT 
			int accountID = intent.getIntExtra("accountID", 0);
			AccountDB adb = new AccountDB(this);
			adb.open();
			if (accountID > 0)
			{
				adb.getAccount(accountID);
			}
			else
				adb.getAccount();
			
			adb.getAccount();
			adb.close();
	    	
			// CALL PAYMENT FUNCTION
			JSONObject packet = JSONClient.getPacket("Payments", "ProcessPayment");
			// results stays null if anything in the try block throws, for example when the client
			// or billing lookup returns null.
			JSONObject results = null;
			
			JSONObject param = new JSONObject();
            try
            {
            	// GET BILLING INFO
            	BillingDB bdb = new BillingDB(getApplicationContext());
            	bdb.open();
            	BillingItem bi = bdb.getBilling();
            	bdb.close();
            	
            	param.put("ClientID", clientInfo.getClientID());
            	param.put("BillingKey", "");
            	param.put("CardNumber", intent.getStringExtra("creditCardNumber"));
            	param.put("ExpDate", intent.getStringExtra("expirationDate"));
            	param.put("CardCode", intent.getStringExtra("securityCode"));
            	// The amount, name and contact fields come from the saved BillingItem. Only the
            	// card fields come from the intent.
            	param.put("Amount", bi.lastAmount);
            	param.put("Description", "Payment made from Acme Mobile App");
            	param.put("Comments", bi.lastComments);
            	param.put("FirstName", bi.firstName);
            	param.put("LastName", bi.lastName);
            	param.put("Address", bi.address);
            	param.put("Zip", bi.zip);
            	param.put("Email", bi.email);
            	param.put("Phone", bi.phone);
            	param.put("PaymentType", "single");
            	packet.put("Param", param);

            	
            	JSONClient client = new JSONClient(getApplicationContext());
            	client.setIsSecure(true);
            	results = client.ComSecure(packet);
            	Log.d(LOG_TAG, "results: " + results);
            }
            catch (Exception err)
            {
            	Log.w(LOG_TAG, "Payment not sent", err);
            }
            
            // PROCESS RESULTS
            boolean success = false;
            if (packet != null) 
            {	
            	try
            	{  			
            		// Only the part before the first ':' is compared. For example, "SUCCESS:1234"
            		// gives "SUCCESS" and sets success true, while "DECLINED:..." leaves it false.
            		// A null results or a missing Message throws, is caught below, and leaves
            		// success false.
            		String respMsg = results.getString("Message");
            		String[] responseBPS = respMsg.split(":");
            		
            		Log.d(LOG_TAG,"Response BPS: "+responseBPS[0]);
            		
            		if(responseBPS[0].equals("SUCCESS")){
            			success = true;
            		}
            		else 
            		{
            			success = false;
            		}
            	}
            	catch (Exception e)
            	{
            		Log.d(LOG_TAG, "Respond Message is null.");
            	}
            }
            	
            if (success) 
            {
            	try 
            	{
            		File clientPath = getDir("info", MODE_PRIVATE);
                	File successFile = new File(clientPath.getAbsolutePath() + "/paymentsuccess.txt");
                	// BillPaymentProcessing's Handler checks for this file and deletes it after
                	// reading.
                	if (!successFile.exists()) successFile.createNewFile();
                	Log.d(LOG_TAG, "File "+clientPath.getAbsolutePath() + "/paymentsuccess.txt was created.");
            	}
            	catch (Exception e)
            	{
            		Log.d(LOG_TAG, "EXCEPTION WHILE UPDATING: "+e.getMessage());
            	}
            }
            else 
            {
            	Log.d(LOG_TAG, "Message was not a success.");
            }    		
		}
		
		// RUN NOTIFY LISTENERS
		synchronized(listeners) 
		{
			// Iterating over a copy lets a listener remove itself inside handleUpdated, as
			// BillPaymentProcessing does, without disturbing the loop. The lock is reentrant on
			// this thread.
			Iterator<UpdateListener> iterator = new ArrayList<UpdateListener>(listeners).iterator();
			while(iterator.hasNext()) 
			{
				final UpdateListener listener = iterator.next();
				try 
				{
					Log.d(LOG_TAG,"listener.handleUpdated() for "+listener);
					listener.handleUpdated();
				} 
				catch (RemoteException e) 
				{
					// A failure for one listener is logged, and the remaining listeners are still
					// notified.
					Log.w(LOG_TAG, "Faild to notify listner: " + listener, e);
				}
			}
		}
	}
}
