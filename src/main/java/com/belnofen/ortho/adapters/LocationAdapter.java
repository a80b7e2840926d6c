/*
 * Lists locations by name, each with an icon loaded from the private locations directory. Icon
 * files are those accepted by a NameFilter built from "location_mo_" plus the location id, and the
 * first match is decoded into a BitmapDrawable. When nothing matches, the layout's own icon is
 * left in place.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.data.NameFilter;
import com.belnofen.ortho.items.LocationItem;

import java.io.File;
import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<LocationItem> {
	public static final String LOG_TAG = LocationAdapter.class.getSimpleName();
	
	Activity context;
	
	public LocationAdapter(Activity context, ArrayList<LocationItem> locations) {
		super(context, R.layout.location_list_item, locations);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.location_list_item, null);
		
		TextView lName = (TextView) row.findViewById(R.id.locationName);
		lName.setText(getItem(position).getName());
		
		File cDir = context.getDir("locations", Context.MODE_PRIVATE);
		// For location id 3 the filter is built from location_mo_3.
		NameFilter nf = new NameFilter("location_mo_" + getItem(position).getLocationID());
		File[] files = cDir.listFiles(nf);
		
		// The icon view is fetched only when a file exists; otherwise the row keeps the icon set
		// in location_list_item.
		if(files.length> 0) {
			ImageView locIcon = (ImageView) row.findViewById(R.id.locationIcon);
			Drawable image = new BitmapDrawable(context.getResources(), files[0].getAbsolutePath());
			locIcon.setImageDrawable(image);
		}
		return row;
	}
}
