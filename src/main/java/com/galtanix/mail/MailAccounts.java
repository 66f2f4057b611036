package com.galtanix.mail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

public class MailAccounts {
    /**
     * The name of the device's first account that is a mail address, or null.
     */
    public static String getAccount(Context context) {
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (isValidAddress(account.name))
                return account.name;
        }
        return null;
    }

    public static boolean isValidAddress(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
