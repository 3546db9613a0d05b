package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics of play-services-analytics, which no registry serves: only the
 * members the app calls. It sends nothing; trackers it creates record nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }

    /** A tracker configured from an XML resource (0 when the app has none). */
    public Tracker newTracker(int configResId) {
        // The resource id is ignored, whereas the library reads the tracker's settings from that
        // XML resource.
        return new Tracker();
    }
}
