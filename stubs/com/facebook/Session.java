// Stand-in for the Facebook SDK 3.x session. Sign-in is not rebuilt: a session opens when asked
// to publish and tells its callback, with no network and no login screen.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions open and close only through openForPublish and closeAndClearTokenInformation; no token
 * is cached.
 */
public class Session {
    static Session activeSession;
    final String applicationId;
    SessionState state = SessionState.CREATED;
    List<String> permissions = new ArrayList<String>();

    Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Unlike the SDK, this runs synchronously, grants every requested permission, and calls back
     * once with OPENED, never OPENING.
     */
    public void openForPublish(OpenRequest request) {
        permissions = new ArrayList<String>(request.permissions);
        state = SessionState.OPENED;
        if (request.callback != null) {
            request.callback.call(this, state, null);
        }
    }

    public void closeAndClearTokenInformation() {
        permissions.clear();
        state = SessionState.CLOSED;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static class Builder {
        String applicationId;

        public Builder(Activity activity) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }
}
