// Stand-in for com.google.android.gms.common.api.PendingResult (Play services can't be had here): the outcome of an API call, handed to a callback.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
