// Stand-in for Play Services analytics' HitBuilders.EventBuilder (shrunk name j): builds an event hit.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class j {
    private final Map<String, String> hit = new HashMap<String, String>();

    public j() {
        hit.put("&t", "event");
    }

    // category
    public j a(String category) {
        hit.put("&ec", category);
        return this;
    }

    // action
    public j b(String action) {
        hit.put("&ea", action);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
