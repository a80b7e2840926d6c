/*
 * Tells the user how the send ended and lets them go back. onCreate loads the account and shows
 * the email-sent text, or the network error text when the InfoDB "processing" setting is 0 or
 * less. The continue button returns FINISH_EMAIL, which SendEmailProcessing and SendEmail each
 * turn into FINISH_RESULT before closing.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;

public class SendEmailResults extends MainActivity {
    public static final String LOG_TAG = SendEmailResults.class.getSimpleName();

    public final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // FINISH_EMAIL makes both earlier screens close through their onActivityResult.
            setResult(App.FINISH_EMAIL);
            finish();
        }
    };

    // on save instance state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // Only a main-menu result is relayed; any other result leaves this screen open.
        if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT)) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.email_results_screen);
        super.onCreate(savedInstanceState);

        int accountID = getIntent().getIntExtra("accountID", 0);
        refreshAccount(accountID);

        Button btn = (Button) findViewById(R.id.btnContinue);
        btn.setOnClickListener(continueListener);

        // show the email sent message
        TextView txt = (TextView) findViewById(R.id.resultText);

        String txtEmailSent = getContent(R.string.KEY_EMAIL_SENT_CONTENT, R.string.EMAIL_SENT_CONTENT);
        // SendEmailService sets "processing" back to 0 when the send failed; then the network
        // error is shown instead.
        InfoDB idb = new InfoDB(getApplicationContext());
        idb.open();
        // For example, "processing" is 1 after a send that threw no exception, so the sent text
        // stays; a value of 0 switches to the network error.
        if (idb.getSetting("processing") <= 0) {
            txtEmailSent = getContent(R.string.KEY_ERROR_NETWORK, R.string.ERROR_NETWORK);
        }
        idb.close();

        txt.setText(txtEmailSent);
    }
}
