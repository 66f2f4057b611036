package com.galtanix.mail;

import android.content.Context;

// SKELETON: to be written.
public class MailPreferences {
    public static boolean isRecipientSet(Context context) {
        return false;
    }

    public static String getRecipient(Context context) {
        return null;
    }
}
