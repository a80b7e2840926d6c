/*
 * Copies server data given as JSON into local tables, passing each table's rows to the insert,
 * delete and update calls of the db field inherited from Database. Most methods issue an
 * unconditional delete on their table first, then walk the JSON array and build one row per
 * element, mapping each JSON key to a snake_case column. A JSONException on one element is logged
 * and only that element is dropped, so the rest still load. updateClient deletes only when asked
 * and stores a single object, and updateVersions issues updates for existing version rows instead
 * of deleting and inserting. None of the methods reads what another wrote, so they need no call
 * order among themselves.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDB extends Database {

    /**
     * Only passes the context up; the db field and LOG_TAG used by every method are not declared
     * in this class.
     */
    public UpdateDB(Context context) {
        super(context);
    }

    /**
     * Builds one row from a single client object, and the del flag decides whether the delete call
     * with no condition runs first. With del false no delete is issued, so rows from earlier calls
     * are left alone by this method. All twenty keys are read before the insert call, so one
     * missing field, or a ClientID, UpdateInterval or PracticeTypeID that will not read as an int,
     * skips the whole row and only the exception text is logged.
     */
    public void updateClient(JSONObject client, boolean del)
    {
        // Runs before any parsing, so with del true the delete is issued even when the object then
        // fails to parse.
        if (del)    db.delete("client", null, null);
        Log.d(LOG_TAG, "updating client");
        ContentValues cv;
        try {
            cv = new ContentValues();
            cv.put("client_id", client.getInt("ClientID"));
            cv.put("name", client.getString("Name"));
            cv.put("support_email", client.getString("SupportEmail"));
            cv.put("emergency_email", client.getString("EmergencyEmail"));
            cv.put("appointment_email", client.getString("AppointmentEmail"));
            cv.put("emergency_phone", client.getString("EmergencyPhone"));
            cv.put("emergency_sms", client.getString("EmergencySms"));
            cv.put("company_name", client.getString("CompanyName"));
            cv.put("address", client.getString("Address"));
            cv.put("city", client.getString("City"));
            cv.put("state", client.getString("State"));
            cv.put("zip", client.getString("Zip"));
            cv.put("website", client.getString("Website"));
            cv.put("update_interval", client.getInt("UpdateInterval"));
            // The JSON key LogoExt lands in file_ext, the column that the array methods fill from
            // ImageExt.
            cv.put("file_ext", client.getString("LogoExt"));
            cv.put("hours", client.getString("Hours"));
            cv.put("support_phone", client.getString("SupportPhone"));
            cv.put("display_name", client.getString("DisplayName"));
            cv.put("type_id", client.getInt("PracticeTypeID"));
            cv.put("newsletter", client.getString("Newsletter"));
            // Reached only when every get above succeeded; an exception from any of them jumps to
            // the catch with nothing handed to insert.
            db.insert("client", null, cv);
        } catch (JSONException e) {
            Log.d(LOG_TAG, e.toString());
        }
    }

    /**
     * Fills the caller-named table with one row per array element. The delete is issued before any
     * element is read, so an empty array, or one whose elements all fail, adds no rows after it.
     * Example: three elements where the second lacks Title give rows for elements 0 and 2, since
     * the loop continues after the logged exception.
     */
    public void updateSpecials(JSONArray specials, String table)
    {
        db.delete(table, null, null);
        Log.d(LOG_TAG, "updating " + table);
        ContentValues cv;
        JSONObject special;
        // The try sits inside the loop so a bad element skips only itself; getJSONObject also
        // throws when an entry is not an object, such as a bare number, and that entry is skipped
        // the same way.
        for (int i = 0;i < specials.length();i++) {
            try {
                special = specials.getJSONObject(i);
                cv = new ContentValues();
                cv.put("id", special.getInt("SpecialID"));
                cv.put("title", special.getString("Title"));
                cv.put("content", special.getString("Content"));
                // Priority is read as a string here, while updateMenu and updateNoteTypes read
                // theirs with getInt; getString turns a numeric value such as 3 into "3".
                cv.put("priority",special.getString("Priority"));
                cv.put("file_ext",special.getString("ImageExt"));
                db.insert(table, null, cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Same delete-then-insert flow as updateSpecials with two more columns, caption from Caption
     * and value from ContentValue. Because those keys are required, an element that updateSpecials
     * would accept but that lacks Caption is skipped here. The id still comes from the SpecialID
     * key.
     */
    public void updatePages(JSONArray specials, String table)
    {
        db.delete(table, null, null);
        Log.d(LOG_TAG, "updating " + table);
        ContentValues cv;
        JSONObject special;
        for (int i = 0;i < specials.length();i++) {
            try {
                special = specials.getJSONObject(i);
                cv = new ContentValues();
                cv.put("id", special.getInt("SpecialID"));
                cv.put("title", special.getString("Title"));
                cv.put("content", special.getString("Content"));
                cv.put("priority",special.getString("Priority"));
                cv.put("file_ext",special.getString("ImageExt"));
                cv.put("caption",special.getString("Caption"));
                cv.put("value",special.getString("ContentValue"));
                db.insert(table, null, cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Column mapping is identical to updateSpecials; only the logged message differs, carrying an
     * "Error in updateLinks" prefix that the other catch blocks omit.
     */
    public void updateLinks(JSONArray links, String table) {
        db.delete(table, null, null);
        Log.d(LOG_TAG, "updating " + table);
        ContentValues cv;
        JSONObject webLink;
        for (int i = 0;i < links.length();i++) {
            try {
                webLink = links.getJSONObject(i);
                cv = new ContentValues();
                cv.put("id", webLink.getInt("SpecialID"));
                cv.put("title", webLink.getString("Title"));
                cv.put("content", webLink.getString("Content"));
                cv.put("priority", webLink.getString("Priority"));
                cv.put("file_ext", webLink.getString("ImageExt"));
                db.insert(table,null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG,"Error in updateLinks: " + e.toString());
            }
        }
    }

    /**
     * Adds a link column from the Link key to the updateSpecials mapping; an element without Link
     * is logged and skipped, and the delete on the table still runs first.
     */
    public void updateFacebook(JSONArray specials, String table)
    {
        db.delete(table, null, null);
        Log.d(LOG_TAG, "updating " + table);
        ContentValues cv;
        JSONObject special;
        for (int i = 0;i < specials.length();i++) {
            try {
                special = specials.getJSONObject(i);
                cv = new ContentValues();
                cv.put("id", special.getInt("SpecialID"));
                cv.put("title", special.getString("Title"));
                cv.put("content", special.getString("Content"));
                cv.put("priority",special.getString("Priority"));
                cv.put("file_ext",special.getString("ImageExt"));
                cv.put("link",special.getString("Link"));
                db.insert(table, null, cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Writes to the fixed contact table rather than a caller-supplied name; ContactID must be an
     * int or a numeric string for getInt to succeed, otherwise that contact is skipped.
     */
    public void updateContacts(JSONArray contacts)
    {
        db.delete("contact", null, null);
        Log.d(LOG_TAG, "updating contacts");
        ContentValues cv;
        JSONObject contact;
        for (int i = 0;i < contacts.length();i++) {
            try {
                contact = contacts.getJSONObject(i);
                cv = new ContentValues();
                cv.put("contact_id", contact.getInt("ContactID"));
                cv.put("name", contact.getString("Name"));
                cv.put("title", contact.getString("Title"));
                cv.put("phone", contact.getString("Phone"));
                cv.put("email", contact.getString("Email"));
                cv.put("content", contact.getString("Content"));
                cv.put("file_ext", contact.getString("ImageExt"));
                cv.put("priority", contact.getString("Priority"));
                db.insert("contact", null, cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Each location row needs all sixteen keys present. The key SMS maps to column sms, while
     * updateClient maps EmergencySms to emergency_sms.
     */
    public void updateLocations(JSONArray locations)
    {
        db.delete("location", null, null);
        Log.d(LOG_TAG, "updating locations");
        ContentValues cv;
        JSONObject location;
        for (int i = 0;i < locations.length();i++) {
            try {
                location = locations.getJSONObject(i);
                cv = new ContentValues();
                cv.put("location_id", location.getInt("LocationID"));
                cv.put("name", location.getString("Name"));
                cv.put("content", location.getString("Content"));
                cv.put("address", location.getString("Address"));
                cv.put("city", location.getString("City"));
                cv.put("state", location.getString("State"));
                cv.put("zip", location.getString("Zip"));
                cv.put("file_ext", location.getString("ImageExt"));
                cv.put("priority", location.getString("Priority"));
                cv.put("appointment_email", location.getString("AppointmentEmail"));
                cv.put("emergency_email",location.getString("EmergencyEmail"));
                cv.put("support_email",location.getString("SupportEmail"));
                cv.put("support_phone",location.getString("SupportPhone"));
                cv.put("emergency_phone",location.getString("EmergencyPhone"));
                cv.put("sms",location.getString("SMS"));
                cv.put("website",location.getString("Website"));
                db.insert("location", null, cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Rows carry only value and content, with no id taken from the JSON, and unlike the other
     * methods no start message is logged, so only failures reach the log.
     */
    public void updateContent(JSONArray contents)
    {
        db.delete("content", null, null);
        ContentValues cv;
        JSONObject content;
        for (int i = 0;i < contents.length();i++) {
            try {
                content = contents.getJSONObject(i);
                cv = new ContentValues();
                cv.put("value", content.getString("ContentValue"));
                cv.put("content", content.getString("Content"));
                db.insert("content", null, cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Menu entries map Category to the type column and need Priority and MenuID to read as ints.
     */
    public void updateMenu(JSONArray menu)
    {
        db.delete("main_menu", null, null);
        Log.d(LOG_TAG, "updating main menu");
        ContentValues cv;
        JSONObject obj;
        for (int i = 0;i < menu.length();i++) {
            try {
                obj = menu.getJSONObject(i);
                cv = new ContentValues();
                cv.put("name",obj.getString("Name"));
                // The Log.d calls sit between the puts and read each key again, so a failure at
                // MenuID, ImageExt or Content still leaves the earlier Name, Value, Priority and
                // Category lines in the log although no row is inserted.
                Log.d(LOG_TAG, "Name: " + obj.getString("Name"));
                cv.put("value",obj.getString("Value"));
                Log.d(LOG_TAG, "Value: " + obj.getString("Value"));
                cv.put("priority",obj.getInt("Priority"));
                // Logged with getString but stored with getInt above, so a Priority of "2" logs
                // and stores the same number, while a value like "high" throws at the put before
                // this line runs.
                Log.d(LOG_TAG, "Priority: " + obj.getString("Priority"));
                cv.put("type", obj.getString("Category"));
                Log.d(LOG_TAG, "Category: " + obj.getString("Category"));
                cv.put("menu_id", obj.getInt("MenuID"));
                cv.put("file_ext", obj.getString("ImageExt"));
                cv.put("content", obj.getString("Content"));
                db.insert("main_menu",null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * EmailID must read as an int; Value, Subject, Body and Priority are stored as strings.
     */
    public void updateEmails(JSONArray emails)
    {
        db.delete("email", null, null);
        Log.d(LOG_TAG, "updating emails");
        ContentValues cv;
        JSONObject email;
        for (int i = 0;i < emails.length();i++) {
            try {
                email = emails.getJSONObject(i);
                cv = new ContentValues();
                cv.put("email_id", email.getInt("EmailID"));
                cv.put("value", email.getString("Value"));
                cv.put("subject", email.getString("Subject"));
                cv.put("body", email.getString("Body"));
                cv.put("priority", email.getString("Priority"));
                db.insert("email", null, cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }


    /**
     * Two-column rows keyed by PainTypeID; an element missing either key is skipped.
     */
    public void updatePainTypes(JSONArray pains)
    {
        db.delete("pain_type", null, null);
        Log.d(LOG_TAG, "updating pains");
        ContentValues cv;
        JSONObject pain;
        for (int i = 0;i < pains.length();i++) {
            try {
                pain = pains.getJSONObject(i);
                cv = new ContentValues();
                cv.put("pain_type_id",pain.getInt("PainTypeID"));
                cv.put("name",pain.getString("Name"));
                db.insert("pain_type",null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * The treatment_id values stored here are the same kind of id that updateTreatmentNotes copies
     * into its own treatment_id column, but nothing here checks one against the other.
     */
    public void updateTreatments(JSONArray treatments)
    {
        db.delete("treatment", null, null);
        Log.d(LOG_TAG, "updating treatments");
        ContentValues cv;
        JSONObject treatment;
        for (int i = 0;i < treatments.length();i++) {
            try {
                treatment = treatments.getJSONObject(i);
                cv = new ContentValues();
                cv.put("treatment_id",treatment.getInt("TreatmentID"));
                cv.put("name",treatment.getString("Name"));
                db.insert("treatment",null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * NoteTypeID and Priority must read as ints, while Value and Name are stored as strings.
     */
    public void updateNoteTypes(JSONArray noteTypes)
    {
        db.delete("note_type", null, null);
        Log.d(LOG_TAG, "updating note_types");
        ContentValues cv;
        JSONObject noteType;
        for (int i = 0;i < noteTypes.length();i++) {
            try {
                noteType = noteTypes.getJSONObject(i);
                cv = new ContentValues();
                cv.put("note_type_id",noteType.getInt("NoteTypeID"));
                cv.put("value",noteType.getString("Value"));
                cv.put("name",noteType.getString("Name"));
                cv.put("priority",noteType.getInt("Priority"));
                db.insert("note_type",null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Each note carries NoteID, TreatmentID and NoteTypeID as ints. The ids are copied as given,
     * with no lookup against the treatment or note_type rows written by the other methods.
     */
    public void updateTreatmentNotes(JSONArray treatmentNotes)
    {
        db.delete("treatment_note", null, null);
        Log.d(LOG_TAG, "updating treatment_notes");
        ContentValues cv;
        JSONObject treatmentNote;
        for (int i = 0;i < treatmentNotes.length();i++) {
            try {
                treatmentNote = treatmentNotes.getJSONObject(i);
                cv = new ContentValues();
                cv.put("note_id",treatmentNote.getInt("NoteID"));
                cv.put("treatment_id",treatmentNote.getInt("TreatmentID"));
                cv.put("note_type_id",treatmentNote.getInt("NoteTypeID"));
                cv.put("name",treatmentNote.getString("Name"));
                cv.put("content",treatmentNote.getString("Content"));
                db.insert("treatment_note",null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Rows are keyed by the string StateCode, the same kind of value updateProviders stores in the
     * state_code column of provider rows.
     */
    public void updateStates(JSONArray states)
    {
        db.delete("provider_state", null, null);
        Log.d(LOG_TAG, "updating states");
        ContentValues cv;
        JSONObject state;
        for (int i = 0;i < states.length();i++) {
            try {
                state = states.getJSONObject(i);
                cv = new ContentValues();
                cv.put("state_code",state.getString("StateCode"));
                cv.put("state_name",state.getString("StateName"));
                db.insert("provider_state",null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG,e.toString());
            }
        }
    }

    /**
     * Longitude and Latitude are read with getString, so numeric coordinates such as 12.5 are
     * passed on in their text form, not parsed.
     */
    public void updateProviders(JSONArray providers)
    {
        db.delete("provider", null, null);
        Log.d(LOG_TAG, "updating providers");
        ContentValues cv;
        JSONObject provider;
        for (int i = 0;i < providers.length();i++) {
            try {
                provider = providers.getJSONObject(i);
                cv = new ContentValues();
                cv.put("provider_id",provider.getInt("ProviderID"));
                cv.put("name",provider.getString("Name"));
                cv.put("address",provider.getString("Address"));
                cv.put("city",provider.getString("City"));
                cv.put("state_code",provider.getString("StateCode"));
                cv.put("zip",provider.getString("Zip"));
                cv.put("phone",provider.getString("Phone"));
                cv.put("longitude",provider.getString("Longitude"));
                cv.put("latitude",provider.getString("Latitude"));
                db.insert("provider",null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Value must read as an int, while Dim is stored as text beside it.
     */
    public void updateReminders(JSONArray reminders)
    {
        db.delete("reminder", null, null);
        Log.d(LOG_TAG, "updating reminders");
        ContentValues cv;
        JSONObject reminder;
        for (int i = 0;i < reminders.length();i++) {
            try {
                reminder = reminders.getJSONObject(i);
                cv = new ContentValues();
                cv.put("reminder_id",reminder.getInt("ReminderID"));
                cv.put("name",reminder.getString("Name"));
                cv.put("value",reminder.getInt("Value"));
                cv.put("dim",reminder.getString("Dim"));
                db.insert("reminder",null,cv);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * Unlike the other methods, nothing is deleted or inserted here. Each key of the object is
     * passed as the argument of a name=? condition in an update call on the version table, with
     * that key's value as the new value column. Example: {"menu":4} sends value "4" for name menu.
     */
    public void updateVersions(JSONObject versions)
    {
        // A raw Iterator over the object's keys; each element is turned into a String with
        // toString before it is used.
        Iterator i = versions.keys();
        Log.d(LOG_TAG, "updating versions");
        String k;
        ContentValues cv;
        while(i.hasNext()){
            k = i.next().toString();
            try {
                cv = new ContentValues();
                // getString coerces numbers, so a version of 4 is passed as "4"; a failure for one
                // key is logged and the loop moves on to the next key.
                cv.put("value", versions.getString(k));
                db.update("version", cv, "name=?", new String[] { k });
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }

        }
    }
}
