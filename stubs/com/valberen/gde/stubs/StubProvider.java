package com.valberen.gde.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the phone's content providers that GDE reads (sms, call_log, contacts, a live
 * folder's provider), which do not exist under Robolectric. It holds no rows of its own: each URI
 * path is a table in an in-memory database, filled by insert; a trailing numeric segment selects
 * the row with that _id. Tests and the start command register it for the authorities they need with
 * Robolectric.setupContentProvider(StubProvider.class, authority).
 */
public class StubProvider extends ContentProvider {
	private SQLiteDatabase mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = SQLiteDatabase.create(null);
		return true;
	}

	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		int end = segments.size();
		if (end > 0 && segments.get(end - 1).matches("\\d+")) end--;
		return "t_" + String.join("_", segments.subList(0, end));
	}

	private static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	private boolean exists(String table) {
		Cursor c = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (!exists(table)) mDatabase.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
		// The table's columns are read from its rows of table_info: a cached "SELECT *" statement
		// keeps the column names it had before an ALTER.
		Set<String> known = new HashSet<>();
		Cursor c = mDatabase.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) known.add(c.getString(c.getColumnIndexOrThrow("name")));
		c.close();
		for (String column : values.keySet()) {
			if (!known.contains(column)) mDatabase.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
		}
		long id = mDatabase.insertOrThrow(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (!exists(table)) return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		String id = rowId(uri);
		if (id != null) {
			selection = "_id = ?" + (selection != null ? " AND (" + selection + ")" : "");
			String[] args = new String[selectionArgs != null ? selectionArgs.length + 1 : 1];
			args[0] = id;
			if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			selectionArgs = args;
		}
		return mDatabase.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports no rows, unlike the phone's providers, which update matching
		// rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports no rows, unlike the phone's providers, which remove matching
		// rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
