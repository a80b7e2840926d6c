/*
 * Builds the main menu's rows from the main_menu table: rows come in ascending priority, those
 * whose value the caller lists are skipped, and the rest are packed into one-item or two-item
 * MenuItemCollections, with a held left tile carried between iterations.
 */
package com.belnofen.ortho.data;

import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.MenuItem;
import com.belnofen.ortho.items.MenuItemCollection;

import java.util.ArrayList;

/**
 * MenuDB manages the SQLite main_menu table
 */
public class MenuDB extends Database {

	public MenuDB(Context context) {
		super(context);
	}

	/**
	 * The menu rows by priority, less those whose value is in options, laid out as MenuItemAdapter
	 * draws them: an item with priority over 100 is a row of its own, the others two per row.
	 */
	public ArrayList<MenuItemCollection> getMenuItemsWithOptions(ArrayList<String> options) {
		ArrayList<MenuItemCollection> rows = new ArrayList<MenuItemCollection>();
		// Holds a tile waiting for a partner. Skipped options don't reset it, so with priorities
		// 10, 20 (left out) and 30, tiles 10 and 30 share a row.
		MenuItem left = null;
		Cursor c = db.query("main_menu", new String[]{"name", "value", "file_ext", "content", "menu_id", "priority"},
				null, null, null, null, "priority");
		if (c != null) {
			while (c.moveToNext()) {
				MenuItem item = new MenuItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getInt(4), c.getInt(5));

				/* LEAVE OUT THE OPTIONS */
				if (options != null && options.contains(item.getValue())) continue;

				/* WIDE ITEM ON ITS OWN ROW */
				if (item.getPriority() > 100) {
					// Flushing the held tile first keeps priority order: 10, 150, 20 give rows
					// [10], [150], [20], not [150] then [10, 20].
					if (left != null) rows.add(new MenuItemCollection(left));
					left = null;
					rows.add(new MenuItemCollection(item));
				}
				/* LEFT TILE */
				else if (left == null) {
					left = item;
				}
				/* RIGHT TILE */
				else {
					rows.add(new MenuItemCollection(left, item));
					left = null;
				}
			}
			c.close();
		}
		if (left != null) rows.add(new MenuItemCollection(left));
		return rows;
	}
}
