// Stand-in for Play Services ads' AdRequest.Builder (shrunk name d_2).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<String> testDevices = new ArrayList<String>();

    // add a test device
    public d_2 b(String testDevice) {
        testDevices.add(testDevice);
        return this;
    }

    // build the request
    public b_2 a() {
        return new b_2(new ArrayList<String>(testDevices));
    }
}
