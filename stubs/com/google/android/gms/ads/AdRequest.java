// Stand-in for the ad service's request: it carries nothing, as no ad is fetched.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /** Build. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
