/*
 * Collects a subject and comment text for an email, checks them, and launches SendEmailProcessing
 * to do the sending. onCreate loads the account from the "accountID" extra and fills the subject
 * spinner from EmailDB. The send button's listener checks the input, the connection and the
 * account, resets the "processing" and "finished" settings in InfoDB, and passes the account ID,
 * subject, body and the incoming "contentID" extra on as extras. onActivityResult relays results
 * from the processing chain, so a finish or main-menu result closes this screen too.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.EmailDB;
import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.EmailItem;

import java.util.ArrayList;

public class SendEmail extends MainActivity {
    public static final String LOG_TAG = SendEmail.class.getSimpleName();

    // start the processing screen when the send button is pressed
    public final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The client is read before any check because its display name fills the
            // {dentist_name} placeholder in the no-account warning.
            ClientDB cdb = new ClientDB(getApplicationContext());
            cdb.open();
            ClientItem clientInfo = cdb.getClient();
            cdb.close();

            EditText tedit = (EditText) findViewById(R.id.inpComments);
            String comments = tedit.getText().toString();

            Spinner selectSubject = (Spinner) findViewById(R.id.selectSubject);
            String subject = selectSubject.getSelectedItem().toString();

            // Both alert texts are resolved up front from their key and default string resources,
            // whether or not a check fails.
            String txtNoNet = getContent(getResources().getString(R.string.KEY_ERROR_NETWORK), getResources().getString(R.string.ERROR_NETWORK));
            String txtNoAccount = getContent(getResources().getString(R.string.KEY_WARNING_NO_ACCOUNT), getResources().getString(R.string.WARNING_NO_ACCOUNT));
            txtNoAccount = txtNoAccount.replace("{dentist_name}", clientInfo.getDisplayName());
            // Checks run in order: empty comments, then no connection, then an account whose key
            // is "#". Only the first failing one is shown, and nothing is sent; with empty
            // comments and no network, only the comments prompt appears.
            if (comments.equals("")) {
                showAlert("Please provide comments for this message.");
            } else if (!SendEmail.this.isConnected()) {
                showAlert(txtNoNet);
            } else if (myAccount.getKey().equals("#")) {
                showAlert(txtNoAccount);
            } else {
                // reset the infoDB setting
                InfoDB idb = new InfoDB(getApplicationContext());
                idb.open();
                // Both flags must be 0 for the next send. SendEmailService only sends while
                // "processing" is 0 or less, and SendEmailProcessing only opens the results screen
                // while "finished" is 0 or less, so values of 1 left by an earlier send would skip
                // both.
                idb.setSetting("processing", 0);
                idb.setSetting("finished", 0);
                idb.close();

                Intent i = new Intent();
                i.setClassName(getApplicationContext().getPackageName(), SendEmailProcessing.class.getName());
                i.putExtra("accountID", myAccount.getID());
                i.putExtra("emailSubject", subject);
                i.putExtra("emailBody", comments);
                // Forwarded as received, 0 when absent; the service uses it as the ID of the
                // recipient contact.
                i.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
                startActivityForResult(i, App.MAIN_MENU_CODE);
            }
        }
    };

    // on save instance state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The account ID is saved so onRestoreInstanceState can reload the account when the
        // activity is recreated.
        outState.putInt("accountID", myAccount.getID());
        outState.putInt("stateChanged", 1);
    }

    // using instance, set the account object, when the activity restarts
    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        int accountID = inState.getInt("accountID");
        refreshAccount(accountID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FINISH_RESULT or FINISH_EMAIL from any request closes this screen and passes
        // FINISH_RESULT up, so the whole send flow unwinds to the caller; a main-menu result is
        // passed up the same way.
        if ((resultCode == App.FINISH_RESULT) || (resultCode == App.FINISH_EMAIL)) {
            setResult(App.FINISH_RESULT);
            finish();
        } else if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT)) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.email_screen);
        super.onCreate(savedInstanceState);

        // load the account
        int accountID = getIntent().getIntExtra("accountID", 0);
        refreshAccount(accountID);

        Button btn = (Button) findViewById(R.id.btnSend);
        btn.setOnClickListener(continueListener);

        // create spinner items
        EmailDB edb = new EmailDB(this);
        edb.open();
        ArrayList<EmailItem> items = edb.getSubjects();
        edb.close();

        Spinner selectType = (Spinner) findViewById(R.id.selectSubject);
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        // Spinner entries keep the order returned by getSubjects, and the selected entry's text
        // becomes the email subject in the click listener.
        for (int i = 0; i < items.size(); i++) {
            spinnerAdapter.add(items.get(i).getSubject());
        }
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectType.setAdapter(spinnerAdapter);
    }
}
