package caldezo.barotool.barotool;

import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.ads.d_2;

/**
 * Each run loads the ad with a fresh request. When ads are disabled, it only hides an existing
 * view and never loads one.
 */
class AdLoader implements Runnable {
    final MainActivity activity;

    AdLoader(MainActivity activity1) {
        activity = activity1;
    }

    @Override
    public void run() {
        long timeNow = SystemClock.uptimeMillis();
        long elapsedTime = timeNow - activity.lastUpdateTime;

        // only reload the Ad if Ads are enabled and adView exists
        if (activity.adsEnabled && activity.adView != null) {
            // build a new AdRequest
            com.google.android.gms.ads.b_2 adRequest = new d_2()
                    .b(com.google.android.gms.ads.b_2.a)
                    .b("YOUR_TEST_DEVICE_ID")
                    .a();

            // and load the Ad using this new AdRequest
            activity.adView.a(adRequest);
        } else {
            // hide the the Ad if it is not supposed to be shown
            if (activity.adView != null) activity.adView.setVisibility(View.GONE);
        }
    }
}
