// Stand-in for the support library's FragmentPagerAdapter (shrunk name ac); the vertical pager does the adding.
package android.support.v4.app;

public abstract class ac {

    // The fragment manager the pages are added through.
    public final u fm;

    public ac(u fm) {
        this.fm = fm;
    }

    // The fragment for a page.
    public abstract Fragment a(int position);

    // The number of pages.
    public abstract int b();

    // The share of the pager's height a page takes.
    public float c(int position) {
        return 1f;
    }
}
