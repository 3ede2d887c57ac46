// Stand-in for Play Services' wearable MessageEvent (shrunk name j): a message from a watch.
package com.google.android.gms.wearable;

public class j {
    private final String path;
    private final String sourceNodeId;
    private final byte[] data;

    public j(String path, String sourceNodeId, byte[] data) {
        this.path = path;
        this.sourceNodeId = sourceNodeId;
        this.data = data;
    }

    public String a() {
        return path;
    }

    public byte[] b() {
        return data;
    }

    public String c() {
        return sourceNodeId;
    }
}
