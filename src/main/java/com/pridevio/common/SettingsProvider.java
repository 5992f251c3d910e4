/*
 * Maps each URI's first path segment to a table through table(), which rejects any name outside
 * TABLES. where() adds an _id condition when a second segment is present. Both tables are built
 * the first time settings.db is opened, with columns taken by createTable from the public String
 * constants of the column classes. Writes end in notifyChange, and query registers its cursor on
 * the URI so it hears those notifications.
 */
package com.pridevio.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pridevio.common.SettingsContract.TopicColumns;
import com.pridevio.common.SettingsContract.UserColumns;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The provider behind SettingsContract (authority com.pridevio.database.settings). Each path is
 * a SQLite table whose columns are those of its column class; a path with an id after it is that
 * row. notify=true in the URI tells the observers of a change.
 */
public class SettingsProvider extends ContentProvider {
	/**
	 * The only first path segments accepted; table() throws IllegalArgumentException for any
	 * other. A URI with no path throws from get(0) instead.
	 */
	private static final List<String> TABLES = Arrays.asList("user", "topic");
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Tables are created only when the database file is first made, and onUpgrade does
		// nothing.
		helper = new SQLiteOpenHelper(getContext(), "settings.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(createTable("user", UserColumns.class));
				db.execSQL(createTable("topic", TopicColumns.class));
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** A table with _id as its key and every other column of the class as text. */
	static String createTable(String table, Class<?> columns) {
		// A LinkedHashSet keeps the order getFields returns and drops repeated values, so two
		// constants naming the same column give one column.
		Set<String> names = new LinkedHashSet<String>();
		for (Field field : columns.getFields()) {
			try {
				// Only public String fields whose name contains "Column" count. Reading them with
				// get(null) works for static fields only.
				if (field.getName().contains("Column") && field.getType() == String.class)
					names.add((String) field.get(null));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// _id is removed so it is declared once, as the key, even when the column class lists it.
		// For example, a table user with constants _id and name gives CREATE TABLE user (_id
		// INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT).
		names.remove(BaseColumns._ID);
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String name : names)
			sql.append(", ").append(name).append(" TEXT");
		return sql.append(')').toString();
	}

	private static String table(Uri uri) {
		String table = uri.getPathSegments().get(0);
		if (!TABLES.contains(table))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return table;
	}

	/** Narrows the selection to the row named by the URI, if it names one. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2)
			return selection;
		// A non-numeric id segment throws NumberFormatException. For example, a URI ending in
		// user/5 with selection name=? gives (name=?) AND _id=5.
		String byId = BaseColumns._ID + "=" + Long.parseLong(uri.getPathSegments().get(1));
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	private void notifyChange(Uri uri) {
		if ("true".equals(uri.getQueryParameter("notify")))
			getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection,
				where(uri, selection), selectionArgs, null, null, sortOrder);
		// Registers the cursor on the query URI, so a notifyChange on that URI, from a write with
		// notify=true, reaches its observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// With CONFLICT_REPLACE, an insert whose _id already exists replaces that row instead of
		// failing.
		long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		// Observers are told before the result is checked, so a failed insert still notifies when
		// notify=true.
		notifyChange(uri);
		// insertWithOnConflict gives -1 on failure, which returns null. Otherwise the path becomes
		// the table plus the new id and the query is kept. For example, user?notify=true with id 7
		// gives user/7?notify=true.
		return id < 0 ? null : uri.buildUpon().path(table(uri)).appendPath(String.valueOf(id))
				.build();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
				selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection),
				selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
