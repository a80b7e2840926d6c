/*
 * Lists client practices, each row showing a name, a one-line address and, when one is found, a
 * logo. It reuses the contact_item layout, putting the address into the view named
 * contactMenuTitle. Logos are files in the private logos directory accepted by a NameFilter built
 * from "logo_mo_" plus the client id; with no match the icon keeps whatever the layout defines.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.data.NameFilter;
import com.belnofen.ortho.items.ClientItem;

import java.io.File;
import java.util.ArrayList;

public class DentistAdapter extends ArrayAdapter<ClientItem> {

	public static final String LOG_TAG = DentistAdapter.class.getSimpleName();
	
	Activity context;
	
	public DentistAdapter(Activity context, ArrayList<ClientItem> clientList) {
		super(context, R.layout.contact_item, clientList);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.contact_item, null);
		
		TextView locName = (TextView) row.findViewById(R.id.contactMenuName);
		locName.setText(getItem(position).getName());
		
		TextView locAddress = (TextView) row.findViewById(R.id.contactMenuTitle);
		ClientItem c = getItem(position);
		// Joined as "address, city, state zip"; empty parts still leave their separators behind.
		locAddress.setText(c.getAddress() + ", " + c.getCity() + ", " + c.getState() + " " + c.getZip());
		
		ImageView locIcon = (ImageView) row.findViewById(R.id.icon);
		
		File cDir = context.getDir("logos", Context.MODE_PRIVATE);
		// For client id 12 the filter is built from logo_mo_12.
		NameFilter nf = new NameFilter("logo_mo_" + getItem(position).getClientID());
		File[] files = cDir.listFiles(nf);
		Log.d(LOG_TAG, files.length + " files with logo_" + getItem(position).getClientID());
		// Only the first matching file is used; without one, the layout's icon is left unchanged.
		if(files.length> 0) {
			Drawable image = new BitmapDrawable(context.getResources(), files[0].getAbsolutePath());
			locIcon.setImageDrawable(image);
		}
		
		return row;
	}
}
