/*
 * Reads email templates through the db opened by Database, so each call must come between open()
 * and close().
 */
package com.belnofen.ortho.data;

import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.EmailItem;

import java.util.ArrayList;

/**
 * EmailDB manages the SQLite email table. The row whose value is "recommend" is the referral
 * template; the others are the subjects a patient can choose.
 */
public class EmailDB extends Database {

	public static final String RECOMMEND = "recommend";

	public EmailDB(Context context) {
		super(context);
	}

	public ArrayList<EmailItem> getSubjects() {
		ArrayList<EmailItem> items = new ArrayList<EmailItem>();
		// The is null test keeps rows that have no value: in SQL, null<>'recommend' is not true,
		// so those rows would otherwise drop out. Rows come in ascending priority.
		Cursor c = db.query("email", new String[]{"subject", "body"}, "value is null or value<>?", new String[]{RECOMMEND},
				null, null, "priority");
		if (c != null) {
			while (c.moveToNext()) {
				items.add(new EmailItem(c.getString(0), c.getString(1)));
			}
			c.close();
		}
		return items;
	}

	/**
	 * Null when there is no referral template.
	 */
	public EmailItem getRecommend() {
		EmailItem item = null;
		// Limited to one row, the one with the lowest priority value.
		Cursor c = db.query("email", new String[]{"subject", "body"}, "value=?", new String[]{RECOMMEND},
				null, null, "priority", "1");
		if (c != null) {
			while (c.moveToNext()) {
				item = new EmailItem(c.getString(0), c.getString(1));
			}
			c.close();
		}
		return item;
	}
}
