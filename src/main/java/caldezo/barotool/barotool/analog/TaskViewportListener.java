/*
 * Same viewport handling as FragmentViewportListener, reached through the LoadDataTask that
 * attached it in showResults. It reads O() and N(), clamps them to the fragment's minTime and
 * maxTime, sets pageSize from the window, and rebuilds the series with buildSeries whenever
 * DataUtils.calcInterval returns a pointsPerBucket different from the current one.
 */
package caldezo.barotool.barotool.analog;

import caldezo.barotool.barotool.DataUtils;

class TaskViewportListener implements b.a.d.g
{
    final LoadDataTask task;

    TaskViewportListener(LoadDataTask outer)
    {
        task = outer;
    }

    @Override
    public void a()
    {
    }

    @Override
    public void a(b.a.d.f n)
    {
        double maxX, minX, span;
        maxX = task.fragment.graphViewport.O();
        minX = task.fragment.graphViewport.N();

        int rowsVisible = task.fragment.countVisiblePoints();
        // Fewer than 20 visible points passes the current span to e().
        if (rowsVisible < 20)
        {
            span = maxX - minX;
            task.fragment.graphViewport.e(span);
        }

        if (maxX > task.fragment.maxTime)
        {
            task.fragment.graphViewport.b(task.fragment.maxTime);
            maxX = task.fragment.maxTime;
        }
        if (minX < task.fragment.minTime)
        {
            task.fragment.graphViewport.a(task.fragment.minTime);
            minX = task.fragment.minTime;
        }
        if (maxX > task.fragment.maxTime && minX < task.fragment.minTime)
        {
            task.fragment.graphViewport.b(task.fragment.maxTime);
            task.fragment.graphViewport.a(task.fragment.minTime);
            maxX = task.fragment.maxTime;
            minX = task.fragment.minTime;
        }

          // Read again so the later steps use the clamped window.
          maxX = task.fragment.graphViewport.O();
          minX = task.fragment.graphViewport.N();

        // Two per five minutes, cast before doubling: a 3,600,000 ms window gives 60 min, 12, then
        // 24.
        task.fragment.pageSize= (int) (((Math.abs(maxX - minX) / 1000) / 60) / 5) * 2;
        int oldIntv = task.fragment.pointsPerBucket;

        int newIntv = DataUtils.calcInterval((double)task.fragment.rowsLoaded, ((maxX - minX) * 0.000002777), task.fragment.zoomSeconds, false);

        // A new count rebuilds series from values and times; updateRangeFromSeries then resets
        // minTime and maxTime, which the next callback clamps to.
        if (oldIntv != newIntv)
        {
            task.fragment.pointsPerBucket = newIntv;
            task.fragment.seriesCollection.b(task.fragment.series);
            task.fragment.series.c();
            task.fragment.series = task.fragment.buildSeries();  // number of points per bucket changed, so re-sample
            task.fragment.seriesCollection.a(task.fragment.series);
            task.fragment.updateRangeFromSeries();
        }

        // Y is refitted after every viewport change while autoFitY is on.
        if (task.fragment.autoFitY)
            task.fragment.fitYRange();
    }
}
