// Stand-in for Play Services' PendingResult: here every result is ready when the call returns.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    // await
    public R b() {
        return result;
    }
}
