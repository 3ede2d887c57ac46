/*
 * Robolectric tests that run MainActivity's banner view through start-up, connectivity broadcasts
 * and a pause and resume, checking its visibility and how many load requests reach it. network()
 * rewrites the Wi-Fi and mobile entries of the shadow ConnectivityManager, broadcasts
 * CONNECTIVITY_ACTION and runs the main looper, so the app has handled the change before the next
 * assertion. countRequests swaps in a counting listener, so it must be called after setup and
 * before the step whose requests are to be counted.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The banner is requested when ads are on, hidden when loading fails, offline or off. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Raised by the listener from countRequests. JUnit makes a new instance for each test, so
     * every test starts this at zero.
     */
    int requests;

    // sets Wi-Fi and mobile data (null: no such network) and broadcasts the change
    void network(MainActivity activity, Boolean wifi, Boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null Boolean removes that network type entirely, while false keeps the network present
        // but not connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    // counts the requests that reach the ad view, keeping the app's listener at work
    void countRequests(MainActivity activity) {
        activity.adView.setAdListener(new AdLoadListener(activity) {
            @Override
            public void a(int error) {
                requests++;
                // Calling through to the superclass keeps the app's own listener behaviour, which
                // the visibility checks after a count depend on.
                super.a(error);
            }
        });
    }

    @Test
    public void bannerRequestedFailureHidesNetworkShowsAndHides() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // no ad server: the request fails and the view is hidden
        assertEquals(View.GONE, activity.adView.getVisibility());
        // The steps flip the connection in turn: Wi-Fi connected shows the view, Wi-Fi down with
        // no mobile network hides it, and a connected mobile network alone shows it again. So
        // either type of network is enough.
        network(activity, true, false);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        network(activity, false, null);
        assertEquals(View.GONE, activity.adView.getVisibility());
        network(activity, null, true);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        // each resume runs AdLoader: a fresh request, whose failure hides the view again
        countRequests(activity);
        // Only this resume happens after the counting listener is in place, so the request made
        // during setup is not counted and the expected total is 1.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, requests);
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void adsOffViewGoneNoRequestOnlineOrOffline() {
        // The preference is committed before the activity is built, so ads are already off when
        // onCreate first reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_ad_active", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.GONE, activity.adView.getVisibility());
        network(activity, true, true);
        assertEquals(View.GONE, activity.adView.getVisibility());
        // The test leaves the network offline here, so the resume below happens while offline and
        // with ads off.
        network(activity, false, false);
        countRequests(activity);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // Zero requests means that, with ads off, the resume made no request at all.
        assertEquals(0, requests);
        assertEquals(View.GONE, activity.adView.getVisibility());
    }
}
