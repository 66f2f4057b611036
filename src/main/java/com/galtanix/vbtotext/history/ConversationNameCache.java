/*
 * Maps thread ids to conversation display names, reading the name column of the conversations
 * table once per id and memoizing it. The map is static, so every instance shares it. ImportTask
 * clears it after each import so names from an earlier database are dropped.
 */
package com.galtanix.vbtotext.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

public class ConversationNameCache {
	private static ConversationNameCache instance;
	
	private Context context;
	private final static Hashtable<Long, String> nameCache = new Hashtable<Long, String>();
	
	private ConversationNameCache(final Context context) {
		super();
		this.context = context;
	}
	
	static public synchronized ConversationNameCache getInstance(final Context context) {
		if (ConversationNameCache.instance != null)
			return ConversationNameCache.instance;
		
		ConversationNameCache.instance = new ConversationNameCache(context);
		return ConversationNameCache.instance;
	}
	
	/**
	 * Returns an empty string when the backup is not ready or no conversations row matches; when
	 * several rows match, the first one wins.
	 */
	private String queryName(final long id) {
		final BackupDatabase backup = BackupDatabase.getInstance(this.context);
		Cursor cur = null;
		SQLiteDatabase db = null;
		
		if (!backup.isReady())
			return "";
		
		try {
			db = backup.getReadableDatabase();
			cur = db.query("conversations",
					new String[] { "name" },
					"thread=?",
					new String[] { String.valueOf(id) },
					null,
					null,
					null);
			
			if (cur != null && cur.moveToFirst())
				return cur.getString(0);
		}
		finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		
		return "";
	}
	
	/**
	 * An id of -1 is never looked up or cached. Empty results are cached too, so a lookup made
	 * before an import stays empty until clear().
	 */
	public String getName(final long id) {
		if (id == -1)
			return "";
		
		if (nameCache.containsKey(id))
			return nameCache.get(id);

		final String result = queryName(id);
		nameCache.put(id, result);
		return result;
	}
	
	public void clear() {
		nameCache.clear();
	}
}
