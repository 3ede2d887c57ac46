// Stand-in for the support library's AppCompatActivity (shrunk name e), built on android.app.Activity.
package android.support.v7.app;

import android.support.v4.app.p;
import android.support.v4.app.u;
import android.support.v7.widget.Toolbar;

public class e extends p {

    // The fragment manager, over the framework's own.
    public u f() {
        return new u(getFragmentManager());
    }

    // Sets the toolbar as the action bar; the theme must have no window action bar.
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
