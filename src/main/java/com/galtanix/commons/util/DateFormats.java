package com.galtanix.commons.util;

import android.content.Context;

import java.text.DateFormat;

/**
 * The device's date and time formats, as the user set them.
 */
public class DateFormats {
    /**
     * The readable form, with the month spelled out, for display.
     */
    public static DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getMediumDateFormat(context);
    }

    public static DateFormat getTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * The short numeric form.
     */
    public static DateFormat getDefaultDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static DateFormat getDefaultTimeFormat(Context context) {
        return getTimeFormat(context);
    }
}
