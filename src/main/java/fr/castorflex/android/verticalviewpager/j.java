/*
 * Rebuilds VerticalViewPager.SavedState objects from a Parcel: the generic a methods delegate to
 * the typed b methods, which construct a state with the given class loader or allocate an empty
 * array.
 */
package fr.castorflex.android.verticalviewpager;

import android.os.Parcel;

final class j implements android.support.v4.d.e {
    @Override // android.support.v4.d.e
    public Object a(Parcel source, ClassLoader loader) {
        return b(source, loader);
    }

    @Override // android.support.v4.d.e
    public Object[] a(int size) {
        return b(size);
    }

    public VerticalViewPager.SavedState b(Parcel source, ClassLoader loader) {
        return new VerticalViewPager.SavedState(source, loader);
    }

    public VerticalViewPager.SavedState[] b(int size) {
        return new VerticalViewPager.SavedState[size];
    }
}
