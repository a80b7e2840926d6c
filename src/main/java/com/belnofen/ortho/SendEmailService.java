/*
 * A background service that sends one email per request to a JSON endpoint and notifies registered
 * listeners when each request has been handled. Clients bind with an intent whose action is this
 * class name to get the endpoint for adding and removing UpdateListener callbacks, then start the
 * same intent. onHandleIntent handles requests one at a time on the IntentService worker thread.
 * The InfoDB "processing" setting gates the send until SendEmail resets it, and listeners are
 * notified after every handled intent, whether or not a send took place.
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
import com.belnofen.ortho.data.ContactDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.JSONClient;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.ContactItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendEmailService extends IntentService {
    public final String LOG_TAG = SendEmailService.class.getSimpleName();
    /**
     * Every access synchronizes on the list itself, because binder calls and the worker thread can
     * reach it at the same time.
     */
    private List<UpdateListener> listeners = new ArrayList<UpdateListener>();
    private UpdaterApi.Stub apiEndpoint = new UpdaterApi.Stub() {

        @Override
        public void addListener(UpdateListener listener) throws RemoteException {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeListener(UpdateListener listener) throws RemoteException {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

    };

    public SendEmailService() {
        super("SendEmailService");
        // With redelivery, an intent interrupted by the process being killed is delivered again.
        // If "processing" was already 1, the repeat only notifies listeners and does not send.
        setIntentRedelivery(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any other action gets null, so such a binding gets no endpoint.
        if (SendEmailService.class.getName().equals(intent.getAction())) {
            Log.d(LOG_TAG, "Bound by intent " + intent);
            return apiEndpoint;
        } else {
            return null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InfoDB idb = new InfoDB(getApplicationContext());
        idb.open();
        int processing = idb.getSetting("processing");
        idb.close();

        Log.d(LOG_TAG, "processing: " + processing);

        // Sends only while processing is 0 or less, and sets it to 1 before sending (back to 0 if
        // the send fails); SendEmail resets it to 0 for each new request.
        if (processing <= 0) {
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
            // An ID of 0 or less falls back to the no-argument getAccount.
            if (accountID > 0) {
                myAccount = adb.getAccount(accountID);
            } else {
                myAccount = adb.getAccount();
            }
            adb.close();

            // The "contentID" extra is used as the contact ID, 0 when absent.
            int contactID = intent.getIntExtra("contentID", 0);
            ContactDB condb = new ContactDB(getApplicationContext());
            condb.open();
            ContactItem contact = condb.getContact(contactID);
            condb.close();

            JSONObject packet = JSONClient.getPacket("Emails", "SendEmail");
            JSONObject p = new JSONObject();
            try {
                p.put("ToEmail", contact.getEmail());
                p.put("ToName", contact.getName());
                p.put("ToPhone", "");
                p.put("FromEmail", myAccount.getEmail());
                p.put("FromName", myAccount.getName());
                p.put("FromPhone", myAccount.getPhone());
                p.put("Key", myAccount.getKey());
                p.put("Subject", intent.getStringExtra("emailSubject"));
                // For example, name "Ann", phone "123" and body "Hi" give "From: Ann (123)\n\nHi".
                p.put("Data", "From: " + myAccount.getName() + " (" + myAccount.getPhone() + ")\n\n" + intent.getStringExtra("emailBody"));
                p.put("EmailType", 2);
                packet.put("Param", p);
                JSONClient client = new JSONClient(getApplicationContext());
                // Any exception thrown while building or sending the packet, including one from a
                // null contact or account, reaches the catch below.
                client.Com(packet);
            } catch (Exception ex) {
                // Back to 0: the email was not sent, as SendEmailResults then says.
                Log.w(LOG_TAG, "Email not sent", ex);
                idb1 = new InfoDB(getApplicationContext());
                idb1.open();
                idb1.setSetting("processing", 0);
                idb1.close();
            }
        }

        // A copy is iterated because a listener may remove itself inside handleUpdated, as
        // SendEmailProcessing does, which would otherwise change the list mid-loop.
        synchronized (listeners) {
            for (UpdateListener listener : new ArrayList<UpdateListener>(listeners)) {
                try {
                    listener.handleUpdated();
                } catch (RemoteException e) {
                    Log.w(LOG_TAG, "Faild to notify listner: " + listener, e);
                }
            }
        }
    }

}
