/*
 * Memoizes, per thread id, the newest message of that thread, formatted for display. For group
 * threads the sender's name is passed to EmojiFormatter.formatWithSender unless the message is the
 * local user's (type 1), in which case null is passed. The map is static and shared; ImportTask
 * clears it before each rebuild.
 */
package com.galtanix.vbtotext.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtanix.commons.emoji.EmojiFormatter;

import java.util.HashMap;

public class MessageSnippetCache {
	private static MessageSnippetCache instance;

	private Context context;
	private BackupDatabase backupDb;
	private final static HashMap<Long, CharSequence> snippetCache = new HashMap<Long, CharSequence>();

	private MessageSnippetCache(final Context context) {
		super();
		this.context = context;
		this.backupDb = BackupDatabase.getInstance(this.context);
	}

	static public synchronized MessageSnippetCache getInstance(
			final Context context) {
		if (MessageSnippetCache.instance != null)
			return MessageSnippetCache.instance;

		MessageSnippetCache.instance = new MessageSnippetCache(context);
		return MessageSnippetCache.instance;
	}

	/**
	 * Throws IllegalStateException through getReadableDatabase when the backup is not ready.
	 * Returns null when the thread has no messages.
	 */
	protected CharSequence queryMessage(final long id) {
		Cursor cur = null;
		SQLiteDatabase db = null;
		CharSequence result = null;

		try {
			db = backupDb.getReadableDatabase();
			cur = db.query("messages", new String[] { "type", "name", "data" },
					"thread=?", new String[] { String.valueOf(id) }, null,
					null, "timestamp DESC", "1");

			if (cur != null && cur.moveToFirst()) {
				if (ThreadNames.isGroupId(id))
					result = EmojiFormatter.formatWithSender(
							(cur.getInt(0) == 1 ? null : cur
									.getString(1)),
							cur.getString(2), 1);
				else
					result = EmojiFormatter.format(cur.getString(2), 1);
			}

			return result;
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * An id of -1 gives an empty string; null results are cached as well.
	 */
	public CharSequence getSnippet(final long id) {
		if (id == -1)
			return "";

		if (snippetCache.containsKey(id)) {
			return snippetCache.get(id);
		}

		final CharSequence result = queryMessage(id);
		snippetCache.put(id, result);
		return result;
	}
	
	public void clear() {
		snippetCache.clear();
	}
}
