package caldezo.barotool.barotool;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    /**
     * Pages shrink to 85% at most, and alpha falls to 0.5 at that size.
     */
    private static final float MIN_SCALE = 0.85f;

    final MainActivity activity;

    public DepthPageTransformer(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void transformPage(View view, float position)
    {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Only alpha is set off-screen; scale and translation keep the last in-range values.
        if (position < -1)
        { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        }
        else if (position <= 1)
        { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Example: height 1600, width 1000, scale 0.85 gives vertMargin 120, horzMargin 75.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // With those numbers a left page shifts by 75 - 60 = 15 and a right page by -15.
            if (position < 0)
            {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else
            {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(0.5f + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - 0.5f));
        } else
        { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
