// Stand-in for com.google.android.gms.common.api.Result (Play services can't be had here): the outcome of an API call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
