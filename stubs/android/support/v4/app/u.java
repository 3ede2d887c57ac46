// Stand-in for the support library's FragmentManager (shrunk name u), over android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class u {

    // The framework manager; the vertical pager adds its pages through it.
    public final FragmentManager manager;

    public u(FragmentManager manager) {
        this.manager = manager;
    }

    // Finds a fragment by tag, or null.
    public Fragment a(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }
}
