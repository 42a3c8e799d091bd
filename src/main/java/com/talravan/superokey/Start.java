/*
 * Runs the launch screen of the app. On each start it sends a background request to the backend
 * with the stored identity, saves the returned flags and account in shared preferences, and then
 * does one of four things: opens Home, lists earlier accounts to choose from, asks for an update,
 * or shows a retry message that restarts the activity. Google sign-in goes through a
 * GoogleApiClient built in onCreate. Its result comes back through onActivityResult to
 * handleSignInResult and registerUser, which register the account with the backend and open Home.
 * onCreate must fill username, displayName, fbeToken, androidId and fcmToken before onStart calls
 * checkVersion, because every request reads these shared fields.
 */
package com.talravan.superokey;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own connection-failure listener for the auto-managed Google client. Most
 * network replies arrive on worker threads and reach the views only through runOnUiThread.
 */
public class Start extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener
{
    /**
     * This view shows the retry message, and that message gets a click listener that relaunches
     * the activity.
     */
    private TextView statusText;
    /**
     * The final value is screenHeight / 12, set in onCreate, and showOldUsers scales its rows,
     * text and icons from it. For example, a 1920-pixel-high screen gives 160.
     */
    int buttonSize;
    /**
     * Raw display size in pixels, read once in onCreate from the default display metrics.
     */
    int screenWidth,screenHeight;
    FirebaseAnalytics analytics;
    SharedPreferences userPrefs;
    LayoutInflater layoutInflater;
    /**
     * fbeToken is the token the backend returned last time, read from preferences and sent back
     * with every request. androidId is the Settings.Secure device id.
     */
    String fbeToken, androidId = "";
    /**
     * Stays empty when the Firebase instance id has no token yet at onCreate, so requests then
     * carry an empty frtk parameter.
     */
    String fcmToken = "";
    /**
     * 0 means no Google session, 1 means handleSignInResult saw a success. The sign-out callbacks
     * set it back to 0, and showAccountDialog and the sign-in button choose their behaviour from
     * it.
     */
    int signInState = 0;
    /**
     * Set only when Play Services reports SUCCESS in onCreate. Every use of googleApiClient is
     * guarded by this flag, because the client is built only in that case.
     */
    boolean googleServicesAvailable = false;
    /**
     * Compared against the backend's comma-separated version list. It stays 0 if the package
     * lookup fails.
     */
    int versionCode=0;
    /**
     * username falls back to "g_" when preferences hold no account. legacyUsername comes from the
     * older "SuperOkeyUserData" file and is sent as the ou parameter by checkVersion.
     */
    String username="g_",legacyUsername="",displayName="";
    /**
     * Created once in onCreate and reused, so buttons set on it by showAccountDialog stay set on
     * later openings.
     */
    AlertDialog accountDialog;
    /**
     * Inflated once in onCreate, before any call to getSignInButton, which looks the sign-in
     * button up inside it.
     */
    View loginButtonsView;
    /**
     * Never assigned in this class, so it holds 0, which AlertDialog.Builder treats as the default
     * dialog theme.
     */
    int dialogThemeId;
    /**
     * Built only when googleServicesAvailable is true, and null otherwise.
     */
    private GoogleApiClient googleApiClient;




