/*
 * Lists outcare providers with a name line and an info line giving the city and, when known, the
 * distance in miles. Distances are formatted through one DecimalFormat created in the constructor
 * and shared by all rows.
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
import com.belnofen.ortho.items.OutcareProviderItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProviderAdapter extends ArrayAdapter<OutcareProviderItem> {

	Activity context;
	
	DecimalFormat dformat;
	
	public ProviderAdapter(Activity context, ArrayList<OutcareProviderItem> providerList) {
		super(context, R.layout.outcare_provider_item, providerList);
		this.context = context;
		
		// Keeps at most two decimals and drops trailing zeros, so 2.0 prints as 2 and 3.456 as
		// 3.46.
		dformat = new DecimalFormat("#.##");
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.outcare_provider_item, null);
		
		TextView title = (TextView)row.findViewById(R.id.providerTitle);
		title.setText(getItem(position).getName());
		
		String rDistance = "";
		// Any distance of -1 or below means unknown and shows the city alone; 0 still prints as 0
		// miles.
		if(getItem(position).getDistance() > -1) {
			rDistance = " - " + dformat.format(getItem(position).getDistance()) + " miles";
		}
		
		TextView info = (TextView)row.findViewById(R.id.providerInfo);
		info.setText(getItem(position).getCity() + rDistance);

		return row;
	}

}
