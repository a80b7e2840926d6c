/*
 * Final screen of the appointment request. It shows the completion text from getContent, or the
 * network error text when the InfoDB "processing" setting is zero or less. It returns
 * MAIN_MENU_RESULT so the screens beneath it close.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.data.InfoDB;
import com.belnofen.ortho.intents.MainActivity;

public class RequestAptResults extends MainActivity {

    public final static String LOG_TAG = RequestAptResults.class.getSimpleName();

    /**
     * Closes with MAIN_MENU_RESULT; the calling processing and schedule screens finish on that
     * code.
     */
    public final View.OnClickListener continueListener = new View.OnClickListener() {

        public void onClick(View v) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the account ID so onRestoreInstanceState can reload the account via
        // refreshAccount.
        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        int accountID = savedState.getInt("accountID");
        refreshAccount(accountID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.request_apt_results_screen);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int accountID = intent.getIntExtra("accountID", 0);
        refreshAccount(accountID);
        // Set before any click, so leaving with Back unwinds the calling screens the same way the
        // button does.
        setResult(App.MAIN_MENU_RESULT);
        Button returnMainMenu = (Button) findViewById(R.id.btnContinue);
        returnMainMenu.setText("Main Menu");
        returnMainMenu.setOnClickListener(continueListener);
        String txtRequest = getContent(getResources().getString(R.string.KEY_APT_REQUEST_COMPLETE_CONTENT), getResources().getString(R.string.APT_REQUEST_COMPLETE_CONTENT));
        TextView result = (TextView) findViewById(R.id.resultText);
        // The content is parsed as HTML, so tags in the stored text become styled spans.
        result.setText(Html.fromHtml(txtRequest, null, null), TextView.BufferType.SPANNABLE);

        InfoDB idb = new InfoDB(getApplicationContext());
        idb.open();
        // RequestAptService sets it back to 0 when the send failed; then the network error is
        // shown instead. Nothing here changes it.
        int processing = idb.getSetting("processing");
        idb.close();
        Log.d(LOG_TAG, "processing: " + processing);
        if (processing <= 0) {
            // This replacement is plain text and overwrites the HTML result set above.
            result.setText(getContent(R.string.KEY_ERROR_NETWORK, R.string.ERROR_NETWORK));
        }
    }

}
