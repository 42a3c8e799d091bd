// Stand-in for Play services' availability check under the name Start calls it by.
package com.google.android.gms.common;

public class e_2 extends GoogleApiAvailability {
}
