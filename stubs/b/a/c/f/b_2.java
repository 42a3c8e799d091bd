// Stand-in for Firebase Dynamic Links' link builder, under its minified name: the short link
// is the domain prefix and a code made from the long link, so different links differ.
package b.a.c.f;

import android.net.Uri;

import java.util.zip.CRC32;

import b.a.b.b.h.h;

public class b_2 {
    private Uri link;
    private String domainPrefix;
    private a_2 androidParameters;

    /** setLink */
    public b_2 d(Uri link) {
        this.link = link;
        return this;
    }

    /** setDomainUriPrefix */
    public b_2 c(String domainPrefix) {
        this.domainPrefix = domainPrefix;
        return this;
    }

    /** setAndroidParameters */
    public b_2 b(a_2 androidParameters) {
        this.androidParameters = androidParameters;
        return this;
    }

    /** buildShortDynamicLink */
    public h<e_2> a(int suffix) {
        CRC32 crc = new CRC32();
        crc.update((link + "|" + androidParameters.packageName).getBytes());
        return new h<>(new e_2(Uri.parse(domainPrefix + "/" + Long.toString(crc.getValue(), 36))));
    }
}
