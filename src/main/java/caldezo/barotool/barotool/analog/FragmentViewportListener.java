/*
 * Keeps the graph's window inside the loaded data and re-samples the series when the window calls
 * for a different bucket size. Each viewport callback reads O() and N(), clamps them to
 * GraphFragment.maxTime and minTime, recomputes pageSize, and asks DataUtils.calcInterval for
 * pointsPerBucket.
 */
package caldezo.barotool.barotool.analog;

import caldezo.barotool.barotool.DataUtils;

class FragmentViewportListener implements b.a.d.g
{

    final GraphFragment fragment;

    FragmentViewportListener(GraphFragment outer)
    {
        this.fragment = outer;
    }

    @Override
    public void a()
    {
    }

    @Override
    public void a(b.a.d.f n)
    {
        double maxX, minX, span;
        maxX = fragment.graphViewport.O();
        minX = fragment.graphViewport.N();

        int rowsVisible = fragment.countVisiblePoints();
        // With fewer than 20 series points between N() and O(), the current span is passed to e().
        if (rowsVisible < 20)
        {
            span = maxX - minX;
            fragment.graphViewport.e(span);
        }

        // Pulls the window back inside the loaded series, keeping the locals in step.
        if (maxX > fragment.maxTime)
        {
            fragment.graphViewport.b(fragment.maxTime);
            maxX = fragment.maxTime;
        }
        if (minX < fragment.minTime)
        {
            fragment.graphViewport.a(fragment.minTime);
            minX = fragment.minTime;
        }
        if (maxX > fragment.maxTime && minX < fragment.minTime)
        {
            fragment.graphViewport.b(fragment.maxTime);
            fragment.graphViewport.a(fragment.minTime);
            maxX = fragment.maxTime;
            minX = fragment.minTime;
        }

        maxX = fragment.graphViewport.O();
        minX = fragment.graphViewport.N();

        // Two per five minutes of window, cast before doubling: 21,600,000 ms gives 21600 s, 360
        // min, 72, then 144.
        fragment.pageSize = (int) (((Math.abs(maxX - minX) / 1000) / 60) / 5) * 2;
        int oldIntv = fragment.pointsPerBucket;

        int newIntv = DataUtils.calcInterval((double) fragment.rowsLoaded, ((maxX - minX) * 0.000002777), fragment.zoomSeconds, false);

        // A new count rebuilds series from values and times; updateRangeFromSeries then resets
        // minTime and maxTime for the next clamp.
        if (oldIntv != newIntv)
        {
            fragment.pointsPerBucket = newIntv;
            fragment.seriesCollection.b(fragment.series);
            fragment.series.c();
            fragment.series = fragment.buildSeries();  // number of points per bucket changed, so re-sample
            fragment.seriesCollection.a(fragment.series);
            fragment.updateRangeFromSeries();
        }

        if (fragment.autoFitY)
            fragment.fitYRange();
    }
}
