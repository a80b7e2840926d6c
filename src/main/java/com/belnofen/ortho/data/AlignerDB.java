/*
 * Keeps per-account, per-arch aligner settings in the aligner table through the inherited db
 * handle. COLUMNS fixes the column order passed as the projection, and the COL_ constants index
 * into it both when reading cursor values and when naming columns to write, so the two must stay
 * in step. addAligner inserts a row holding only account and arch, and saveAlignerSettings later
 * fills in the other fields by ID.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.AlignerItem;

import java.util.ArrayList;

public class AlignerDB extends Database {
	public AlignerDB(Context ctx) {
		super(ctx);
	}

	/**
	 * Queries pass this array as the projection, so cursor column positions follow this order
	 * exactly.
	 */
	public static final String COLUMNS[] = {  "id",
												"current_aligner",
												"next_change_date",
												"alert_time", 
												"change_interval", 
												"total_aligners",
												"account_id",
												"arch",
												"start_date",
												"base_date"
												};

	/**
	 * Each value must equal the column's position in COLUMNS.
	 */
	public final int 	COL_ID = 0,
						COL_CURRENT_ALIGNER = 1,
						COL_NEXT_CHANGE = 2,
						COL_ALERT_TIME = 3,
						COL_CHANGE_INTERVAL = 4,
						COL_TOTAL_ALIGNERS = 5,
						COL_ACCOUNT_ID = 6,
						COL_ARCH = 7,
						COL_START = 8,
						COL_BASE = 9;

	public ArrayList<AlignerItem> selectAlignersForAccount(int accountID) {
		// Rows are sorted by arch ascending, so an account's aligners come back in arch order; the
		// list is empty when the account has none.
		Cursor cursor = db.query("aligner", COLUMNS, "account_id=" + accountID, null, null, null, "arch asc");
		ArrayList<AlignerItem> aligners= new ArrayList<AlignerItem>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				AlignerItem item = new AlignerItem();
				
					// Each column is read through its COL_ index, so the order of these
					// assignments does not matter.
					item.accountID = cursor.getInt(COL_ACCOUNT_ID); 
					item.alertTime = cursor.getInt(COL_ALERT_TIME); 
					item.alignerID = cursor.getInt(COL_ID); 
					item.arch = cursor.getInt(COL_ARCH); 
					item.changeInterval = cursor.getInt(COL_CHANGE_INTERVAL); 
					item.currentAligner = cursor.getInt(COL_CURRENT_ALIGNER); 
					item.nextChange = cursor.getInt(COL_NEXT_CHANGE); 
					item.startDate = cursor.getInt(COL_START); 
					item.totalAligners = cursor.getInt(COL_TOTAL_ALIGNERS);
				
				aligners.add(item);
			}
			cursor.close();
		}
		return aligners;
	}
	
	/**
	 * Returns null when no row has that ID; each pass replaces item, so with several matches the
	 * last row read would be returned.
	 */
	public AlignerItem selectAlignerWithID(int alignerID) {
		Cursor cursor = db.query("aligner", COLUMNS, "id=" + alignerID, null, null, null, null);
		AlignerItem item = null;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				item = new AlignerItem();
				item.accountID = cursor.getInt(COL_ACCOUNT_ID); 
				item.alertTime = cursor.getInt(COL_ALERT_TIME); 
				item.alignerID = cursor.getInt(COL_ID); 
				item.arch = cursor.getInt(COL_ARCH); 
				item.changeInterval = cursor.getInt(COL_CHANGE_INTERVAL); 
				item.currentAligner = cursor.getInt(COL_CURRENT_ALIGNER); 
				item.nextChange = cursor.getInt(COL_NEXT_CHANGE); 
				item.startDate = cursor.getInt(COL_START); 
				item.totalAligners = cursor.getInt(COL_TOTAL_ALIGNERS);
			}
			cursor.close();
		}
		return item;
	}
	
	/**
	 * Matches both account and arch; null comes back when nothing matches, and with more than one
	 * match the last row the cursor returns is kept.
	 */
	public AlignerItem selectAlignerWithAccountID(int accountID, int arch) {
		Cursor cursor = db.query("aligner", COLUMNS, "account_id=" + accountID + " and arch=" + arch, null, null, null, null);
		AlignerItem item = null;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				item = new AlignerItem();
				item.accountID = cursor.getInt(COL_ACCOUNT_ID); 
				item.alertTime = cursor.getInt(COL_ALERT_TIME); 
				item.alignerID = cursor.getInt(COL_ID); 
				item.arch = cursor.getInt(COL_ARCH); 
				item.changeInterval = cursor.getInt(COL_CHANGE_INTERVAL); 
				item.currentAligner = cursor.getInt(COL_CURRENT_ALIGNER); 
				item.nextChange = cursor.getInt(COL_NEXT_CHANGE); 
				item.startDate = cursor.getInt(COL_START); 
				item.totalAligners = cursor.getInt(COL_TOTAL_ALIGNERS);
			}
			cursor.close();
		}
		return item;
	}
	
	
	/**
	 * Returns aligner rows for all accounts in whatever order the database yields, as an empty
	 * list when the table is empty.
	 */
	public ArrayList<AlignerItem> selectAllAligners(){
		Cursor cursor = db.query("aligner", COLUMNS, null, null, null, null, null);
		ArrayList<AlignerItem> aligners = new ArrayList<AlignerItem>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				AlignerItem item = new AlignerItem();
				item.accountID = cursor.getInt(COL_ACCOUNT_ID); 
				item.alertTime = cursor.getInt(COL_ALERT_TIME); 
				item.alignerID = cursor.getInt(COL_ID); 
				item.arch = cursor.getInt(COL_ARCH); 
				item.changeInterval = cursor.getInt(COL_CHANGE_INTERVAL); 
				item.currentAligner = cursor.getInt(COL_CURRENT_ALIGNER); 
				item.nextChange = cursor.getInt(COL_NEXT_CHANGE); 
				item.startDate = cursor.getInt(COL_START); 
				item.totalAligners = cursor.getInt(COL_TOTAL_ALIGNERS);
				
				aligners.add(item);
			}
			cursor.close();
		}
		return aligners;
	}

	/**
	 * Writes the listed fields, including the ID itself, to the row whose id equals
	 * item.alignerID; if no row has that ID, nothing changes and no row is created.
	 */
	public void saveAlignerSettings(AlignerItem item) {
		ContentValues vals = new ContentValues();

		vals.put(COLUMNS[COL_ACCOUNT_ID], item.accountID);
		vals.put(COLUMNS[COL_ALERT_TIME], item.alertTime);
		vals.put(COLUMNS[COL_ARCH], item.arch);
		vals.put(COLUMNS[COL_CHANGE_INTERVAL], item.changeInterval);
		vals.put(COLUMNS[COL_CURRENT_ALIGNER], item.currentAligner);
		vals.put(COLUMNS[COL_ID], item.alignerID);
		vals.put(COLUMNS[COL_NEXT_CHANGE], item.nextChange);
		vals.put(COLUMNS[COL_START], item.startDate);
		vals.put(COLUMNS[COL_TOTAL_ALIGNERS], item.totalAligners);

		db.update("aligner", vals, "id=" + item.alignerID, null);
	}

	/**
	 * Only account_id and arch are supplied, so the other columns take whatever defaults the table
	 * defines. Returns the new row ID cast to int, or -1 when SQLite reports a failed insert.
	 */
	public int addAligner(int accountID, int arch) {
		ContentValues vals = new ContentValues();

		vals.put(COLUMNS[COL_ACCOUNT_ID], accountID);
		vals.put(COLUMNS[COL_ARCH], arch);

		return (int) db.insert("aligner", null, vals);
	}

	public void deleteAlignerWithID(int alignerID) {
		db.delete("aligner", "id=" + alignerID, null);
	}
	
	/**
	 * Removes every aligner row for the account, whatever its arch.
	 */
	public void deleteAlignersWithAccountID(int accountID){
		db.delete("aligner", "account_id=" + accountID, null);
	}

	/**
	 * count(*) yields one row whose first column is the total across all accounts; 0 is returned
	 * if the cursor is null.
	 */
	public int countAligners() {
		Cursor c = db.rawQuery("select count(*) from aligner", null);
		int count = 0;
		if (c != null) {
			while (c.moveToNext()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}
}
