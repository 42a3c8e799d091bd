// Stand-in for Google Mobile Ads' ServerSideVerificationOptions and its builder, under their minified names.
package com.google.android.gms.ads.b0;

public class e_2 {
    public static class a_2 {
        /** setUserId */
        public a_2 b(String userId) {
            return this;
        }

        /** build */
        public e_2 a() {
            return new e_2();
        }
    }
}
