/*
 * Gives typed reads and writes over the settings flags and the server-filled content tables,
 * through the db opened by Database. Single-value reads take the one row a limited cursor gives
 * and fall back to a default when nothing matches: 0, defaultContent or an empty item. Callers
 * therefore never get null from them. Every call needs open() first, as EmergencyService does
 * around getSetting and setSetting.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.SpecialItem;

import java.util.ArrayList;

/**
 * Settings flags and the content tables the server fills: content, the special-layout tables
 * (education, doctor, special, social, links), page and facebook.
 */
public class InfoDB extends Database {

	public InfoDB(Context context) {
		super(context);
	}

	/**
	 * A setting that was never set reads 0.
	 */
	public int getSetting(String name) {
		int value = 0;
		// The limit leaves at most one row, so the loop assigns at most once.
		Cursor c = db.query("setting", new String[]{"value"}, "name=?", new String[]{name}, null, null, null, "1");
		if (c != null) {
			while (c.moveToNext()) {
				value = c.getInt(0);
			}
			c.close();
		}
		return value;
	}

	/**
	 * Adds the setting when it is missing, otherwise replaces its value.
	 */
	public void setSetting(String name, int value) {
		ContentValues vals = new ContentValues();
		vals.put("name", name);
		vals.put("value", value);
		// name is the table's primary key, so replace deletes any old row and inserts the new one,
		// never leaving two rows for one name.
		db.replace("setting", null, vals);
	}

	/**
	 * The stored text for the key, or defaultContent when there is none.
	 */
	public String getContent(String key, String defaultContent) {
		String content = defaultContent;
		Cursor c = db.query("content", new String[]{"content"}, "value=?", new String[]{key}, null, null, null, "1");
		if (c != null) {
			while (c.moveToNext()) {
				// A null stored text keeps the default. The content table has no unique key, so
				// when a key appears twice only the first row found is used.
				if (c.getString(0) != null) content = c.getString(0);
			}
			c.close();
		}
		return content;
	}

	/**
	 * The table name comes from the callers' constants (education, doctor, special, social,
	 * links). Without orderByPriority the rows keep the order they were stored in.
	 */
	public ArrayList<SpecialItem> getSpecials(String table, boolean orderByPriority) {
		ArrayList<SpecialItem> items = new ArrayList<SpecialItem>();
		Cursor c = db.query(table, new String[]{"id", "title", "content", "file_ext"}, null, null, null, null,
				orderByPriority ? "priority" : null);
		if (c != null) {
			while (c.moveToNext()) {
				items.add(new SpecialItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
			}
			c.close();
		}
		return items;
	}

	public int countSpecials(String table) {
		// count(*) always yields one row, so this is the table's row count and 0 for an empty
		// table.
		return count("select count(*) from " + table, null);
	}

	/**
	 * Counts the treatment notes whose note type is the description.
	 */
	public int countTreatmentDescriptions() {
		// The join ties each note to its type, so only notes whose type has the value
		// "description" are counted.
		return count("select count(*) from treatment_note n join note_type t on t.note_type_id = n.note_type_id"
				+ " where t.value = ?", new String[]{"description"});
	}

	/**
	 * The links table carries no menu column, so every link is returned, ordered by priority, each
	 * marked with the menu it was asked for.
	 */
	public ArrayList<SpecialItem> getLinks(int menuID) {
		ArrayList<SpecialItem> items = getSpecials("links", true);
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setMenuID(menuID);
		}
		return items;
	}

	/**
	 * The page whose value matches, or an empty item when there is none.
	 */
	public SpecialItem getPage(String value) {
		SpecialItem item = new SpecialItem(0, "", "", "");
		// A null value returns the empty item without querying.
		if (value == null) return item;
		Cursor c = db.query("page", new String[]{"id", "title", "content", "file_ext", "caption"}, "value=?", new String[]{value},
				null, null, "priority", "1");
		if (c != null) {
			while (c.moveToNext()) {
				item = new SpecialItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
				item.setCaption(c.getString(4));
			}
			c.close();
		}
		return item;
	}

	public ArrayList<SpecialItem> getFacebook() {
		ArrayList<SpecialItem> items = new ArrayList<SpecialItem>();
		Cursor c = db.query("facebook", new String[]{"id", "title", "content", "file_ext", "link"}, null, null, null, null,
				"priority");
		if (c != null) {
			while (c.moveToNext()) {
				// The five-argument item also carries the link column.
				items.add(new SpecialItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
			}
			c.close();
		}
		return items;
	}

	private int count(String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		int count = 0;
		if (c != null) {
			while (c.moveToNext()) {
				// Aggregate queries give one row; with no row at all the count stays 0.
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}
}
