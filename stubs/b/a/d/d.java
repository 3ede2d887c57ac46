// Stand-in for the time-chart library's pan listener (shrunk name b.a.d.d).
package b.a.d;

public interface d
{
    // Called after the user has panned the chart.
    void a();
}
