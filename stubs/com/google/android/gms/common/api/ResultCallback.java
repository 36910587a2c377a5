// Stand-in for com.google.android.gms.common.api.ResultCallback (Play services can't be had here): receives a PendingResult's outcome.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
