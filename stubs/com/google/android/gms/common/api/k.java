// Stand-in for Play Services' GoogleApiClient.OnConnectionFailedListener (shrunk name k).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface k {
    void a(ConnectionResult result);
}
