// Stand-in for the time-chart library's series style (shrunk name b.a.c.f).
package b.a.c;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class f
{
    public int colour = Color.BLUE;
    public float lineWidth = 1;
    public final List<g> fills = new ArrayList<>();
    private boolean fillPoints;  // no points are drawn; kept only

    public void a(int colour)
    {
        this.colour = colour;
    }

    public void a(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public void a(boolean fillPoints)
    {
        this.fillPoints = fillPoints;
    }

    public void a(g fill)
    {
        fills.add(fill);
    }
}
