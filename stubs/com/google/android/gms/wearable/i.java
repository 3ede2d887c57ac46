// Stand-in for Play Services' MessageApi.SendMessageResult (shrunk name i).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;

public class i {
    private final Status status;

    public i(Status status) {
        this.status = status;
    }

    public Status b() {
        return status;
    }
}
