/*
 * A GridViewPager that can step out of touch handling for one gesture. While swipe is enabled, it
 * adds up the absolute x and y movement of every ACTION_MOVE since the last ACTION_DOWN. On any
 * move where the horizontal total exceeds the vertical total, both onInterceptTouchEvent and
 * onTouchEvent return false instead of calling the superclass. Otherwise, and always when swipe is
 * disabled, the events go to GridViewPager unchanged. Both handlers share the same position and
 * distance fields, so the running totals carry across calls.
 */
package caldezo.barotool.barotool.wear;

import android.content.Context;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//When swipe is enabled, mostly horizontal drags are left to nested views, vertical ones still scroll the pager
public class FragmentViewPager extends GridViewPager {

    /**
     * Position of the previous event in the current gesture, used to measure each step.
     */
    private float lastX;
    private float lastY;

    /**
     * Running sums of absolute movement since ACTION_DOWN. They only grow until setDownPosition
     * resets them.
     */
    private float horizontalDistance;
    private float verticalDistance;

    private boolean swipeEnabled=false;

    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds this step's movement to the totals and compares the sums, not the single step. Moves of
     * (dx 5, dy 3) then (dx 1, dy 4) give 5 > 3, so the first is horizontal; they then give 6 < 7,
     * so the second is vertical. Equal totals count as vertical.
     */
    private boolean isHorizontalScroll(MotionEvent event) {

        float currentX = event.getX();
        float currentY = event.getY();
        float dx = Math.abs(currentX - lastX);
        float dy = Math.abs(currentY - lastY);

        horizontalDistance+= dx;
        verticalDistance += dy;

        lastX = currentX;
        lastY = currentY;

        if(verticalDistance < horizontalDistance){
            return true;
        }
        else{
            return false;
        }

    }

    private void setDownPosition(MotionEvent event) {
        // Resetting on every ACTION_DOWN keeps the movement of the previous gesture out of the new
        // decision.
        verticalDistance=0;
        horizontalDistance=0;
        lastX = event.getX();
        lastY = event.getY();
    }

    public void setSwipeEnabled(boolean isEnabled){
        if(isEnabled){
            swipeEnabled=true;
        }
        else{
            swipeEnabled=false;
        }

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_MOVE are tracked. Any other action falls through to the
        // superclass.
        if(swipeEnabled) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    setDownPosition(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    boolean h = isHorizontalScroll(event);
                    if (h) {
                        // Returning false means the pager neither intercepts this move nor passes
                        // it to GridViewPager.
                        return false;
                    }
                    break;

            }

        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(swipeEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setDownPosition(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    boolean h = isHorizontalScroll(event);
                    if (h) {
                        return false;
                    }
                    break;

            }

        }
        return super.onTouchEvent(event);
    }

}
