// Stand-in for Google Mobile Ads' AdError, under its minified name.
package com.google.android.gms.ads.b0;

public class a_2 {
}
