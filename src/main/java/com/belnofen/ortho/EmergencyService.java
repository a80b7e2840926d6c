/*
 * Builds an emergency or photo-consult message for one account and posts it as an Emails/SendEmail
 * packet through JSONClient, then optionally as a text. onHandleIntent runs on the IntentService
 * worker thread and reads its data in a fixed order: the processing flag and SMS setting from
 * InfoDB, the practice from ClientDB, the account from AccountDB and, for emergencies only, the
 * stored pain types and teeth from PainDB. Bound clients register UpdateListener callbacks through
 * the UpdaterApi stub. Those callbacks are fired at the end of every intent, whether or not
 * anything was sent.
 */
package com.belnofen.ortho;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;

import com.dentalanywhere.dental.UpdateListener;
import com.dentalanywhere.dental.UpdaterApi;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.JSONClient;
import com.belnofen.ortho.data.NameFilter;
import com.belnofen.ortho.data.PainDB;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.PainType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends an emergency or a photo consult to the practice's emergency email, with the picture from
 * the tmp dir when there is one, and also texts it when EMERGENCY_SMS_INCLUDE is "1". It then
 * notifies every bound listener.
 */
public class EmergencyService extends IntentService {
    public final String LOG_TAG = EmergencyService.class.getSimpleName();
    /**
     * Callbacks from bound clients. Every access locks the list itself, because addListener and
     * removeListener run on binder threads while onHandleIntent reads the list on the worker
     * thread.
     */
    private List<UpdateListener> listeners = new ArrayList<UpdateListener>();
    /**
     * The binder given to clients that bind with the right action; all it does is edit the
     * listener list.
     */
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

