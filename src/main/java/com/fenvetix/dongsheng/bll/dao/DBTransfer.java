/*
 * Opens the app's encrypted database and, if fenvetix.db exists, the old one read-only, listing
 * its tables by name at construction. Each transferXxxTable copies the table at its index in that
 * list, matching columns by name.
 */
package com.fenvetix.dongsheng.bll.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvetix.library.DBHelper;
import com.fenvetix.platform.common.ApplicationEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the rows of the old database (fenvetix.db) into the app's database. t_user is copied by
 * the caller; each transferXxxTable copies one of the old database's other tables (in name
 * order), into the columns that the new table has.
 */
public class DBTransfer {

	public SQLiteDatabase sourceDb;
	public net.sqlcipher.database.SQLiteDatabase targetDb;

	private final List<String> tables = new ArrayList<String>();

	public DBTransfer() {
		ApplicationEx app = ApplicationEx.getInstance();
		// Opened with DBHelper.password through SQLCipher, so the rows land in the encrypted
		// database.
		targetDb = DBHelper.getInstance(app).getWritableDatabase(DBHelper.password);
		File oldDb = app.getDatabasePath("fenvetix.db");
		// Without the old file, sourceDb stays null and the list stays empty, so every transfer
		// does nothing.
		if (oldDb.exists()) {
			sourceDb = SQLiteDatabase.openDatabase(oldDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// Sorting by name fixes what each index means: with tables a, b and c,
			// transferFirstTable copies a and transferFourthTable does nothing.
			Cursor cursor = sourceDb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 't_user' "
					+ "AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata' ORDER BY name", null);
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	public boolean hasTable(String table) {
		Cursor cursor = sourceDb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] {table});
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	public void transferFirstTable() {
		transfer(0);
	}

	public void transferSecondTable() {
		transfer(1);
	}

	public void transferThirdTable() {
		transfer(2);
	}

	public void transferFourthTable() {
		transfer(3);
	}

	public void transferFifthTable() {
		transfer(4);
	}

	public void transferSixthTable() {
		transfer(5);
	}

	public void transferSeventhTable() {
		transfer(6);
	}

	private void transfer(int index) {
		if (index >= tables.size()) {
			return;
		}
		String table = tables.get(index);
		List<String> targetColumns = new ArrayList<String>();
		// Reads the target's column names; a table that is absent from the target gives none, so
		// no row is written.
		Cursor info = targetDb.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (info.moveToNext()) {
			targetColumns.add(info.getString(1));
		}
		info.close();
		Cursor rows = sourceDb.query(table, null, null, null, null, null, null);
		while (rows.moveToNext()) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < rows.getColumnCount(); i++) {
				// Only columns present in both tables are copied, and all are read as strings.
				if (targetColumns.contains(rows.getColumnName(i))) {
					values.put(rows.getColumnName(i), rows.getString(i));
				}
			}
			if (values.size() > 0) {
				// replace overwrites a row with the same key instead of failing, so running a
				// transfer twice does not fail on duplicates.
				targetDb.replace(table, null, values);
			}
		}
		rows.close();
	}
}
