// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// Calls on the stand-ins are done when they return, so await() hands back the result at once
// on any thread.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }
}
