// Stand-in for the time-chart library's zoom listener (shrunk name b.a.d.g).
package b.a.d;

public interface g
{
    // Zoom reset; the plain chart view has no reset, so it never calls this.
    void a();

    // Called after the user has zoomed the chart.
    void a(f event);
}
