/*
 * Builds and drives the app's main menu screen. Account and client records are loaded from local
 * databases, and a list of menu rows is built from MenuDB, shaped by option names chosen from
 * settings and content counts. The list is shown through MenuItemAdapter. Row buttons report their
 * row index through the two click listeners, and toMenu turns the tapped item's value into a
 * launch of another screen of this package with the extras that screen reads. Creation can start
 * account processing or a deep-linked aligner screen. Any result under App.MAIN_MENU_CODE marks
 * the data as synced and rebuilds the menu.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnofen.ortho.adapters.MenuItemAdapter;
import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.data.AlignerDB;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.ContactDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.data.MenuDB;
import com.belnofen.ortho.data.NameFilter;
import com.belnofen.ortho.data.PainDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AccountItem;
import com.belnofen.ortho.items.AlignerItem;
import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.ContactItem;
import com.belnofen.ortho.items.LocationItem;
import com.belnofen.ortho.items.MenuItem;
import com.belnofen.ortho.items.MenuItemCollection;
import com.belnofen.ortho.items.SpecialItem;
import com.belnofen.ortho.items.VersionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lifecycle order matters here: onCreate loads data and may start a sync, and onResume always
 * calls refresh. By the time a row can be tapped, appMenu therefore holds the rows that toMenu
 * indexes into.
 */
public class MobileDentist extends MainActivity {

	public static final String LOG_TAG = MobileDentist.class.getSimpleName();
	/**
	 * Static, so it lasts for the whole process and is shared by every instance of this screen. It
	 * is set after the first launch of the specials list, so later launches ask that list not to
	 * update again.
	 */
	public static boolean specialsUpdated = false;
	private ListView mainMenu;
	private ArrayList<MenuItemCollection> appMenu;
	private AccountItem account;
	private ClientItem clientInfo;
	private int currentMenuID = -2;
	private VersionItem lastLocalUpdate;
	/**
	 * didUpdate stops a second account-processing launch after the first result has come back.
	 * includeTeeth picks which screen opens first in the pain center flow.
	 */
	public boolean didUpdate = false, includeTeeth = true;
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume lets the menu pick up account, client or content changes made
		// by the screens launched from here.
		this.refresh();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// didUpdate is saved so that a recreated instance (for example after rotation) reads it
		// back in onCreate and does not start account processing again.
		outState.putInt("currentMenuID", currentMenuID);
		outState.putBoolean("didUpdate", didUpdate);
		outState.putBoolean("includeTeeth", includeTeeth);
		
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// The account and client are reloaded from their databases instead of the bundle.
		// includeTeeth is restored here, but refresh in onResume runs afterwards and recomputes it
		// from settings.
		this.includeTeeth = inState.getBoolean("includeTeeth");
		
		AccountDB adb = new AccountDB(this);
		adb.open();
		this.account = adb.getAccount();
		adb.close();
		
		ClientDB cdb = new ClientDB(this);
		cdb.open();
		this.clientInfo = cdb.getClient();
		cdb.close();
		
