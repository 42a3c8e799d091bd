// Stand-in for Google Mobile Ads' RewardedAd, under its minified name: it reports itself loaded
// once load is called, and showing it opens and closes at once, granting nothing.
package com.google.android.gms.ads.b0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class b_2 {
    private boolean loaded;

    public b_2(Context context, String adUnitId) {
    }

    /** setServerSideVerificationOptions */
    public void c(e_2 options) {
    }

    /** loadAd */
    public void b(AdRequest request, d_2 callback) {
        loaded = true;
        callback.c();
    }

    /** isLoaded */
    public boolean a() {
        return loaded;
    }

    /** show */
    public void d(Activity activity, c_2 callback) {
        loaded = false;
        callback.d();
        callback.a();
    }
}
