// Stand-in for the time-chart library's series fill (shrunk name b.a.c.g).
package b.a.c;

import android.graphics.Color;

public class g
{
    public final h type;
    public int colour = Color.BLUE;

    public g(h type)
    {
        this.type = type;
    }

    public void a(int colour)
    {
        this.colour = colour;
    }
}
