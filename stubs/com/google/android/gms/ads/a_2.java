// Stand-in for Play Services ads' AdListener (shrunk name a_2): the ad view's listener.
package com.google.android.gms.ads;

public abstract class a_2 {
    // the ad failed to load, with the error code
    public void a(int errorCode) {
    }
}
