// Stand-in for Play Services ads' AdView: no ad server can be had, so it is a plain view that shows
// nothing and reports every load as failed to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private a_2 listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // no ad is ever shown, so the view takes no room unless the layout fixes its size
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void setAdListener(a_2 adListener) {
        listener = adListener;
    }

    // load an ad: the failure arrives later on the main looper, as a network failure would
    public void a(b_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.a(b_2.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    // destroy
    public void a() {
        destroyed = true;
    }

    // pause: nothing is running
    public void b() {
    }

    // resume: nothing is running
    public void c() {
    }
}
