/*
 * Lists treatments read once from TreatmentDB and, on a tap, builds an HTML page from that
 * treatment's care notes, then opens WebContent with it. The account ID arrives as an intent extra
 * and survives recreation through instance state. Either way it is passed to refreshAccount. The
 * list carries a header row that cannot be clicked. The result that comes back from WebContent
 * decides whether this screen stays or closes as well.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnofen.ortho.adapters.TreatmentSelectAdapter;
import com.belnofen.ortho.data.TreatmentDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.TreatmentItem;
import com.belnofen.ortho.items.TreatmentNote;

import java.util.ArrayList;

public class TreatmentSelect extends MainActivity {
	public final String LOG_TAG = TreatmentSelect.class.getName();
	/**
	 * Filled from the database only in onCreate; refreshData wraps this same list in a new adapter
	 * and never reads the database again.
	 */
	private ArrayList<TreatmentItem> items;

	public TreatmentSelect() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onRestoreInstanceState can rebuild the account through refreshAccount after the
		// activity is recreated.
		outState.putInt("accountID", myAccount.getID());
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		refreshAccount(accountID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "request code: " + requestCode);
		// Checked before the request code, so a WebContent that closed normally never reaches the
		// main-menu branch and this screen stays open.
		if (resultCode == App.FINISH_RESULT) {
			// WebContent closed normally; stay on this screen
		}
		else if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				// Passes MAIN_MENU_RESULT on to the caller before finishing, so each screen in the
				// chain closes in turn.
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.item_list_screen);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra yields account ID 0, which is handed to refreshAccount unchanged.
		int accountID = intent.getIntExtra("accountID", 0);
		refreshAccount(accountID);

		TreatmentDB tdb = new TreatmentDB(this);
		tdb.open();
		// Open, read and close happen together; after this the treatments live only in memory.
		items = tdb.getTreatments();
		tdb.close();
		
		ListView itemMenu = (ListView) findViewById(R.id.item_list);
		// Added before refreshData sets the adapter, as older Android versions require. The null
		// data and false isSelectable keep the header from being clicked.
		itemMenu.addHeaderView(getLayoutView(R.layout.treatment_select_header), null, false);

		itemMenu.setOnItemClickListener(itemMenuListener);

		refreshData();
	}

	public void refreshData() {
		ListView itemMenu = (ListView) findViewById(R.id.item_list);
		
		itemMenu.setAdapter(new TreatmentSelectAdapter(this,
				items));
	}

	public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListView itemMenu = (ListView) findViewById(R.id.item_list);
			// Once a header is added, getAdapter returns the wrapping adapter, which counts the
			// header. So position 1 maps to the first treatment, and the raw position can be used
			// directly.
			TreatmentItem titem = (TreatmentItem) itemMenu.getAdapter().getItem(position);
			
			TreatmentDB tdb = new TreatmentDB(getApplicationContext());
			tdb.open();
			Log.d("TreatmentSelect", "TreatmentID: " + titem.getTreatmentID());
			// Each note adds an h4 heading with its name, followed by its content, which is
			// inserted as HTML and rendered as such.
			ArrayList<TreatmentNote> notes = tdb.getCareNotes(titem.getTreatmentID());
			tdb.close();
			String noteContent = "";
			for (int i = 0; i < notes.size(); i++) {
				noteContent += "<h4>" + notes.get(i).getName() + "</h4>";
				noteContent += notes.get(i).getContent();
			}
			
			// The fallback appears only when there are no notes at all. One note with an empty
			// name and empty content still yields "<h4></h4>", so no fallback is shown.
			if (noteContent.equals(""))
				noteContent = "No information available.";
			
			Intent intent = new Intent();
			String style = "<style>body{font-size:16px;font-family:Arial;color:#000000;padding:10px;line-height:22px;}" +
					" h3{padding-bottom:5px;margin-bottom:0px;color:#1462b5;}" +
					" .imageHolder{display:block;width:290px;text-align:center;}" +
					" img{max-width:290px;max-height:200px;}" +
					" div{font-weight:normal;font-size:14px;}</style>";
			// The page holds the style, the treatment name as an h3 and the collected notes inside
			// a div, which the style sets at 14px.
			String content = "<html><head><title>Treatment Notes</title>" + style + "<body>";
			content += "<h3>" + titem.getName() + "</h3>";
			content += "<div>" + noteContent + "</div>";

			content += "<br>";

			content += "</body></html>";
			
			intent.setClassName(getApplicationContext().getPackageName(), WebContent.class.getName());
			intent.putExtra("htmlContent", content);
			// Sent with MAIN_MENU_CODE, so onActivityResult above handles the reply.
			startActivityForResult(intent, App.MAIN_MENU_CODE);
		}

	};
}
