// Stand-in for Google Mobile Ads' RewardedAdLoadCallback, under its minified name.
package com.google.android.gms.ads.b0;

public abstract class d_2 {
    /** onRewardedAdLoaded */
    public void c() {
    }
}
