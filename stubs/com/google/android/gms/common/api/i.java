// Stand-in for Play Services' GoogleApiClient.Builder (shrunk name i).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class i {
    private final List<j> callbacks = new ArrayList<j>();

    public i(Context context) {
    }

    // add an API; the wearable API (wearable.o.h) is the only one here
    public i a(Object api) {
        return this;
    }

    // add connection callbacks
    public i a(j callback) {
        callbacks.add(callback);
        return this;
    }

    // add a failure listener; connecting never fails here, so it is never called
    public i a(k listener) {
        return this;
    }

    // build
    public h b() {
        return new h(new ArrayList<j>(callbacks));
    }
}
