// Stand-in for Google sign-in's calls (Auth.GoogleSignInApi). The account comes from the extras of
// the intent that the sign-in screen hands back; the last one signed in is kept for silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        // Carries only the action; Play services' sign-in intent opens its own sign-in activity.
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) return new GoogleSignInResult(null);
        String photo = data.getStringExtra("photoUrl");
        signedIn = new GoogleSignInAccount(id, data.getStringExtra("givenName"), data.getStringExtra("familyName"),
                data.getStringExtra("email"), data.getStringExtra("idToken"), photo == null ? null : Uri.parse(photo));
        return new GoogleSignInResult(signedIn);
    }

    /**
     * Always finished at once; in Play services isDone() can be false, with the result arriving
     * later.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(signedIn));
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new OptionalPendingResult<>(new Status());
    }
}
