/*
 * Reads the client profile, its locations and version entries through the inherited db handle,
 * turning each cursor row into an item by column position. Single-record lookups keep the last row
 * read and return null when nothing matches, while list methods return an empty list instead.
 * Nothing here writes to the database.
 */
package com.belnofen.ortho.data;

import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.ClientItem;
import com.belnofen.ortho.items.Item;
import com.belnofen.ortho.items.LocationItem;
import com.belnofen.ortho.items.VersionItem;

import java.util.ArrayList;

/**
 * ClientDB manages the SQLite client and related tables
 *
 */
public class ClientDB extends Database {

    public ClientDB(Context context) {
        super(context);
    }

    /**
     * Wraps the hours text of the first client row in an Item labelled Hours, or returns null when
     * the client table is empty.
     */
    public Item getHours() {
        Item item = null;
        String fields[] = {"hours"};
        Cursor cursor = db.query("client", fields, null,
                null, null, null, null, "1");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new Item("Hours", cursor.getString(0));
            }
            cursor.close();
        }
        return item;
    }
    /**
     * Lists every client row with only its address and file columns, in no requested order; the
     * seven columns map by position to the short ClientItem constructor.
     */
    public ArrayList<ClientItem> getClientSelection() {
        ArrayList<ClientItem> items = new ArrayList<>();
        Cursor cursor = db.query("client",
                new String[]{"client_id", "name", "address", "city", "state", "zip", "file_ext"}, null,
                null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ClientItem item = new ClientItem(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Reads the first client row into the full ClientItem constructor. The twenty columns map by
     * position, with update_interval at index 13 and type_id at 18 read as ints and all others as
     * strings, so the column list and the constructor must change together.
     */
    public ClientItem getClient() {
        ClientItem item = null;

        Cursor cursor = db.query("client",
                new String[]{"client_id", "name", "support_email", "emergency_email", "appointment_email",
                        "emergency_phone", "emergency_sms", "company_name", "address", "city", "state", "zip",
                        "website", "update_interval", "file_ext", "hours", "support_phone", "display_name",
                        "type_id", "newsletter"}, null,
                null, null, null, null, "1");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new ClientItem(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12), cursor.getInt(13),
                        cursor.getString(14), cursor.getString(15), cursor.getString(16),
                        cursor.getString(17), cursor.getInt(18), cursor.getString(19));
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Sorted by priority ascending, so the lowest priority value comes first.
     */
    public ArrayList<LocationItem> getLocations() {
        ArrayList<LocationItem> items = new ArrayList<>();
        Cursor cursor = db.query("location",
                new String[]{"location_id", "name", "address", "city", "state", "zip", "content", "file_ext"},
                null, null,
                null, null, "priority");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new LocationItem(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7)));
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Fetches one location by id, or null if none matches.
     */
    public LocationItem getLocation(int locationID) {
        LocationItem item = null;

        Cursor cursor = db.query("location",
                new String[]{"location_id", "name", "address", "city", "state", "zip", "content", "file_ext"},
                "location_id=" + locationID,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new LocationItem(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7));
            }
            cursor.close();
        }
        return item;
    }
    /**
     * Binds name as a selection argument rather than splicing it into the clause. With duplicate
     * names the last row wins; null means the name is absent.
     */
    public VersionItem getVersion(String name) {
        Cursor cursor = db.query("version", new String[]{"name", "value"}, "name=?", new String[]{name}, null, null, null);
        VersionItem item = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new VersionItem(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return item;
    }
    /**
     * Returns only version rows whose level is 1, in no requested order.
     */
    public ArrayList<VersionItem> getVersions() {
        ArrayList<VersionItem> items = new ArrayList<>();
        String fields[] = {"name", "value"};
        Cursor cursor = db.query("version", fields, "level=1", null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new VersionItem(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return items;
    }

}
