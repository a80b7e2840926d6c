/*
 * Renders each AptTreatmentItem as a row with its name, an appointment button and a nested list of
 * its notes. Clicks go to listeners owned by the host activity, which must be a TreatmentNotes;
 * each note row carries its note ID as its tag so one shared listener can tell rows apart, and tag
 * 0 marks the extra add row.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.TreatmentNotes;
import com.belnofen.ortho.items.AptTreatmentItem;

import java.util.ArrayList;
import java.util.Calendar;

public class TreatmentItemAdapter extends ArrayAdapter<AptTreatmentItem>{
	Activity context;
	/**
	 * One Calendar instance is reused by every getView call.
	 */
	private Calendar cal = Calendar.getInstance();
	public static final String LOG_TAG = TreatmentItemAdapter.class.getSimpleName();
	
	public TreatmentItemAdapter(Activity context, ArrayList<AptTreatmentItem> items)
	{
		super(context, R.layout.treatment_item, items);
		this.context= context;
	}
	
	public View getView(final int index, View convertView, ViewGroup parent){
		AptTreatmentItem item = getItem(index);
		int lid = R.layout.treatment_item;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = li.inflate(lid, null);
		
		// The appointment time is scaled by 1000 from seconds to milliseconds, so 1.5 becomes
		// 1500; anything below a millisecond is dropped by the long cast.
		cal.setTimeInMillis((long) (item.getAptTime() * 1000.0));
		int rid = R.id.treatmentItemTitle;
		TextView txt = (TextView) row.findViewById(rid);
		txt.setText(item.getName());
		
		LinearLayout aptAdd = (LinearLayout) row.findViewById(R.id.btnApt);		
		// The cast throws ClassCastException if the adapter was built with any Activity other than
		// TreatmentNotes.
		aptAdd.setOnClickListener(((TreatmentNotes) context).aptButtonListener);
		
		LinearLayout listHolder = (LinearLayout) row.findViewById(R.id.notesList);
		for(int i=0; i < item.getNotes().size(); i++)
		{
			View listItem = li.inflate(R.layout.treatment_note_item, null);
			rid = R.id.treatmentNoteTitle;
			
			TextView txt1 = (TextView) listItem.findViewById(rid);
			txt1.setText(item.getNotes().get(i).getName());
			
			TextView txt2 = (TextView) listItem.findViewById(R.id.treatmentNoteContent);
			txt2.setText(item.getNotes().get(i).getContent());

			listItem.setTag(item.getNotes().get(i).getAptTreatmentNoteID());
			
			listItem.setOnClickListener(((TreatmentNotes) context).noteButtonListener);
			
			listHolder.addView(listItem);
		}
		// The add row appears only for items whose treatment ID is above 0; an ID of 0 or less
		// shows just the existing notes.
		if( item.getAptTreatmentID() > 0 ){
			View listItem = li.inflate(R.layout.treatment_note_item, null);
			TextView txt1 = (TextView) listItem.findViewById(R.id.treatmentNoteTitle);
			txt1.setText(" + Add Note");
			// setPadding works in pixels: top becomes 40 and bottom 30, while left and right keep
			// the layout's values.
			listItem.setPadding(listItem.getPaddingLeft(), 40, listItem.getPaddingRight(), 30);
			
			TextView txt2 = (TextView) listItem.findViewById(R.id.treatmentNoteContent);
			txt2.setVisibility(View.GONE);
			
			listItem.setTag(0); //0 indicates a new note to be added
			listItem.setOnClickListener(((TreatmentNotes) context).noteButtonListener);
			listHolder.addView(listItem);
		}
		return row;
	}

}
