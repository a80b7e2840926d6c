/*
 * Presents accounts as plain rows holding only the account name, using the generic item layout and
 * inflating a new row on every call.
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
import com.belnofen.ortho.items.AccountItem;

import java.util.ArrayList;

public class MemberSelectAdapter extends ArrayAdapter<AccountItem> {
	private static final String LOG_TAG = MemberSelectAdapter.class.getSimpleName();
	
	Activity context;
	
	public MemberSelectAdapter(Activity context, ArrayList<AccountItem> items) {
		super(context, R.layout.item, items);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.item, null);
		
		TextView tName = (TextView) row.findViewById(R.id.itemName);
		// Only the name is shown; no other AccountItem field reaches the row.
		tName.setText(getItem(position).getName());

		return row;
	}

}
