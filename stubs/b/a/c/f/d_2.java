// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData, under its minified name.
package b.a.c.f;

import android.net.Uri;

public class d_2 {
    private final Uri link;

    d_2(Uri link) {
        this.link = link;
    }

    /** getLink */
    public Uri a() {
        return link;
    }
}
