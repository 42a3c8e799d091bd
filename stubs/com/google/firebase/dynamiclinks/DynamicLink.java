// Stand-in for Firebase Dynamic Links' DynamicLink, its builder and its AndroidParameters: the
// short link is the domain prefix and a code made from the long link, so different links differ.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.zip.CRC32;

public class DynamicLink {
    public static class Builder {
        private Uri link;
        private String domainPrefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainPrefix) {
            this.domainPrefix = domainPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /**
         * The suffix is ignored and no request is made, unlike the real builder, which asks
         * Firebase, may fail, and lets the suffix pick a short or unguessable path.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            CRC32 crc = new CRC32();
            crc.update((link + "|" + androidParameters.packageName).getBytes());
            return new Task<>(new ShortDynamicLink(Uri.parse(domainPrefix + "/" + Long.toString(crc.getValue(), 36))));
        }
    }

    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
