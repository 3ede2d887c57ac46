// Stand-in for Play Services' ConnectionResult: the reason a client failed to connect (here a
// client never fails, so none is ever made).
package com.google.android.gms.common;

public class ConnectionResult {
}
