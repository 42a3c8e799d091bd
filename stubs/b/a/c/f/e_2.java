// Stand-in for Firebase Dynamic Links' ShortDynamicLink, under its minified name.
package b.a.c.f;

import android.net.Uri;

public class e_2 {
    private final Uri shortLink;

    e_2(Uri shortLink) {
        this.shortLink = shortLink;
    }

    /** getShortLink */
    public Uri g() {
        return shortLink;
    }
}