    /**
     * Reads the whole stream line by line and returns it as one string. readLine drops line
     * terminators, the loop adds '\n' back, and the final replaceAll removes every '\n', so "a"
     * and "b" on two lines become "ab". On an IOException the text read so far is returned, and
     * the stream is closed in finally in both cases.
     */
    private static String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString().replaceAll("(\r\n|\n)", "");
    }

    /**
     * On success this stores signInState = 1 and passes the account's id, names, email, id token
     * and photo to registerUser. The photo becomes "" when the account has no photo URL, because
     * registerUser encodes it without a null check. A failure only resets signInState.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            signInState=1;
            GoogleSignInAccount acct = result.getSignInAccount();
            String id = acct.getId();
            String firstname = acct.getGivenName();
            String lastname = acct.getFamilyName();
            String adi = acct.getEmail();
            String idToken=acct.getIdToken();

            Uri photourl = acct.getPhotoUrl();


            String photo = "";
            if (photourl != null) {
                photo = photourl.toString();
            }


            // Without an id nothing is registered, even though signInState already says signed in.
            if (id != null) {

                registerUser(idToken,id,firstname,lastname,adi,photo);

            }


        }else{
            signInState=0;
        }
    }

    /**
     * Starts Google's sign-in screen only when the client exists and is connected. Otherwise the
     * call does nothing and shows no message. The result returns to onActivityResult under the
     * same request code 9001.
     */
    private void startGoogleSignIn() {

        if (googleServicesAvailable) {
            if (googleApiClient.isConnected()) {

                Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(intent, 9001);

            }
        }
    }




    /**
     * The Google sign-out is asynchronous, and signInState returns to 0 only in its callback. With
     * clearsignindata == 1, clearUserData runs at once without waiting for that callback, which
     * wipes the stored account and restarts Start. Any other value keeps the stored data.
     */
    private void signOut(int clearsignindata) {
        if (googleServicesAvailable) {
            if (googleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        signInState = 0;

                    }
                });
            }
        }

        if (clearsignindata==1) {
            clearUserData();
        }

    }

    /**
     * Recycles a bitmap unless it is null or already recycled. Any exception is swallowed, so
     * callers may pass a bitmap without checking it first.
     */
    public void recycleBitmap(Bitmap bmp) {
        try {
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();

                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * An empty string counts as 0. Other text is parsed as a double and formatted with the default
     * locale's number grouping, so "1234567" shows as "1,234,567" in English and "1.234.567" in
     * German. A default number format keeps at most three fraction digits, and non-numeric text
     * throws NumberFormatException.
     */
    public String formatScore(String puan){
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());

        return format.format(Double.parseDouble(puan.equals("") ? "0" : puan));
    }




    /**
     * Runs on the caller's thread only up to starting a worker thread. Registration goes ahead
     * when id, or failing that adi, holds something other than null, "null" or empty. When id is
     * unusable and adi is "null" or empty, the Google session is closed with signOut(0), which
     * keeps stored data.
     */
    public void registerUser(String idToken,String id,String firstname,String lastname,String adi,String photo){

        if (!((id!=null&&!id.equals("null")&&!id.equals(""))||(!adi.equals("null")&&adi!=null&&!adi.equals("")))) {
           signOut(0);
            return;
        }

        // Final copies let the anonymous Runnable below capture these parameters.
        final String finalId=id;
        final String finalIdToken = idToken;
        final String finalfirstname=firstname;
        final String finalLastname=lastname;
        final String finalAdi = adi;
        final String finalPhotoUrl = photo;

        // The network call must run off the main thread, because Android rejects network access on
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {


                String encodedId = null;
                String encodedIdToken = null;
                String encodedFirstname = null;
                String encodedLastname = null;
                String encodedAdi = null;
                String encodedAvatarurl = null;
                try {
                    // Each value is URL-encoded as UTF-8 so that spaces and symbols in names or
                    // tokens survive in the query string. A null value becomes an empty string.
                    // The photo is not null-checked, because handleSignInResult always passes at
                    // least "".
                    encodedIdToken = (finalIdToken!=null)?URLEncoder.encode(finalIdToken, "UTF-8"):"";
                    encodedId = (finalId!=null)?URLEncoder.encode(finalId, "UTF-8"):"";
                    encodedFirstname = (finalfirstname!=null)?URLEncoder.encode(finalfirstname,"UTF-8"):"";
                    encodedLastname = (finalLastname!=null)? URLEncoder.encode(finalLastname,"UTF-8"):"";
                    encodedAdi = (finalAdi!=null)? URLEncoder.encode(finalAdi,"UTF-8"):"";
                    encodedAvatarurl = URLEncoder.encode(finalPhotoUrl.toString(),"UTF-8");

                    // Falls back to the Calendar clock if currentTimeMillis returns 0. The value
                    // goes to the backend as systime.
                    long SystemTimeMills = System.currentTimeMillis();
                    if (SystemTimeMills == 0)
                        SystemTimeMills = Calendar.getInstance().getTime().getTime();


                    // username, androidId, fbeToken and fcmToken go into the query unencoded.
                    // username is sent twice, as ufs and as ou.
                    String finalurl = "https://backend.example/okey/signupnew.php?ufs=" + username + "&d=" + androidId + "&fbetoken=" + fbeToken + "&pid=" + encodedIdToken + "&pn=" + encodedId + "&pgn=" + encodedFirstname + "&pfn=" + encodedLastname + "&pe=" + encodedAdi + "&pp="+encodedAvatarurl+"&ou=" + username + "&frtk=" + fcmToken + "&systime=" + SystemTimeMills;

                    // openUrlStream returns null after a connection error or any non-200 status.
                    // The thread then ends with no message and no sign-out.
                    InputStream is = openUrlStream(finalurl);
                    if (is == null)
                        return;

                    final String gel = readStream(is);

                    try {
                        // The reply must hold the keys pid, p, pn, pht and fbetoken. A missing key
                        // or malformed JSON throws JSONException, which leads to signOut(0).
                        JSONObject jObj = new JSONObject(gel);
                        String gelenid = jObj.getString("pid").toString();
                        String gelenpp = jObj.getString("p").toString();
                        String pn = jObj.getString("pn").toString();
                        String pht = jObj.getString("pht").toString();



                        // A non-empty pid means the backend accepted the account. It is saved to
                        // "SuperOkeyUserDataNew" under the same keys that onCreate reads, and the
                        // app moves on to Home. An empty pid goes to signOut(1), which wipes the
                        // stored account and restarts this activity.
                        if (!gelenid.equals("")) {

                            SharedPreferences.Editor editor2 = getSharedPreferences("SuperOkeyUserDataNew", MODE_PRIVATE).edit();
                            editor2.putString("Username", gelenid);
                            editor2.putString("Adim", pn);
                            editor2.putString("FBEToken", jObj.getString("fbetoken").toString());
                            editor2.putString("Photo", pht);
                            editor2.apply();


                            username = gelenid;
                            displayName =pn;


                            // Views may only be changed on the UI thread. This hides the
                            // earlier-accounts list in case showOldUsers displayed it before the
                            // sign-in.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ScrollView scrollView = (ScrollView) findViewById(R.id.oldusersscroll);
                                    scrollView.setVisibility(View.INVISIBLE);
                                }
                            });

                            // Home is started and Start finished from this worker thread. The
                            // ShowSignIn extra is set to "ok".
                            Intent homeIntent = new Intent(Start.this, Home.class);
                            homeIntent.putExtra("ShowSignIn", "ok");
                            startActivity(homeIntent);
                            finish();


                        } else {
                            signOut(1);
                        }


                    } catch (JSONException e) {

                        signOut(0);
                    }


                } catch (Exception e1) {
                    signOut(0);
                }


            }
        }).start();

    }


    /**
     * The ImageView's tag holds the photo URL, and a null or empty tag means there is nothing to
     * load. The "downloading_" prefix marks the view as busy before the low-priority thread
     * starts. The thread strips the prefix again when it finishes, whether or not the load
     * succeeded.
     */
    public void loadProfileImage(ImageView imageView) {

        if (imageView.getTag()==null)
            return;

        if (imageView.getTag().toString().equals("")) {
            return;
        }


        imageView.setTag("downloading_" + imageView.getTag());
        Runnable myRunnableThread = new loadProfileIconThread(imageView);
        Thread th = new Thread(myRunnableThread);
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();


    }


    /**
     * Called from onStart, so it runs every time the activity becomes visible. The worker thread
     * reports identity, language and time, then saves the returned m, disads and kmp flags. It
     * then branches on the version list, sonuc, pid and oldusers to reach Home, the
     * earlier-accounts list, an update dialog or the retry message.
     */
    public void checkVersion() {

        new Thread(new Runnable() {


            @Override
            public void run() {
                // Falls back to the Calendar clock if currentTimeMillis returns 0.
                long SystemTimeMills = System.currentTimeMillis();
                if (SystemTimeMills == 0)
                    SystemTimeMills = Calendar.getInstance().getTime().getTime();
                String lcl = Locale.getDefault().getLanguage().toString();
                // Every identity field is read from the activity at the moment the request is
                // built, so onCreate must already have filled them in.
                String finalurl = "https://backend.example/okey/versionnew2.php?ufs=" + Start.this.username + "&pid=" + Start.this.username + "&d=" + Start.this.androidId + "&fbetoken=" + Start.this.fbeToken + "&ou=" + Start.this.legacyUsername + "&lcl=" + lcl + "&frtk=" + Start.this.fcmToken + "&systime=" + SystemTimeMills;

                InputStream is = openUrlStream(finalurl);
                if (is != null) {
                    final String gel = readStream(is);


                    try {
                        // The three flags are parsed with parseIntSafe, so an empty value is
                        // stored as 0. Text that is not an integer throws NumberFormatException
                        // and ends in the retry message.
                        JSONObject jObj = new JSONObject(gel);
                        int messaging = parseIntSafe(jObj.getString("m").toString());
                        int disAds = parseIntSafe(jObj.getString("disads").toString());
                        int kampanyaGoster = parseIntSafe(jObj.getString("kmp").toString());
                        // The flags are saved before any version check, so they are stored even
                        // when the app then asks for an update.
                        SharedPreferences.Editor editor1 = getSharedPreferences("SuperOkeyUserDataNew", MODE_PRIVATE).edit();
                        editor1.putInt("messaging", messaging);
                        editor1.putInt("DisAds", disAds);
                        editor1.putInt("KampanyaGoster", kampanyaGoster);
                        editor1.apply();

                        // "v" lists the supported version codes as ",code,code,"
                        if (jObj.getString("v").toString().contains("," + versionCode + ",")) {
                            // The reply can arrive after the user has left. A finishing activity
                            // gets no UI changes and no navigation.
                            if (isFinishing())
                                return;

                            // Any sonuc other than "success" leads to the retry message further
                            // down.
                            if (jObj.getString("sonuc").toString().equals("success")) {
                                // An empty pid means no account is known. It also leads to the
                                // retry message below.
                                if (!jObj.getString("pid").toString().equals("")) {
                                    if (!isFinishing()) {
                                        // getJSONArray throws when oldusers is missing, and that
                                        // ends in the retry message. A non-empty list hands the
                                        // choice to the user in showOldUsers instead of opening
                                        // Home.
                                        JSONArray oldusers = jObj.getJSONArray("oldusers");
                                        if (oldusers.length() > 0) {
                                            showOldUsers(oldusers);
                                            return;
                                        }

                                        // userPrefs is pointed at the new preferences file here.
                                        // The account, the backend token and the pbef flag are
                                        // written there, and the in-memory fields are updated to
                                        // match.
                                        username=jObj.getString("pid").toString();displayName=jObj.getString("pn").toString();userPrefs=getSharedPreferences("SuperOkeyUserDataNew",MODE_PRIVATE);
                                        SharedPreferences.Editor editor2 = userPrefs.edit();
                                        editor2.putString("Username", username);
                                        editor2.putString("Adim", displayName);
                                        editor2.putString("FBEToken", jObj.getString("fbetoken").toString());
                                        fbeToken = jObj.getString("fbetoken").toString();
                                        editor2.putInt("pbef",parseIntSafe(jObj.getString("pbef").toString()));
                                        editor2.apply();

                                        // Removes Username from the older file, so on the next
                                        // start legacyUsername is empty and the ou parameter is
                                        // sent blank.
                                        SharedPreferences.Editor editor3 = getSharedPreferences("SuperOkeyUserData", MODE_PRIVATE).edit();
                                        editor3.remove("Username");
                                        editor3.apply();

                                        // The string resource holds a %s placeholder, which is
                                        // replaced with the display name by plain text
                                        // replacement.
                                        showToast(getString(R.string.signed_in_fmt).replace("%s",displayName));

                                        // When the backend returns a "g_"-prefixed account, any
                                        // open Google session is closed. signInState goes back to
                                        // 0 in the async callback.
                                        if (username.startsWith("g_")) {
                                            if (googleServicesAvailable) {
                                                if (googleApiClient.isConnected()) {
                                                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                                                        @Override
                                                        public void onResult(Status status) {
                                                            signInState = 0;

                                                        }
                                                    });
                                                }
                                            }
                                        }



                                        // Home is launched from the worker thread, and finish
                                        // removes Start from the back stack.
                                        Intent homeIntent = new Intent(Start.this, Home.class);
                                        homeIntent.putExtra("ShowSignIn", "ok");
                                        startActivity(homeIntent);
                                        finish();
                                    }
                                    // Reached both after opening Home and when the activity was
                                    // already finishing. Either way the retry message below is
                                    // skipped.
                                    return;
                                }

                                // Reached only when sonuc is "success" but pid is empty.
                                if (isFinishing())
                                    return;

                                // The retry message turns statusText into a button. A tap finishes
                                // this instance and starts a new Start, whose onStart calls
                                // checkVersion again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusText.setText(getString(R.string.tekrar2));
                                        statusText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                finish();
                                                Intent intent3 = new Intent(Start.this, Start.class);
                                                startActivity(intent3);

                                            }
                                        });
                                    }
                                });
                            } else {
                                // sonuc was not "success".
                                if (isFinishing())
                                    return;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusText.setText(getString(R.string.tekrar2));
                                        statusText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                finish();
                                                Intent intent3 = new Intent(Start.this, Start.class);
                                                startActivity(intent3);

                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            // The installed versionCode is not in the list. The account data is
                            // still saved as in the supported case, and then a dialog sends the
                            // user to the store.
                            if (isFinishing())
                                return;

                            // Same preference writes as the supported path, so the account
                            // survives the forced update.
                            username=jObj.getString("pid").toString();displayName=jObj.getString("pn").toString();userPrefs=getSharedPreferences("SuperOkeyUserDataNew",MODE_PRIVATE);
                            SharedPreferences.Editor editor2 = userPrefs.edit();
                            editor2.putString("Username", username);
                            editor2.putString("Adim", displayName);
                            editor2.putString("FBEToken", jObj.getString("fbetoken").toString());
                            editor2.putInt("pbef",parseIntSafe(jObj.getString("pbef").toString()));
                            editor2.apply();

                            SharedPreferences.Editor editor3 = getSharedPreferences("SuperOkeyUserData", MODE_PRIVATE).edit();
                            editor3.remove("Username");
                            editor3.apply();

                            showToast(getString(R.string.signed_in_fmt).replace("%s",displayName));

                            // Same Google sign-out for "g_" accounts as in the supported branch.
                            if (username.startsWith("g_")) {
                                if (googleServicesAvailable) {
                                    if (googleApiClient.isConnected()) {
                                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status status) {
                                                signInState = 0;

                                            }
                                        });
                                    }
                                }
                            }

                            // This version is no longer supported: send the user to the store and quit
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog cannot be cancelled, so its button is the only
                                    // way out of it.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Start.this);
                                    builder.setTitle(R.string.app_name);
                                    builder.setMessage(R.string.yeniver);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.tmm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // onClick already runs on the UI thread, and
                                            // runOnUiThread then runs its action at once. So the
                                            // store intent is sent before finish and System.exit
                                            // below.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        String packageName = getPackageName();
                                                        try {
                                                            // Tries the store app's market scheme first. If no
                                                            // app handles that scheme, it falls back to the web
                                                            // page, and if neither can be opened the outer catch
                                                            // ignores the failure.
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                                        } catch (ActivityNotFoundException e) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                                                        }
                                                    } catch (ActivityNotFoundException e) {
                                                    }
                                                }
                                            });
                                            finish();
                                            // Ends the whole process right after the store intent,
                                            // so the unsupported version cannot be used.
                                            System.exit(0);
                                        }
                                    });
                                    builder.show();
                                }
                            });
                        }





                    } catch (JSONException e) {


                        // Reached when a key is missing or the reply is not JSON. The inner
                        // runOnUiThread runs at once, because the outer runnable is already on the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            statusText.setText(getString(R.string.tekrar2));
                                            statusText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    finish();
                                                    Intent intent3 = new Intent(Start.this, Start.class);
                                                    startActivity(intent3);

                                                }
                                            });
                                        }
                                    });
                                }

                            }
                        });

                    } catch (Exception e) {


                        // Catches any other failure, such as NumberFormatException from
                        // parseIntSafe, and shows the same retry message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            statusText.setText(getString(R.string.tekrar2));
                                            statusText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    finish();
                                                    Intent intent3 = new Intent(Start.this, Start.class);
                                                    startActivity(intent3);

                                                }
                                            });
                                        }
                                    });
                                }

                            }
                        });

                    }
                }
                else {
                    // No stream means a network error or a non-200 reply. The retry message is
                    // shown unless the activity is finishing.
                    if (isFinishing())
                        return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(getString(R.string.tekrar2));
                            statusText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    finish();
                                    Intent intent3 = new Intent(Start.this, Start.class);
                                    startActivity(intent3);

                                }
                            });
                        }
                    });
                }








            }

        }).start();

    }

    /**
     * Runs on its own low-priority thread for one ImageView. It downloads the image at the view's
     * tag URL, turns it into a 44-pixel circle and sets that as the view's background on the UI
     * thread.
     */
    class loadProfileIconThread implements Runnable {

        ImageView imageView;
        public void run() {
            // Removes the state prefixes so that the raw URL remains, whether the tag is
            // "downloading_url" or carries an older "downloaded_" mark.
            String url = imageView.getTag().toString().replace("downloaded_", "").replace("downloading_", "");


            // URLs that do not contain facebook.com get "?sz=44" appended, matching the 44-pixel
            // circle made below. For example, ".../p.jpg" becomes ".../p.jpg?sz=44".
            if (!url.contains("facebook.com"))
                url += "?sz=44";

            Bitmap icon;
            try {
                HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();

                // Three-second connect and read limits keep a slow server from holding the thread.
                // A timeout is an IOException and is handled below.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                icon = BitmapFactory.decodeStream(bis);

                bis.close();
                is.close();


                // decodeStream returns null for data that is not an image. The busy prefix is
                // removed, so that a later loadProfileImage call can try again.
                if (icon == null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView.getParent() != null) {  //check if the view is still alive
                                imageView.setTag(imageView.getTag().toString().replace("downloading_", ""));
                            }
                        }
                    });
                    return;

                }


                // createCircularBitmap recycles icon, so icon must not be used after this call. A
                // null result leaves the placeholder in place.
                final Bitmap finalBitmap = createCircularBitmap(icon,44);
                if (finalBitmap!=null) {
                    final Drawable finalng = new BitmapDrawable(getResources(), finalBitmap);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A view with no parent was removed from its layout and is skipped. On
                            // success the tag becomes "downloaded_downloading_url" here, and the
                            // cleanup posted below then strips "downloading_", which leaves
                            // "downloaded_url".
                            if (imageView.getParent() != null) {
                                imageView.setBackgroundDrawable(finalng);
                                imageView.setTag("downloaded_" + imageView.getTag());
                            }
                        }
                    });


                }

            }

            catch (IOException e1) {


            }

            // Runs after both success and IOException. On success it is queued behind the runnable
            // above, so the prefixes are edited in that order.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageView.getParent() != null) {  //check if the view is still alive
                        imageView.setTag(imageView.getTag().toString().replace("downloading_", ""));
                    }
                }
            });



        }

        /**
         * Keeps the view whose tag holds the URL and which receives the bitmap.
         */
        public loadProfileIconThread(ImageView imageView) {

            this.imageView =  imageView;
        }
    }


    /**
     * Looks the button up each time inside the inflated login view. That view is attached only
     * through the account dialog, not the activity layout.
     */
    public SignInButton getSignInButton() {
        return (SignInButton) loginButtonsView.findViewById(R.id.sign_in_button);

    }


    /**
     * commit writes the removals synchronously, so they are on disk before the restart. The fields
     * are reset to the same defaults onCreate uses, and then Start is finished and relaunched,
     * which runs checkVersion as a guest.
     */
    public void clearUserData() {
        SharedPreferences.Editor editor2 = getSharedPreferences("SuperOkeyUserDataNew", MODE_PRIVATE).edit();
        editor2.remove("Username");
        editor2.remove("Adim");
        editor2.remove("Hazine");
        editor2.remove("Photo");
        editor2.remove("CarkifelekSonGun");
        editor2.remove("FBEToken");
        editor2.commit();

        fbeToken="";
        username="g_";
        displayName="";

        finish();
        Intent intent3 = new Intent(Start.this, Start.class);
        startActivity(intent3);
    }

    /**
     * The dialog is reused, so the check avoids calling show on a dialog that is already visible.
     * The message and sign-in button follow signInState. The sign-out and cancel buttons are added
     * only when signed in, and they remain on the dialog afterwards.
     */
    public void showAccountDialog() {

        if (!accountDialog.isShowing()){


            accountDialog.setTitle(getString(R.string.oturumac2));
            if (signInState == 0)
                accountDialog.setMessage(getString(R.string.oturumacmafaydasi));
            else accountDialog.setMessage(getString(R.string.signed_in_fmt).replace("%s", displayName));

            // Without Play Services the sign-in button is always hidden. With them, 0 shows it, 1
            // hides it and adds the sign-out buttons, and any other value shows it.
            if (googleServicesAvailable) {
                if (signInState == 0) {
                    getSignInButton().setVisibility(View.VISIBLE);

                } else if (signInState == 1) {
                    getSignInButton().setVisibility(View.GONE);

                    // The positive button signs out and wipes stored data, which restarts the
                    // activity. The negative button only closes the dialog.
                    accountDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oturumukapat), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            signOut(1);
                        }
                    });
                    accountDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ipt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });




                } else if (signInState == 0) {
                    getSignInButton().setVisibility(View.GONE);
                } else {
                    getSignInButton().setVisibility(View.VISIBLE);


                }
            } else getSignInButton().setVisibility(View.GONE);

            // The same inflated view is passed on each opening, holding the button that onCreate
            // wired.
            accountDialog.setView(loginButtonsView);
            accountDialog.setCancelable(true);
            accountDialog.show();



        }


    }


    /**
     * Only request code 9001, the one used by startGoogleSignIn, is handled, and only when the
     * Google client exists.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (googleServicesAvailable&&requestCode == 9001) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleSignInResult(result);
        }



    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // recreate runs onCreate and onStart again, so checkVersion sends a new request after
        // every configuration change.
        super.onConfigurationChanged(newConfig);

            // This activity handles configuration changes itself: it is built again, so that its
            // fields point at the views of the new configuration.
            recreate();

    }


        /**
         * The order matters here. The login view and dialog must exist before getSignInButton is
         * used, and the preference fields must be filled before onStart calls checkVersion.
         */
        @Override
    protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_start);

        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so it exists only as the account dialog's content.
        loginButtonsView = layoutInflater.inflate(R.layout.login_buttons, null);


        // dialogThemeId is 0 here, so the builder uses the default dialog theme.
        accountDialog = new AlertDialog.Builder(Start.this, dialogThemeId).create();

        // If the launching intent carries a dynamic link, the part after its first "=" is stored
        // as MyFriendID. The result arrives asynchronously and is bound to this activity's
        // lifecycle.
        FirebaseDynamicLinks mFDL = FirebaseDynamicLinks.getInstance();


                mFDL.getDynamicLink(this.getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            // For a link ending in "?x=abc", the split gives ["...?x", "abc"] and
                            // "abc" is stored. For "a=b=c", only "b" is kept.
                            String[] referrer = ((pendingDynamicLinkData.getLink() + "").split("="));

                            // A link without "=" names no friend.
                            if (referrer.length > 1) {
                                String gelen_uname = referrer[1];
                                SharedPreferences.Editor editor2 = getSharedPreferences("SuperOkeyUserDataNew", MODE_PRIVATE).edit();
                                editor2.putString("MyFriendID", gelen_uname);
                                editor2.apply();
                            }





                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });

        // getToken can return null before a token has been issued. fcmToken then stays empty until
        // the next onCreate.
        if (FirebaseInstanceId.getInstance().getToken()!=null)
            fcmToken =  FirebaseInstanceId.getInstance().getToken();




        // The legacy username is read from the old file first. After that, userPrefs points at the
        // new file, and the current account fields come from there with guest defaults.
        userPrefs = getSharedPreferences("SuperOkeyUserData", MODE_PRIVATE);
        legacyUsername=userPrefs.getString("Username", "");
        userPrefs = getSharedPreferences("SuperOkeyUserDataNew", MODE_PRIVATE);
        username = userPrefs.getString("Username", "g_");
        fbeToken=userPrefs.getString("FBEToken", "");
        displayName = userPrefs.getString("Adim", "");

            // Play Services availability is checked before any Google client is built. A failure
            // is logged to analytics with the SDK level as its label.
            analytics = FirebaseAnalytics.getInstance(this);
            int gserviceavailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            // SUCCESS enables the Google client. Anything else logs the SDK level once and
            // leaves all Google features off.
            if (gserviceavailable == ConnectionResult.SUCCESS) {

                googleServicesAvailable = true;

            } else {


                Bundle params = new Bundle();
                params.putString("action", "GoogleApiNotAvailable");
                params.putString("label", Build.VERSION.SDK_INT + "");
                params.putLong("value", 1);
                analytics.logEvent("Problems", params);


            }


                // Reads the display size in pixels to scale the earlier-accounts rows.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
                int smallScreenSize = screenWidth > screenHeight ? screenWidth - screenHeight : screenHeight - screenWidth;
                this.buttonSize = smallScreenSize / 2 / 3;
                // This replaces the value computed on the line above, so buttonSize is always a
                // twelfth of the screen height. For example, 1920 gives 160, which means 53-pixel
                // row text and 45-pixel button text.
                this.buttonSize=screenHeight/12;

            Intent intent = getIntent();

            // fromnotify 1 and 2 log the same action under different event names, "Notifications"
            // and "NotificationsGCM". Other values log nothing.
            if (intent.getIntExtra("fromnotify", 0) == 1) {

                Bundle params = new Bundle();
                params.putString("action", "NotifyClicked");
                params.putString("label", "NotifyClicked");
                params.putLong("value", 1);
                analytics.logEvent("Notifications", params);


            }

            if (intent.getIntExtra("fromnotify", 0) == 2) {
                Bundle params = new Bundle();
                params.putString("action", "NotifyClicked");
                params.putString("label", "NotifyClicked");
                params.putLong("value", 1);
                analytics.logEvent("NotificationsGCM", params);

            }



            // statusText must be found before onStart, because checkVersion's replies write to it.
            statusText = ((TextView) findViewById(R.id.status));
            TextView tv_title = ((TextView)  findViewById(R.id.title_text));

            // If the package lookup fails, versionCode stays 0 and the version check looks for
            // ",0," in the list.
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e1) {

            }


            // The client asks for the email scope. enableAutoManage connects and disconnects it
            // with the activity's lifecycle and reports connection failures to onConnectionFailed.
            if (googleServicesAvailable) {
                GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions);
                builder.enableAutoManage(this, this);
                googleApiClient = builder.build();

                // The button toggles the session. Signed out, it starts Google sign-in. Signed in,
                // it signs out and wipes stored data.
                getSignInButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (signInState == 0) {
                            startGoogleSignIn();
                        } else {

                            signOut(1);
                        }

                    }
                });

                // The tag holds the last seen visibility as an Integer. The layout listener
                // refreshes it whenever the visibility changes.
                getSignInButton().setTag(getSignInButton().getVisibility());
                getSignInButton().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {

                        int visibility = getSignInButton().getVisibility();
                        if ((int)getSignInButton().getTag() != visibility) {


                            getSignInButton().setTag(getSignInButton().getVisibility());}}});



            }




        }





        @Override
        public void onDestroy(){
            super.onDestroy();
        }


        @Override
        protected void onResume() {

            super.onResume();


        }

        /**
         * Each time the activity becomes visible, including a return from another app, a new
         * version and account request is sent.
         */
        @Override
        public void onStart(){
            super.onStart();

            checkVersion();

        }

        @Override
        public void onStop(){

            super.onStop();

        }

    /**
     * May be called from checkVersion's worker thread, so all of its work runs on the UI thread.
     * It closes any Google session, then fills the R.id.oldusers container with a header, a
     * new-account row and one row per account, and shows the scroll view at the end.
     */
    public void showOldUsers(JSONArray oldusers) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (googleServicesAvailable) {
                    if (googleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                signInState = 0;

                            }
                        });
                    }
                }

                // Clears any earlier retry message. Its click listener stays in place.
                statusText.setText("");

                try {

                    // Rows are appended to whatever the container already holds, so a second call
                    // adds a second set.
                    ScrollView scrollView = (ScrollView) findViewById(R.id.oldusersscroll);
                    LinearLayout ll0=(LinearLayout)findViewById(R.id.oldusers);

                    // Header row with the prompt text, with its size taken from buttonSize.
                    LinearLayout permLayout0=new LinearLayout(Start.this);
                    LinearLayout.LayoutParams permLLParams0 =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    permLLParams0.setMargins(0,0,0,buttonSize/10);
                    permLayout0.setLayoutParams(permLLParams0);
                    permLayout0.setPadding(10,10,10,10);
                    permLayout0.setBackgroundColor(Color.DKGRAY);
                    permLayout0.setOrientation(LinearLayout.HORIZONTAL);
                    permLayout0.setGravity(Gravity.CENTER_VERTICAL);
                    ll0.addView(permLayout0);

                    TextView textView0 = new TextView(Start.this);

                    textView0.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize/3);
                    LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textView0.setLayoutParams(paramsText);
                    textView0.setText(getString(R.string.hangihesap));
                    textView0.setPadding(10,10,10,10);
                    textView0.setTextColor(Color.LTGRAY);
                    permLayout0.addView(textView0);


                    // The new-account row's button opens the account dialog.
                    LinearLayout permLayout=new LinearLayout(Start.this);
                    LinearLayout.LayoutParams permLLParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    permLLParams.setMargins(0,0,0,buttonSize/10);
                    permLayout.setLayoutParams(permLLParams);
                    permLayout.setPadding(10,10,10,10);
                    permLayout.setBackgroundColor(Color.DKGRAY);
                    permLayout.setOrientation(LinearLayout.HORIZONTAL);
                    permLayout.setGravity(Gravity.CENTER_VERTICAL);
                    ll0.addView(permLayout);


                    Button mNewAccountButton = new Button(Start.this);
                    LinearLayout.LayoutParams newacclinparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    newacclinparms.setMargins(0,0,0,0);
                    mNewAccountButton.setLayoutParams(newacclinparms);
                    mNewAccountButton.setBackgroundResource(R.drawable.green_button);

                    mNewAccountButton.setText(getString(R.string.yenihesap));
                    mNewAccountButton.setGravity(Gravity.CENTER);
                    mNewAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize*2/7);
                    mNewAccountButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAccountDialog();
                        }
                    });
                    permLayout.addView(mNewAccountButton);

                    // Each entry must hold the keys u, p, t and c. A missing key throws
                    // JSONException, which shows the retry message and hides the list.
                    for (int i=0;i<oldusers.length();i++){

                        String oldusername=oldusers.getJSONObject(i).getString("u");
                        String photoicon=oldusers.getJSONObject(i).getString("p");
                        String signinchannel=oldusers.getJSONObject(i).getString("t");
                        String score=oldusers.getJSONObject(i).getString("c");

                        LinearLayout permLayout2=new LinearLayout(Start.this);
                        LinearLayout.LayoutParams permLLParams2 =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                        permLLParams2.setMargins(0,0,0,buttonSize/10);
                        permLayout2.setLayoutParams(permLLParams2);
                        permLayout2.setPadding(10,10,10,10);
                        permLayout2.setBackgroundColor(Color.DKGRAY);
                        permLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        permLayout2.setGravity(Gravity.CENTER_VERTICAL);
                        ll0.addView(permLayout2);


                        // Each row starts with a 96-pixel circular placeholder as its background.
                        // The foreground image is chosen from the score by getProfileDrawableId.
                        ImageView imageView0 = new ImageView(Start.this);
                        Bitmap srcbmp = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
                        Drawable ng = new BitmapDrawable(getResources(),createCircularBitmap(srcbmp,96));
                        recycleBitmap(srcbmp);
                        imageView0.setBackgroundDrawable(ng);

                        imageView0.setImageResource(getProfileDrawableId(score));

                        LinearLayout.LayoutParams picparams = new LinearLayout.LayoutParams(buttonSize,buttonSize);
                        imageView0.setLayoutParams(picparams);
                        permLayout2.addView(imageView0);

                        // A non-empty photo URL starts an async download, which replaces the
                        // background once it arrives.
                        if (photoicon.length()>0) {
                            imageView0.setTag(photoicon);
                            loadProfileImage(imageView0);
                        }

                        TextView textView1 = new TextView(Start.this);

                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize/3);
                        // The name column is three button sizes wide. For buttonSize 160, that is
                        // 480 pixels.
                        LinearLayout.LayoutParams paramsText2 = new LinearLayout.LayoutParams(buttonSize*3, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView1.setLayoutParams(paramsText2);
                        // A score above the int range or with decimals is shown as it is.
                        textView1.setText(oldusername+"\n"+getString(R.string.puan)+": "+formatScore(score));
                        textView1.setPadding(10,10,10,10);
                        textView1.setTextColor(Color.LTGRAY);
                        permLayout2.addView(textView1);



                        Button accountButton = new Button(Start.this);
                        accountButton.setBackgroundResource(R.drawable.blue_button);
                        LinearLayout.LayoutParams lglinparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lglinparms.setMargins(0,0,0,0);
                        accountButton.setLayoutParams(lglinparms);

                        // The badge is blank by default and is replaced for the "facebook" and
                        // "google" channels. It is scaled to buttonSize*1.05 by buttonSize/2, for
                        // example 168 by 80 pixels when buttonSize is 160.
                        Bitmap bitmapImage = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
                        if (signinchannel.equals("facebook"))  bitmapImage = BitmapFactory.decodeResource(getResources(), R.drawable.loginbuttonfb);
                        else if (signinchannel.equals("google"))  bitmapImage = BitmapFactory.decodeResource(getResources(), R.drawable.loginbuttonsg);

                        int nh = (int) (buttonSize*1.05);
                        Drawable channelBadge = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmapImage,nh, buttonSize/2, true));
                        recycleBitmap(bitmapImage);
                        accountButton.setCompoundDrawablesWithIntrinsicBounds( null, null,channelBadge, null);

                        accountButton.setText(getString(R.string.oturumac2));
                        accountButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        accountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize*2/7);
                        // On tap, "google" starts Google sign-in when available, "facebook" does
                        // nothing, and any other channel opens the account dialog. The channel is
                        // captured per row.
                        accountButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String acchannel=signinchannel;

                                if (acchannel.equals("facebook")) {

                                }
                                else if (acchannel.equals("google")) {

                                    if (googleServicesAvailable)
                                        startGoogleSignIn();
                                }
                                else showAccountDialog();
                            }
                        });
                        permLayout2.addView(accountButton);

                    }

                    // The list becomes visible only after every row was built without error.
                    scrollView.setVisibility(View.VISIBLE);

                } catch (JSONException e1) {

                    // The retry message and the hidden list replace any rows already added before
                    // the error.
                    statusText.setText(getString(R.string.tekrar2));
                    statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            finish();
                            Intent intent3 = new Intent(Start.this, Start.class);
                            startActivity(intent3);

                        }
                    });

                    ScrollView scrollView = (ScrollView) findViewById(R.id.oldusersscroll);
                    scrollView.setVisibility(View.INVISIBLE);
                }

            }
        });


    }

    /**
     * May be called from any thread, because the toast is built and shown on the UI thread.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Start.this, msg, Toast.LENGTH_LONG);
                try {
                    // The toast's background is tinted green and its text turned white. If getView
                    // returns null or the message view is missing, the exception is swallowed and
                    // a plain toast is shown.
                    View toastView = toast.getView();
                    toastView.getBackground().setColorFilter(Color.parseColor("#009900"), PorterDuff.Mode.SRC_IN);

                    TextView v = (TextView) toastView.findViewById(android.R.id.message);
                    v.setTextColor(Color.WHITE);
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    /**
     * Chooses one of five "profileN" drawables by score: under 10,000 gives 1, under 100,000 gives
     * 2, under 1,000,000 gives 3, under 10,000,000 gives 4, and anything else gives 5. For
     * example, "250000" gives "profile3", and an empty string counts as 0, which gives "profile1".
     */
    public Integer getProfileDrawableId(String hazinestr) {

        double hazine = Double.parseDouble(hazinestr.equals("") ? "0" : hazinestr);
        int profileDrawableId = 1;
        if (hazine < 1000 * 10)
            profileDrawableId = 1;
        else if (hazine < 1000 * 100)
            profileDrawableId = 2;
        else if (hazine < 1000 * 1000)
            profileDrawableId = 3;
        else if (hazine < 1000 * 1000 * 10)
            profileDrawableId = 4;
        else
            profileDrawableId = 5;
        // Resolves the drawable by name at run time. getIdentifier returns 0 if no drawable has
        // that name.
        return getResources().getIdentifier("profile" + profileDrawableId, "drawable", getPackageName());
    }



        /**
         * Sends a GET request with 3-second connect and read limits. A buffered body is returned
         * only for status 200. Any other status or exception gives null, and the caller must close
         * the stream it receives.
         */
        public InputStream openUrlStream(String urlst){
            InputStream is = null;

            try {

                HttpURLConnection conn=(HttpURLConnection)new URL(urlst).openConnection();

                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);

                conn.setRequestMethod("GET");

                // getResponseCode performs the request and waits for the status line.
                int response = conn.getResponseCode();

                //Get Response
                if (response == 200)
                    is = new BufferedInputStream(conn.getInputStream());
                else is=null;

            }
            catch (Exception e) {
                // The URL carries session tokens, so only the error is logged
                Log.v("Sonuc", e.toString());

            }

            // Returns null unless the server answered 200.
            return is;

        }



        /**
         * Nothing is done on failure. The client then stays unconnected, and every sign-in or
         * sign-out call that checks isConnected does nothing.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

    /**
     * Makes a size-by-size ARGB_8888 bitmap, clips it to the inscribed circle and draws the whole
     * source stretched to that square, so non-square sources lose their aspect ratio. The source
     * is recycled, a null source gives an empty transparent square, and any exception returns
     * null.
     */
    public Bitmap createCircularBitmap(Bitmap src, int size) {
        try {
            Bitmap output = Bitmap.createBitmap(size,
                    size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);


            float newsizef = (float) size;
            // The circle fills the square: size 96 gives radius 48 centred at (48, 48).

            Path roundRectPath = new Path();
            float radius = newsizef / 2.0F;
            roundRectPath.addCircle(newsizef / 2.0F, newsizef / 2.0F, radius, Path.Direction.CCW);

            // Pixels outside the circle stay transparent, because a new ARGB_8888 bitmap starts
            // fully transparent.
            canvas.clipPath(roundRectPath);
            if (src != null) {

                // The source rectangle covers the whole image and the target rectangle the whole
                // square, so a 200 by 100 image is squeezed into 96 by 96.
                canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, size, size), null);
                recycleBitmap(src);
            }
            return output;
        } catch (Exception e) {
            return null;
        }


    }





    /**
     * Treats null and "" as 0. Any other text must be a plain integer, because Integer.parseInt
     * throws NumberFormatException for something like "1.5".
     */
    public int parseIntSafe(String ss) {
        if (ss == null) ss = "";
        if (ss.equals("")) ss = "0";

        return Integer.parseInt(ss);
    }

}
