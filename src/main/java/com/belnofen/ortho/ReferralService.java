/*
 * Sends one referral per intent on the IntentService worker thread. The referred person's name,
 * email and phone come from the intent extras. The sender's details come from an account in
 * AccountDB, and the subject and body come from the recommendation stored in EmailDB. These fill
 * the Param of an Emails/SendEmail packet posted through JSONClient, and the same body then goes
 * to the referred phone as a multipart SMS. The InfoDB "processing" setting is shared state that
 * gates the send and is read later by a results screen. Bound clients add UpdateListeners through
 * the binder from onBind, and each intent ends with handleUpdated on all of them, whether or not a
 * send ran.
 */
package com.belnofen.ortho;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.util.Log;

import com.dentalanywhere.dental.UpdateListener;
import com.dentalanywhere.dental.UpdaterApi;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.EmailDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.JSONClient;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.EmailItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReferralService extends IntentService {

    public final String LOG_TAG = ReferralService.class.getSimpleName();
    /**
     * Guarded by its own monitor because addListener and removeListener can run on other threads
     * while onHandleIntent iterates on the worker thread.
     */
    private List<UpdateListener> listeners = new ArrayList<UpdateListener>();

    /**
     * Returned from onBind, so a client that bound with the matching action can register here and
     * hear when each intent has been handled.
     */
    private UpdaterApi.Stub apiEndpoint = new UpdaterApi.Stub() {

        public void addListener(UpdateListener listener) throws RemoteException {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        public void removeListener(UpdateListener listener) throws RemoteException {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

    };

    public ReferralService() {
        super("ReferralService");
        // With redelivery on, an intent whose onHandleIntent had not returned when the process was
        // killed is delivered again when the service restarts.
        setIntentRedelivery(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder retval = null;
        // Only an intent whose action is this class's full name gets the listener binder; any
        // other bind receives null.
        if (ReferralService.class.getName().equals(intent.getAction())) {
            Log.d(LOG_TAG, "Bound by intent " + intent);
            retval = apiEndpoint;
        }
        return retval;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InfoDB idb = new InfoDB(getApplicationContext());
        idb.open();
        int processing = idb.getSetting("processing");
        idb.close();
        Log.d(LOG_TAG, "processing: " + processing);
        // The send runs only while the "processing" setting is zero or less. It is set to 1 before
        // sending (back to 0 if the send fails), so a later intent skips a sent referral but still
        // notifies listeners.
        if(processing <= 0) {
            InfoDB idb1 = new InfoDB(getApplicationContext());
            idb1.open();
            idb1.setSetting("processing", 1);
            idb1.close();
            ClientDB cdb = new ClientDB(getApplicationContext());
            cdb.open();
            cdb.getClient();
            cdb.close();
            int accountID = intent.getIntExtra("accountID", 0);
            AccountDB adb = new AccountDB(this);
            adb.open();
            AccountItem myAccount;
            // An accountID extra above zero picks that account; a missing extra defaults to 0 and
            // falls through to the no-argument getAccount().
            if (accountID > 0)
                myAccount = adb.getAccount(accountID);
            else
            myAccount = adb.getAccount();
            adb.close();
            JSONObject packet = JSONClient.getPacket("Emails", "SendEmail");
            JSONObject p = new JSONObject();
            try {
                String toName = intent.getStringExtra("referName");
                String toEmail = intent.getStringExtra("referEmail");
                String toPhone = intent.getStringExtra("referPhone");
                EmailDB edb = new EmailDB(getApplicationContext());
                edb.open();
                EmailItem item = edb.getRecommend();
                edb.close();

                String body = item.getBody();
                p.put("ToEmail", toEmail);
                p.put("ToName", toName);
                p.put("ToPhone", toPhone);
                p.put("FromEmail", myAccount.getEmail());
                p.put("FromName", myAccount.getName());
                p.put("FromPhone", myAccount.getPhone());
                p.put("Key", myAccount.getKey());
                p.put("Subject", item.getSubject());
                p.put("Data", body);
                p.put("EmailType", 0);
                // The filled Param object is nested inside the packet that getPacket built for the
                // Emails/SendEmail call.
                packet.put("Param", p);
                JSONClient client = new JSONClient(getApplicationContext());
                JSONObject results = client.Com(packet);
                Log.d(LOG_TAG, "results: " + results);
                // The SMS is tried only after client.Com has returned, so an exception there skips
                // the text and lands in the catch. An empty referPhone skips just the SMS.
                SmsManager sms = SmsManager.getDefault();
                if (sms != null && !toPhone.equals("")) {
                    ArrayList<String> messageList = sms.divideMessage(body);
                    sms.sendMultipartTextMessage(toPhone, null, messageList, null, null);
                }
            } catch (Exception ex) {
                // Back to 0: the referral was not sent, as ReferralResults then says.
                Log.w(LOG_TAG, "Referral not sent", ex);
                idb1 = new InfoDB(getApplicationContext());
                idb1.open();
                idb1.setSetting("processing", 0);
                idb1.close();
            }
        }
        synchronized (listeners) {
            // Iterating over a copy lets a listener remove itself from inside handleUpdated
            // without disturbing the loop.
            for (UpdateListener listener : new ArrayList<UpdateListener>(listeners)) {
                try {
                    Log.d(LOG_TAG, "listener.handleUpdated() for " + listener);
                    listener.handleUpdated();
                } catch (RemoteException e) {
                    Log.w(LOG_TAG, "Faild to notify listner: " + listener, e);
                }
            }
        }
    }
}
