/*
 * Converts a zipped chat backup of CSV files into a private SQLite database with a messages table
 * and a conversations table, and tracks whether that database matches the backup. prepare()
 * locates the zip through findBackupFile, rebuilds the database with rebuildDatabase and
 * importMessages, and sets ready only if hasMessages can open and query the result. refresh()
 * skips the import and sets ready when the existing database's modification time equals the
 * backup's, which holds because rebuildDatabase copies that time onto the database after a
 * successful import. getReadableDatabase and getLastModified throw IllegalStateException until
 * ready is set. One shared instance keeps the path from readIntent, the local user's name and the
 * last import error.
 */
package com.galtanix.vbtotext.history;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.csvreader.CsvReader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class BackupDatabase {
	private static  BackupDatabase instance;
	
	private boolean ready;
	private String lastError;
	private String fileName;
	private String filePath;
	private String localName;
	private Context context;
	private File databaseFile;
	
	/**
	 * Creates the single instance lazily; later calls ignore their context argument and return the
	 * first instance.
	 */
	static public synchronized BackupDatabase getInstance(final Context context) {
		if (instance != null)
			return instance;
		
		instance = new BackupDatabase(context);
		
		return instance;
	}
	
	private BackupDatabase(final Context context) {
		this.context = context;
		this.databaseFile = this.context.getDatabasePath("messages.db");
		// Looked up once from the other package's resources; null when unavailable, in which case
		// isLocalName falls back to "Me".
		this.localName = lookupString("backup_your_message_name");
	}

	/**
	 * Resolves a string resource by name from another installed package. Any failure, such as the
	 * package being absent or the name not resolving, is swallowed and yields null.
	 */
	private String lookupString(final String resName) {
		try {
			final Context vibCtx = context.createPackageContext("com.viber.voip", Context.CONTEXT_IGNORE_SECURITY); 

			if (vibCtx != null) {
				final Resources r = vibCtx.getResources();
				final int id = r.getIdentifier(resName, "string", "com.viber.voip");
				return vibCtx.getString(id);
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * Each zip entry holds one conversation as CSV rows of date, time, sender name, number and
	 * text. Group entries get thread ids counting up from Integer.MAX_VALUE + 1 and the others
	 * from 1, so ThreadNames.isGroupId can tell them apart later. Every kept row becomes one
	 * messages row, and each entry with at least one message adds one conversations row.
	 */
	private void importMessages(final SQLiteDatabase db) throws ZipException, IOException, ParseException {
		final SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa", Locale.US);
		final SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		final SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
		final SimpleDateFormat sdf4 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		final Pattern rowStart = Pattern.compile("^\\d{2}/\\d{2}/\\d{4},.*");
		// Pre-incremented before use, so the first group gets 2147483648, which isGroupId treats
		// as a group and groupName shows as 1.
		long ovflGroupId = Integer.MAX_VALUE;
		long normalId = 0;
		
		final ZipFile bkup = new ZipFile(this.findBackupFile());
		final List<FileHeader> hdrs = bkup.getFileHeaders();
			
		for (int i = 0; i < hdrs.size(); i++) {
			CsvReader csvReader = null;
			final FileHeader fileHeader = hdrs.get(i);
			
			if (fileHeader != null) {
				try {
					final String numberName = fileHeader.getFileName();
					final boolean isGrp = ThreadNames.isGroupAddress(numberName);
					String number, sender;
					String[] pendingCells = null;
					long id;
					
					if (isGrp) {
						id = ++ovflGroupId;
					} else {
						id = ++normalId;
					}
					
					number = "Unknown";
					sender = "Unknown";
					
					// One-to-one chats need a first pass to find the other party. The first row
					// with at least four cells whose sender is not the local user supplies the
					// number, and supplies the name unless it is "unknown". If no such row exists,
					// the number stays "Unknown" and the name stays the file name without its
					// extension.
					if (!isGrp) {
						sender = ThreadNames.stripExtension(numberName);
						csvReader = new CsvReader(new InputStreamReader(bkup.getInputStream(fileHeader), "UTF-8"), ',');
						csvReader.setSafetySwitch(false);
						
						while (csvReader.readRecord()) {
							final String[] cells = csvReader.getValues();
							
							if (cells.length < 4)
								continue;
							
							if (!isLocalName(cells[2])) {
								number = cells[3];
								sender = cells[3];
								
								if (!"unknown".equals(cells[2].toLowerCase(Locale.US)))
									sender = cells[2];
								
								break;
							}
						}
						
						csvReader.close();
					}
					
					long lastDate = -1;
					// The entry is reopened for a second pass with text qualifiers off and
					// whitespace kept, so message text is read verbatim. Any commas in the text
					// split it into extra cells, which the loop below rejoins.
					csvReader = new CsvReader(new InputStreamReader(bkup.getInputStream(fileHeader), "UTF-8"), ',');
					csvReader.setUseTextQualifier(false);
					csvReader.setTrimWhitespace(false);
					csvReader.setSafetySwitch(false);
					
					// pendingCells holds a row already read while gathering continuation lines; it
					// must be handled before reading further.
					while ((pendingCells != null) || csvReader.readRecord()) {
						final String[] cells = (pendingCells != null ? pendingCells : csvReader.getValues());
						
						pendingCells = null;
						
						if (cells.length < 5)
							continue;
						
						// The first record may begin with a byte-order mark, which would make the
						// date fail to parse.
						if ((csvReader.getCurrentRecord() == 0) && (cells[0].charAt(0) == 0xFEFF))
							cells[0] = cells[0].substring(1);
						
						StringBuilder txt = new StringBuilder(cells[4]);
						long when = -1;
						
						for (int j = 5; j < cells.length; j++)
							txt.append("," + cells[j]);
						
						// lines that don't start with a date continue the current message
						while (csvReader.readRecord()) {
							String[] nextCells = csvReader.getValues();
							final String nextLine = csvReader.getRawRecord();
				
							// A raw line shorter than 11 characters, with fewer than five cells,
							// or not starting with dd/dd/dddd, is appended with a space. Otherwise
							// the line starts the next message, so its cells go to pendingCells
							// and the outer loop handles them without reading another record.
							if ((nextLine.length() < 11) || (nextCells.length < 5) || (!rowStart.matcher(nextLine).matches()))
								txt.append(" " + nextLine);
							else {
								pendingCells = nextCells;
								break;
							}
						}
						
						if (txt.length() == 0)
							continue;
						
						// A time of exactly eight characters, such as "14:05:09", is parsed as
						// 24-hour. Other times try 12-hour with AM/PM first, such as "2:05:09 PM",
						// then 24-hour. Each form tries the US locale and then the default locale.
						// If the last attempt fails, its ParseException aborts the whole import.
						if (cells[1].length() == 8) {
							try {
								when = sdf2.parse(cells[0] + " " + cells[1]).getTime();
							} catch (Exception e) {
								when = sdf4.parse(cells[0] + " " + cells[1]).getTime();
							}
						} else {
							try {
								when = sdf1.parse(cells[0] + " " + cells[1]).getTime();
							} catch (Exception ex1) {
								try {
									when = sdf3.parse(cells[0] + " " + cells[1]).getTime();
								} catch (Exception ex2) {
									try {
										when = sdf2.parse(cells[0] + " " + cells[1]).getTime();
									} catch (Exception ex3) {
										when = sdf4.parse(cells[0] + " " + cells[1]).getTime();
									}
								}
							}
						}
						
						lastDate = when;
						// Type 1 marks messages from the local user and 0 all others;
						// MessageSnippetCache omits the sender name for type 1.
						final int type = (isLocalName(cells[2]) ? 1 : 0);
						
						// In a group chat the number and name come from each row; a sender of
						// "unknown" is shown by its number.
						if (isGrp) {
							number = cells[3];
							
							if ("unknown".equals(cells[2].toLowerCase(Locale.US)))
								sender = number;
							else
								sender = cells[2];
						}
						
						final ContentValues v = new ContentValues();
						v.put("timestamp", when);
						v.put("thread", id);
						v.put("type", type);
						v.put("number", number);
						v.put("snumber", (isGrp ? String.valueOf(id) : number));
						v.put("name", sender);
						v.put("data", txt.toString());
						
						db.insert("messages", null, v);
					}
					
					// write conversation
					if (lastDate != -1) {
						final ContentValues v = new ContentValues();
						v.put("timestamp", lastDate);
						v.put("thread", id);
						v.put("number", (isGrp ? String.valueOf(id) : number));
						v.put("name", (isGrp ? ThreadNames.groupName(context, id) : sender));
						db.insert("conversations", null, v);
					}
				} finally {
					if (csvReader != null)
						csvReader.close();
				}
			}
		}
	}
	
	/**
	 * Deletes any existing database, creates both tables and imports the backup. On success it
	 * copies the backup's modification time onto the database file. Any Exception is stored in
	 * lastError and the partial file is deleted; an Error also deletes it and is rethrown.
	 */
	private void rebuildDatabase(final File bkFile) {
		this.databaseFile.getParentFile().mkdirs();
		
		if (this.databaseFile.exists())
			this.databaseFile.delete();
		
		this.lastError = null;
		SQLiteDatabase db = null;
		
		try {
			try {
				db = SQLiteDatabase.openOrCreateDatabase(this.databaseFile, null);
				db.execSQL("CREATE TABLE messages (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"timestamp INTEGER NOT NULL, " +
						"thread INTEGER NOT NULL, " +
						"type INTEGER NOT NULL, " +
						"number TEXT NOT NULL, " +
						"snumber TEXT NOT NULL, " +
						"name TEXT NOT NULL, " +
						"data TEXT" +
	                    ");");
				db.execSQL("CREATE TABLE conversations (" +
			            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			            "timestamp INTEGER NOT NULL, " +
			            "thread INTEGER NOT NULL, " +
			            "number TEXT NOT NULL, " +
			            "name TEXT NOT NULL" +
			            ");");
				this.importMessages(db);
			} finally {
				if (db != null)
					db.close();
			}
			
			// Runs only after the database is closed and the import has succeeded; refresh relies
			// on this time matching exactly.
			this.databaseFile.setLastModified(bkFile.lastModified());
		} catch (Exception ex) {
			this.lastError = ex.toString();
			
			if (this.databaseFile.exists())
				this.databaseFile.delete();
		} catch (Error err) {
			if (this.databaseFile.exists())
				this.databaseFile.delete();
			
			throw err;
		}
	}
	
	/**
	 * Exact, case-sensitive comparison.
	 */
	private boolean isLocalName(final String nm) {
		if (this.localName != null)
			return (this.localName.equals(nm));
		
		return ("Me".equals(nm));
	}
	
	/**
	 * Returns true as soon as the count query runs, even on an empty table, because the count
	 * itself is never read. If opening or querying throws an Exception, the database file is
	 * deleted and false is returned.
	 */
	private boolean hasMessages() {
		final SQLiteDatabase db;
		Cursor cur = null;
		
		if (!this.databaseFile.exists())
			return false;
		
		try {
			db = this.openDatabase();
			
			if (db != null) {
				try {
					cur = db.query("messages",
							new String[] { "count(*)" },
							null,
							null,
							null,
							null,
							null);
					cur.moveToFirst();
					
					return true;
				} finally {
					if (cur != null)
						cur.close();
					if (db != null)
						db.close();
				}
			}
		} catch (Exception ex) {
			if (this.databaseFile.exists())
				this.databaseFile.delete();
		} catch (Error err) {
			if (this.databaseFile.exists())
				this.databaseFile.delete();
			
			throw err;
		}
		
		return false;
	}
	
	/**
	 * Opens read-only without localized collators; the caller must close the returned database.
	 */
	public SQLiteDatabase openDatabase() {
		return SQLiteDatabase.openDatabase(this.databaseFile.getAbsolutePath(),
				null,
				SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	/**
	 * Tries, in order: the full path from readIntent, that file name in the external storage root,
	 * the other package's backup name plus ".zip", the same name with hyphens replaced by spaces,
	 * and finally the newest matching zip in the storage root. Only existing, non-empty files
	 * count; returns null when none is found.
	 */
	private File findBackupFile() {
		String tmpName;
		File f;
		if (this.filePath != null) {
			f = new File(filePath);

			if (f.exists() && (f.length() > 0))
				return f;
		}

		if (this.fileName != null) {
			f = new File(Environment.getExternalStorageDirectory(), this.fileName);

			if (f.exists() && (f.length() > 0))
				return f;
		}

		tmpName = lookupString("backup_zip_file_name");
		
		if (tmpName != null) {
			f = new File(Environment.getExternalStorageDirectory(), tmpName + ".zip");

			if (f.exists() && (f.length() > 0))
				return f;
			
			tmpName = tmpName.replaceAll("-", " ");
			f = new File(Environment.getExternalStorageDirectory(), tmpName + ".zip");

			if (f.exists() && (f.length() > 0))
				return f;
		}
		
		// last resort, find zip file manually
		File[] files = Environment.getExternalStorageDirectory().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.matches("^.*Viber.*\\.zip$");
			}
		});
		
		if (files != null) {
			// Newest modification time comes first; equal times fall back to reverse name order.
			Arrays.sort(files, new Comparator() { 
				public int compare(final Object first, final Object second) {
					final File f1 = (File) first, f2 = (File) second;
					int result = Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
					
					if (result == 0)
						result = f2.getName().compareTo(f1.getName());
					
					return result;
				}
			});
			
			for (File f2 : files)
				if (f2.exists() && (f2.length() > 0))
					return f2;
		}
		
		return null;
	}
	
	public String getLastError() {
		return this.lastError;
	}
	
	/**
	 * Stores the stream Uri's path and its last segment for findBackupFile. Failures are ignored
	 * and leave earlier values in place.
	 */
	public void readIntent(final Intent i) {
		try {
			final Uri u = (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM);
			
			if (u != null) {
				this.filePath = u.getPath();
	
				if (filePath != null) {
					final int idx = filePath.lastIndexOf('/');
	
					if (idx != -1)
						fileName = filePath.substring(idx + 1);
				}
			}
		} catch (Exception ex) {
		}
	}
	
	public Date getLastModified() {
		if (!this.isReady())
			throw new IllegalStateException();
		
		return new Date(this.databaseFile.lastModified());
	}
	
	public boolean isReady() {
		return this.ready;
	}
	
	/**
	 * Performs no import and sets ready only when the backup exists, the database exists and their
	 * modification times are equal.
	 */
	public boolean refresh() {
		ready = false;
		File bkUp = this.findBackupFile();
		
		if (bkUp != null)
			if (this.databaseFile.exists())
				if (this.databaseFile.lastModified() == bkUp.lastModified())
					ready = true;
		
		return ready;
	}
	
	public SQLiteDatabase getReadableDatabase() {
		if (!this.isReady())
			throw new IllegalStateException();
		return this.openDatabase();
	}
	
	/**
	 * If no backup is found the rebuild is skipped, but hasMessages can still mark an older
	 * database as ready.
	 */
	public void prepare() {
		ready = false;
		File bkUp = this.findBackupFile();
		
		if (bkUp != null)
			rebuildDatabase(bkUp);
		
		if (hasMessages())
			this.ready = true;
	}
}
