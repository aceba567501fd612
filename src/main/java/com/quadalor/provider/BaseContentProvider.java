/*
 * Maps the ContentProvider calls straight onto one SQLite table. onCreate makes the LampInfoSqlite
 * helper, and query, insert, delete and update open the database through it and run against
 * getTableName(). When rows change they notify getContentUri(), which reaches the cursors that
 * query registered on that same uri. isHave is a static helper that asks a resolver whether any
 * row matches.
 */
package com.quadalor.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quadalor.sqlite.LampInfoSqlite;

/**
 * A provider over one table of LampInfoSqlite. Subclasses name the table and their content uri;
 * each opens the database through its own helper.
 */
public abstract class BaseContentProvider extends ContentProvider {

	private LampInfoSqlite sqlite;

	public abstract String getTableName();

	public abstract Uri getContentUri();

	private SQLiteDatabase getDatabase() {
		return sqlite.getWritableDatabase();
	}

	@Override
	public boolean onCreate() {
		sqlite = new LampInfoSqlite(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri argument only selects this provider, and grouping and having are never used.
		Cursor cursor = getDatabase().query(getTableName(), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), getContentUri());
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.loveme." + getTableName();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = getDatabase().insert(getTableName(), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which yields null and sends no change
		// notification.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(getContentUri(), null);
		// A new row id 7 comes back as the content uri with /7 appended.
		return ContentUris.withAppendedId(getContentUri(), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getDatabase().delete(getTableName(), selection, selectionArgs);
		// Observers are notified only when at least one row changed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(getContentUri(), null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = getDatabase().update(getTableName(), values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(getContentUri(), null);
		}
		return count;
	}

	/**
	 * True when a row of the table at uri matches where/args.
	 */
	public static boolean isHave(Context context, String where, String[] args, Uri uri) {
		boolean result = false;
		// Only the id column is fetched because only the row count matters; a null cursor counts
		// as no match.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { LampInfoSqlite.FIELD_ID }, where, args, null);
		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}
}
