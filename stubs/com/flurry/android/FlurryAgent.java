// Stand-in for the Flurry analytics SDK: it keeps the session open between start and end and
// logs both. Nothing leaves the machine.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    static final String TAG = "FlurryAgent";
    static int openSessions;

    public static void onStartSession(Context context, String apiKey) {
        openSessions++;
        Log.i(TAG, "session start " + apiKey);
    }

    public static void onEndSession(Context context) {
        openSessions = Math.max(0, openSessions - 1);
        Log.i(TAG, "session end");
    }

    public static int getOpenSessions() {
        return openSessions;
    }
}
