// Stand-in for the time-chart library's zoom event (shrunk name b.a.d.f); the app reads nothing from it.
package b.a.d;

public class f
{
}
