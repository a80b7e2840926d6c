/*
 * Renders each pain type as a checkbox row inside the EmergencySelectType activity, to which the
 * context is cast. The checked state comes from that activity's painTypes list at the same
 * position, and changes go to its shared checkListener, which can tell rows apart by the position
 * tag.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.belnofen.ortho.EmergencySelectType;
import com.belnofen.ortho.R;
import com.belnofen.ortho.items.PainType;

import java.util.ArrayList;

public class PainTypeAdapter extends ArrayAdapter<PainType> {

	Activity context;
	
	public PainTypeAdapter(Activity context, ArrayList<PainType> items) {
		super(context, R.layout.emergency_item, items);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		EmergencySelectType se = (EmergencySelectType) context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.emergency_item, null);
		
		CheckBox chk = (CheckBox) row.findViewById(R.id.painCheck);
		chk.setText(getItem(position).getName());
		// The tag is the only link from the checkbox back to its list position.
		chk.setTag(position);
		// Attached before setChecked, so restoring a selected state below also invokes the
		// listener for this position.
		chk.setOnCheckedChangeListener(se.checkListener);
		chk.setChecked(se.painTypes.get(position).isSelected());
		
		return row;
	}
}
