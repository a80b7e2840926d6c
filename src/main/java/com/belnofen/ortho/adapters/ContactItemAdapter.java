/*
 * Shows contacts as rows with an icon, a title that may be followed by office hours, and a name.
 * The icon is looked up in the app's private contacts directory among files accepted by a
 * NameFilter built from "contact_mo_" plus the contact id; when nothing matches, the bundled
 * contact_empty drawable is shown instead. The title view is hidden when its text is empty.
 */
package com.belnofen.ortho.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.ortho.R;
import com.belnofen.ortho.data.NameFilter;
import com.belnofen.ortho.items.ContactItem;

import java.io.File;
import java.util.ArrayList;

public class ContactItemAdapter extends ArrayAdapter<ContactItem> {

	Activity context;
	
	public ContactItemAdapter(Activity context, ArrayList<ContactItem> contactList) {
		super(context, R.layout.contact_item, contactList);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.contact_item, null);
		String packageName = context.getPackageName();
		File cDir = context.getDir("contacts", Context.MODE_PRIVATE);
				
		// For contact id 7 the filter is built from contact_mo_7.
		NameFilter nf = new NameFilter("contact_mo_" + getItem(position).getContactID());
		File[] files = cDir.listFiles(nf);
		
		ImageView imgIcon = (ImageView) row.findViewById(R.id.icon);
		// Only the first returned file is used; the platform does not specify the order of
		// listFiles.
		if(files.length> 0) {
			Drawable image = new BitmapDrawable(context.getResources(), files[0].getAbsolutePath());
			imgIcon.setImageDrawable(image);
		} else {
			imgIcon.setImageResource(R.drawable.contact_empty);
		}
		
		TextView tTitle = (TextView) row.findViewById(R.id.contactMenuTitle);
		tTitle.setText(getItem(position).getTitle());
		
		if(!getItem(position).getHours().equals("")) {
			// The hours follow an HTML line break and the combined text is parsed as HTML so the
			// break renders, which means markup in the title is parsed too.
			tTitle.setText(Html.fromHtml(tTitle.getText() + "<br>" + getItem(position).getHours(), null, null), TextView.BufferType.SPANNABLE);
		}
		
		// Checked after the hours are appended, so a row with hours but no title still shows this
		// view; GONE also removes its space from the layout.
		if(tTitle.getText().equals("")) {
			tTitle.setVisibility(View.GONE);
		}
		
		TextView tName = (TextView) row.findViewById(R.id.contactMenuName);
		tName.setText(getItem(position).getName());
		
		return row;
	}
}
