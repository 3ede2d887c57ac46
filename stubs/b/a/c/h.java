// Stand-in for the time-chart library's fill type (shrunk name b.a.c.h).
package b.a.c;

public enum h
{
    BOUNDS_ABOVE    // fill between the line and the top of the chart
}
