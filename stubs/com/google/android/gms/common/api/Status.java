// Stand-in for Play Services' Status: the outcome of a call.
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    // 0 is success
    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    // is success
    public boolean e() {
        return statusCode == 0;
    }
}
