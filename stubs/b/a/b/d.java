// Stand-in for the time-chart library's dataset (shrunk name b.a.b.d): the series to draw.
package b.a.b;

import java.util.ArrayList;
import java.util.List;

public class d
{
    public final List<c> series = new ArrayList<>();

    public void a()
    {
        series.clear();
    }

    public void a(c s)
    {
        series.add(s);
    }

    public void b(c s)
    {
        series.remove(s);
    }

    public int b()
    {
        return series.size();
    }
}
