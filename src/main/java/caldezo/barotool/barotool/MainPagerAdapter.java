package caldezo.barotool.barotool;

import android.support.v4.app.Fragment;

import caldezo.barotool.barotool.analog.GraphFragment;
import caldezo.barotool.barotool.analog.AnalogFragment;

public class MainPagerAdapter extends android.support.v4.app.ac {

    final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, android.support.v4.app.u fm)
    {
        super(fm);
        this.activity = activity;
    }

    /**
     * Index 1 gives GraphFragment; 0 and any other index give a fresh AnalogFragment, never null.
     */
    @Override
    public Fragment a(int i)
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
    public float c(int position) {
        return 1f / this.activity.screenScale;
    }

    @Override
    public int b()
    {
        return 2;
    }
}
