/*
 * Shows a list of string pairs, rendering only the first string of each pair in the stateTitle
 * text view of a freshly inflated outcare_state_item row; the second string is not displayed here.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnofen.ortho.R;

import java.util.ArrayList;

public class StateAdapter extends ArrayAdapter<Pair<String,String>>{
	Activity context;
	public static final String LOG_TAG = StateAdapter.class.getSimpleName();
	
	public StateAdapter(Activity context, ArrayList<Pair<String,String>> items)
	{
		super(context, R.layout.outcare_state_item, items);
		this.context= context;
	}
	
	public View getView(final int index, View convertView, ViewGroup parent){
		View item=null;
		int lid = R.layout.outcare_state_item;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		item = li.inflate(lid, null);
		
		int rid = R.id.stateTitle;
		TextView txt = (TextView) item.findViewById(rid);
		// toString is called on the pair's first value, so a null first value throws here.
		txt.setText(getItem(index).first.toString());
		return item;
	}

	
}
