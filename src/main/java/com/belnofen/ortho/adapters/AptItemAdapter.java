/*
 * Renders appointment rows, each with a treatment name and either a formatted date and time or a
 * placeholder. An item whose id is -1 is inflated from member_list_item instead of apt_item, so
 * both layouts must provide treatmentName and aptTime views. Times are epoch seconds converted
 * through the adapter's shared Calendar.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.Util;
import com.belnofen.ortho.items.AptItem;

import java.util.ArrayList;
import java.util.Calendar;

public class AptItemAdapter extends ArrayAdapter<AptItem> {

	Activity context;
	
	Calendar cal;
	
	public AptItemAdapter(Activity context, ArrayList<AptItem> appts) {
		super(context, R.layout.apt_item, appts);
		this.context = context;
		
		cal = Calendar.getInstance();
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		AptItem apt = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// An id of -1 picks the alternate layout; every other id uses apt_item.
		if(apt.getAptID() == -1) {
			row = inflater.inflate(R.layout.member_list_item, null);
		} else {
			row = inflater.inflate(R.layout.apt_item, null);
		}

		TextView tName = (TextView) row.findViewById(R.id.treatmentName);
		TextView aptTime = (TextView) row.findViewById(R.id.aptTime);
		
		tName.setText(apt.getTreatmentName());
		// Only a positive time is formatted; zero or a negative value falls to the placeholder
		// branch.
		if(apt.getAptTime() > 0) {
			cal.setTimeInMillis((long)(apt.getAptTime() * 1000));

			String tDate = Util.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK));
			// HOUR is the 12-hour field (0 to 11), so it is paired with AM_PM for the formatter.
			String tTime = Util.formatTime(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
			
			aptTime.setText(tDate + " at " + tTime);
		} else {
			// Without a time, only a positive id gets the placeholder; ids of 0 or -1 keep the
			// layout's own text.
			if(apt.getAptID() > 0) {
				aptTime.setText("No appointment set");
			}
		}

		return row;
	}
}