    public EmergencyService() {
        super("EmergencyService");
        // With redelivery on, an intent whose onHandleIntent has not returned when the process
        // dies is delivered again after a restart, so a pending emergency is retried rather than
        // dropped.
        setIntentRedelivery(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent whose action is this class's full name gets the stub; any other bind gets
        // null and so no connection to the listener API.
        if (EmergencyService.class.getName().equals(intent.getAction())) {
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
        // getSetting reads 0 when the flag was never stored, and Database seeds it as 0, so the
        // first emergency on a fresh database passes the check below.
        int processing = idb.getSetting("processing");
        idb.close();

        Log.d(LOG_TAG, "processing: " + processing);

        // Sending happens only while the flag is 0 or less, and the flag is set to 1 before
        // anything is sent, so a later intent arriving in the meantime goes straight to notifying
        // listeners.
        if (processing <= 0) {
            InfoDB idb1 = new InfoDB(getApplicationContext());
            idb1.open();
            idb1.setSetting("processing", 1);
            // A stored content row wins over the bundled string resource, and only the exact text
            // "1" turns on SMS below.
            String smsInclude = idb1.getContent(getString(R.string.KEY_EMERGENCY_SMS_INCLUDE), getString(R.string.EMERGENCY_SMS_INCLUDE));
            idb1.close();

            ClientDB cdb = new ClientDB(getApplicationContext());
            cdb.open();
            ClientItem clientInfo = cdb.getClient();
            cdb.close();

            // An accountID of 0 or below, including a missing extra, falls back to the no-argument
            // getAccount.
            int accountID = intent.getIntExtra("accountID", 0);
            AccountDB adb = new AccountDB(this);
            adb.open();
            AccountItem myAccount;
            if (accountID > 0) {
                myAccount = adb.getAccount(accountID);
            } else {
                myAccount = adb.getAccount();
            }
            adb.close();

            JSONObject packet = JSONClient.getPacket("Emails", "SendEmail");
            JSONObject p = new JSONObject();
            try {
                // A missing isEmergency extra counts as an emergency, so only an explicit false
                // makes this a photo consult without pain details.
                boolean isEmergency = intent.getBooleanExtra("isEmergency", true);
                String subject;
                if (isEmergency) {
                    subject = "Emergency - " + myAccount.getName();
                } else {
                    subject = "Photo Consult - " + myAccount.getName();
                }

                String body = "Name: " + myAccount.getName() + "\n";
                body = body + "Email: " + myAccount.getEmail() + "\n";
                body = body + "Phone: " + myAccount.getPhone() + "\n\n";
                // Pain types and teeth stay stored after a pain report, so a photo consult leaves
                // them out.
                if (isEmergency) {
                    // The pain scale arrives in the contentID extra; a value of 0 or below,
                    // including a missing extra, leaves the line out.
                    int painScale = intent.getIntExtra("contentID", 0);
                    if (painScale > 0) {
                        body = body + "Pain scale: " + painScale + "\n";
                    }
                    PainDB pdb = new PainDB(getApplicationContext());
                    pdb.open();
                    ArrayList<PainType> painTypes = pdb.getSelectedPainTypes();
                    ArrayList<Integer> teeth = pdb.getSelectedTeeth();
                    pdb.close();
                    if (painTypes.size() > 0) {
                        String names = "";
                        for (int i = 0; i < painTypes.size(); i++) {
                            // Names are joined with ", ", so two types A and B give "Pain types:
                            // A, B".
                            if (i > 0) names = names + ", ";
                            names = names + painTypes.get(i).getName();
                        }
                        body = body + "Pain types: " + names + "\n";
                    }
                    if (teeth.size() > 0) {
                        String numbers = "";
                        // Teeth 3 and 14 give "Teeth: 3, 14", or "Primary teeth: 3, 14" for age
                        // type 2.
                        for (int i = 0; i < teeth.size(); i++) {
                            if (i > 0) numbers = numbers + ", ";
                            numbers = numbers + teeth.get(i);
                        }
                        // Age type 2 picks from the 20 primary teeth.
                        if (myAccount.getAgeType() == 2) {
                            body = body + "Primary teeth: " + numbers + "\n";
                        } else {
                            body = body + "Teeth: " + numbers + "\n";
                        }
                    }
                    body = body + "\n";
                }
                String comments = intent.getStringExtra("emergencyComments");
                // A null comments extra leaves the section empty, so the body always ends with the
                // Comments heading.
                body = body + "Comments:\n" + (comments == null ? "" : comments);

                // The practice is the recipient, the patient's own details fill the From fields,
                // and the account key travels with the request.
                p.put("ToEmail", clientInfo.getEmergencyEmail());
                p.put("ToName", clientInfo.getName());
                p.put("ToPhone", "");
                p.put("FromEmail", myAccount.getEmail());
                p.put("FromName", myAccount.getName());
                p.put("FromPhone", myAccount.getPhone());
                p.put("Key", myAccount.getKey());
                p.put("Subject", subject);
                p.put("Data", body);
                p.put("EmailType", 2);

                // TakePhoto leaves one tmpImage<ext> in the tmp dir; "No picture" empties it.
                File[] files = getDir("tmp", Context.MODE_PRIVATE).listFiles(new NameFilter("tmpImage"));
                if (files != null && files.length > 0) {
                    // Only the first matching file is sent, read whole into memory. A read error
                    // jumps to the outer catch, which then skips both the email and the SMS.
                    FileInputStream in = new FileInputStream(files[0]);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    // NO_WRAP keeps the Base64 text on one line inside the JSON string; ImageExt
                    // carries the extension with its dot, e.g. ".jpg" for tmpImage.jpg.
                    p.put("Image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                    p.put("ImageExt", Util.getExt(files[0].getName()));
                }
                packet.put("Param", p);

                // A failed email still lets the SMS go.
                try {
                    JSONClient client = new JSONClient(getApplicationContext());
                    // Com blocks on the network on this worker thread. A 4xx or 5xx reply with a
                    // JSON body comes back as results and is only logged.
                    JSONObject results = client.Com(packet);
                    Log.d(LOG_TAG, "results: " + results);
                } catch (Exception ex) {
                    Log.w(LOG_TAG, "Email not sent", ex);
                }

                SmsManager sms = SmsManager.getDefault();
                // Texting needs a default SmsManager, the setting equal to "1" and a non-empty
                // practice SMS number. The image is never part of the text.
                if (sms != null && smsInclude.equals("1") && !clientInfo.getEmergencySms().equals("")) {
                    // divideMessage splits the text into parts that each fit one SMS. The null
                    // sent and delivery intents mean no confirmation comes back.
                    ArrayList<String> messageList = sms.divideMessage(subject + "\n\n" + body);
                    sms.sendMultipartTextMessage(clientInfo.getEmergencySms(), null, messageList, null, null);
                }
            } catch (Exception ex) {
                // Catches JSON, file and SMS failures, so the listener notification below still
                // runs.
                Log.w(LOG_TAG, "Emergency not sent", ex);
            }
        }

        // Listeners are notified whatever happened above, so the processing screen moves on.
        synchronized (listeners) {
            // The loop runs over a copy, so a callback that removes a listener from this same
            // thread cannot break it, since the lock is reentrant. A listener whose process has
            // gone raises RemoteException, and the remaining listeners are still notified.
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
