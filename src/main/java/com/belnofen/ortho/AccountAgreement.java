package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.intents.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the agreement text from a raw resource; Continue starts AccountProcessing with request
 * code 101, and onActivityResult passes the child's result back up the chain.
 */
public class AccountAgreement extends MainActivity {
    /** Tag for logging purposes */
    public final static String LOG_TAG = AccountAgreement.class.getSimpleName();

    /** When the view has been created */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set content before calling parent setup
        setContentView(R.layout.agreement_screen);

        super.onCreate(savedInstanceState);

        // Get account ID from intent and set account to current
        int accountID = getIntent().getIntExtra("accountID", 0);
        // A missing extra gives 0, which refreshAccount receives unchanged.
        refreshAccount(accountID); // account refreshed

        // Get continue button
        Button continueButton = (Button)findViewById(R.id.btnContinue);

        // Bind listener
        continueButton.setOnClickListener(continueListener);

        // Get text view
        TextView agreementText = (TextView)findViewById(R.id.agreeText);

        // Get text from file
        BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.agreement)));
        StringBuilder string = new StringBuilder();

        // Read text from file
        String line;

        // readLine drops line breaks and the lines are joined with no separator, so a word at the
        // end of one line of the resource runs into the first word of the next unless a space or
        // tag separates them.
        try {
            while ((line = reader.readLine()) != null) {
                string.append(line);
            }
        } catch (IOException e) {
        } finally {
            try { reader.close(); } catch (IOException e) {}
        }

        // Get mobile defaults
        getString(R.string.WEB_HEADING);
        getString(R.string.WEB_SUBHEADING);
        getString(R.string.WEB_CONTENT);

        // Show content
        agreementText.setText(Html.fromHtml(string.toString(), null, null), TextView.BufferType.SPANNABLE);
    }

    /** Handle the result of a started activity */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK, 55, and 102 on request 101 close this screen; any other result leaves
        // the agreement showing.
        if (resultCode == RESULT_OK) {
            // Return that account data has been updated
            setResult(RESULT_OK);

            // Finish activity
            finish();
        } else {
            // If version has been updated
            if (resultCode == App.FINISH_RESULT) {
                // Return that activity received updated version data
                setResult(App.FINISH_RESULT);

                // Finish activity
                finish();
            } else {
                if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
                    // Get isSetup flag
                    boolean isSetup = this.getIntent().getBooleanExtra("isSetup", false);

                    // If currently in setup
                    if (isSetup) {
                        // Show dentist intent
                        Intent i = new Intent();
                        // MobileDentist is resolved by name, so it must sit directly in the
                        // application's package.
                        String packageName = this.getApplicationContext().getPackageName();
                        i.setClassName(packageName, packageName + ".MobileDentist");
                        i.putExtra("isSetup", true);
                        // Request code 101 is reused, so a later 102 from that screen comes back
                        // through this same branch.
                        this.startActivityForResult(i, App.MAIN_MENU_CODE);
                    } else {
                        // Return result to parent activity
                        setResult(App.MAIN_MENU_RESULT);

                        // Finish activity
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save account ID
        savedInstanceState.putInt("accountID", this.myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
    }

    /**
     * myAccount is not kept in the bundle, so it is reloaded by ID after the activity is
     * recreated.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Retrieve saved account ID
        int accountID = savedInstanceState.getInt("accountID");

        // Refresh account
        refreshAccount(accountID);
    }

    /** Listener for btnContinue button click */
    public final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remove versions from previous account
            AccountEdit.clearVersions(getApplicationContext());

            // Show processing intent
            Intent i = new Intent();
            // The class is resolved under the application package name, so AccountProcessing must
            // be in that package.
            i.setClassName(getApplicationContext().getPackageName(), AccountProcessing.class.getName());

            // Get register checked parameter
            boolean register = getIntent().getBooleanExtra("sendSignupEmail", false);

            // Pass parameter to process account
            i.putExtra("sendSignupEmail", register);
            // agreementChecked is always true here, because reaching this click means the
            // agreement was shown and accepted.
            i.putExtra("accountID", myAccount.getID());
            i.putExtra("agreementChecked", true);
            // Request code 101 routes the processing screen's result into onActivityResult above.
            AccountAgreement.this.startActivityForResult(i, App.MAIN_MENU_CODE);
        }
    };
}
