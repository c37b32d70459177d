// Stand-in for Google Analytics v3's dispatcher: it only keeps the dispatch period.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    static final GAServiceManager instance = new GAServiceManager();
    int dispatchPeriod;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }
}
