/*
 * Shows each PostopItem's name as a single line of text from the postop_item layout, inflating a
 * new row on every call.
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
import com.belnofen.ortho.items.PostopItem;

import java.util.ArrayList;

public class PostopItemAdapter extends ArrayAdapter<PostopItem> {
	
	Activity context;
	
	public PostopItemAdapter(Activity context, ArrayList<PostopItem> menu) {
		super(context, R.layout.postop_item, menu);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.postop_item, null);
		
		TextView pTitle = (TextView) row.findViewById(R.id.postopTitle);
		// Only the item's name is displayed; clicks are not wired here, so any handling belongs to
		// the list that owns this adapter.
		pTitle.setText(getItem(position).getName());
		
		return row;
	}
	
}
