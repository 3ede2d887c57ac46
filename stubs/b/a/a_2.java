// Stand-in for the time-chart library's chart factory (shrunk name b.a.a_2): builds the chart view.
package b.a;

import android.content.Context;

public class a_2
{
    // A time chart of the dataset in the renderer's ranges, with x labels in the date pattern.
    public static b_2 a(Context context, b.a.b.d dataset, b.a.c.d renderer, String pattern)
    {
        return new b_2(context, dataset, renderer, pattern);
    }
}
