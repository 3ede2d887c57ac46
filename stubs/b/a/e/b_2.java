// Stand-in for the time-chart library's math helper (shrunk name b.a.e.b_2).
package b.a.e;

import java.util.List;

public class b_2
{
    // {min, max} of the values; {Double.MAX_VALUE, -Double.MAX_VALUE} for an empty list.
    public static double[] a(List<Double> values)
    {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : values)
        {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new double[]{min, max};
    }
}
