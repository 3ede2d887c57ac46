// Stand-in for Play Services' GoogleApiClient.ConnectionCallbacks (shrunk name j).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface j {
    // connected
    void a(Bundle connectionHint);

    // connection suspended
    void a(int cause);
}
