// Stand-in for Play services' call status, handed to the sign-out callback.
package com.google.android.gms.common.api;

public class Status {
}
