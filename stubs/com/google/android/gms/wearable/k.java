// Stand-in for Play Services' wearable Node (shrunk name k): a watch in reach.
package com.google.android.gms.wearable;

public class k {
    private final String id;
    private final String displayName;

    public k(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String a() {
        return id;
    }

    public String b() {
        return displayName;
    }
}
