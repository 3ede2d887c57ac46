/*
 * Supplies MainActivity's ViewPager with two fragment pages, analog at 0 and graph at 1. Each page
 * takes 1/screenScale of the pager's width, so a scale of 2 shows two pages side by side.
 */
package caldezo.barotool.barotool;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import caldezo.barotool.barotool.analog.GraphFragment;
import caldezo.barotool.barotool.analog.AnalogFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm)
    {
        // FragmentPagerAdapter keeps the fragments it creates in the manager, so getItem runs only
        // for a page that has none yet.
        super(fm);
        this.activity = activity;
    }

    /**
     * Index 1 gives GraphFragment; 0 and any other index give a fresh AnalogFragment, never null.
     */
    @Override
    public Fragment getItem(int i)
    {
        switch (i)
        {
            case 0:
                return new AnalogFragment();
            case 1:
                return new GraphFragment();
        }
        return new AnalogFragment();
    }

    /**
     * 1f forces float division, so screenScale 2 gives 0.5.
     */
    @Override
    public float getPageWidth(int position) {
        return 1f / this.activity.screenScale;
    }

    @Override
    public int getCount()
    {
        // With the count fixed at 2, the pager asks getItem only for 0 and 1.
        return 2;
    }
}
