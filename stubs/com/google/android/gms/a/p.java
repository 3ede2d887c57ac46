// Stand-in for Play Services analytics' Tracker (shrunk name p): keeps and logs every hit it is sent.
package com.google.android.gms.a;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class p {
    // every hit sent, in order, as sent (plus "&cd", the screen name current when it was sent)
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<Map<String, String>>();
    public volatile String screenName;
    // the value given to c(boolean); it is only kept
    public volatile boolean flag;

    // send a hit
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        hits.add(sent);
        Log.d("Analytics", "hit " + sent);
    }

    // set the screen name
    public void a(String name) {
        screenName = name;
    }

    public void c(boolean value) {
        flag = value;
    }
}
