// Stand-in for Play Services' WearableListenerService (shrunk name s): a plain service with the
// hooks a watch's events arrive on.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class s extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // a peer connected
    public void a(k node) {
    }

    // a peer disconnected
    public void b(k node) {
    }

    // a message arrived
    public void a(j messageEvent) {
    }
}
