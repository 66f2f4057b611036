/*
 * Shows alert dialogs with a single OK button. Both methods build the dialog and show it at once,
 * and OK has no listener, so pressing it only dismisses the dialog.
 */
package com.galtanix.commons.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.galtanix.commons.ResourceIds;

public class MessageDialogs {
    /**
     * Shows the text, an error as a rule, under the commons_oops title.
     */
    public static void show(Context context, String text) {
        new AlertDialog.Builder(context).setTitle(ResourceIds.StringIds.commons_oops).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Both the title and the text come from string resources, unlike the other method, which uses
     * a fixed title.
     */
    public static void show(Context context, int titleId, int textId) {
        new AlertDialog.Builder(context).setTitle(titleId).setMessage(textId)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
