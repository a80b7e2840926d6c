/*
 * Owns the whole SQLite schema and its first-run contents for every subclass. A subclass calls
 * open() to get a writable db, runs its queries on the protected field, then calls close(). On the
 * first open of a new file, SQLiteOpenHelper calls onCreate, which creates every table and then
 * seeds the main account, the version rows and the settings flags. Because the version stays at 1,
 * onCreate runs only for a new file, so a table added to TABLES later never reaches an existing
 * database from here.
 */
package com.belnofen.ortho.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnofen.ortho.R;

/**
 * Base of every *DB class. Each instance has its own helper over the one database file named by
 * R.string.databaseName; open() gives the subclass its db, close() releases it. An instance can
 * be opened again after close().
 */
public abstract class Database {
	/**
	 * Takes the runtime class, so each subclass logs under its own name.
	 */
	protected String LOG_TAG = getClass().getSimpleName();
	/**
	 * Null until open() and again after close(); subclass queries must run in between.
	 */
	protected SQLiteDatabase db;
	/**
	 * Created once per instance and reused across open/close cycles.
	 */
	private DatabaseHelper helper;

	/** Version names the server answers under "Versions"; one version row each. */
	private static final String[] VERSION_NAMES = {"client", "contact", "facebook", "location",
			"education", "links", "doctor", "special", "page", "social", "menu", "content", "email",
			"pain_type", "treatment", "note_type", "treatment_note"};

	/** Tables with the layout UpdateDB.updateSpecials writes. */
	private static final String[] SPECIAL_TABLES = {"education", "doctor", "special", "social", "links"};

