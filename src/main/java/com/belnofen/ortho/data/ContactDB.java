/*
 * Reads rows from the contact table as ContactItem values, mapping the seven queried columns by
 * position.
 */
package com.belnofen.ortho.data;

import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.ContactItem;

import java.util.ArrayList;

/**
 * ContactDB manages the SQLite contact table
 *
 */
public class ContactDB extends Database {

    public ContactDB(Context context) {
        super(context);
    }

    /**
     * Lists all contacts sorted by priority ascending, or an empty list when there are none.
     */
    public ArrayList<ContactItem> getContacts() {
        ArrayList<ContactItem> items = new ArrayList<ContactItem>();
        Cursor cursor = db.query("contact",
                new String[]{"contact_id", "name", "title", "phone", "email", "content", "file_ext"}, null, null,
                null, null, "priority");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new ContactItem(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6)));
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Looks up one contact by id. The priority ordering only matters if several rows share the id,
     * and then the last one read is returned; null means no match.
     */
    public ContactItem getContact(int contactID) {
        ContactItem item = null;

        Cursor cursor = db.query("contact",
                new String[]{"contact_id", "name", "title", "phone", "email", "content", "file_ext"},
                "contact_id=" + contactID, null, null, null, "priority");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new ContactItem(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6));
            }
            cursor.close();
        }
        return item;
    }
}
