package com.galtanix.commons.intents;

import android.app.Activity;

public class RateLauncher {
    /**
     * The app's page in the store.
     */
    public static void openRatePage(Activity activity) {
        UrlLauncher.openUrl(activity, "market://details?id=" + activity.getPackageName());
    }
}
