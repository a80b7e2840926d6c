/*
 * Adapter that lists TreatmentItem values by name, inflating a new row from the generic item
 * layout on every getView call and filling its itemName text view.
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
import com.belnofen.ortho.items.TreatmentItem;

import java.util.ArrayList;

public class TreatmentSelectAdapter extends ArrayAdapter<TreatmentItem>{
	Activity context;
	private static final String LOG_TAG = TreatmentSelectAdapter.class.getSimpleName();
	
	public TreatmentSelectAdapter(Activity context, ArrayList<TreatmentItem> items)
	{
		super(context, R.layout.item, items);
		this.context= context;
	}
	
	/**
	 * Only the name is shown; the item is found by index through getItem, and convertView and
	 * parent are not used.
	 */
	public View getView(final int index, View convertView, ViewGroup parent){
		View item=null;
	
		int lid = R.layout.item;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		item = li.inflate(lid, null);
		
		int rid = R.id.itemName;
		TextView txt = (TextView) item.findViewById(rid);
		txt.setText(getItem(index).getName());
		return item;
	}

	
}
