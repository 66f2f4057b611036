/*
 * Static helpers that import and display code share to tell group threads from one-to-one threads.
 * Group ids are those above Integer.MAX_VALUE, and groupName subtracts that offset for display, so
 * 2147483649 is shown as group 2.
 */
package com.galtanix.vbtotext.history;

import android.content.Context;

import com.galtanix.vbtotext.R;

import java.util.Locale;

public class ThreadNames {
	static public String groupName(final Context ctx, final long groupNumber) {
		return ctx.getString(R.string.group, groupNumber - Integer.MAX_VALUE);
	}
	
	/**
	 * Cuts from the last dot, so "+123.csv" becomes "+123"; a name without a dot is returned
	 * unchanged.
	 */
	static public String stripExtension(final String fileName) {
		final int dotPos = fileName.lastIndexOf('.');
		
		if (dotPos != -1)
			return fileName.substring(0, dotPos);
		
		return fileName;
	}
	
	static public boolean isGroupId(long id) {
		return (id > Integer.MAX_VALUE);
	}
	
	/**
	 * The name is lower-cased and its extension removed. "Group.csv", "group(3).csv" and purely
	 * numeric names above Integer.MAX_VALUE count as groups.
	 */
	static public boolean isGroupAddress(final String addr) {
		int dotPos = addr.lastIndexOf('.');
		String n;
		
		if (dotPos != -1)
			n = addr.toLowerCase(Locale.US).substring(0, dotPos);
		else
			n = addr.toLowerCase(Locale.US);
		
		if (n.equals("group") || n.startsWith("group("))
			return true;
		
		// a purely numeric name is a group if it lies in the group ID range
		if (n.matches("^\\d+$")) {
			long id = Long.parseLong(n);
			return ThreadNames.isGroupId(id);
		}
		
		return false;
	}
}
