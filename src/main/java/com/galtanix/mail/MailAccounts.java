package com.galtanix.mail;

import android.content.Context;

// SKELETON: to be written.
public class MailAccounts {
    public static String getAccount(Context context) {
        return null;
    }

    public static boolean isValidAddress(String address) {
        return false;
    }
}
