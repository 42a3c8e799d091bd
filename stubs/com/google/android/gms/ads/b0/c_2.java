// Stand-in for Google Mobile Ads' RewardedAdCallback, under its minified name.
package com.google.android.gms.ads.b0;

public abstract class c_2 {
    /** onRewardedAdOpened */
    public void d() {
    }

    /** onRewardedAdFailedToShow */
    public void e(a_2 error) {
    }

    /** onRewardedAdClosed */
    public void a() {
    }
}
