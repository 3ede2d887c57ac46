// Stand-in for the time-chart library's chart renderer (shrunk name b.a.c.d): axis ranges, pan
// limits, pan/zoom switches and series styles. Its other setters only keep their values.
package b.a.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class d
{
    public double minX, maxX, minY, maxY;
    public double[] panLimits;                  // {minX, maxX, minY, maxY}, or null: no limits
    /**
     * panY, zoomY and the y half of panLimits are stored but never read by the stub chart view,
     * which moves only x; the library's chart also pans and zooms y when these allow it.
     */
    public boolean panX = true, panY = true, zoomX = true, zoomY = true;
    public double minSpanX;                     // narrowest x span a pinch may reach; 0: none
    public final List<f> styles = new ArrayList<>();

    // Set by the app, not used by the plain drawing; kept only.
    private boolean flagA, flagB, flagE, flagF, flagG, flagH;
    private int colourB, colourQ, colourS, colourW, countN, countP, scaleColourIndex, scaleColour;
    private float sizeA, sizeC, sizeD;
    private int[] margins;
    private Paint.Align alignA, alignB;

    public void a(double x)
    {
        minX = x;
    }

    public void b(double x)
    {
        maxX = x;
    }

    public void c(double y)
    {
        minY = y;
    }

    public void d(double y)
    {
        maxY = y;
    }

    public double N()
    {
        return minX;
    }

    public double O()
    {
        return maxX;
    }

    public void a(double[] limits)
    {
        panLimits = limits;
    }

    public void a(boolean x, boolean y)
    {
        panX = x;
        panY = y;
    }

    public void b(boolean x, boolean y)
    {
        zoomX = x;
        zoomY = y;
    }

    public void e(double span)
    {
        minSpanX = span;
    }

    public void a(f style)
    {
        styles.add(style);
    }

    public void a(boolean v)
    {
        flagA = v;
    }

    public void b(boolean v)
    {
        flagB = v;
    }

    public void e(boolean v)
    {
        flagE = v;
    }

    public void f(boolean v)
    {
        flagF = v;
    }

    public void g(boolean v)
    {
        flagG = v;
    }

    public void h(boolean v)
    {
        flagH = v;
    }

    public void b(int colour)
    {
        colourB = colour;
    }

    public void b(int index, int colour)
    {
        scaleColourIndex = index;
        scaleColour = colour;
    }

    public void q(int colour)
    {
        colourQ = colour;
    }

    public void s(int colour)
    {
        colourS = colour;
    }

    public void w(int colour)
    {
        colourW = colour;
    }

    public void n(int v)
    {
        countN = v;
    }

    public void p(int v)
    {
        countP = v;
    }

    public void a(float v)
    {
        sizeA = v;
    }

    public void c(float v)
    {
        sizeC = v;
    }

    public void d(float v)
    {
        sizeD = v;
    }

    public void a(int[] margins)
    {
        this.margins = margins;
    }

    public void a(Paint.Align align)
    {
        alignA = align;
    }

    public void b(Paint.Align align)
    {
        alignB = align;
    }
}
