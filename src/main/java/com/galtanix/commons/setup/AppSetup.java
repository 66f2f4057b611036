/*
 * Shows a licence dialog from init() until a stored boolean says it was accepted. From then on
 * init() returns at once.
 */
package com.galtanix.commons.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.galtanix.commons.ResourceIds;

public class AppSetup {
    private static final String LICENSE_ACCEPTED = "commons_license_accepted";

    /**
     * Until the licence is accepted, each start shows it. Accept is remembered; Decline finishes
     * the activity.
     */
    public static void init(final Activity activity) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(LICENSE_ACCEPTED, false)) {
            return;
        }
        // init() only shows the dialog and returns. The caller's activity keeps running behind it
        // until a button is pressed.
        new AlertDialog.Builder(activity)
                .setMessage(ResourceIds.StringIds.commons_license)
                .setCancelable(false)
                .setPositiveButton(ResourceIds.StringIds.commons_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes at once, so the next init() already finds the flag.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean(LICENSE_ACCEPTED, true).commit();
                    }
                })
                .setNegativeButton(ResourceIds.StringIds.commons_decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining stores nothing, so init() shows the dialog again on the next
                        // run.
                        activity.finish();
                    }
                })
                .show();
    }
}
