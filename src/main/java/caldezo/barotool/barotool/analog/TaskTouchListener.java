/*
 * Passes every touch on the graph view to the gesture detector built in LoadDataTask.showResults
 * and returns its result, so a consumed double tap marks the touch as handled.
 */
package caldezo.barotool.barotool.analog;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

class TaskTouchListener implements View.OnTouchListener
{
    final LoadDataTask task;
    final GestureDetectorCompat detector;

    TaskTouchListener(LoadDataTask outer, GestureDetectorCompat detect)
    {
        task = outer;
        detector = detect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return detector.onTouchEvent(event);
    }
}
