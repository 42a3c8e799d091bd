// Stand-in for Google sign-in's entry point (Auth), under the minified name the app calls:
// e is the sign-in API, f the sign-in calls. The account comes from the extras of the intent
// that the sign-in screen hands back; the last one signed in is kept for silent sign-in.
package b.a.b.b.a.a;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class a_2 {
    public static final String e = "GOOGLE_SIGN_IN_API";
    public static final a_2 f = new a_2();

    private GoogleSignInAccount signedIn;

    /** getSignInIntent */
    public Intent b(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** getSignInResultFromIntent */
    public GoogleSignInResult c(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) return new GoogleSignInResult(null);
        String photo = data.getStringExtra("photoUrl");
        signedIn = new GoogleSignInAccount(id, data.getStringExtra("givenName"), data.getStringExtra("familyName"),
                data.getStringExtra("email"), data.getStringExtra("idToken"), photo == null ? null : Uri.parse(photo));
        return new GoogleSignInResult(signedIn);
    }

    /** silentSignIn */
    public OptionalPendingResult<GoogleSignInResult> d(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(signedIn));
    }

    /** signOut */
    public OptionalPendingResult<Status> a(GoogleApiClient client) {
        signedIn = null;
        return new OptionalPendingResult<>(new Status());
    }
}
