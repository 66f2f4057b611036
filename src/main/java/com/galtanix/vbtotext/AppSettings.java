/*
 * Reads the app's display and export preferences from the default shared preferences. Each static
 * method fetches one setting on every call and turns the stored string or boolean into a ready
 * value, with a built-in default when the key has never been set.
 */
package com.galtanix.vbtotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galtanix.commons.util.DateFormats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppSettings
{
	public static boolean useEmoticonImages(Context _context)
	{
		return PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("emoticon_image", true);
	}

	public static DateFormat getDateFormat(Context _context)
	{
		// An empty stored pattern means the device's default date format. Any other pattern is
		// parsed with Locale.US, so month and day names do not vary with the device language.
		String pattern = PreferenceManager.getDefaultSharedPreferences(_context).getString("date_format",
			"yyyy-MM-dd");
		return pattern.length() == 0 ? DateFormats.getDefaultDateFormat(_context)
			: new SimpleDateFormat(pattern, Locale.US);
	}

	public static DateFormat getTimeFormat(Context _context)
	{
		String pattern = PreferenceManager.getDefaultSharedPreferences(_context).getString("time_format",
			"HH:mm:ss");
		return pattern.length() == 0 ? DateFormats.getDefaultTimeFormat(_context)
			: new SimpleDateFormat(pattern, Locale.US);
	}

	public static String getNewLine(Context _context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		String newLine = prefs.getString("new_line", "win");
		// "unix" gives LF and "mac" gives CR; "win", the default, and any other value give CRLF.
		return newLine.equals("unix") ? "\n" : (newLine.equals("mac") ? "\r" : "\r\n");
	}

	public static boolean useBom(Context _context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		return prefs.getBoolean("bom", false);
	}

	public static String getSortOrder(Context _context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		final StringBuilder builder = new StringBuilder(36);
		builder.append(prefs.getString("sort1", "timestamp"));
		final String sort2 = prefs.getString("sort2", "");
		// Sort keys are joined with a comma: sort1 "timestamp" and an empty sort2 give just
		// "timestamp", and a non-empty sort2 is appended after a comma.
		if (!TextUtils.isEmpty(sort2))
		{
			builder.append(',').append(sort2);
		}
		return builder.toString();
	}
}
