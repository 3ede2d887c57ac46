/*
 * Starts a HistoryLoadTask when N() comes within 9.6E06 of series.h(), unless dataExhausted is set
 * or rowOffset has reached rowCount. GraphFragment.attachGraphListeners attaches it.
 */
package caldezo.barotool.barotool.analog;

class FragmentRangeListener implements b.a.d.d
{
    final GraphFragment fragment;

    FragmentRangeListener(GraphFragment outer)
    {
        this.fragment = outer;
    }

    @Override
    public void a()
    {
        // user has reached end of data
        if (Math.abs(fragment.graphViewport.N() - fragment.series.h()) < 9.6E06)
        {
            if (!fragment.dataExhausted)
            {
                if (fragment.rowOffset < fragment.rowCount)
                {
                    HistoryLoadTask backgroundTask = new HistoryLoadTask(fragment);
                    backgroundTask.execute(100);
                }
            }
        }

        // Runs on every callback, whether or not more history was requested.
        if (fragment.autoFitY)
            fragment.fitYRange();
    }
}
