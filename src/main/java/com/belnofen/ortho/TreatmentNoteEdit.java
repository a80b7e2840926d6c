/*
 * Creates, edits or deletes one treatment note. An aptTreatmentNoteID extra above 0 loads that
 * note into the title and content fields and shows the delete button. A value of 0 means a new
 * note, and the delete button is hidden. Save and delete share one listener that branches on the
 * clicked view's tag; saving requires a non-empty title. The typed text is kept across recreation
 * through the instance state.
 */
package com.belnofen.ortho;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnofen.ortho.data.TreatmentDB;
import com.belnofen.ortho.intents.MainActivity;
import com.belnofen.ortho.items.AptTreatmentNote;

public class TreatmentNoteEdit extends MainActivity {
	public final String LOG_TAG = TreatmentNoteEdit.class.getName();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("accountID", this.myAccount.getID());
		EditText txt = (EditText)this.findViewById(R.id.inpNoteTitle);
		// The title and content typed so far are saved, so unsaved edits survive recreation.
		outState.putString("noteTitle", txt.getText().toString());
		EditText contentTxt = (EditText)this.findViewById(R.id.inpNoteContent);
		outState.putString("noteContent", contentTxt.getText().toString());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		int accountID = inState.getInt("accountID");
		this.refreshAccount(accountID);
		
		EditText txt = (EditText)this.findViewById(R.id.inpNoteTitle);
		// The fields are filled after super restores state, so the saved text overwrites what
		// onCreate loaded from the database.
		txt.setText( inState.getString("noteTitle") );
		EditText contentTxt = (EditText)this.findViewById(R.id.inpNoteContent);
		contentTxt.setText(inState.getString("noteContent"));
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       	Log.d(LOG_TAG, "request code: "+requestCode);
       	
    	if(resultCode == App.FINISH_RESULT) {
    		// pass the result on to the caller
    		setResult(App.FINISH_RESULT);
    		finish();
    	}
    	else if(requestCode==App.MAIN_MENU_CODE) {
    		if(resultCode==App.MAIN_MENU_RESULT) {
    			setResult(App.MAIN_MENU_RESULT);
    			finish();
    		}
    	}
    	
    }
	
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.treatment_note_edit_screen);
		super.onCreate(savedInstanceState);

		int accountID = this.getIntent().getIntExtra("accountID", 0);
		this.refreshAccount(accountID);

		// A missing extra gives 0, the value that means a new note.
		int noteID = this.getIntent().getIntExtra("aptTreatmentNoteID", 0);

		if(noteID>0) {
			TreatmentDB tdb = new TreatmentDB(this);
			tdb.open();
			AptTreatmentNote note = tdb.getAptTreatmentNote(noteID);
			tdb.close();
			
			EditText txt = (EditText)this.findViewById(R.id.inpNoteTitle);
			txt.setText(note.getName());
			EditText contentTxt = (EditText)this.findViewById(R.id.inpNoteContent);
			contentTxt.setText(note.getContent());
		}

		Button btn = (Button)this.findViewById(R.id.saveNote);
		btn.setOnClickListener(continueListener);
		Button deleteBtn = (Button)this.findViewById(R.id.deleteNote);
		// Both buttons use continueListener, which tells them apart by their tags.
		deleteBtn.setOnClickListener(continueListener);

		if(noteID==0) {
			deleteBtn.setVisibility(View.GONE);
		}
	}

	public final View.OnClickListener continueListener = new View.OnClickListener() {

		public void onClick(View v) {
			// save or delete the note
			int aptTreatmentID = getIntent().getIntExtra("aptTreatmentID", 0);
			int noteID = getIntent().getIntExtra("aptTreatmentNoteID", 0);
			boolean doContinue = true;
			TreatmentDB tdb = new TreatmentDB(getApplicationContext());
			tdb.open();
			// The tag is compared as a string to "saveNote" or "deleteNote"; a view with no tag
			// throws NullPointerException here.
			if(v.getTag().equals("saveNote")) {
				EditText txt = (EditText)findViewById(R.id.inpNoteTitle);
				String name = txt.getText().toString();
				EditText contentTxt = (EditText)findViewById(R.id.inpNoteContent);
				String content = contentTxt.getText().toString();
				
				// Only an empty title is refused; a title of spaces passes. A refused title keeps
				// the screen open, and the database is still closed below.
				if(name.equals("")) {
					showAlert("Please provide a title for this note.");
					doContinue = false;
				}
				else {
					Log.d(LOG_TAG, "note id"+noteID);
					// A positive noteID updates that note, and 0 adds a note under aptTreatmentID.
					if(noteID>0) tdb.updateAptTreatmentNote(noteID, name, content);
					else tdb.addAptTreatmentNote(aptTreatmentID, name, content);
				}
			}
			else if(v.getTag().equals("deleteNote")) {
				tdb.deleteAptTreatmentNote(noteID);
			}
			// The database opened before the branch is closed on every path, including the refused
			// save.
			tdb.close();
			if(doContinue) finish();
		}
		
	};
	
}
