/*
 * Handles the result of one load started by ew.a(String). A failed status or a missing resource is
 * turned into a failure result through the owner's b(Status). On success, a new et built from the
 * resource and its timestamp is stored in the owner's l before being passed on.
 */
package com.google.android.gms.c;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.aad;
import com.google.android.gms.internal.zp;
import com.google.android.gms.internal.zw;

class ex implements zp {
    final String a;
    final ew b;

    ex(ew owner, String containerId) {
        this.b = owner;
        this.a = containerId;
    }

    @Override // com.google.android.gms.internal.zp
    public void a(zw proposedContainer) {
        if (proposedContainer.b() != Status.a) {
            bf.a("Load request failed for the container " + this.b.i);
            this.b.a(this.b.b(Status.c));
            return;
        }
        aad resource = proposedContainer.a().e();
        if (resource == null) {
            bf.a("Response doesn't have the requested container");
            this.b.a(this.b.b(new Status(8, "Response doesn't have the requested container", null)));
            return;
        }
        long timestamp = proposedContainer.a().f();
        this.b.l = new et(this.b.h, this.b.d, new a_2(this.b.g, this.b.h.a(), this.b.i, timestamp, resource), new ey(this));
        this.b.a(this.b.l);
    }
}
