/*
 * Adapter that shows a list of TreatmentItem values, one row each, by inflating the service_item
 * layout and writing each item's name into its serviceName text view.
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

public class ServiceItemAdapter extends ArrayAdapter<TreatmentItem>{
	Activity context;
	private static final String LOG_TAG = ServiceItemAdapter.class.getSimpleName();
	
	public ServiceItemAdapter(Activity context, ArrayList<TreatmentItem> items)
	{
		super(context, R.layout.service_item, items);
		this.context= context;
	}
	
	/**
	 * A new row is inflated on every call and convertView is not used; the item is looked up by
	 * index through ArrayAdapter.getItem, and only its name is shown.
	 */
	public View getView(final int index, View convertView, ViewGroup parent){
		View item=null;
		context.getPackageName();
		
		int lid = R.layout.service_item;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		item = li.inflate(lid, null);
		
		int rid = R.id.serviceName;
		TextView txt = (TextView) item.findViewById(rid);
		txt.setText(getItem(index).getName());
		return item;
	}

}
