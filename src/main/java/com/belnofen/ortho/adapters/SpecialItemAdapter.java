/*
 * Lists SpecialItem entries as rows with an icon and a title, built from the special_item layout.
 * The icon is chosen in order: first a file in the app's private folder matched by NameFilter
 * against fileName plus the item's ID, then a drawable resource with that same name, and the icon
 * view is hidden when neither is found.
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
import com.belnofen.ortho.items.SpecialItem;

import java.io.File;
import java.util.ArrayList;

public class SpecialItemAdapter extends ArrayAdapter<SpecialItem> {
	Activity context;
	/**
	 * folderName names the private directory opened through getDir, and fileName is the prefix
	 * joined to each item ID to build both the file filter and the drawable name.
	 */
	String folderName = "";
	String fileName = "";
	
	private static final String LOG_TAG = SpecialItemAdapter.class.getSimpleName();
	
	public SpecialItemAdapter(Activity context, ArrayList<SpecialItem> items, String folderName, String fileName)
	{
		super(context, R.layout.special_item, items);
		this.context= context;
		this.folderName = folderName;
		this.fileName = fileName;
	}
	
	public View getView(final int index, View convertView, ViewGroup parent){
		View item=null;
		context.getPackageName();
		
		int lid = R.layout.special_item;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		item = li.inflate(lid, null);
		
		File cDir = context.getDir(folderName, Context.MODE_PRIVATE);
		// The filter string is the prefix followed by the ID, so prefix "special" and ID 7 give
		// "special7"; NameFilter decides how a file name is compared with it.
		NameFilter nf = new NameFilter(this.fileName + getItem(index).getID());
		File[] files = cDir.listFiles(nf);
		Log.d(LOG_TAG, "files: " + files.length);
		
		int rid = R.id.specialIcon;
		ImageView icon = (ImageView) item.findViewById(rid);
		
		if(files.length > 0)
		{
			// Only the first matching file is used, and Java gives no ordering guarantee for
			// listFiles results, so with several matches the choice is not fixed.
			Drawable drbl = new BitmapDrawable( context.getResources(), files[0].getAbsolutePath());
			icon.setImageDrawable(drbl);				
		}else{
			int id = getItem(index).getID();
			// getIdentifier returns 0 when no drawable of that name exists in the package, which
			// sends the row to the branch that hides the icon.
			int cid = context.getResources().getIdentifier(this.fileName + id, "drawable",context.getPackageName());
			if(cid > 0){
				icon.setImageResource(cid);
			}else{
				icon.setVisibility(View.GONE);
			}
		}
		
		rid = R.id.specialName;
		TextView txt = (TextView) item.findViewById(rid);
		txt.setText(getItem(index).getTitle());
		return item;
	}

}
