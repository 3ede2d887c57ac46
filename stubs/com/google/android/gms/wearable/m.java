// Stand-in for Play Services' NodeApi.GetConnectedNodesResult (shrunk name m).
package com.google.android.gms.wearable;

import java.util.List;

public class m {
    private final List<k> nodes;

    public m(List<k> nodes) {
        this.nodes = nodes;
    }

    // the connected nodes
    public List<k> a() {
        return nodes;
    }
}
