// Stand-in for Firebase Dynamic Links' entry point, under its minified name: the incoming link
// is the launch intent's data, and a new link is built by b_2.
package b.a.c.f;

import android.content.Intent;

import b.a.b.b.h.h;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    /** getInstance */
    public static c_2 c() {
        return INSTANCE;
    }

    /** getDynamicLink: a success with null when the intent carries no link */
    public h<d_2> b(Intent intent) {
        return new h<>(intent == null || intent.getData() == null ? null : new d_2(intent.getData()));
    }

    /** createDynamicLink */
    public b_2 a() {
        return new b_2();
    }
}
