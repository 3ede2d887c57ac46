/*
 * Lazily builds one object per TrackerType from an XML resource, caches it in the map and returns
 * the cached one on later calls; the method is synchronized, so concurrent first calls cannot
 * create two for the same type.
 */
package caldezo.barotool.barotool;

import android.app.Application;

import java.util.HashMap;

public class AnalyticsApplication extends Application {
    public static int trackerCount = 0;

    HashMap trackers = new HashMap();

    synchronized public com.google.android.gms.a.p getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            com.google.android.gms.a.e analyticsInstance =
                    com.google.android.gms.a.e.a(this);

            com.google.android.gms.a.p t;
            // APP and GLOBAL both read R.xml.ga; every other type reads R.xml.ecom_track.
            if(trackerId == TrackerType.APP_TRACKER) {
                t = analyticsInstance.a(R.xml.ga);
            } else if(trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analyticsInstance.a(R.xml.ga);
            } else {
                t = analyticsInstance.a(R.xml.ecom_track);
            }

            t.c(true);
            trackers.put(trackerId, t);


        }
        return (com.google.android.gms.a.p) trackers.get(trackerId);
    }
}
