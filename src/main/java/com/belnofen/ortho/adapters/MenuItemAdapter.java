/*
 * Builds the main menu: each MenuItemCollection becomes one row with a left and a right cell whose
 * clicks go to listeners held by the MobileDentist activity. When the first item's priority is
 * above 100, the row shows one wide icon in icon3; otherwise items fill icon1 and icon2, and the
 * right cell is hidden when the collection has at most one item. Each icon comes from a file in
 * the private menu directory, or failing that from a drawable resource named by the item's value.
 * Client details are read once from ClientDB in the constructor.
 */
package com.belnofen.ortho.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnofen.ortho.MobileDentist;
import com.belnofen.ortho.R;
import com.belnofen.ortho.data.ClientDB;
import com.belnofen.ortho.data.NameFilter;
import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.MenuItem;
import com.belnofen.ortho.items.MenuItemCollection;

import java.io.File;
import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<MenuItemCollection> {
	public String LOG_TAG = MenuItemAdapter.class.getSimpleName();
	
	MobileDentist context;
	private String clientName = "";
	/**
	 * Loaded once in the constructor, which opens and closes ClientDB on its own.
	 */
	private ClientItem clientInfo;
	
	public MenuItemAdapter(MobileDentist context, ArrayList<MenuItemCollection> menu) {
		super(context, R.layout.main_item, menu);
		this.context = context;
		
		ClientDB cdb = new ClientDB(context);
		cdb.open();
		clientInfo = cdb.getClient();
		cdb.close();
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		Log.d("MenuItemAdapter", "Index: " + position);
		
		MenuItemCollection coll = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.main_item, null);
		
		ArrayList<ImageView> mImages = new ArrayList<ImageView>();
		
		LinearLayout lLeft = (LinearLayout) row.findViewById(R.id.menuLeft);
		LinearLayout lRight = (LinearLayout) row.findViewById(R.id.menuRight);
		
		ImageView iView1 = (ImageView) row.findViewById(R.id.icon1);
		ImageView iView2 = (ImageView) row.findViewById(R.id.icon2);
		ImageView iView3 = (ImageView) row.findViewById(R.id.icon3);
		
		FrameLayout flIcon3 = (FrameLayout) row.findViewById(R.id.fLayoutIcon3);
		flIcon3.setVisibility(View.GONE);
		
		LinearLayout mLeft = (LinearLayout) row.findViewById(R.id.menuLeft);
		LinearLayout mRight = (LinearLayout) row.findViewById(R.id.menuRight);
		// Both cells carry the row position so the activity's shared left and right listeners can
		// tell which collection was tapped.
		mLeft.setTag(position);
		mRight.setTag(position);
		
		mLeft.setOnClickListener(context.menuItemListenerLeft);
		mRight.setOnClickListener(context.menuItemListenerRight);

		// The first item alone decides the layout, so a collection must hold at least one item; a
		// priority of 150, for example, picks the single wide icon.
		if(coll.getItems().get(0).getPriority() > 100) {
			// In wide mode the list holds one view, in normal mode two; item i below draws into
			// mImages.get(i), so the item count must not exceed this size.
			mImages.add((ImageView) row.findViewById(R.id.icon3));
			iView1.setVisibility(View.GONE);
			flIcon3.setVisibility(View.VISIBLE);
		} else {
			mImages.add((ImageView) row.findViewById(R.id.icon1));
			mImages.add((ImageView) row.findViewById(R.id.icon2));
		}
		
		File cDir = context.getDir("menu", Context.MODE_PRIVATE);
		String fileName = "";
		
		for(int i = 0; i < coll.getItems().size(); i++) {
			
			int rid;
			
			if(clientInfo.getDisplayName().equals("")) {
				fileName = coll.getItems().get(i).getValue();
			} else {
				fileName = clientInfo.getDisplayName();
			}
			
			// The item's value is the name used to find its icon file.
			fileName = coll.getItems().get(i).getValue();
			Log.d(LOG_TAG, "FileName: " + fileName);
			
			// Items whose value is links have the menu id appended, so menu id 4 looks for links_4
			// instead of a shared file.
			if(fileName.equals("links")) {
				fileName = fileName + "_" + coll.getItems().get(i).getMenuID();
				Log.d(LOG_TAG, "ListFileName1: " + fileName);
			} else {
				Log.d(LOG_TAG, "Filename not equal to links");
			}
			
			NameFilter nf = new NameFilter(fileName);
			File[] files = cDir.listFiles(nf);

			if(files.length> 0) {
				// Only the first matching file is used.
				Drawable image = new BitmapDrawable(context.getResources(), files[0].getAbsolutePath());
				mImages.get(i).setImageDrawable(image);		
			} else {
				Log.d("MenuItemAdapter", "Items size: " + coll.getItems().size());
				Log.d("MenuItemAdapter", "Menu Name: " + coll.getItems().get(i).getName());
				// The fallback uses the raw value without any _id suffix; getIdentifier returns 0
				// when no drawable has that name, leaving the icon unchanged.
				rid = context.getResources().getIdentifier(coll.getItems().get(i).getValue(), "drawable", context.getPackageName());
				if(rid > 0) {
					mImages.get(i).setImageResource(rid);
				}
			}
		}
		
		// A collection with one item, including every wide row, hides the right cell entirely.
		if(coll.getItems().size() <= 1) {
			Log.d("MenuItemAdapter", "Items size: " + coll.getItems().size());
			LinearLayout lRightMenu = (LinearLayout)row.findViewById(R.id.menuRight);
			
			lRightMenu.setVisibility(View.GONE);
		}

		
		return row;
	}
}
