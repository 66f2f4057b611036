// Stand-in for the ad service's banner sizes: only the size the app names.
package com.google.android.gms.ads;

public final class AdSize {

    /** The smart banner. */
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
