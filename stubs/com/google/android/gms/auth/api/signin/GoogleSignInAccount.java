// Stand-in for a Google account: the profile the sign-in result carries.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id, givenName, familyName, email, idToken;
    private final Uri photoUrl;

    /**
     * Google Play services gives this class no public constructor; sign-in results create it.
     */
    public GoogleSignInAccount(String id, String givenName, String familyName, String email, String idToken, Uri photoUrl) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
