package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics tracker (see {@link GoogleAnalytics}).
 */
public class Tracker {
}