		this.currentMenuID = inState.getInt("currentMenuID");
		this.didUpdate = inState.getBoolean("didUpdate");
	}
	
	
	/**
	 * Reloads client and account, then decides which option names to pass to MenuDB. A name is
	 * added when its content is empty (no doctor or social specials, no treatment descriptions)
	 * or, for pain_center, when the send value is 0. For example, painType 1 with 0 doctors, 2
	 * social items and 0 services gives ["doctors", "services"]. A new adapter is set on every
	 * call. mainMenu must already be assigned by onCreate before this runs.
	 */
	public void refresh() {
		ClientDB cdb = new ClientDB(this);
		cdb.open();
		this.clientInfo = cdb.getClient();
		cdb.close();
		
		AccountDB adb = new AccountDB(this);
		adb.open();
		this.account = adb.getAccount();
		adb.close();
		
		InfoDB idb = new InfoDB(this);
		idb.open();
		
		// Only the exact string "1" turns teeth selection on; any other stored value turns it off.
		this.includeTeeth = getContent(R.string.KEY_EMERGENCY_TEETH_INCLUDE, R.string.EMERGENCY_TEETH_INCLUDE).equals("1");
		// parseInt throws NumberFormatException if the stored send value is not a plain integer.
		int painType = Integer.parseInt(getContent(R.string.KEY_EMERGENCY_SEND_VALUE, R.string.EMERGENCY_SEND_VALUE));
		int totalDoctors = idb.countSpecials("doctor");
		int totalSocial = idb.countSpecials("social");
		int totalServices = idb.countTreatmentDescriptions();
		Log.d(LOG_TAG,"total services: "+totalServices);
		
		ArrayList<String> options = new ArrayList<String>();
		if (painType == 0) {options.add("pain_center");}
		if (totalDoctors == 0) {options.add("doctors");}
		if (totalSocial == 0) {options.add("social");}
		if (totalServices == 0) {options.add("services");}
		// The InfoDB handle stays open through every count and closes only after the options are
		// chosen.
		idb.close();
		
		MenuDB mdb = new MenuDB(this);
		mdb.open();
		this.appMenu = mdb.getMenuItemsWithOptions(options);
		mdb.close();
		
		this.mainMenu.setAdapter(new MenuItemAdapter(this, this.appMenu));
		this.setupLogo();
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both the logo flag and the layout are set before the superclass onCreate runs.
		this.doLogo = false;
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);



		boolean isSetup = getIntent().getBooleanExtra("isSetup", false);
		AccountDB adb = new AccountDB(this);
		adb.open();
		this.account = adb.getAccount();
		adb.close();
		
		ClientDB cdb = new ClientDB(this);
		cdb.open();
		this.clientInfo = cdb.getClient();
		cdb.close();
		
		InfoDB idb = new InfoDB(this);
		idb.open();
		// Both the finished and processing settings are reset to 0 each time this screen is
		// created.
		idb.setSetting("finished", 0);
		idb.setSetting("processing", 0);
		idb.close();
		
		@SuppressWarnings("unused")
		String ns = getApplicationContext().getPackageName();
		ImageView view = (ImageView)findViewById(R.id.logo);

		this.mainMenu = (ListView)findViewById(R.id.main_menu);
		// Passing false for isSelectable makes the footer row non-clickable in the list.
		this.mainMenu.addFooterView(getLayoutView(R.layout.main_list_footer), null, false);
		// The result code is set up front, so the caller gets App.FINISH_RESULT whenever this
		// screen finishes.
		setResult(App.FINISH_RESULT);
		
		this.setupLogo();
		
		// Sync defaults to on for normal launches and off when isSetup is true, unless
		// shouldUpdateData is passed explicitly.
		boolean doUpdate = getIntent().getBooleanExtra("shouldUpdateData", !isSetup);	
		
		// Deep-link entry. The data string must start with a numeric aligner id before the first
		// dash, so "42-x" selects aligner 42. A missing data string or a non-numeric prefix throws
		// here.
		if (getIntent().hasExtra("toIntent")) {
			String toIntent = getIntent().getStringExtra("toIntent");
			int alignerID = Integer.valueOf(getIntent().getDataString().split("-")[0]);
			AlignerDB aldb = new AlignerDB(this);
			aldb.open();
			AlignerItem item = aldb.selectAlignerWithID(alignerID);
			aldb.close();
			
			if (item != null) {
				// When the aligner exists, the sync is skipped so that only the requested aligner
				// screen opens from this launch.
				doUpdate = false;
				Log.d(LOG_TAG,"to intent: "+toIntent);
				// A change is possible only while another tray remains: current 5 of 6 gives
				// AlignerChange, and 6 of 6 gives AlignerFinish. Any toIntent other than
				// AlignerChange also goes to AlignerFinish.
				if (toIntent.equals("AlignerChange") && item.currentAligner + 1 <= item.totalAligners) {
					Intent intent = new Intent();
					intent.setClassName(AlignerChange.class.getPackage().getName(), AlignerChange.class.getName());
					intent.putExtra("alignerCurrent", alignerID);
					intent.putExtra("accountID", this.account.getID());
					this.startActivityForResult(intent, App.MAIN_MENU_CODE);
				}
				else {
					Intent intent = new Intent();
					intent.setClassName(AlignerFinish.class.getPackage().getName(), AlignerFinish.class.getName());
					intent.putExtra("alignerCurrent", alignerID);
					intent.putExtra("accountID", this.account.getID());
					this.startActivityForResult(intent, App.MAIN_MENU_CODE);
				}
			}
		}
		
		// didUpdate is read straight from the bundle here because onRestoreInstanceState runs only
		// after onCreate, too late for the sync decision below.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("didUpdate")) {
				this.didUpdate = savedInstanceState.getBoolean("didUpdate");
			}
		}
		
		Log.d(LOG_TAG,"didUpdate: "+didUpdate);
		// A sync starts only when this launch asks for one and no sync result has been received
		// yet.
		if (doUpdate && !didUpdate) {
			
			Intent i = new Intent();
			i.setClassName(getApplicationContext().getPackageName(),AccountProcessing.class.getName());
			// The account must exist here. The client id is added only when a client record was
			// found.
			i.putExtra("accountID", account.getID());
			if (clientInfo != null) {
				i.putExtra("clientID", clientInfo.getClientID());	
			}
			startActivityForResult(i,App.MAIN_MENU_CODE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result under this code counts as a finished update, whatever its resultCode, and the
		// menu is rebuilt.
		if (requestCode == App.MAIN_MENU_CODE) {
			this.didUpdate = true;
			Log.d(LOG_TAG,"didUpdate:"+didUpdate);
			this.refresh();
			
		}
		else if (requestCode == App.SELECT_LOCATION_CODE && resultCode > 0) {
			String company = "", address = "", city = "", state = "", zip = "";
			if (resultCode == 1) {
				company = "Office One";
				address = "100 Example Street, Suite 1";
				city = "Springfield";
				state = "CA";
				zip = "00000";
			}
			else if (resultCode == 2) {
				company = "Office Two";
				address = "200 Sample Avenue";
				city = "Shelbyville";
				state = "CA";
				zip = "00001";
			}
			
			// The office fields are joined with "+" into a geo search query at zoom level 15, then
			// opened with ACTION_VIEW.
			Uri mapUri = Uri.parse("geo:0,0?q="+company+"+"+address+"+"+city+"+"+state+"+"+zip+"&z=15");
			Intent i = new Intent(Intent.ACTION_VIEW, mapUri);
			startActivity(i);
		}
	}

	/**
	 * Re-applies the logo drawable supplied by the inherited getLogo. It is called both on
	 * creation and on every refresh.
	 */
	public void setupLogo() {
		ImageView img = (ImageView)findViewById(R.id.logo);
		img.setImageDrawable(this.getLogo());
		
	}
	

	
	/**
	 * row indexes appMenu and col picks the item within that row's collection (0 for the left
	 * button, 1 for the right). map, website and newsletter are handled directly. Every other
	 * value resolves an intentName that is launched as ns + "." + intentName with accountID, and
	 * with selectMember when more than one account exists. Client and account are reread on each
	 * tap.
	 */
	public void toMenu(int row, int col) {
		String ns = getApplicationContext().getPackageName();
		
		ClientDB cdb = new ClientDB(getApplicationContext());
		cdb.open();
		ClientItem client = cdb.getClient();
		cdb.close();
		
		AccountDB adb = new AccountDB(getApplicationContext());
		adb.open();
		AccountItem mainAccount = adb.getAccount();
		int accounts = adb.count();
		adb.close();
		
		Log.d(LOG_TAG,"agree: "+mainAccount.getAgreement());
		// The combined heading, subheading and content styles are used only to build the hours
		// page below.
		String webStyle = getString(R.string.WEB_HEADING) + getString(R.string.WEB_SUBHEADING) + getString(R.string.WEB_CONTENT);
		
		MenuItemCollection miCollection = this.appMenu.get(row);
		MenuItem mi = miCollection.getItems().get(col);
		int currentAligner = 0, nextAligner = 0;
		boolean doChange = false;
		
		// Opens the location picker for a result; the choice is handled under
		// App.SELECT_LOCATION_CODE in onActivityResult.
		if (mi.getValue().equals("map")) {
			ClientDB cdb1 = new ClientDB(getApplicationContext());
			cdb1.open();
			ArrayList<LocationItem> locations = cdb1.getLocations();
			cdb1.close();
			
			Log.d(LOG_TAG,"locations: "+locations.size());
			Intent li = new Intent();
			li.setClassName(getApplicationContext().getPackageName(), SelectLocation.class.getName());
			this.startActivityForResult(li, App.SELECT_LOCATION_CODE);
		}
		else if (mi.getValue().equals("website")) {
			
			// A null or empty website URL shows an alert instead of starting a browser.
			if (this.clientInfo.getWebsite()== null || this.clientInfo.getWebsite().equals("")) {
				this.showAlert("Could not open website.");
			}
			else {
				Uri webUri = Uri.parse(this.clientInfo.getWebsite());
				Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
				this.startActivity(intent);
			}

		}
		else if (mi.getValue().equals("newsletter")) {
			if (this.clientInfo.getNewsLetter()== null || this.clientInfo.getNewsLetter().equals("")) {
				this.showAlert("Could not open newsletter.");
			}
			else {
				Uri webUri = Uri.parse(this.clientInfo.getNewsLetter());
				Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
				this.startActivity(intent);
			}
		}
		else {
			Intent intent = new Intent();
			String intentName = "";
			
			// The {dentist_name} placeholder in the no-account warning is replaced with the
			// client's display name.
			String txtNoAccount = getContent(R.string.KEY_WARNING_NO_ACCOUNT, R.string.WARNING_NO_ACCOUNT);
			txtNoAccount = txtNoAccount.replace("{dentist_name}", client.getDisplayName());
			
			if (mi.getValue().equals("pain_center")) {
				PainDB pdb = new PainDB(this.getApplicationContext());
				pdb.open();
				// Stored teeth are cleared first, so each pain center visit starts with no teeth
				// selected.
				pdb.clearTeeth();
				pdb.close();
				
				Log.d(LOG_TAG,"include teeth: "+includeTeeth);
				if (includeTeeth) {
					intentName = "EmergencyTeeth";
				}
				else {
					intentName = "EmergencySelectType";
					
				}
			}
			else if (mi.getValue().equals("request_apt") ) {
				// This opens the browser directly and leaves intentName empty, so the shared
				// launch code below does not run for this item.
				Uri webUri = Uri.parse("http://www.zocdoc.com/dentist/example-dentist-00000?reason_visit=12");
				intent = new Intent(Intent.ACTION_VIEW, webUri);
				this.startActivity(intent);
			}
			else if (mi.getValue().equals("planner") ) {
				intentName = "TreatmentSelect";
			}
			else if (mi.getValue().equals("my_account")) {
				intentName = "AccountEdit";
			}
			else if (mi.getValue().equals("contact")) {
				ContactDB ctdb = new ContactDB(this.getApplicationContext());
				ctdb.open();
				ArrayList<ContactItem> contacts = ctdb.getContacts();
				ctdb.close();
				Log.d(LOG_TAG,"locations: "+contacts.size());
				// With exactly one contact, a detail page is built inline and shown in WebContent
				// with Call and Email buttons. Zero or several contacts go to the Contact list
				// instead.
				if (contacts.size() == 1) {
					ContactItem contact = contacts.get(0);
		        	
		        	String style = "<style>body{" +
		        			"font-size:16px;" +
		        			"font-family:Arial;" +
		        			"color:#000000;" +
		        			"padding:10px;" +
		        			"line-height:22px;" +
		        			"} " +
		        			"h3{" +
		        			"padding-bottom:5px;" +
		        			"margin-bottom:0px;" +
		        			"color:#1462b5;" +
		        			"} " +
		        			".imageHolder{" +
		        			"display:block;" +
		        			"width:290px;" +
		        			"text-align:center;} " +
		        			"img{" +
		        			"max-width:290px;" +
		        			"max-height:200px;" +
		        			"} " +
		        			"div{" +
		        			"font-weight:bold;" +
		        			"font-size:14px;}" +
		        			"</style>";
		        	// The contact photo is searched for in the app-private "contacts" directory by
		        	// the name prefix contact_mo_<id>, and the first match is used.
		        	File cDir = this.getDir("contacts", Context.MODE_PRIVATE);
		        	NameFilter filter = new NameFilter("contact_mo_"+contact.getContactID());
		        	Log.d("MobileDentist","Contact ID: "+contact.getContactID());
		        	File[] files = cDir.listFiles(filter);
		        	String cImage = "";
		        	Log.d(LOG_TAG,"files: "+files.length);
		        	if (files.length > 0) {
		        		cImage = "<div class='imageHolder'><img src='file://"+files[0].getPath()+"' /></div>";
		        	}
		        	
		        	String content = "<html><head><title>Dental Anywhere</title>"+style+"<body>";
		        	content += cImage + "" +
		        			"<h3>"+contact.getName()+"</h3>" +
		        			"<div>"+contact.getTitle()+"</div>" +
		        			"<div>"+contact.getEmail()+"</div>" +
		        			"<div>"+contact.getPhone()+"</div>" +
		        			"<p></p>" +
		        			""+contact.getContent()+"" +
		        			"<br><br><br><br><br>"+
		        			"";
		        	content += "</body></html>";
		        	Intent i = new Intent();
		        	i.setClassName(this.getApplicationContext().getPackageName(),WebContent.class.getName());
		        	i.putExtra("leftTitle","Call");	//text for left button
		        	i.putExtra("leftAction", "android.intent.action.DIAL"); //action for left button
		        	i.putExtra("leftContent", "tel:"+contact.getPhone());
		        	i.putExtra("rightTitle","Email");
		        	i.putExtra("rightAction", SendEmail.class.getName());
		        	i.putExtra("contentID", contact.getContactID());
		        	i.putExtra("htmlContent", content);
		        	// It is started under MAIN_MENU_CODE, so returning from it marks didUpdate and
		        	// rebuilds the menu.
		        	this.startActivityForResult(i,App.MAIN_MENU_CODE);
				}
				else {
					intentName = "Contact";
				}
				
				
				
			}
			else if (mi.getValue().equals("refer")) {
				
				
				// Referrals need the main account's agreement; without it the no-account warning
				// is shown and nothing is launched.
				if (!mainAccount.getAgreement()) {
					this.showAlert(txtNoAccount);
				}
				else {
					intentName = "ChoiceScreen";
				}
			}
			else if (mi.getValue().equals("aligner")) {
				AlignerDB aldb = new AlignerDB(this);
				aldb.open();
				ArrayList<AlignerItem> aligners = aldb.selectAllAligners();
				
				// Aligners that pass validation (an empty message from alignerIsValid) and whose
				// change time has passed are collected in order. The first such aligner becomes
				// currentAligner and the second becomes nextAligner. isComplete turns true if any
				// overdue aligner is on its last tray. Example: id 3 due at tray 4 of 10 and id 7
				// due at tray 10 of 10 give current 3, next 7, isComplete true, so AlignerFinish
				// opens.
				if (aligners.size() > 0) {
					boolean isComplete = false;
					for (int i=0; i < aligners.size(); i++) {
						if (AlignerSettings.alignerIsValid(aligners.get(i)).equals("")) {
							// nextChange is stored in seconds
							Calendar alignerCal = Calendar.getInstance();
							alignerCal.setTimeInMillis(aligners.get(i).nextChange * 1000L);
							
							Calendar now = Calendar.getInstance();
							if (now.compareTo(alignerCal) > 0) {
								if (currentAligner == 0) {
									currentAligner = aligners.get(i).alignerID;
								}
								else if (nextAligner == 0) {
									nextAligner = aligners.get(i).alignerID;	
								}
								if (aligners.get(i).currentAligner+1 > aligners.get(i).totalAligners) {
									isComplete = true;
								}
								
							}
							
						}	
					}
					// Aligners that exist but none overdue lead to the aligner list. Having no
					// aligners at all leads to AlignerStart.
					if (currentAligner == 0) {
						intentName = "AlignerList";
					}
					else {
						if (isComplete) {
							intentName = "AlignerFinish";
						}
						else {
							intentName = "AlignerChange";
							doChange = true;
						}
					}
				}
				else {
					intentName = "AlignerStart";
				}
				aldb.close();
				
				
			}
			else if (mi.getValue().equals("facebook")) {
	        	intentName = "FacebookStart";
			}
			else if (mi.getValue().equals("specials")) {
				intentName = "SpecialList";
			}
			else if (mi.getValue().equals("hours")) {
				intentName = "WebContent";
			}
			else if (mi.getValue().equals("services")) {
				intentName = "Services";
			}
			else if (mi.getValue().equals("doctors")) {
				intentName = "SpecialList";
			}
			else if (mi.getValue().equals("meet_doctor")) {
				intentName = "SpecialList";
			}
			else if (mi.getValue().equals("education")) {
				intentName = "SpecialList";
			}
			else if (mi.getValue().equals("social")) {
				intentName = "SpecialList";
			}
			else if (mi.getValue().equals("links")) {
				// A links item with empty content opens the list; an item with content opens
				// LinkContent.
				if (mi.getContent().equals("")) {
					intentName = "SpecialList";
				}
				else {
					intentName = "LinkContent";
				}
			}
			else if (mi.getValue().equals("payment")) {
				intentName = "BillPaySplash";
			}
			else if (mi.getValue().equals("photo")) {
				intentName = "TakePhoto";
			}
			else if (mi.getValue().equals("family")) {
				if (!mainAccount.getAgreement()) {
					this.showAlert(txtNoAccount);
				}
				else {
					intentName = "AccountSelect";
				}
				
			}
			
			// An empty intentName means the branch above already handled the tap or showed an
			// alert, so nothing is launched.
			if (!intentName.equals("")) {
				intent.setClassName(ns, ns+"."+intentName);
				intent.putExtra("accountID", mainAccount.getID());
				
				if (accounts > 1) {
					intent.putExtra("selectMember",true);
				}
				
				if (mi.getValue().equals("hours")) {
					String content = "<html><head><style>"+webStyle+"</style></head><body>";
		        	String hours = client.getHours();
		        	// An empty hours string is replaced with a fixed availability message.
		        	if (hours.equals("")) {hours = "Please contact us for availability.";}
		        	content += ""+hours+"";
		        	content += "<br><br><br><br></body></html>";
		        	intent.putExtra("htmlContent", content);
		        	
		        	intent.putExtra("leftAction", "android.intent.action.DIAL");
		        	// A null or empty support phone gives empty dial content and no left title.
		        	// Only a real number gets the "Call Our Office" button.
		        	if (client.getSupportPhone() == null) {
		        		intent.putExtra("leftContent","");
		        	}
		        	else if (client.getSupportPhone().equals("")) {
		        		intent.putExtra("leftContent","");
		        	}
		        	else {
		        		intent.putExtra("leftTitle","Call Our Office");
		        		intent.putExtra("leftContent","tel:"+client.getSupportPhone());
		        	}
				}
				else if (mi.getValue().equals("refer")) {
					
					// The title and target arrays are parallel: title i on the choice screen
					// launches target i.
					String[] shareTitles = {
			        		"Select from my contacts",
			        		"Enter contact manually"
			        	};
					String[] shareIntents = {
				        		"ReferralFind",
				        		"ReferralEdit"
				        	};

		        	intent.putExtra("choiceTitles",shareTitles);
		        	intent.putExtra("choiceIntents",shareIntents);
					intent.putExtra("choiceHeader", "How would you like to choose a contact to refer to?");
					
					
					
				}
				else if (mi.getValue().equals("request_apt")) {
						String[] shareTitles = {
			        		"Request next available",
			        		"Request to fit my schedule"
			        	};
						String[] shareIntents = {
				        		"RequestAptTreatment",
				        		"RequestAptSchedule"
				        	};

			        	intent.putExtra("choiceTitles",shareTitles);
			        	intent.putExtra("choiceIntents",shareIntents);
						intent.putExtra("choiceHeader", "How would you like to request an appointment?");
						intent.putExtra("shouldSelectAccount", true);
				}
				else if (mi.getValue().equals("photo")) {
					intent.putExtra("isEmergency",false);
					intent.putExtra("takePictureTitle",this.getContent(R.string.KEY_PHOTO_CONSULT_CONTENT, R.string.PHOTO_CONSULT_CONTENT));
					intent.putExtra("nextIntent","EmergencyComments");
				}
				else if (mi.getValue().equals("doctors")) {
					InfoDB idb = new InfoDB(this);
					idb.open();
					ArrayList<SpecialItem> doctors = idb.getSpecials("doctor", true);
					idb.close();
					
					Log.d(LOG_TAG,"doctors: "+doctors.size());
					
					// More than one doctor opens the list with doctor table settings. Exactly one
					// switches the target to WebContent with that doctor's detail page. Zero
					// doctors leaves SpecialList with no table extras.
					if (doctors.size() > 1) {
						intent.putExtra("tableName", "doctor");
						intent.putExtra("fileName", "doctor_mo_");
						intent.putExtra("folderName", "doctors");
						intent.putExtra("orderByPriority", true);
					}
					else if (doctors.size() == 1) {
						intent.setClassName(ns, ns+".WebContent");
						intent.putExtra("htmlContent", SpecialList.getItemDetails(this, doctors.get(0), "doctors", "doctor_mo_"));	
					}
					
					
				}
				else if (mi.getValue().equals("meet_doctor")) {
					InfoDB idb = new InfoDB(this);
					idb.open();
					SpecialItem page = idb.getPage("meet_doctor");
					idb.close();
					Log.d("MobileDentist","Page ID:"+page.getID());
					Log.d("MobileDentist","Page Content:"+page.getContent());
					Log.d("MobileDentist","Page Caption:"+page.getCaption());
					String style = "body{" +
		        			"font-family:Helvetica;" +
		        			"line-height:24px;" +
		        			"font-size:16px;" +
		        			"color:#000000;" +
		        			"}" +
		        			".imageHolder{display: block;width:255px;text-align: center;} img{max-width:255px;max-height: 150px;}" +
		        			"h3{color:#235b98;}" +
		        			".caption{display:block;width:255px;text-align:center;font-style:italic;font-size:14px;color:#000000;}" +
		        			".content{display:block;width:255px;padding-top:20px;}" +
		        			"a{color:#2189f9}";
					String content;
					
					
					// The page image is searched for in the app-private "pages" directory by the
					// prefix page_mo_<id>, and the first match is used.
					File cDir = this.getDir("pages", Context.MODE_PRIVATE);
		        	NameFilter filter = new NameFilter("page_mo_"+page.getID());
		        	File[] files = cDir.listFiles(filter);
		        	String cImage = "";
		        	Log.d(LOG_TAG,"files: "+files.length);
		        	if (files.length > 0) {
		        		cImage = "<div class='imageHolder'><img src='file://"+files[0].getPath()+"' /></div>";
		        	}
		        	
		        	String caption = "";
		        	// The caption block is added only when the caption text is non-empty.
		        	if (!page.getCaption().equals("")) {
		        		caption = "<div class='caption'>"+page.getCaption()+"</div>";
		        	}
		        	
		        	content = "<html><head><title>Dental Anywhere</title><style>"+style+"</style><body>"+
		        	"<h3>"+page.getTitle()+"</h3>"+
		        	cImage+
		        	caption+
		        	"<div class='content'>"+page.getContent()+"</div>"+
		        	"<br><br><br><br><br></body></html>";
		        	
		        	
							
					intent.setClassName(ns, ns+".WebContent");
					intent.putExtra("htmlContent", content);
		        	
		        }
				else if (mi.getValue().equals("my_account")) {
        			
                	// The account editor is asked to refresh account data when it opens.
                	intent.putExtra("shouldUpdateData", true);
                }
				else if (mi.getValue().equals("education")) {
					intent.putExtra("tableName", "education");
					intent.putExtra("fileName", "education_mo_");
					intent.putExtra("folderName", "education");
					intent.putExtra("orderByPriority", false);
				}
				else if (mi.getValue().equals("specials")) {
					intent.putExtra("tableName", "special");
					intent.putExtra("fileName", "special_mo_");
					intent.putExtra("folderName", "specials");
					intent.putExtra("clientID", this.clientInfo.getClientID());
					// Only the first specials launch in the process asks the list to update; the
					// static flag is then set so later launches pass false.
					intent.putExtra("doUpdate", !specialsUpdated);
					intent.putExtra("version", new String[] {"special"});
					intent.putExtra("orderByPriority", true);
					specialsUpdated = true;
				}
				else if (mi.getValue().equals("payment")) {
					String billpaytitle = this.getResources().getString(R.string.BILL_PAY_START_TITLE);
					String billpayContent = this.getResources().getString(R.string.BILL_PAY_START_CONTENT);
					intent.putExtra("leftTitle","Continue");
					intent.putExtra("htmlContent","<h2>"+billpaytitle+"</h2>"+billpayContent);
					intent.putExtra("menuID", mi.getMenuID());
					
					 
				}
				else if (mi.getValue().equals("links")) {
					InfoDB idb = new InfoDB(this);
					idb.open();
					ArrayList<SpecialItem> links = idb.getLinks(mi.getMenuID());
					idb.close();
					
					// Here intentName is SpecialList only when the item's content is empty. A
					// single stored link replaces the prepared intent with a plain browser view,
					// so accountID and selectMember are not sent. Otherwise the links list opens,
					// filtered by this menu id.
					if (intentName.equals("SpecialList")) {
						if (links.size() == 1) {
							// a single link opens directly in the browser
							Uri webUri = Uri.parse(links.get(0).getContent());
							intent = new Intent(Intent.ACTION_VIEW, webUri);
							
						}
						else {
							intent.putExtra("tableName", "links");
							intent.putExtra("fileName", "link_mo_");
							intent.putExtra("folderName", "links");
							intent.putExtra("orderByPriority", true);
							intent.putExtra("contentIsUrl", true);
							intent.putExtra("menuID", mi.getMenuID());
						}
					}
					else {
						// The content screen's button reads "Next" when more links follow and
						// "Continue" when there is one link or none.
						if (links.size() > 1) {
							intent.putExtra("leftTitle","Next");
						}
						else {
							intent.putExtra("leftTitle","Continue");
						}
						intent.putExtra("htmlContent","<h2>"+mi.getName()+"</h2>"+mi.getContent());
						intent.putExtra("menuID", mi.getMenuID());
					}
				}
				else if (mi.getValue().equals("doctors")) {
					InfoDB idb = new InfoDB(this);
					idb.open();
					ArrayList<SpecialItem> doctors = idb.getSpecials("doctor", true);
					idb.close();
					
					Log.d(LOG_TAG,"doctors: "+doctors.size());
					if (doctors.size() > 1) {
						intent.putExtra("tableName", "doctor");
						intent.putExtra("fileName", "doctor_mo_");
						intent.putExtra("folderName", "doctors");
						intent.putExtra("orderByPriority", true);
					}
					else if (doctors.size() == 1) {
						intent.setClassName(ns, ns+".WebContent");
						intent.putExtra("htmlContent", SpecialList.getItemDetails(this, doctors.get(0), "doctors", "doctor_mo_"));
					}
					
				}
				else if (mi.getValue().equals("aligner")) {
					// Aligner ids of 0 mean that no overdue aligner filled that slot in the loop
					// above.
					intent.putExtra("alignerCurrent",currentAligner);
					intent.putExtra("alignerNext",nextAligner);
					intent.putExtra("allignerDoChange",doChange);
				}
				else if (mi.getValue().equals("social")) {
					intent.putExtra("tableName", "social");
					intent.putExtra("fileName", "social_mo_");
					intent.putExtra("folderName", "social");
					intent.putExtra("orderByPriority", true);
					intent.putExtra("contentIsUrl", true);
				}
				
				if (intent != null) {
					this.startActivity(intent);
				}
			}
			
		}

	}
	
	/**
	 * Copies the stored account with its fifth constructor field replaced by the second string of
	 * the chosen location pair, and keeps every other field. It then starts account processing
	 * under MAIN_MENU_CODE, so the menu is rebuilt when processing returns.
	 */
	public AdapterView.OnItemClickListener selectLocationListener = new  AdapterView.OnItemClickListener() {
		  public void onItemClick(AdapterView<?> parent, final View view,
			      int position, long id) {
		    ListView locationList = (ListView)findViewById(R.id.location_list);
		    final Pair<String, String> location = (Pair<String, String>) locationList.getAdapter().getItem(position);
		    
		    AccountDB adb = new AccountDB(getApplicationContext());
	    	AccountItem account;
			adb.open();
			account = adb.getAccount();
			
			adb.updateAccount(new AccountItem(
					account.getID(),
					account.getName(),
					account.getEmail(),
					account.getPhone(),
					location.second.toString(),
					account.getAgreement(),
					account.getLocationSelected(),
					account.getAgeType(),
					account.getLocationID()
					));
			adb.close();
		    
	    	@SuppressWarnings("unused")
			String ns = getApplicationContext().getPackageName();
		   
			Log.d(LOG_TAG,"Doing Update");
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext().getPackageName(), AccountProcessing.class.getName());
			startActivityForResult(intent, App.MAIN_MENU_CODE);
		  }
	};
	
	/**
	 * Each row button's tag holds its row index as text. The left button opens column 0 of that
	 * row, and a non-numeric tag throws NumberFormatException.
	 */
	public final View.OnClickListener menuItemListenerLeft = new View.OnClickListener() {
		public void onClick(View v) {
			int id = Integer.parseInt(v.getTag().toString());
			Log.d(LOG_TAG,"id: "+id);
			toMenu(id, 0);
		}
	};
	/**
	 * The right button of a row opens column 1, the second item in that row's collection.
	 */
	public final View.OnClickListener menuItemListenerRight = new View.OnClickListener() {
		public void onClick(View v) {
			int id = Integer.parseInt(v.getTag().toString());
			Log.d(LOG_TAG,"id: "+id);
			toMenu(id, 1);
		}
	};
}
