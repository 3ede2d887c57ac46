/*
 * Single callback that receives a previous and a current ba.
 */
package fr.castorflex.android.verticalviewpager;

import android.support.v4.view.ba;

interface h {
    void a(ba previous, ba current);
}
