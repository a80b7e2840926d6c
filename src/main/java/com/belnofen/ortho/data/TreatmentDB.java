/*
 * Serves a treatment's reference text, and an appointment's own treatments and notes. Reference
 * reads split a treatment's notes by their note type's value: the note whose value equals
 * DESCRIPTION is the description, and all others are care notes, ordered by the type's priority.
 * Appointment treatments are loaded with their notes in two passes. Notes are added, edited and
 * deleted by id, and deleting a treatment removes its notes too.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnofen.ortho.items.AptTreatmentItem;
import com.belnofen.ortho.items.AptTreatmentNote;
import com.belnofen.ortho.items.TreatmentItem;
import com.belnofen.ortho.items.TreatmentNote;

import java.util.ArrayList;

/**
 * TreatmentDB reads the server's treatment, note_type and treatment_note tables, and manages the
 * user's apt_treatment and apt_treatment_note tables. A treatment's description is its note whose
 * note type value is "description"; its other notes are the care notes.
 */
public class TreatmentDB extends Database {

	/**
	 * Compared with note_type.value by = and by <>. A note whose type value is NULL matches
	 * neither, so it is neither the description nor a care note.
	 */
	public static final String DESCRIPTION = "description";

	public TreatmentDB(Context context) {
		super(context);
	}

	public ArrayList<TreatmentItem> getTreatments() {
		ArrayList<TreatmentItem> items = new ArrayList<TreatmentItem>();
		// Sorted by name, so screens list the treatments alphabetically.
		Cursor c = db.query("treatment", new String[]{"treatment_id", "name"}, null, null, null, null, "name");
		if (c != null) {
			while (c.moveToNext()) {
				items.add(new TreatmentItem(c.getInt(0), c.getString(1)));
			}
			c.close();
		}
		return items;
	}

	/**
	 * Null when the treatment has no description note.
	 */
	public TreatmentNote getDescription(int treatmentID) {
		TreatmentNote note = null;
		// The inner join drops notes whose type row is missing. With several description notes the
		// lowest note_id wins, and the limit makes the loop run at most once.
		Cursor c = db.rawQuery("select n.note_id, n.treatment_id, n.note_type_id, n.name, n.content"
				+ " from treatment_note n join note_type t on t.note_type_id = n.note_type_id"
				+ " where n.treatment_id = ? and t.value = ? order by n.note_id limit 1",
				new String[]{String.valueOf(treatmentID), DESCRIPTION});
		if (c != null) {
			while (c.moveToNext()) {
				note = new TreatmentNote(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4));
			}
			c.close();
		}
		return note;
	}

	/**
	 * The treatment's other notes, ordered by their note type's priority.
	 */
	public ArrayList<TreatmentNote> getCareNotes(int treatmentID) {
		ArrayList<TreatmentNote> notes = new ArrayList<TreatmentNote>();
		// Notes that share a type priority fall back to note_id order, which keeps the list in the
		// same order between calls.
		Cursor c = db.rawQuery("select n.note_id, n.treatment_id, n.note_type_id, n.name, n.content"
				+ " from treatment_note n join note_type t on t.note_type_id = n.note_type_id"
				+ " where n.treatment_id = ? and t.value <> ? order by t.priority, n.note_id",
				new String[]{String.valueOf(treatmentID), DESCRIPTION});
		if (c != null) {
			while (c.moveToNext()) {
				notes.add(new TreatmentNote(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4)));
			}
			c.close();
		}
		return notes;
	}

	/**
	 * The appointment's treatments, each with the appointment time and its notes.
	 */
	public ArrayList<AptTreatmentItem> getAptTreatmentAndNotes(int aptID) {
		ArrayList<AptTreatmentItem> items = new ArrayList<AptTreatmentItem>();

		/* TREATMENTS WITH THEIR APPOINTMENT TIME */
		Cursor c = db.rawQuery("select t.apt_treatment_id, t.apt_id, a.apt_time, t.name, t.account_id"
				+ " from apt_treatment t left join appointment a on a.apt_id = t.apt_id"
				+ " where t.apt_id = ? order by t.apt_treatment_id",
				new String[]{String.valueOf(aptID)});
		if (c != null) {
			while (c.moveToNext()) {
				items.add(new AptTreatmentItem(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3),
						new ArrayList<AptTreatmentNote>(), c.getInt(4)));
			}
			c.close();
		}

		/* NOTES OF EACH TREATMENT */
		for (int i = 0; i < items.size(); i++) {
			AptTreatmentItem item = items.get(i);
			c = db.query("apt_treatment_note", new String[]{"apt_treatment_note_id", "apt_treatment_id", "name", "content"},
					"apt_treatment_id=?", new String[]{String.valueOf(item.getAptTreatmentID())}, null, null,
					"apt_treatment_note_id");
			if (c != null) {
				while (c.moveToNext()) {
					item.getNotes().add(new AptTreatmentNote(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)));
				}
				c.close();
			}
		}
		return items;
	}

	/**
	 * An empty note (id 0) when there is none with this id.
	 */
	public AptTreatmentNote getAptTreatmentNote(int aptTreatmentNoteID) {
		// Returned as is when no row matches, so callers can tell "not found" by its id of 0.
		AptTreatmentNote note = new AptTreatmentNote(0, 0, "", "");
		Cursor c = db.query("apt_treatment_note", new String[]{"apt_treatment_note_id", "apt_treatment_id", "name", "content"},
				"apt_treatment_note_id=?", new String[]{String.valueOf(aptTreatmentNoteID)}, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				note = new AptTreatmentNote(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3));
			}
			c.close();
		}
		return note;
	}

	/**
	 * Returns the new note's id, or -1 when the insert fails.
	 */
	public int addAptTreatmentNote(int aptTreatmentID, String name, String content) {
		ContentValues vals = new ContentValues();
		vals.put("apt_treatment_id", aptTreatmentID);
		vals.put("name", name);
		vals.put("content", content);
		// SQLiteDatabase.insert returns the new row id as a long, or -1 on failure. The cast keeps
		// -1 and narrows the id to an int.
		return (int) db.insert("apt_treatment_note", null, vals);
	}

	public boolean updateAptTreatmentNote(int aptTreatmentNoteID, String name, String content) {
		ContentValues vals = new ContentValues();
		vals.put("name", name);
		vals.put("content", content);
		// False when no note has that id, because then no row is affected.
		return db.update("apt_treatment_note", vals, "apt_treatment_note_id=?",
				new String[]{String.valueOf(aptTreatmentNoteID)}) > 0;
	}

	public void deleteAptTreatmentNote(int aptTreatmentNoteID) {
		db.delete("apt_treatment_note", "apt_treatment_note_id=?", new String[]{String.valueOf(aptTreatmentNoteID)});
	}

	/**
	 * Deletes the treatment and its notes.
	 */
	public void deleteAptTreatment(int aptTreatmentID) {
		String[] args = {String.valueOf(aptTreatmentID)};
		// The notes go first, so once the second delete runs no note is left pointing at a removed
		// treatment. Both deletes use the same id argument.
		db.delete("apt_treatment_note", "apt_treatment_id=?", args);
		db.delete("apt_treatment", "apt_treatment_id=?", args);
	}
}
