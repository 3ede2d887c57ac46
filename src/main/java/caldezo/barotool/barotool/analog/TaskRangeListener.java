/*
 * Same end-of-data check as FragmentRangeListener, reached through the LoadDataTask that attached
 * it in showResults: near series.h() it starts a HistoryLoadTask unless dataExhausted is set or
 * rowOffset has reached rowCount.
 */
package caldezo.barotool.barotool.analog;

class TaskRangeListener implements b.a.d.d
{
    final LoadDataTask task;

    TaskRangeListener(LoadDataTask outer)
    {
        task = outer;
    }

    @Override
    public void a()
    {
        // user has reached end of data

        if (Math.abs(task.fragment.graphViewport.N() - task.fragment.series.h()) < 9.6E06)
        {
            if (!task.fragment.dataExhausted)
            {
                if (task.fragment.rowOffset< task.fragment.rowCount)
                {
                    HistoryLoadTask backgroundTask = new HistoryLoadTask(task.fragment);
                    backgroundTask.execute(100);
                }
            }
        }

        // Fits Y to the visible points afterwards either way.
        if (task.fragment.autoFitY)
            task.fragment.fitYRange();
    }
}
