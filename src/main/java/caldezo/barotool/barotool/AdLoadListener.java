package caldezo.barotool.barotool;

import android.view.View;

class AdLoadListener extends com.google.android.gms.ads.a_2 {
    final MainActivity activity;

    AdLoadListener(MainActivity activity1) {
        super();
        activity = activity1;
    }

    // if an error is received, hide the AdView
    @Override
    public void a(int error) {
        super.a(error);
        // GONE also frees the view's layout space. NetworkReceiver may make it visible again.
        activity.adView.setVisibility(View.GONE);
    }
}
