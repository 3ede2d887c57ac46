// Stand-in for the support library's ViewPager.PageTransformer (shrunk name co).
package android.support.v4.view;

import android.view.View;

public interface co {
    // position is the page's offset from the current one, in pager heights.
    void a(View page, float position);
}
