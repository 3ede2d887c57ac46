package caldezo.barotool.barotool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

class NetworkReceiver extends BroadcastReceiver {
    final MainActivity activity;

    NetworkReceiver(MainActivity mactivity) {
        super();
        activity = mactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // check whether the device is online over Wi-Fi
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null when the device has no such network type, and that counts as
        // offline.
        boolean connectedViaWifi = netInfo != null ? netInfo.isConnected() : false;
        // check whether the device is online over mobile data
        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean connectedViaMobile = netInfo != null ? netInfo.isConnected() : false;

        // if the device is online in any way, show the AdView,
        // hide AdView otherwise (if advertisements are enabled)
        if (connectedViaMobile || connectedViaWifi) {
            if (activity.adsEnabled && activity.adView != null) activity.adView.setVisibility(View.VISIBLE);
        }
        // Only Wi-Fi and mobile are checked, so any other connection counts as offline and hides
        // the ad.
        if (!connectedViaMobile && !connectedViaWifi) {
            if (activity.adsEnabled && activity.adView != null) activity.adView.setVisibility(View.GONE);
        }

    }
}
