/*
 * Consumes double taps by returning true; other gestures keep the SimpleOnGestureListener
 * defaults. LoadDataTask feeds it the graph's touch events.
 */
package caldezo.barotool.barotool.analog;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    final GraphFragment fragment;

    GestureListener(GraphFragment outer)
    {
        this.fragment = outer;
    }

    @Override
    public boolean onDoubleTap(MotionEvent arg0)
    {
        return true;
    }
}
