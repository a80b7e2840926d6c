/*
 * Lets the user pick a phone contact as a referral target, narrow it to one name, phone number and
 * email, show them for confirmation, and pass them to the edit or sending screens. On first start
 * onCreate marks the intent with referFind, and onResume consumes that flag to open the system
 * contact picker. The picked contact comes back through onActivityResult into processFind.
 * processFind fills the three pair lists from the contacts provider and then either sets the
 * fields directly or chains choice dialogs whose listeners store the choice and finish with
 * renderContact. The myName, myNumber and myEmail fields are the shared state that every path
 * writes and that renderContact draws into the WebView.
 */
package com.belnofen.ortho;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ClientItem;

import java.util.ArrayList;

public class ReferralFind extends MainActivity {

    // debug
    public static final String LOG_TAG = ReferralFind.class.getSimpleName();

    /**
     * Dialog ids switched on in createDialog; they are separate from request codes, so sharing the
     * value 1 with PICK_CONTACT causes no clash.
     */
    public static final int DIALOG_CHOOSE_NAME = 3;
    public static final int DIALOG_CHOOSE_PHONE = 1;
    public static final int DIALOG_CHOOSE_EMAIL = 2;

    /**
     * Request code for the contact picker, launched from both onResume and findListener and
     * matched in onActivityResult.
     */
    public static final int PICK_CONTACT = 1;

    /**
     * Each Pair holds a type label in first and the value in second; nameList entries have an
     * empty label, and at most one is added per pick.
     */
    public ArrayList<Pair> phoneList;
    public ArrayList<Pair> emailList;
    public ArrayList<Pair> nameList;

    /**
     * Current referral target, written by the picker flow, the dialog listeners and edit results,
     * and read by renderContact, the saved state and every outgoing intent.
     */
    public String myName = "";
    public String myEmail = "";
    public String myNumber = "";

    @Override
    public void onSaveInstanceState(Bundle onSaveBundle) {
        super.onSaveInstanceState(onSaveBundle);

        // Saved so onRestoreInstanceState can reload the account and redraw the same contact after
        // the activity is recreated.
        onSaveBundle.putInt("accountID", myAccount.getID());
        onSaveBundle.putInt("stateChanged", 1);

        onSaveBundle.putString("phone", myNumber);
        onSaveBundle.putString("email", myEmail);
        onSaveBundle.putString("name", myName);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // Restore state members from saved instance
        int accountID = inState.getInt("accountID");
        refreshAccount(accountID);

        myName = inState.getString("name");
        myNumber = inState.getString("phone");
        myEmail = inState.getString("email");

        renderContact();
    }

