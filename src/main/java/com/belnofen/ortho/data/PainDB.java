/*
 * Keeps the current emergency's choices in two tables. Pain types carry a selected flag that is
 * set to 1 or 0 in place, while each chosen tooth is a row of its own that is added or removed.
 * Every read returns a fresh list. Both pain-type reads sort by id, so the selected list follows
 * the same order as the full one.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.PainType;

import java.util.ArrayList;

/**
 * PainDB manages the pain_type table with its selection flag, and the tooth table that holds the
 * selected teeth of the current emergency.
 */
public class PainDB extends Database {

	public PainDB(Context context) {
		super(context);
	}

	/**
	 * Every pain type, in a fixed order (by id) so screens can restore by position. The items
	 * start unselected.
	 */
	public ArrayList<PainType> getPainTypes() {
		ArrayList<PainType> items = new ArrayList<PainType>();
		Cursor c = db.query("pain_type", new String[]{"pain_type_id", "name", "content"}, null, null, null, null,
				"pain_type_id");
		if (c != null) {
			while (c.moveToNext()) {
				items.add(new PainType(c.getInt(0), c.getString(1), c.getString(2)));
			}
			c.close();
		}
		return items;
	}

	/**
	 * Same columns and order as getPainTypes, limited to rows flagged 1. Each item is marked
	 * selected, because construction leaves it unselected.
	 */
	public ArrayList<PainType> getSelectedPainTypes() {
		ArrayList<PainType> items = new ArrayList<PainType>();
		Cursor c = db.query("pain_type", new String[]{"pain_type_id", "name", "content"}, "selected=1", null, null, null,
				"pain_type_id");
		if (c != null) {
			while (c.moveToNext()) {
				PainType item = new PainType(c.getInt(0), c.getString(1), c.getString(2));
				item.select();
				items.add(item);
			}
			c.close();
		}
		return items;
	}

	public void clearPainTypeSelection() {
		ContentValues vals = new ContentValues();
		vals.put("selected", 0);
		// A null where clause updates every row, so all pain types are reset at once.
		db.update("pain_type", vals, null, null);
	}

	public void selectPainType(int painTypeID, boolean selected) {
		ContentValues vals = new ContentValues();
		vals.put("selected", selected ? 1 : 0);
		// An id with no matching row changes nothing and raises no error.
		db.update("pain_type", vals, "pain_type_id=?", new String[]{String.valueOf(painTypeID)});
	}

	public void clearTeeth() {
		db.delete("tooth", null, null);
	}

	/**
	 * A selected tooth gets a row (once), an unselected one loses it.
	 */
	public void selectTooth(int toothID, boolean selected) {
		if (selected) {
			ContentValues vals = new ContentValues();
			vals.put("tooth_id", toothID);
			db.replace("tooth", null, vals);
		} else {
			// Deleting a tooth that has no row changes nothing.
			db.delete("tooth", "tooth_id=?", new String[]{String.valueOf(toothID)});
		}
	}

	/**
	 * The selected teeth in ascending order.
	 */
	public ArrayList<Integer> getSelectedTeeth() {
		ArrayList<Integer> teeth = new ArrayList<Integer>();
		Cursor c = db.query("tooth", new String[]{"tooth_id"}, null, null, null, null, "tooth_id");
		if (c != null) {
			while (c.moveToNext()) {
				teeth.add(c.getInt(0));
			}
			c.close();
		}
		return teeth;
	}
}
