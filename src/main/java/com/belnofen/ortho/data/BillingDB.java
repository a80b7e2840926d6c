/*
 * Loads and saves a single billing record in the billing table, with saveBilling choosing between
 * update and insert from the record's billingID.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.BillingItem;

/**
 * BillingDB manages the SQLite billing table
 */
public class BillingDB extends Database {

    public BillingDB(Context context) {
        super(context);
    }

    /**
     * The limit of 1 reads at most one row. An empty table still yields a BillingItem whose fields
     * stay as its constructor set them; null comes back only when no cursor is returned.
     */
    public BillingItem getBilling() {
        BillingItem item = null;

        Cursor cursor = db.query("billing",
                new String[]{"billing_id", "billing_key", "first_name", "last_name", "address", "zip", "phone",
                        "email", "cards", "last_amount", "last_comments"}, null,
                null, null,  null, null, "1");
        if (cursor != null) {
            item = new BillingItem();
            while (cursor.moveToNext()) {
                item.billingID = cursor.getInt(0);
                item.billingKey = cursor.getString(1);
                item.firstName = cursor.getString(2);
                item.lastName  = cursor.getString(3);
                item.address = cursor.getString(4);
                item.zip = cursor.getString(5);
                item.phone = cursor.getString(6);
                item.email = cursor.getString(7);
                item.cards = cursor.getString(8);
                item.lastAmount = cursor.getString(9);
                item.lastComments = cursor.getString(10);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * A billingID above zero updates that row and returns the same id, whether or not a row
     * matched; zero or less inserts and returns the new row id. For example, an item with
     * billingID 0 is inserted and gets its id from the insert.
     */
    public long saveBilling(BillingItem item) {
        long retID = item.billingID;

        ContentValues values = new ContentValues();
        values.put("billing_key", item.billingKey);
        values.put("first_name", item.firstName);
        values.put("last_name", item.lastName);
        values.put("address", item.address);
        values.put("zip", item.zip);
        values.put("phone", item.phone);
        values.put("email", item.email);
        values.put("cards", item.cards);
        values.put("last_amount", item.lastAmount);
        values.put("last_comments", item.lastComments);

        if (item.billingID > 0) {
            db.update("billing", values, "billing_id=" + item.billingID, null);
        } else {
            retID = db.insert("billing", null, values);
        }
        return retID;
    }
}
