// Stand-in for the support library's FragmentActivity (shrunk name p), built on android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class p extends Activity {
}
