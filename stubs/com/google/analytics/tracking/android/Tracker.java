// Stand-in for the Google Analytics v3 tracker: keeps the fields set on it and logs each hit
// with them. Nothing leaves the machine.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    final String trackingId;
    final Map<String, String> fields = new HashMap<String, String>();
    final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
        Log.i("GAV3", trackingId + " hit " + hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
