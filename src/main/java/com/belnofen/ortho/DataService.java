/*
 * Runs as a background intent service that fetches one client's data from the server, writes it
 * into the local databases and private image directories, and then calls every registered remote
 * listener once the intent is handled. onHandleIntent reads the "processing" setting from InfoDB
 * and fetches only when that value is zero or below, setting it to 1 first. It builds a
 * Clients/GetInformation packet from the stored versions and the account key, sends it through
 * JSONClient, and branches on the reply's Message: a dentist-not-found marker file, a multi-client
 * "select" list, or one client's full data set. Listeners are added and removed through the bound
 * UpdaterApi stub, and every access to the shared listeners list synchronizes on it.
 */
package com.belnofen.ortho;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dentalanywhere.dental.UpdateListener;
import com.dentalanywhere.dental.UpdaterApi;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.JSONClient;
import com.belnofen.ortho.data.UpdateDB;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.VersionItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataService extends IntentService {
    public final String LOG_TAG = DataService.class.getSimpleName();

    /**
     * Remote callbacks registered through apiEndpoint; binder threads add and remove them while
     * the worker thread running onHandleIntent reads them, so every access locks on this list.
     */
    private List<UpdateListener> listeners = new ArrayList<UpdateListener>();
    public JSONArray clientsReturned = null;

    public DataService() {
        super("DataService");

        // With redelivery on, if the process dies before onHandleIntent returns, the system
        // restarts the service and delivers the most recent intent again.
        setIntentRedelivery(true);
    }
    
    /**
     * Binder interface handed out by onBind; its two calls only edit the listener list, so a
     * client that binds and adds a listener gets handleUpdated after each handled intent.
     */
    private UpdaterApi.Stub apiEndpoint = new UpdaterApi.Stub() {
		@Override
		public void addListener(UpdateListener listener)
		throws RemoteException {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
		
		@Override
		public void removeListener(UpdateListener listener)
		throws RemoteException {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		IBinder api = null;
		
		// Only an intent whose action equals this class's full name receives the binder; any other
		// bind gets null.
		if (DataService.class.getName().equals(intent.getAction())) {
			Log.d(LOG_TAG, "Bound by intent " + intent);
			api = apiEndpoint;
		}
		
		return api;
	}

	/* NAMES FROM THE SERVER MUST NAME A FILE DIRECTLY INSIDE THE TARGET DIR */
	private static boolean isLocalFileName(String name, String ext) {
		// Joins name and extension and rejects the result if it contains a forward or back slash,
		// or if it is empty or made only of dots; e.g. "logo" and ".png" pass, while "../x" and
		// ".." fail.
		String full = name + ext;
		return full.indexOf('/') < 0 && full.indexOf('\\') < 0
				&& full.replace(".", "").length() > 0;
	}

    @Override
    protected void onHandleIntent(Intent providedIntent) {
    	int processing = 0;
    	/* CHECK IF PROCESSING */
    	InfoDB idb = new InfoDB(getApplicationContext());
		idb.open();
		
		// Only a value of zero or below lets the fetch run; this method only ever sets it to 1,
		// and EmergencyComments.toProcess is one place that sets it back to 0.
		processing = idb.getSetting("processing");
		
		idb.close();
		
        Log.d(LOG_TAG, "processing: "+processing);
        
        /* IF NOT PROCESSING */
        if(processing <= 0) {
        	/* SET TO PROCESSING */
            idb = new InfoDB(getApplicationContext());
    		idb.open();

    		// The flag is marked before any network work, so it stays at 1 even when the fetch
    		// below throws.
    		idb.setSetting("processing", 1);

    		idb.close();
    		
    		ClientDB cdb = new ClientDB(DataService.this);
    		
            cdb.open();
            
    		// Optional list of version names; when the extra is absent every stored version is
    		// sent, otherwise each named version is looked up one by one.
    		String[] version = providedIntent.getStringArrayExtra("version");
    		ArrayList<VersionItem> versions = new ArrayList<VersionItem>();
            
    		/* GET ALL */
    		if(version == null) {
				versions = cdb.getVersions();
    		}
    		/* SPECIFIED VALUES */
    		else {
                /* FOR EACH VERSION IN PROVIDEDINTENT */
				for(int a = 0; a < version.length; a++) {
					versions.add(cdb.getVersion(version[a]));
				}
    		}
    		
    		Log.d(LOG_TAG, "versions: "+versions);
    		
    		cdb.close();
    		
    		AccountDB adb = new AccountDB(DataService.this);

			adb.open();
			
			AccountItem account = adb.getAccount();
			
			adb.close();
    		
            // getPacket builds the envelope for service Clients and method GetInformation; params
            // becomes its Param member once filled.
            JSONObject packet = JSONClient.getPacket("Clients", "GetInformation"),
            	   params= new JSONObject();
            
            try {
            	/* POPULATE VERSION OBJECT */
				JSONObject vrObj = new JSONObject();
				
				// Each version becomes one name-to-value pair, e.g. a VersionItem with name n and
				// value v adds n: v; a repeated name keeps the later value, because JSONObject.put
				// replaces it.
				for(int i = 0; i < versions.size(); i++) {
					VersionItem item = versions.get(i);
					
					vrObj.put(item.getName(), item.getValue());
				}
				
				params.put("Versions", vrObj);

				/* GET KEY */
		    	String key = account.getKey();
		    	
		    	// A stored key of "#" or an empty one is replaced by the first entry of the
		    	// location_key string array resource before it is sent.
		    	if(key.equals("#") || key.equals("")) key = getResources().getStringArray(R.array.location_key)[0];
		    	
		    	Log.d(LOG_TAG, "dataservice key: "+key);
		    	
				params.put("Key", key);
				
				
				/* ARE WE SEARCHING FOR SPECIFIC ID */
				int clientID = providedIntent.getIntExtra("clientID", 0);
				
			    /* PUT INTO PACKET */
				params.put("ClientID", clientID);
				
				// By now params holds Versions, Key and ClientID, the last being 0 when the intent
				// has no clientID extra.
				packet.put("Param", params);

    			Log.d(LOG_TAG, "sending to: "+params);
    			
    			JSONClient client = new JSONClient(DataService.this);

    			// Blocking network call on the service's worker thread; any exception here or
    			// while reading the reply goes to the outer catch, which only logs it.
    			JSONObject results = client.Com(packet);
    			
    			Log.d(LOG_TAG, "results: "+results);

	    		/* GET MESSAGE */
	    		String message = results.getString("Message");
	    			
	    		/* DID WE GET A NODENTIST RETURN */
	    		if(message != null && message.equals("Dentist not found.")) {
	    			// A "Dentist not found." reply only leaves an empty nodentist.txt marker in
	    			// the private temp directory; no database is written in that case.
	    			File tempDir = getDir("temp", Context.MODE_PRIVATE),
	    				noDentistFile = new File(tempDir.getAbsolutePath()+"/nodentist.txt");
	    			
	    			/* IF NOT AN EXISTING MARKER FILE */
	    			if(!noDentistFile.exists()) {
	    				noDentistFile.createNewFile();
	    			}
	    		}
	    		else {
	    			/* DID WE SELECT MODE ??? GET BACK ALL CLIENTS */
	    			if(message.equals("select")) {
		    			/* DELETE OLD FILES */
		    			Util.deleteFilesInDir(getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
		    			
		    			// The select reply carries an array of clients; old logos were cleared
		    			// just above so only logos from this reply remain, and each item goes
		    			// through updateClient with true passed only for the first one.
		    			UpdateDB udb = new UpdateDB(DataService.this);
						
						udb.open();
						// The try/finally closes the database even when an item lacks a field and
						// getString or getInt throws partway through the array.
						try {
			    			/* GET THE DATA */
			    			JSONArray dataArr = results.getJSONArray("Data");
		    			
			    			/* FILES */
			    			for(int i = 0; i < dataArr.length(); i++) {
			    				JSONObject item = dataArr.getJSONObject(i);

								/* UPDATE */
			    				udb.updateClient(item, (i==0 ? true : false));

			    				// Each logo is saved as its name plus "_" plus ClientID (e.g. "logo_mo"
			    				// and 42 give "logo_mo_42", which DentistAdapter looks for), so logos of
			    				// different clients with the same name don't overwrite each other.
			    				String logoName = item.getString("LogoName"),
			    						logoExt = item.getString("LogoExt"),
			    						logoUrl = item.getString("LogoUrl");
		    				
			    				/* LOGO FILE */
			    				if(!logoExt.equals("")) {
				    				/* DOWNLOAD FILE to LOGOS DIR */
				    				if(isLocalFileName(logoName+"_"+item.getInt("ClientID"), logoExt)) Util.downloadAndSaveFile(logoUrl, logoName+"_"+item.getInt("ClientID"), logoExt, getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
			    			}
						} finally {
			    			udb.close();
						}
		    			Log.d(LOG_TAG, "Found multiple clients");
	    			}
	    			else {
	    				// Any other message is treated as one client's full data: each list that
	    				// is present and non-null in Data replaces its table through UpdateDB,
	    				// with udb opened and closed around every single write.
	    				UpdateDB udb = new UpdateDB(DataService.this);
	    				
	    				/* JSON OBJECT */
						JSONObject data = results.getJSONObject("Data");

						/* REMOVE CLIENTID FROM INTENT */
						if(providedIntent.hasExtra("ClientID")) {
							providedIntent.removeExtra("ClientID");
						}
						
						/* UPDATE CLIENT DATA */
						if(data.isNull("ClientInfo") == false)
						{
							// Client info is written with the second argument true, the same flag
							// the select branch passes for its first item.
							JSONObject clientObj = data.getJSONObject("ClientInfo");
							
							udb.open();
							
							udb.updateClient(clientObj, true);
							
							udb.close();
							
							/* GET LOGO PARAMS */
		    				String logoName = clientObj.getString("LogoName"),
		    					   logoExt = clientObj.getString("LogoExt"),
		    					   logoUrl = clientObj.getString("LogoUrl");
		    				
		    				// All logos are deleted before this single logo is fetched, and here
		    				// the logo is saved under its plain name without the ClientID suffix.
		    				Util.deleteFilesInDir(getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
		    				
		    				/* LOGO FILE */
		    				if(!logoExt.equals("")) {
			    				/* DOWNLOAD FILE */
			    				if(isLocalFileName(logoName, logoExt)) Util.downloadAndSaveFile(logoUrl, logoName, logoExt, getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
		    				}
						}
						
						/* UPDATE CONTACTS */
						JSONArray entries = null;
						JSONObject entry = null;
						
						if(data.isNull("ContactList") == false)
						{
							entries = data.getJSONArray("ContactList");
							
							udb.open();
							
							udb.updateContacts(entries);
							
							udb.close();

			    			// Deletion comes after the table update and before the downloads, so
			    			// the directory ends up holding only images named by this reply; an
			    			// entry with an empty ImageExt keeps its row but gets no file.
			    			Util.deleteFilesInDir(getDir("contacts", Context.MODE_PRIVATE).getAbsolutePath());
						
							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);
								
								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to CONTACTS DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("contacts", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}
						
						
						/* UPDATE FACEBOOK */
						if(data.isNull("FacebookList") == false)
						{
							// Facebook entries are stored under the "facebook" type but have no
							// image directory to refresh.
							entries = data.getJSONArray("FacebookList");
							
							udb.open();
							
							udb.updateFacebook(entries, "facebook");
							
							udb.close();
							
							Log.d(LOG_TAG, "Facebook List being run");
						}
						
						/* UPDATE LOCATIONS */
						if(data.isNull("LocationList") == false)
						{
							entries = data.getJSONArray("LocationList");
							
							udb.open();
							
							udb.updateLocations(entries);
							
							udb.close();
							
			    			Util.deleteFilesInDir(getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
						
							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);
								
								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to LOCATIONS DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}
						
						/* UPDATE EDUCATION */
						if(data.isNull("EducationList") == false)
						{
							// Education, doctor, special and social lists all go through
							// updateSpecials, told apart only by the type string in the second
							// argument.
							entries = data.getJSONArray("EducationList");
							
							udb.open();
							
							udb.updateSpecials(entries, "education");
							
							udb.close();
			    			
			    			Util.deleteFilesInDir(getDir("education", Context.MODE_PRIVATE).getAbsolutePath());
						
							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);
								
								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to EDUCATION DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("education", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}
						
						/* UPDATE LINKS */
						if(data.isNull("LinkList") == false)
						{
							entries = data.getJSONArray("LinkList");

							udb.open();

							udb.updateLinks(entries, "links");

							udb.close();

			    			Util.deleteFilesInDir(getDir("links", Context.MODE_PRIVATE).getAbsolutePath());

							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);

								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to LINKS DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("links", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}
						
						/* UPDATE DOCTORS */
						if(data.isNull("DoctorList") == false)
						{
							entries = data.getJSONArray("DoctorList");

							udb.open();

							udb.updateSpecials(entries, "doctor");

							udb.close();
			    			
			    			Util.deleteFilesInDir(getDir("doctors", Context.MODE_PRIVATE).getAbsolutePath());
						
							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);
								
								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to DOCTORS DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("doctors", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}
						
						/* UPDATE LOCATIONS */
						if(data.isNull("LocationList") == false)
						{
							entries = data.getJSONArray("LocationList");

							udb.open();

							udb.updateLocations(entries);

							udb.close();
							
							Util.deleteFilesInDir(getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
						
							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);
								
								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to LOCATIONS DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}
						
						/* UPDATE SPECIALS */
						if(data.isNull("SpecialList") == false)
						{
							entries = data.getJSONArray("SpecialList");

							udb.open();

							udb.updateSpecials(entries, "special");

							udb.close();
							
							Util.deleteFilesInDir(getDir("specials", Context.MODE_PRIVATE).getAbsolutePath());
						
							Log.d("DataService", "URL SpecialList: "+getDir("specials", Context.MODE_PRIVATE).getAbsolutePath());
							
							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);
								
								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to SPECIALS DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("specials", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}
					
						/* UPDATE PAGES */
						if(data.isNull("PageList") == false)
						{
							entries = data.getJSONArray("PageList");

							udb.open();

							udb.updatePages(entries, "page");

							udb.close();
							
							Util.deleteFilesInDir(getDir("pages", Context.MODE_PRIVATE).getAbsolutePath());
						
							Log.d("DataService", "URL PageList: "+getDir("page", Context.MODE_PRIVATE).getAbsolutePath());
							
							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);
								
								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to PAGES DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("pages", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}
						else
						{
							// PageList is the only list that logs when null; every other absent
							// list is skipped without a log line.
							Log.d("DataService", "PageList is NULL!!!!");
						}
						
						/* UPDATE SOCIAL */
						if(data.isNull("SocialList") == false)
						{
							entries = data.getJSONArray("SocialList");

							udb.open();

							udb.updateSpecials(entries, "social");

							udb.close();

							Util.deleteFilesInDir(getDir("social", Context.MODE_PRIVATE).getAbsolutePath());

							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);

								String   cName = entry.getString("ImageName"),
										 cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to SOCIAL DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("social", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}


						/* UPDATE MENU */
						if(data.isNull("MenuList") == false)
						{
							entries = data.getJSONArray("MenuList");

							udb.open();

							udb.updateMenu(entries);

							udb.close();

							Util.deleteFilesInDir(getDir("menu", Context.MODE_PRIVATE).getAbsolutePath());

							for(int i = 0; i < entries.length(); i++) {
								entry = entries.getJSONObject(i);

								String cName = entry.getString("ImageName");
								
								// Menu images named "links" get the MenuID appended, e.g. MenuID 7
								// gives "links_7", so several links entries don't share one file;
								// other names are used as sent.
								if(cName.equals("links"))
									cName += "_" + entry.getString("MenuID");
								
								Log.d(LOG_TAG, "MenuListImageName: " + cName);
								
								String   cExt = entry.getString("ImageExt"),
										 cUrl = entry.getString("ImageUrl");

			    				/* IMAGE FILE */
			    				if(!cExt.equals("")) {
				    				/* DOWNLOAD FILE to MENU DIR */
				    				if(isLocalFileName(cName, cExt)) Util.downloadAndSaveFile(cUrl, cName, cExt, getDir("menu", Context.MODE_PRIVATE).getAbsolutePath());
			    				}
							}
						}

						/* UPDATE CONTENT */
						if(data.isNull("ContentList") == false)
						{
							// Content, email, pain type, treatment, note type and treatment note
							// lists only update tables; no image files are downloaded for them.
							JSONArray contentList = data.getJSONArray("ContentList");

							udb.open();

							udb.updateContent(contentList);

							udb.close();
						}
						
						/* UPDATE EMAIL */
						if(data.isNull("EmailList") == false)
						{
							JSONArray emailList = data.getJSONArray("EmailList");

							udb.open();

							udb.updateEmails(emailList);

							udb.close();
						}
						
				  		/* UPDATE PAIN TYPES */
						if(data.isNull("PainTypeList") == false)
						{
							JSONArray painList = data.getJSONArray("PainTypeList");

							udb.open();

							udb.updatePainTypes(painList);

							udb.close();
						}
						
						/* UPDATE TREATMENTS */
						if(data.isNull("TreatmentList") == false)
						{
							JSONArray treatmentList = data.getJSONArray("TreatmentList");

							udb.open();

							udb.updateTreatments(treatmentList);

							udb.close();
						}
						
						/* UPDATE NOTE TYPE */
						if(data.isNull("NoteTypeList") == false)
						{
							JSONArray noteTypeList = data.getJSONArray("NoteTypeList");

							udb.open();

							udb.updateNoteTypes(noteTypeList);

							udb.close();
						}
						
						/* UPDATE TREATMENT NOTES */
						if(data.isNull("TreatmentNoteList") == false)
						{
							JSONArray treatmentNoteList = data.getJSONArray("TreatmentNoteList");
							
							Log.d(LOG_TAG, "notes: "+treatmentNoteList);

							udb.open();

							udb.updateTreatmentNotes(treatmentNoteList);

							udb.close();
						}

						/* PUT LOCAL_UPDATE VALUES INTO VERSION */
						JSONObject newVersions = data.getJSONObject("Versions");
						// local_update records when this device stored the data, as month/day/year
						// then 12-hour time with an AM/PM marker in the default locale.
						SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy h:mm a");

						newVersions.put("local_update", formatter.format(new Date()));
						
						udb.open();
						
						// Written after every list, so the new versions are stored only when none
						// of the updates above threw.
						udb.updateVersions(newVersions);
						
						udb.close();
						
						/* MAKE SURE ACCOUNT IS SET TO LOGGED IN */
						adb = new AccountDB(DataService.this);

						adb.open();

						ClientDB cdb2 = new ClientDB(DataService.this);

						cdb2.open();

						/* GET CLIENT INFO */
						ClientItem cInfo = cdb2.getClient();

						// The client's type picks the account's age type: type 3 maps to 2, and
						// every other type maps to 1.
						cdb2.close();

						/* DEFAULT AGE TYPE = 1 */
						int ageType = 1;

						/* CLIENT TYPE 3 USES AGE TYPE 2 */
						if(cInfo.getTypeID() == 3) ageType = 2;

						// Built from the pre-fetch account; the seventh argument (location
						// selected) becomes true and the age type is the one set above, while the other
						// fields keep the values read before the fetch.
						adb.updateAccount(new AccountItem(account.getID(), account.getName(), account.getEmail(), account.getPhone(), account.getKey(), account.getAgreement(), true, ageType, account.getLocationID()));

						/* UPDATE IF CHECKED */
						account = adb.getAccount();
						
						// The account was reloaded just above, so when the agreementChecked extra
						// is true the second update builds on the row just written and keeps
						// location selected and the new age type.
						boolean isChecked = providedIntent.getBooleanExtra("agreementChecked", false);
						
						if(isChecked)
						{
							// Same fields as the reloaded account except the sixth argument, the
							// agreement, which is forced to true.
							adb.updateAccount(new AccountItem(account.getID(), account.getName(), account.getEmail(), account.getPhone(), account.getKey(), true, account.getLocationSelected(), account.getAgeType(), account.getLocationID()));
						}

						adb.close();
						
						/* SEND SIGNUP EMAIL */
						if(providedIntent.getBooleanExtra("sendSignupEmail", false))
						{
							/* GET PACKET */
					        JSONObject packet2 = JSONClient.getPacket("Emails", "SendEmail"),
					        	   params2 = new JSONObject();
					        
					        // The signup email reads the account again after both updates and goes
					        // to the client's support email, with the patient's name, email and
					        // phone as the sender.
					        adb = new AccountDB(DataService.this);
					        adb.open();
					        AccountItem aInfo = adb.getAccount();
							adb.close();
							
					        /* PUT INTO PARAMS */
					        Log.d(LOG_TAG, "contact email: "+cInfo.getSupportEmail());
							params2.put("ToEmail", cInfo.getSupportEmail());
							params2.put("ToName", cInfo.getName());
							params2.put("ToPhone", "");
							
							params2.put("FromEmail", aInfo.getEmail());
							params2.put("FromName", aInfo.getName());
							params2.put("FromPhone", aInfo.getPhone());
							
							params2.put("Key", aInfo.getKey());
							params2.put("Subject", "Patient Registration - " + aInfo.getName());
							
							// The subject above is the fixed prefix followed by the account name;
							// this body repeats the name, phone and email with blank lines between
							// them.
							String message2 = aInfo.getName() + " has registered using your Android mobile app.\n\nPhone: "+aInfo.getPhone()+"\n\nEmail: "+aInfo.getEmail();
							
							params2.put("Data", message2);
							
							params2.put("EmailType", 2);

					        packet2.put("Param", params2);
					        
					        JSONClient client2 = new JSONClient(getApplicationContext());
					        
					        // The reply to the email request is not read; a failure throws into
					        // the outer catch after all data has already been stored.
					        client2.Com(packet2);
						}
						
						/* RELEASE SQLITE MEMORY */
				        try 
				        {
				           	// Asks SQLite to free memory it can spare; a failure here is only
				           	// logged and leaves the stored data as it is.
				           	SQLiteDatabase.releaseMemory();
				        } catch(Exception e2) {
				        	Log.d(LOG_TAG, "EXCEPTION WHILE UPDATING: "+e2.getMessage());
				        }
					}
	    		}
        	} catch (Exception e) {
				// Every failure in the fetch ends here and is only logged; the processing flag
				// keeps the value 1 set earlier, and the listeners below are still called.
				Log.d(LOG_TAG, "EXCEPTION WHILE UPDATING: "+e.getMessage());
			}
        }

        /* ALWAYS NOTIFY LISTENER */
        synchronized (listeners) {
			// Runs after every intent, including those skipped by the processing flag or ended by
			// an exception; it iterates a copy, and a RemoteException from one listener is logged
			// without stopping the rest.
			for(UpdateListener listener: new ArrayList<UpdateListener>(listeners)) {
				try {
					listener.handleUpdated();
				} catch (RemoteException ex) {
					Log.w(LOG_TAG, "Faild to notify listner: " + listener, ex);
				}
			}
		}
    }
}
