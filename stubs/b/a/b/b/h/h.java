// Stand-in for Play services' Task, under its minified name: it is complete when made, and
// each listener is called back on the main thread.
package b.a.b.b.h;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class h<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final T result;

    public h(T result) {
        this.result = result;
    }

    /** isSuccessful */
    public boolean q() {
        return true;
    }

    /** getResult */
    public T m() {
        return result;
    }

    /** addOnSuccessListener */
    public h<T> g(Activity activity, final e_2<T> listener) {
        MAIN.post(new Runnable() {
            public void run() {
                listener.d(result);
            }
        });
        return this;
    }

    /** addOnFailureListener: the stand-in's tasks do not fail */
    public h<T> e(Activity activity, d_2 listener) {
        return this;
    }

    /** addOnCompleteListener */
    public h<T> b(Activity activity, final c_2<T> listener) {
        MAIN.post(new Runnable() {
            public void run() {
                listener.a(h.this);
            }
        });
        return this;
    }
}
