// Stand-in for the time-chart library's time series (shrunk name b.a.b.c): points kept in x order.
package b.a.b;

import java.util.ArrayList;
import java.util.List;

public class c
{
    private final String title;
    private final List<Double> xs = new ArrayList<>();
    private final List<Double> ys = new ArrayList<>();

    public c(String title)
    {
        this.title = title;
    }

    // Adds a point after those with x not above it. Pages of history are added from a background task.
    public synchronized void a(double x, double y)
    {
        int lo = 0, hi = xs.size();
        while (lo < hi)
        {
            int mid = (lo + hi) >>> 1;
            if (xs.get(mid) <= x)
                lo = mid + 1;
            else
                hi = mid;
        }
        xs.add(lo, x);
        ys.add(lo, y);
    }

    public synchronized void a(int index)
    {
        xs.remove(index);
        ys.remove(index);
    }

    public synchronized void c()
    {
        xs.clear();
        ys.clear();
    }

    public synchronized int g()
    {
        return xs.size();
    }

    public synchronized double b(int index)
    {
        return xs.get(index);
    }

    public synchronized double c(int index)
    {
        return ys.get(index);
    }

    // Smallest x; Double.MAX_VALUE when empty.
    public synchronized double h()
    {
        return xs.isEmpty() ? Double.MAX_VALUE : xs.get(0);
    }

    // Largest x; -Double.MAX_VALUE when empty.
    public synchronized double j()
    {
        return xs.isEmpty() ? -Double.MAX_VALUE : xs.get(xs.size() - 1);
    }

    // Smallest y (GraphFragment stores it in maxY and widens it by c(maxY - 1)).
    public synchronized double i()
    {
        double min = Double.MAX_VALUE;
        for (double y : ys)
            min = Math.min(min, y);
        return min;
    }

    // Largest y (GraphFragment stores it in minY and widens it by d(minY + 1)).
    public synchronized double k()
    {
        double max = -Double.MAX_VALUE;
        for (double y : ys)
            max = Math.max(max, y);
        return max;
    }
}
