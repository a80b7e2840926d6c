/*
 * Shows SpecialItem messages as text-only rows in the special_item layout, hiding the layout's
 * icon and placing each item's content in the specialName view. A new row is inflated on every
 * call.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.items.SpecialItem;

import java.util.ArrayList;

public class FacebookItemAdapter extends ArrayAdapter<SpecialItem> {
	private static final String LOG_TAG = SpecialItemAdapter.class.getSimpleName();
	
	Activity context;
	
	public FacebookItemAdapter(Activity context, ArrayList<SpecialItem> facebookMessages) {
		super(context, R.layout.special_item, facebookMessages);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.special_item, null);
		String packageName = context.getPackageName();

		ImageView imgView = (ImageView) row.findViewById(R.id.specialIcon);
		// GONE rather than INVISIBLE, so the icon takes no space and the text is laid out as if
		// the icon were absent.
		imgView.setVisibility(View.GONE);
		
		TextView tName = (TextView) row.findViewById(R.id.specialName);
		// Uses the item's content, not its name, as the row text.
		tName.setText(getItem(position).getContent());
		

		return row;
	}

}
