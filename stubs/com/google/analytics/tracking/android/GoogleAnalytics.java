// Stand-in for Google Analytics v3: hands out trackers by id. Nothing leaves the machine.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance hands out one tracker per id; the dry-run flag is only stored.
 */
public class GoogleAnalytics {
    static GoogleAnalytics instance;
    final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }
}
