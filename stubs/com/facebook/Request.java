// Stand-in for the Facebook SDK 3.x graph request. A photo upload completes locally on the main
// thread: it succeeds when the session is open with the publish permission, and the photo and its
// parameters are kept as the last post. No network is used.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
    static Request lastPosted;
    final Session session;
    final Bitmap photo;
    final Callback callback;
    Bundle parameters = new Bundle();

    Request(Session session, Bitmap photo, Callback callback) {
        this.session = session;
        this.photo = photo;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, image, callback);
    }

    public static Request getLastPosted() {
        return lastPosted;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions")) {
                    error = "session not open for publishing";
                } else {
                    lastPosted = Request.this;
                }
                if (callback != null) {
                    callback.onCompleted(new Response(Request.this, error));
                }
            }
        });
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
