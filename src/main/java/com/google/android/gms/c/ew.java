/*
 * Holds the state of one container load keyed by id i, with the collaborators given to the
 * constructor. a(String) starts a load through k, passing an ex callback. Once that callback
 * succeeds it stores its result in the volatile l, and from then on b(Status) returns l for any
 * status; before that, b(Status) wraps the status in a new et. b(String) records a version under
 * the instance lock and forwards it to o.
 */
package com.google.android.gms.c;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.rv;
import com.google.android.gms.internal.rw;
import com.google.android.gms.internal.zn;

public class ew extends com.google.android.gms.common.api.a_2 {
    /**
     * Written by the ex callback and read in b(Status); volatile makes a write from one thread
     * visible to reads on others.
     */
    volatile et l;
    private String n;
    final Context g;
    final p h;
    final Looper d;
    final String i;
    private final int f;
    private fb j;
    private fa o;
    private zn k;
    private final ez c;
    private com.google.android.gms.internal.de m;
    private final rv b;
    private final ch e;

    ew(Context ctx, p provider, Looper looper, String cId, int defaultTime, fb storage, fa containerFetcher, zn resourceLoaderImpl, rv executor, ch retryPolicy) {
        // A null looper falls back to the main looper, both here and for d.
        super(looper == null ? Looper.getMainLooper() : looper);
        this.g = ctx;
        this.h = provider;
        this.d = looper == null ? Looper.getMainLooper() : looper;
        this.i = cId;
        this.f = defaultTime;
        this.j = storage;
        this.o = containerFetcher;
        this.k = resourceLoaderImpl;
        this.c = new ez(this);
        this.m = new com.google.android.gms.internal.de();
        this.b = executor;
        this.e = retryPolicy;
        // When g() holds, passes ce.a().c() to b(String) so that it is stored and forwarded to o.
        if (g()) {
            b(ce.a().c());
        }
    }

    public ew(Context ctx, p provider, Looper looper, String cId, int defaultTime, fe containerConfiguration) {
        this(ctx, provider, looper, cId, defaultTime, new cu(ctx, cId), new cp(ctx, cId, containerConfiguration), new zn(ctx), rw.c(), new be(30, 900000L, 5000L, "refreshing", rw.c()));
        this.k.a(containerConfiguration.a());
    }

    private boolean g() {
        ce containerEnvironment = ce.a();
        return (containerEnvironment.b() == cf.CONTAINER || containerEnvironment.b() == cf.CONTAINER_DEBUG) && this.i.equals(containerEnvironment.d());
    }

    @Override // com.google.android.gms.common.api.a_2
    protected com.google.android.gms.common.api.r a(Status status) {
        return b(status);
    }

    public void a(String version) {
        // A default time of -1 is passed on as null.
        this.k.a(this.i, this.f == -1 ? null : Integer.valueOf(this.f), version, new ex(this, version));
    }

    protected g b(Status status) {
        if (this.l != null) {
            return this.l;
        }
        if (status == Status.d) {
            bf.a("timer expired: setting result to failure");
        }
        return new et(status);
    }

    synchronized void b(String version) {
        this.n = version;
        if (this.o != null) {
            this.o.a(version);
        }
    }
}
