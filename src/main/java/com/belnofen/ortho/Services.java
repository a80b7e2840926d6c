/*
 * Lists treatments from TreatmentDB and, when one is tapped, opens its description as an HTML page
 * in WebContent. onCreate loads the account and the treatment list, then refreshData binds the
 * list to a ServiceItemAdapter with the click listener. setItemDetails looks up the tapped
 * treatment's note, wraps it with the app's style strings into an HTML page, and passes it as the
 * "htmlContent" extra. A main-menu result from WebContent closes this screen and is passed upward.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnofen.ortho.adapters.ServiceItemAdapter;
import com.belnofen.ortho.data.TreatmentDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.TreatmentItem;
import com.belnofen.ortho.items.TreatmentNote;

import java.util.ArrayList;

public class Services extends MainActivity {
    public final String LOG_TAG = Services.class.getName();

    private ArrayList<TreatmentItem> items;

    // show the details of the selected treatment
    public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView itemMenu = (ListView) findViewById(R.id.item_list);
            // The item comes from the adapter at the tapped position, so it is the treatment shown
            // in that row.
            TreatmentItem item = (TreatmentItem) itemMenu.getAdapter().getItem(position);

            // display the content
            setItemDetails(item);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // on save instance state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The account ID is saved so onRestoreInstanceState can reload the account after
        // recreation.
        outState.putInt("accountID", myAccount.getID());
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
        Log.d(LOG_TAG, "request code: " + requestCode);
        // Any other result is ignored and the list stays open.
        if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT)) {
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.item_list_screen);
        super.onCreate(savedInstanceState);

        int accountID = getIntent().getIntExtra("accountID", 0);
        refreshAccount(accountID);

        // get the treatments
        TreatmentDB tdb = new TreatmentDB(this);
        tdb.open();
        items = tdb.getTreatments();
        tdb.close();

        // refreshData reads the items field, so it must run after the treatments are loaded.
        refreshData();
    }

    public void refreshData() {
        ListView itemMenu = (ListView) findViewById(R.id.item_list);
        itemMenu.setAdapter(new ServiceItemAdapter(this, items));
        itemMenu.setOnItemClickListener(itemMenuListener);
    }

    public void setItemDetails(TreatmentItem item) {
        TreatmentDB tdb = new TreatmentDB(getApplicationContext());
        tdb.open();
        // A null note means the fallback "No information available" text is shown.
        TreatmentNote n = tdb.getDescription(item.getTreatmentID());
        tdb.close();

        // The three style resources are joined into one style block, followed by rules centring
        // .specialImage and capping image width at 300px.
        String webStyle = getString(R.string.WEB_HEADING) + getString(R.string.WEB_SUBHEADING) + getString(R.string.WEB_CONTENT);
        String content = "<html><head><style>" + webStyle + ".specialImage{width:100%;text-align:center;}img{max-width:300px;}</style></head><body>";
        String docImage = "";
        String desc = "No information available";
        if (n != null) {
            desc = n.getContent();
        }
        // The name and note go into the page unescaped, so markup in the note renders as HTML.
        // With no note, a treatment named "Braces" gives "<h2>Braces</h2>No information available"
        // followed by the line breaks.
        content += docImage + "<h2>" + item.getName() + "</h2>" + desc + "<br><br><br><br></body></html>";

        Intent i = new Intent();
        i.setClassName(getApplicationContext().getPackageName(), WebContent.class.getName());
        i.putExtra("accountID", myAccount.getID());
        i.putExtra("htmlContent", content);
        startActivityForResult(i, App.MAIN_MENU_CODE);
    }
}
