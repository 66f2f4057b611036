package com.galtanix.vbtotext.history;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galtanix.vbtotext.AppSettings;

import java.util.ArrayList;

/**
 * The messages that pass the filters. A start or end of -1, a cid of -1 and a type of -1 each mean
 * no limit, which is what the filter rows hand over while unchecked.
 */
public class MessageQuery {
	private static final String[] COLUMNS = { "timestamp", "thread", "type", "number", "name", "data" };

	private static String selection;
	private static String[] selectionArgs;

	static public synchronized void setFilter(final Context context, final long start, final long end, final long cid, final int type) {
		final StringBuilder where = new StringBuilder("1");
		final ArrayList<String> args = new ArrayList<String>();
		
		if (start != -1) {
			where.append(" AND timestamp>=?");
			args.add(String.valueOf(start));
		}
		if (end != -1) {
			where.append(" AND timestamp<=?");
			args.add(String.valueOf(end));
		}
		if (cid != -1) {
			where.append(" AND thread=?");
			args.add(String.valueOf(cid));
		}
		if (type != -1) {
			where.append(" AND type=?");
			args.add(String.valueOf(type));
		}
		
		selection = where.toString();
		selectionArgs = args.toArray(new String[args.size()]);
	}
	
	static public int count(final Context context) {
		final SQLiteDatabase db = BackupDatabase.getInstance(context).getReadableDatabase();
		
		try {
			synchronized (MessageQuery.class) {
				return (int) DatabaseUtils.queryNumEntries(db, "messages", selection, selectionArgs);
			}
		} finally {
			db.close();
		}
	}
	
	/**
	 * Columns 0 timestamp, 1 thread, 2 type, 3 number, 4 name, 5 data, in the sort order set.
	 */
	static public synchronized Cursor query(final Context context, final SQLiteDatabase db) {
		return db.query("messages", COLUMNS, selection, selectionArgs, null, null,
				AppSettings.getSortOrder(context));
	}
}
