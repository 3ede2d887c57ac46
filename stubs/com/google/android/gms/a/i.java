// Stand-in for Play Services analytics' HitBuilders.ScreenViewBuilder (shrunk name i): builds a screen-view hit.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class i {
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
