/*
 * Reads the mail settings from the default shared preferences. Each getter returns a fixed default
 * when its key is absent.
 */
package com.galtanix.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The mail settings: the recipient and the SMTP server the mail goes out through.
 */
public class MailPreferences {
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isRecipientSet(Context context) {
        return !TextUtils.isEmpty(getRecipient(context));
    }

    public static String getRecipient(Context context) {
        // The default is an empty string, so isRecipientSet stays false until a recipient is
        // stored.
        return prefs(context).getString("recipient", "");
    }

    public static String getSmtpHost(Context context) {
        return prefs(context).getString("smtp_host", "localhost");
    }

    public static String getSmtpPort(Context context) {
        // The port is kept as a string and goes into the SMTP properties unchanged.
        return prefs(context).getString("smtp_port", "25");
    }
}