    @Override
    protected void onActivityResult(int code, int result, Intent data) {
        Log.d(LOG_TAG, "code: " + code);
        Log.d(LOG_TAG, "data: " + data);

        // Results from the edit screen are checked before the request code, so they are handled
        // whichever request started them; only non-null extras overwrite the fields, so an omitted
        // field keeps its old value.
        if (result == App.REFERRAL_SHOULD_FIND || result == App.REFERRAL_SHOULD_CONFIRM) {
            String email = data.getStringExtra("referEmail");
            String name = data.getStringExtra("referName");
            String phone = data.getStringExtra("referPhone");

            if (email != null)
                myEmail = email;

            if (name != null)
                myName = name;

            if (phone != null)
                myNumber = phone;

            renderContact();
            // Android runs this callback before onResume, so setting referFind here makes onResume
            // open the contact picker again.
            if (result == App.REFERRAL_SHOULD_FIND)
                getIntent().putExtra("referFind", true);
            // Clearing didEditReferral means the next tap on the edit button starts ReferralEdit
            // again instead of handing the data back to a caller.
            getIntent().putExtra("didEditReferral", false);
            return;
        }

        // try to subsequently process referral
        if (code == PICK_CONTACT) {
            // success
            if (result == RESULT_OK) {
                // A returned contact starts from empty lists and fields, so values from an earlier
                // pick cannot remain when the new contact lacks a phone or email; a cancelled pick
                // closes this screen instead.
                phoneList = new ArrayList<Pair>();
                emailList = new ArrayList<Pair>();
                nameList = new ArrayList<Pair>();

                myName = "";
                myNumber = "";
                myEmail = "";
                processFind(data.getData());
            }
            else
                finish();
        }
        else if (result == App.FINISH_REFERRAL) {
            // Passing these results up before finishing lets a completed referral or a jump to the
            // menu unwind every referral screen in the chain.
            setResult(App.FINISH_REFERRAL);
            finish();
        }
        else if (code == App.MAIN_MENU_CODE && result == App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");

        // referFind is a one-shot flag kept on this activity's own intent; it is cleared before
        // launching so later resumes, such as returning from the picker, do not reopen it.
        boolean didFind = getIntent().getBooleanExtra("referFind", false);
        if (didFind) {
            getIntent().putExtra("referFind", false);
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(intent, PICK_CONTACT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Inflate and attach to Activity (required)
        setContentView(R.layout.referral_find_screen);
 
        // run the standard routines after the content is set
        super.onCreate(savedInstanceState);

        // start the referral process
        if (! getIntent().hasExtra("referFind"))
            getIntent().putExtra("referFind", true);
     
        // refresh this
        int accountID = getIntent().getIntExtra("accountID", 0);
        // A missing accountID extra reaches refreshAccount as 0.
        refreshAccount(accountID);
 
        // re-initialize lists
        phoneList = new ArrayList<Pair>();
        emailList = new ArrayList<Pair>();
        nameList = new ArrayList<Pair>();
 
       // ------------------------------------------------------

        // configure the button events
        Button btn = (Button) findViewById(R.id.btnLeft);
        btn.setOnClickListener(findListener);
 
        Button btn2 = (Button) findViewById(R.id.btnMiddle);
        btn2.setOnClickListener(editListener);

        Button btn3 = (Button) findViewById(R.id.btnRight);
        btn3.setOnClickListener(sendListener);
 
        // ------------------------------------------------------

        myEmail = getIntent().getStringExtra("referEmail");
        myName = getIntent().getStringExtra("referName");
        myNumber = getIntent().getStringExtra("referPhone");
 
        // Missing extras become empty strings because sendListener calls equals on these fields
        // and renderContact encodes them.
        if (myEmail == null)
            myEmail = "";
        if (myName == null)
            myName = "";
        if (myNumber == null)
            myNumber = "";
 
        // render the referral contact
        renderContact();
    }

    //-------- Custom methods ------------
    public final View.OnClickListener continueListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    public final View.OnClickListener findListener = new View.OnClickListener() {
        public void onClick(View v) {
 
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(intent, PICK_CONTACT);
        }
    };

    public final View.OnClickListener editListener = new View.OnClickListener() {
        public void onClick(View v) {
 
            // The same extras keys that onCreate and onActivityResult read carry the current
            // fields to the edit screen or back to the caller.
            Intent i = new Intent();
            i.putExtra("accountID", myAccount.getID());
            i.putExtra("referName", myName);
            i.putExtra("referEmail", myEmail);
            i.putExtra("referPhone", myNumber);

            // When this screen was opened from the edit flow it returns the data with
            // REFERRAL_SHOULD_EDIT instead of stacking another ReferralEdit; onActivityResult
            // resets the flag after an edit returns.
            boolean didEditReferral = getIntent().getBooleanExtra("didEditReferral", false);
            if (didEditReferral) {
                // done editing info, exit for confirmation
                i.putExtra("didFindReferral", false);
                setResult(App.REFERRAL_SHOULD_EDIT, i);
                finish();
            }
            else {
                // start the referral edit activity
                i.setClassName(getApplicationContext().getPackageName(), ReferralEdit.class.getName());
                i.putExtra("didFindReferral", true);
                // Using MAIN_MENU_CODE lets a MAIN_MENU_RESULT coming back from the edit screen
                // unwind through onActivityResult.
                startActivityForResult(i, App.MAIN_MENU_CODE);
            }
        }
    };

    public final View.OnClickListener sendListener = new View.OnClickListener() {
        public void onClick(View v) {

            // At least one way to reach the contact is required; a name alone is not enough to
            // send.
            if (myEmail.equals("") && myNumber.equals("")) {
                // show the alert message
                showAlert("Please provide an email address or a phone number to send this referral to.");
            }
            else {
                Intent i = new Intent();
                i.setClassName(getApplicationContext().getPackageName(), ReferralProcessing.class.getName());
                // pass the account ID and referral info
                i.putExtra("accountID", myAccount.getID());
                i.putExtra("referName", myName);
                i.putExtra("referEmail", myEmail);
                i.putExtra("referPhone", myNumber);
     
                // reset this value
                InfoDB idb = new InfoDB(getApplicationContext());
                // Both flags go back to 0 before each send: ReferralProcessing opens the results
                // screen only while finished is 0 or below and then sets it to 1, and
                // ReferralResults shows the network error while processing is still 0 or below.
                idb.open();
                idb.setSetting("processing", 0);
                idb.setSetting("finished", 0);
                idb.close();
     
                startActivityForResult(i, App.MAIN_MENU_CODE);
            }
        }
    };

    public void renderContact() 
    {
        // get the dentist info content
        ClientDB cdb = new ClientDB(getApplicationContext());
        cdb.open();
        // The client record supplies the name that replaces the {dentist_name} placeholder in the
        // header text.
        ClientItem client = cdb.getClient();
        cdb.close();

        // build the html for the next webpage
        String content = "<html><head><title>Dental Anywhere</title><style>";
        
        // The three style strings are joined inside the style element that the page's head opens.
        content += getString(R.string.WEB_HEADING) 
                + getString(R.string.WEB_SUBHEADING) 
                + getString(R.string.WEB_CONTENT);
        
        content += "</style></head><body>";

        // get the header
        String txtReferral = getContent(getResources().getString(R.string.KEY_REFERRAL_NOTIFICATION_TITLE), 
                getResources().getString(R.string.REFERRAL_NOTIFICATION_TITLE));
        txtReferral = txtReferral.replace("{dentist_name}", client.getDisplayName());

        content += "<h2>Confirm Referral</h2><i>" + txtReferral + "</i><p></p>";

        // Each field is HTML-encoded because it comes from the contacts provider or from user
        // edits and is placed straight into markup.
        content += "<b>Name: </b>" + TextUtils.htmlEncode(myName) + "<p></p>";
        content += "<b>Phone: </b>" + TextUtils.htmlEncode(myNumber) + "<p></p>";
        content += "<b>Email: </b>" + TextUtils.htmlEncode(myEmail) + "<br><br><br><br><br>";

        // display the content
        content += "</body>";
        WebView web = (WebView) findViewById(R.id.webContent);
        web.loadDataWithBaseURL("", content, null, "UTF-8", null);
        // A transparent background lets the screen layout show through behind the page.
        web.setBackgroundColor(Color.TRANSPARENT);
    }

    public final DialogInterface.OnClickListener onSelectPhone = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row index, and it matches phoneList because createDialog builds
            // the items in list order.
            myNumber = phoneList.get(which).second.toString();
            dialog.dismiss();

            // A phone choice is followed by the email choice only when several emails exist, so
            // the two dialogs appear one after the other.
            if (emailList.size() > 1)
                createDialog(DIALOG_CHOOSE_EMAIL);
            else
                renderContact();
        }
    };

    public final DialogInterface.OnClickListener onSelectEmail = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            myEmail = emailList.get(which).second.toString();
            dialog.dismiss();
            renderContact();
        }
    };

    public final DialogInterface.OnClickListener onSelectName = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            myName = nameList.get(which).second.toString();
            dialog.dismiss();
            renderContact();
        }
    };

    protected void createDialog(int id) {
        AlertDialog.Builder abuilder = new AlertDialog.Builder(this);

        switch (id) {
        case DIALOG_CHOOSE_PHONE:
            abuilder.setTitle("Choose the correct phone number.");

            // Each item reads the type label, a line break, then the number, so two numbers of
            // different types can be told apart.
            final CharSequence[] selection = new CharSequence[phoneList.size()];

            for (int i = 0; i < phoneList.size(); i++) {
                selection[i] = phoneList.get(i).first.toString() + "\r\n" + phoneList.get(i).second.toString();
            }

            // -1 preselects no row; tapping a row calls onSelectPhone at once, with no confirm
            // button.
            abuilder.setSingleChoiceItems(selection, -1, onSelectPhone);
            break;

        case DIALOG_CHOOSE_EMAIL:
            abuilder.setTitle("Choose the correct email address.");

            final CharSequence[] lemails = new CharSequence[emailList.size()];

            for (int i = 0; i < emailList.size(); i++) {
                lemails[i] = emailList.get(i).first.toString() + "\r\n" + emailList.get(i).second.toString();
            }

            abuilder.setSingleChoiceItems(lemails, -1, onSelectEmail);
            break;

        case DIALOG_CHOOSE_NAME:
            abuilder.setTitle("Choose the correct name.");

            final CharSequence[] lnames = new CharSequence[nameList.size()];

            for (int i = 0; i < nameList.size(); i++) {
                // Names show only the value, since their labels are empty.
                lnames[i] = nameList.get(i).second.toString();
            }

            abuilder.setSingleChoiceItems(lnames, -1, onSelectName);
            break;

        default:
            break;
        }

        // Create the Dialog and Show :)
        AlertDialog alert = abuilder.create();
        alert.show();
    }

    private void processFind(Uri contactData) {
        // The picked contact's row supplies its id, used to filter the phone and email tables, and
        // its has-phone flag.
        Cursor c = getContentResolver().query(contactData, null, null, 
                null, null);
        if (c.moveToFirst()) {
            String contactID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

            // HAS_PHONE_NUMBER comes back as a numeric string; phone rows are queried only when it
            // is above 0.
            if (Integer.valueOf(hasPhone) > 0) {
                // yoohoo we can get the phone number
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[] { contactID }, null);

                while (phones.moveToNext())
                {
                    int type = Integer.valueOf(phones.getString(
                            phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));

                    // getTypeLabel maps the numeric type to a readable label and returns "Phone"
                    // for a custom-type row.
                    String label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            getResources(), type, "Phone");

                    Pair<String, String> pPhone = new Pair<String, String>(label, phones.getString(
                            phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                    phoneList.add(pPhone);

                    // The display name is taken from the first phone row only, so a contact with
                    // no phone numbers leaves myName empty.
                    if (nameList.size() == 0) {
                        Pair<String, String> pName = new Pair<String, String>("", phones.getString(
                                phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                        nameList.add(pName);
                    }
                }
                // A single number is used directly; with several, myNumber stays empty until
                // onSelectPhone sets it.
                if (phoneList.size() == 1)
                    myNumber = phoneList.get(0).second.toString();
                if (nameList.size() > 0)
                    myName = nameList.get(0).second.toString();
                phones.close();
            }

            // Emails are queried for every contact, with or without phone numbers, and DATA holds
            // the address itself.
            Cursor emails = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[] { contactID }, null);

            while (emails.moveToNext())
            {
                int type = Integer.valueOf(emails.getString(
                        emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));

                String label = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(
                        getResources(), type, "Email");

                Pair<String, String> pEmail = new Pair<String, String>(label, emails.getString(
                        emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));

                emailList.add(pEmail);
            }
            emails.close();
            // A single address is used directly; with several, myEmail waits for onSelectEmail.
            if (emailList.size() == 1)
                myEmail = emailList.get(0).second.toString();

            // Phones are resolved before emails. For example, two phones and one email leave
            // myNumber empty and set myEmail, so the phone dialog opens; after the tap, emailList
            // has size 1 and onSelectPhone calls renderContact.
            if (phoneList.size() > 1)
                createDialog(DIALOG_CHOOSE_PHONE);
            else if (emailList.size() > 1)
                createDialog(DIALOG_CHOOSE_EMAIL);
            else
                renderContact();
        }
        c.close();
    }
}