	/**
	 * Every statement creates only when missing, so two helpers that create the file at the same
	 * time do not fail on each other's tables.
	 */
	private static final String[] TABLES = {
		"CREATE TABLE IF NOT EXISTS account (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '',"
			+ " email TEXT DEFAULT '', phone TEXT DEFAULT '', access_key TEXT DEFAULT '#',"
			+ " terms_agreement INTEGER DEFAULT 0, location_selected INTEGER DEFAULT 0,"
			+ " age_type INTEGER DEFAULT 1, location_id INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS client (client_id INTEGER, name TEXT DEFAULT '', support_email TEXT DEFAULT '',"
			+ " emergency_email TEXT DEFAULT '', appointment_email TEXT DEFAULT '', emergency_phone TEXT DEFAULT '',"
			+ " emergency_sms TEXT DEFAULT '', company_name TEXT DEFAULT '', address TEXT DEFAULT '',"
			+ " city TEXT DEFAULT '', state TEXT DEFAULT '', zip TEXT DEFAULT '', website TEXT DEFAULT '',"
			+ " update_interval INTEGER DEFAULT 0, file_ext TEXT DEFAULT '', hours TEXT DEFAULT '',"
			+ " support_phone TEXT DEFAULT '', display_name TEXT DEFAULT '', type_id INTEGER DEFAULT 0,"
			+ " newsletter TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS location (location_id INTEGER, name TEXT DEFAULT '', content TEXT DEFAULT '',"
			+ " address TEXT DEFAULT '', city TEXT DEFAULT '', state TEXT DEFAULT '', zip TEXT DEFAULT '',"
			+ " file_ext TEXT DEFAULT '', priority INTEGER, appointment_email TEXT DEFAULT '',"
			+ " emergency_email TEXT DEFAULT '', support_email TEXT DEFAULT '', support_phone TEXT DEFAULT '',"
			+ " emergency_phone TEXT DEFAULT '', sms TEXT DEFAULT '', website TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS version (name TEXT PRIMARY KEY, value TEXT DEFAULT '', level INTEGER DEFAULT 1)",
		"CREATE TABLE IF NOT EXISTS contact (contact_id INTEGER, name TEXT DEFAULT '', title TEXT DEFAULT '',"
			+ " phone TEXT DEFAULT '', email TEXT DEFAULT '', content TEXT DEFAULT '', file_ext TEXT DEFAULT '',"
			+ " priority INTEGER)",
		"CREATE TABLE IF NOT EXISTS appointment (apt_id INTEGER PRIMARY KEY AUTOINCREMENT, apt_time INTEGER DEFAULT 0,"
			+ " note TEXT DEFAULT '', treatment_name TEXT DEFAULT '', treatment_id INTEGER DEFAULT 0, account_id INTEGER)",
		"CREATE TABLE IF NOT EXISTS appointment_reminder (apt_reminder_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " apt_id INTEGER, name TEXT DEFAULT '', value INTEGER, dim TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS reminder (reminder_id INTEGER, name TEXT DEFAULT '', value INTEGER,"
			+ " dim TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS billing (billing_id INTEGER PRIMARY KEY AUTOINCREMENT, billing_key TEXT DEFAULT '',"
			+ " first_name TEXT DEFAULT '', last_name TEXT DEFAULT '', address TEXT DEFAULT '', zip TEXT DEFAULT '',"
			+ " phone TEXT DEFAULT '', email TEXT DEFAULT '', cards TEXT DEFAULT '', last_amount TEXT DEFAULT '',"
			+ " last_comments TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS aligner (id INTEGER PRIMARY KEY AUTOINCREMENT, current_aligner INTEGER DEFAULT 0,"
			+ " next_change_date INTEGER DEFAULT 0, alert_time INTEGER DEFAULT 0, change_interval INTEGER DEFAULT 0,"
			+ " total_aligners INTEGER DEFAULT 0, account_id INTEGER DEFAULT 0, arch INTEGER DEFAULT 0,"
			+ " start_date INTEGER DEFAULT 0, base_date INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS apt_treatment (apt_treatment_id INTEGER PRIMARY KEY AUTOINCREMENT, apt_id INTEGER,"
			+ " account_id INTEGER, name TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS apt_treatment_note (apt_treatment_note_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " apt_treatment_id INTEGER, name TEXT DEFAULT '', content TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS facebook (id INTEGER, title TEXT DEFAULT '', content TEXT DEFAULT '',"
			+ " priority INTEGER, file_ext TEXT DEFAULT '', link TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS page (id INTEGER, title TEXT DEFAULT '', content TEXT DEFAULT '',"
			+ " priority INTEGER, file_ext TEXT DEFAULT '', caption TEXT DEFAULT '', value TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS content (value TEXT, content TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS main_menu (menu_id INTEGER DEFAULT 0, name TEXT DEFAULT '', value TEXT DEFAULT '',"
			+ " priority INTEGER DEFAULT 0, type TEXT DEFAULT '', file_ext TEXT DEFAULT '', content TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS email (email_id INTEGER, value TEXT DEFAULT '', subject TEXT DEFAULT '',"
			+ " body TEXT DEFAULT '', priority INTEGER)",
		"CREATE TABLE IF NOT EXISTS pain_type (pain_type_id INTEGER, name TEXT DEFAULT '', content TEXT DEFAULT '',"
			+ " selected INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS tooth (tooth_id INTEGER PRIMARY KEY)",
		"CREATE TABLE IF NOT EXISTS treatment (treatment_id INTEGER, name TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS note_type (note_type_id INTEGER, value TEXT DEFAULT '', name TEXT DEFAULT '',"
			+ " priority INTEGER)",
		"CREATE TABLE IF NOT EXISTS treatment_note (note_id INTEGER, treatment_id INTEGER, note_type_id INTEGER,"
			+ " name TEXT DEFAULT '', content TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS provider_state (state_code TEXT DEFAULT '', state_name TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS provider (provider_id INTEGER, name TEXT DEFAULT '', address TEXT DEFAULT '',"
			+ " city TEXT DEFAULT '', state_code TEXT DEFAULT '', zip TEXT DEFAULT '', phone TEXT DEFAULT '',"
			+ " longitude TEXT DEFAULT '', latitude TEXT DEFAULT '')",
		"CREATE TABLE IF NOT EXISTS setting (name TEXT PRIMARY KEY, value INTEGER DEFAULT 0)"
	};

	public Database(Context context) {
		// Every subclass passes the same file name, so all of them share one database.
		helper = new DatabaseHelper(context, context.getString(R.string.databaseName));
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper closes its connection. Nulling db makes any query on this instance
		// fail until open() is called again.
		helper.close();
		db = null;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, String name) {
			// A null CursorFactory gives the default cursors, and version 1 means onUpgrade is
			// never called while this number stays.
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			/* CREATE TABLES */
			for (int i = 0; i < TABLES.length; i++) {
				db.execSQL(TABLES[i]);
			}
			for (int i = 0; i < SPECIAL_TABLES.length; i++) {
				// The five special tables share one layout of id, title, content, priority and
				// file_ext, the columns that InfoDB.getSpecials reads.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + SPECIAL_TABLES[i] + " (id INTEGER, title TEXT DEFAULT '',"
						+ " content TEXT DEFAULT '', priority INTEGER, file_ext TEXT DEFAULT '')");
			}

			/* MAIN ACCOUNT */
			ContentValues cv = new ContentValues();
			cv.put("id", 1);
			cv.put("name", "");
			cv.put("email", "");
			cv.put("phone", "");
			cv.put("access_key", "#");
			cv.put("terms_agreement", 0);
			cv.put("location_selected", 0);
			cv.put("age_type", 1);
			cv.put("location_id", 0);
			// CONFLICT_IGNORE keeps an existing row with id 1 instead of failing, so the main
			// account is seeded at most once.
			db.insertWithOnConflict("account", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

			/* VERSIONS SENT TO THE SERVER */
			for (int i = 0; i < VERSION_NAMES.length; i++) {
				cv = new ContentValues();
				cv.put("name", VERSION_NAMES[i]);
				cv.put("value", "");
				cv.put("level", 1);
				// name is the version table's primary key, so a repeated insert of the same name
				// is ignored.
				db.insertWithOnConflict("version", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}

			/* LOCAL UPDATE TIME, NOT SENT */
			cv = new ContentValues();
			cv.put("name", "local_update");
			cv.put("value", "");
			cv.put("level", 0);
			db.insertWithOnConflict("version", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

			/* SETTINGS */
			String[] settings = {"processing", "finished"};
			for (int i = 0; i < settings.length; i++) {
				cv = new ContentValues();
				cv.put("name", settings[i]);
				// Both flags start at 0, which lets EmergencyService's processing check pass on a
				// fresh database.
				cv.put("value", 0);
				db.insertWithOnConflict("setting", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			/* ONLY VERSION 1 EXISTS */
		}
	}
}
