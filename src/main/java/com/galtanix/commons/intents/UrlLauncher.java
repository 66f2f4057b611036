/*
 * Opens an address in whatever app handles ACTION_VIEW for it, or shows a short toast when no
 * activity matches.
 */
package com.galtanix.commons.intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galtanix.commons.ResourceIds;

public class UrlLauncher {
    /**
     * Views the address; with no app to take it, a commons_no_available_app toast.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, ResourceIds.StringIds.commons_no_available_app, Toast.LENGTH_SHORT).show();
        }
    }
}
