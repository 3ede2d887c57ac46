// Stand-in for the support library's KeyEventCompat, which the vertical pager calls on a Tab key and
// support 27/28 no longer has: each method hands on to the KeyEvent method of the same name.
package android.support.v4.view;

import android.view.KeyEvent;

public final class KeyEventCompat {
    public static boolean hasNoModifiers(KeyEvent event) {
        return event.hasNoModifiers();
    }

    public static boolean hasModifiers(KeyEvent event, int modifiers) {
        return event.hasModifiers(modifiers);
    }
}
