// Stand-in for Play Services' GoogleApiClient (shrunk name h): connects at once and reports the
// connection to its callbacks on the main looper.
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class h {
    private final List<j> callbacks;
    private boolean connected;

    h(List<j> callbacks) {
        this.callbacks = callbacks;
    }

    // connect
    public synchronized void b() {
        if (connected) return;
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (j callback : callbacks) {
                    callback.a((Bundle) null);
                }
            }
        });
    }

    // disconnect
    public synchronized void c() {
        connected = false;
    }

    // is connected
    public synchronized boolean d() {
        return connected;
    }
}
