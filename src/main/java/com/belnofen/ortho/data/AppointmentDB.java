/*
 * Stores and reads a patient's appointments and the reminders attached to each one, using the
 * inherited db handle for every statement. Appointments live in the appointment table keyed by
 * apt_id and scoped by account_id, while reminders live in appointment_reminder and point back
 * through apt_id. Each read builds items from cursor columns by position and closes the cursor
 * before returning, so every query's column list must match its item constructor's argument order.
 * setReminders replaces an appointment's reminders, and getReminders supplies ReminderItem rows in
 * the shape setReminders takes.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.AptItem;
import com.belnofen.ortho.items.AptReminderItem;
import com.belnofen.ortho.items.ReminderItem;

import java.util.ArrayList;

/**
 * AppointmentDB manages the SQLite appointment and appointment_reminder tables
 */
public class AppointmentDB extends Database {

    public final String LOG_TAG = AppointmentDB.class.getSimpleName();

    public AppointmentDB(Context context) {
        super(context);
    }

    /**
     * Inserts an appointment with only its time and owning account, leaving note and treatment
     * columns for updateApt to fill. Returns the insert's row id narrowed to int.
     */
    public int addApt(int accountID, int dtime) {

        ContentValues values = new ContentValues();
        values.put("apt_time", dtime);
        values.put("account_id", accountID);
        return (int) db.insert("appointment", null, values);
    }

    /**
     * Lists every appointment of one account, newest apt_time first. Columns 0 to 5 map in order
     * to the AptItem constructor, and an empty list comes back when there are no rows or no
     * cursor.
     */
    public ArrayList<AptItem> getAllApts(int accountID) {

        Cursor cursor = db.query("appointment",
                new String[]{"apt_id", "apt_time", "note", "treatment_name", "treatment_id", "account_id"},
                "account_id=" + accountID,
                null, null, null, "apt_time desc");
        ArrayList<AptItem> items = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AptItem item = new AptItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Same as getAllApts but keeps only appointments strictly after dTime: with dTime 1000, a row
     * at 1000 is left out and one at 1001 is returned.
     */
    public ArrayList<AptItem> getAllAptsByTime(int accountID, int dTime) {

        Cursor cursor = db.query("appointment",
                new String[]{"apt_id", "apt_time", "note", "treatment_name", "treatment_id", "account_id"},
                "account_id=" + accountID +
                        " and apt_time>" + dTime,
                null, null, null, "apt_time desc");
        ArrayList<AptItem> items = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AptItem item = new AptItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Returns appointments of every account with the same strict apt_time > dTime cut and
     * newest-first order.
     */
    public ArrayList<AptItem> getAllAptsByTime(int dTime) {
        Cursor cursor = db.query("appointment",
                new String[]{"apt_id", "apt_time", "note", "treatment_name", "treatment_id", "account_id"},
                "apt_time>" + dTime,
                null, null, null, "apt_time desc");
        ArrayList<AptItem> items = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AptItem item = new AptItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * The loop keeps the last row read, so the result is null when no row has this id.
     */
    public AptItem getApt(int id) {

        AptItem item = null;
        Cursor cursor = db.query(true, "appointment",
                new String[]{"apt_id", "apt_time", "note", "treatment_name", "treatment_id", "account_id"},
                "apt_id=" + id,
                null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new AptItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
            }
            cursor.close();
        }

        return item;
    }

    public void deleteApt(long id) {
        db.delete("appointment", "apt_id=" + id, null);
    }

    /**
     * Deletes rows strictly before dTime. With the same dTime, a row whose apt_time equals dTime
     * is neither deleted here nor returned by getAllAptsByTime.
     */
    public void deletePastApt(int dTime) {
        db.delete("appointment", "apt_time <" + String.valueOf(dTime), null);
    }

    public void deleteAll() {
        db.delete("appointment", null, null);
    }

    public void deleteAptReminders(int aptID) {

        db.delete("appointment_reminder", "apt_id" +
                "=" + aptID, null);
    }

    /**
     * No order is requested, so reminders come back in whatever order the database yields.
     */
    public ArrayList<AptReminderItem> getAptReminders(int aptID) {
        Cursor cursor = db.query("appointment_reminder",
                new String[]{"apt_reminder_id", "apt_id", "name", "value", "dim"}, "apt_id=" + aptID,
                null, null, null, null);
        ArrayList<AptReminderItem> items = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AptReminderItem item = new AptReminderItem(cursor.getInt(0), cursor.getInt(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getString(4));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * True when at least one row changed, so an aptID with no matching row gives false.
     */
    public boolean updateAptTime(int aptID, int dtime) {

        ContentValues args = new ContentValues();
        args.put("apt_time", dtime);
        return db.update("appointment", args, "apt_id=" + aptID, null) > 0;
    }

    /**
     * Overwrites time, note and both treatment columns together; a null notes or treatmentName is
     * stored as NULL.
     */
    public boolean updateApt(int aptID, int dtime, String notes, String treatmentName, int treatmentID) {
        ContentValues args = new ContentValues();
        args.put("apt_time", dtime);
        args.put("note", notes);
        args.put("treatment_name", treatmentName);
        args.put("treatment_id", treatmentID);

        return db.update("appointment", args, "apt_id=" + aptID, null) > 0;
    }

    /**
     * Replaces rather than merges: existing reminders of aptID are deleted before the items are
     * inserted, so an empty list just clears them. rems must not be null, because the delete has
     * already run when the loop fails on it. The result is true whatever the inserts return.
     */
    public boolean setReminders(int aptID, ArrayList<ReminderItem> rems) {

        deleteAptReminders(aptID);
        for (int i = 0; i < rems.size(); i++) {
            ReminderItem item = rems.get(i);
            ContentValues values = new ContentValues();
            values.put("apt_id", aptID);
            values.put("name", item.getName());
            values.put("value", item.getValue());
            values.put("dim", item.getDim());
            db.insert("appointment_reminder", null, values);

        }
        return true;
    }

    /**
     * Reads the reminder table in reminder_id order as ReminderItem values, the type setReminders
     * stores against an appointment.
     */
    public ArrayList<ReminderItem> getReminders() {
        Cursor cursor = db.query("reminder",
                new String[]{"name", "value", "dim"}, null,
                null, null, null, "reminder_id");
        ArrayList<ReminderItem> items = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReminderItem item = new ReminderItem(cursor.getString(0),
                        cursor.getInt(1), cursor.getString(2));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

}
