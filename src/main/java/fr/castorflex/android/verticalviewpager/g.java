/*
 * Supplies accessibility information and actions for a VerticalViewPager while reporting it as a
 * ViewPager. It marks the node scrollable when the pager's h is set and h.b() exceeds 1. It offers
 * action 4096 when c(1) holds and 8192 when c(-1) holds, and performs them by moving to item i + 1
 * or i - 1.
 */
package fr.castorflex.android.verticalviewpager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.a.y;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class g extends android.support.v4.view.a_2 {
    final VerticalViewPager b;

    g(VerticalViewPager viewPager) {
        this.b = viewPager;
    }

    private boolean b() {
        return this.b.h != null && this.b.h.b() > 1;
    }

    @Override // android.support.v4.view.a_2
    public void a(View host, android.support.v4.view.a.a_2 info) {
        super.a(host, info);
        info.a(ViewPager.class.getName());
        info.a(b());
        if (this.b.c(1)) {
            info.a(4096);
        }
        if (this.b.c(-1)) {
            info.a(8192);
        }
    }

    @Override // android.support.v4.view.a_2
    public boolean a(View host, int action, Bundle args) {
        // The base handler gets the first chance; only actions it declines reach the switch.
        if (super.a(host, action, args)) {
            return true;
        }
        switch (action) {
            case 4096:
                if (!this.b.c(1)) {
                    return false;
                }
                this.b.setCurrentItem(this.b.i + 1);
                return true;
            case 8192:
                if (!this.b.c(-1)) {
                    return false;
                }
                this.b.setCurrentItem(this.b.i - 1);
                return true;
            default:
                return false;
        }
    }

    @Override // android.support.v4.view.a_2
    public void d(View host, AccessibilityEvent event) {
        super.d(host, event);
        event.setClassName(ViewPager.class.getName());
        y record = y.a();
        record.a(b());
        // For event type 4096 with h set, the record receives h.b() through a and the pager's i
        // through both b and c.
        if (event.getEventType() == 4096 && this.b.h != null) {
            record.a(this.b.h.b());
            record.b(this.b.i);
            record.c(this.b.i);
        }
    }
}
