/*
 * String helpers turn raw Calendar field values into English names and formats, give a
 * practice-type label and a file extension. Two file helpers clear a directory's files and
 * download a URL into a file. The date helpers take Calendar.get results as they are, with no
 * adjustment by the caller. Only the download touches the network, so on Android it has to run off
 * the main thread.
 */
package com.belnofen.ortho;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers: display dates and times (formatDate and formatTime together are text that
 * java.util.Date.parse reads, e.g. "Monday, January 5, 2015 3:05 PM"), names, and image files.
 */
public class Util {
	public static final String LOG_TAG = Util.class.getSimpleName();

	private static final String[] WEEK_DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday"};
	private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December"};

	/**
	 * Calendar YEAR, MONTH (0 = January), DAY_OF_MONTH and DAY_OF_WEEK (1 = Sunday), e.g.
	 * "Monday, January 5, 2015".
	 */
	public static String formatDate(int year, int month, int dayOfMonth, int dayOfWeek) {
		return getWeekDay(dayOfWeek) + ", " + getMonth(month) + " " + dayOfMonth + ", " + year;
	}

	/**
	 * Calendar YEAR, MONTH (0 = January) and DATE, e.g. "1/5/2015".
	 */
	public static String formatDateShort(int year, int month, int date) {
		return (month + 1) + "/" + date + "/" + year;
	}

	/**
	 * Calendar HOUR (0-11, 0 shows as 12), MINUTE and AM_PM, e.g. "3:05 PM".
	 */
	public static String formatTime(int hour, int minute, int amPm) {
		// Hour 0, minute 7 and amPm 0 give "12:07 AM"; any amPm other than 0 reads as PM.
		return (hour == 0 ? 12 : hour) + ":" + (minute < 10 ? "0" : "") + minute + (amPm == 0 ? " AM" : " PM");
	}

	/**
	 * Calendar DAY_OF_WEEK, 1 = Sunday.
	 */
	public static String getWeekDay(int dayOfWeek) {
		// Shifting by 6 maps Sunday (1) to index 0 and Saturday (7) to 13 % 7 = 6. A value of 0
		// wraps to Saturday, and values below -6 give a negative index and throw.
		return WEEK_DAYS[(dayOfWeek + 6) % 7];
	}

	/**
	 * Calendar MONTH, 0 = January.
	 */
	public static String getMonth(int month) {
		// A month of 12 wraps to January; a negative month gives a negative index and throws.
		return MONTHS[month % 12];
	}

	/**
	 * The kind of practice (client type_id) that heads an appointment's title.
	 */
	public static String getPracticeName(int typeID) {
		switch (typeID) {
			case 2:
				return "Orthodontic";
			case 3:
				return "Pediatric Dental";
			default:
				return "Dental";
		}
	}

	/**
	 * The extension with its dot ("photo.jpg" gives ".jpg"), or "" when the name has none.
	 */
	public static String getExt(String fileName) {
		// Only the last dot counts, so "scan.old.png" gives ".png".
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot);
	}

	/**
	 * Deletes the files directly inside the directory.
	 */
	public static void deleteFilesInDir(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null when the path is not a readable directory, and then nothing
		// happens.
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			// Subdirectories and their contents are left alone, and a failed delete is ignored.
			if (files[i].isFile()) files[i].delete();
		}
	}

	/**
	 * Saves the file at url as dirPath/name+ext. A download that fails is logged, leaves no
	 * partial file and returns false, so one missing image does not stop an update.
	 */
	public static boolean downloadAndSaveFile(String url, String name, String ext, String dirPath) {
		File file = new File(dirPath, name + ext);
		HttpURLConnection conn = null;
		try {
			/* FETCH */
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The download waits at most 15 s to connect and 30 s between reads before an
			// IOException ends it.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 counts as a failure and goes to the catch below.
				throw new IOException("HTTP " + conn.getResponseCode());
			}

			/* SAVE */
			InputStream in = conn.getInputStream();
			// An existing file with the same name is overwritten.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams close before the catch runs, so the file is no longer open when it
				// is deleted.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.d(LOG_TAG, "download of " + url + " failed: " + e.toString());
			// When the failure came before the file was opened, there is no file yet and delete
			// does nothing.
			file.delete();
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
