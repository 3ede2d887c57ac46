// Stand-in for Play Services ads' AdRequest (shrunk name b_2): an ad request with its test devices.
package com.google.android.gms.ads;

import java.util.List;

public class b_2 {
    // the emulator's test device id
    public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";
    // the error code a load reports when the ad server cannot be reached
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public final List<String> testDevices;

    b_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }
}
