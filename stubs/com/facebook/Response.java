// Stand-in for the Facebook SDK 3.x request result.
package com.facebook;

public class Response {
    final Request request;
    final String error;

    Response(Request request, String error) {
        this.request = request;
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
