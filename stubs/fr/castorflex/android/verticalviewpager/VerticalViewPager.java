// Stand-in for castorflex's VerticalViewPager: pages are the adapter's fragments, each in its own
// container, stacked vertically; a vertical drag or fling moves to the next or previous page.
package fr.castorflex.android.verticalviewpager;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.ac;
import android.support.v4.view.co;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VerticalViewPager extends ViewGroup {

    private ac adapter;
    private co transformer;
    private int current = 0;
    private int shown = -1;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private int downScroll;
    private boolean dragging = false;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 400 dp a second, as the support ViewPager.
        minFlingVelocity = (int) (400 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Adds each of the adapter's fragments, through the activity's fragment manager, into a
     * container of its own. Fragments left under the same tags by a recreated activity are
     * removed first, since their old containers are gone.
     */
    public void setAdapter(ac adapter) {
        this.adapter = adapter;
        removeAllViews();
        current = 0;
        shown = -1;
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        FragmentManager manager = adapter.fm.manager;
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < adapter.b(); i++) {
            FrameLayout container = new FrameLayout(getContext());
            container.setId(View.generateViewId());
            addView(container);
            String tag = "android:switcher:" + getId() + ":" + i;
            android.app.Fragment old = manager.findFragmentByTag(tag);
            if (old != null) {
                transaction.remove(old);
            }
            transaction.add(container.getId(), adapter.a(i), tag);
        }
        transaction.commitNowAllowingStateLoss();
        setCurrentItem(0);
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Moves to a page at once and transforms the pages. When the page changes, it alone gets the
     * menu and the user-visible hint.
     */
    public void setCurrentItem(int item) {
        if (adapter == null) {
            return;
        }
        current = Math.max(0, Math.min(item, adapter.b() - 1));
        scrollTo(0, targetScroll());
        if (shown != current) {
            shown = current;
            for (int i = 0; i < adapter.b(); i++) {
                Fragment fragment = adapter.fm.a("android:switcher:" + getId() + ":" + i);
                if (fragment != null) {
                    fragment.setMenuVisibility(i == current);
                    fragment.setUserVisibleHint(i == current);
                }
            }
        }
        transformPages();
    }

    /** The transformer given here is applied to every page after each move. */
    public void a(boolean reverseDrawingOrder, co transformer) {
        this.transformer = transformer;
    }

    private int pageHeight(int position) {
        return (int) (getMeasuredHeight() * adapter.c(position));
    }

    private int pageTop(int position) {
        int top = 0;
        for (int i = 0; i < position; i++) {
            top += pageHeight(i);
        }
        return top;
    }

    // The furthest scroll: the bottom of the last page at the bottom of the pager.
    private int maxScroll() {
        return Math.max(0, pageTop(getChildCount()) - getMeasuredHeight());
    }

    // The scroll that shows the current page, kept within the stacked pages.
    private int targetScroll() {
        return Math.min(pageTop(current), maxScroll());
    }

    private void transformPages() {
        if (transformer == null || getMeasuredHeight() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            float position = (pageTop(i) - getScrollY()) / (float) getMeasuredHeight();
            transformer.a(getChildAt(i), position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pageHeight(i), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        if (!dragging && adapter != null) {
            scrollTo(0, targetScroll());
            transformPages();
        }
    }

    // Takes the touch stream over from a page once a mainly vertical drag passes the slop.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downScroll = getScrollY();
            dragging = false;
            velocityTracker = VelocityTracker.obtain();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = Math.abs(event.getY() - downY);
            dragging = dy > touchSlop && dy > Math.abs(event.getX() - downX);
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        return dragging;
    }

    /**
     * Follows the finger while dragging; on release, a fling or a drag past a third of the
     * height moves one page in its direction, anything less springs back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onInterceptTouchEvent(event);
            return true;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        float dy = event.getY() - downY;
        if (action == MotionEvent.ACTION_MOVE) {
            dragging = dragging || Math.abs(dy) > touchSlop;
            if (dragging) {
                scrollTo(0, Math.max(0, Math.min(maxScroll(), downScroll - (int) dy)));
                transformPages();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float velocity = 0;
            if (velocityTracker != null) {
                velocityTracker.computeCurrentVelocity(1000);
                velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
            }
            int target = current;
            if (dragging && action == MotionEvent.ACTION_UP) {
                if (Math.abs(velocity) > minFlingVelocity) {
                    target = velocity < 0 ? current + 1 : current - 1;
                } else if (Math.abs(dy) > getMeasuredHeight() / 3f) {
                    target = dy < 0 ? current + 1 : current - 1;
                }
            }
            dragging = false;
            setCurrentItem(target);
        }
        return true;
    }
}
