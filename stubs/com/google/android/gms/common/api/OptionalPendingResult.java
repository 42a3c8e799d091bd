// Stand-in for Play services' pending result: the stand-in's calls answer at once, so it is always done.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    /** isDone */
    public boolean h() {
        return true;
    }

    /** get */
    public R g() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }

    /** setResultCallback, in the form Start calls it */
    public void e(ResultCallback<R> callback) {
        setResultCallback(callback);
    }
}
