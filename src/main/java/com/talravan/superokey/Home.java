/*
 * Runs the lobby of a four-seat table game: it builds the score bar, shop row, button row,
 * horizontal table strip and leaderboard in code, then polls the server's masalar.php every 3
 * seconds while resumed and turns each reply into table cards. Network calls run on plain worker
 * threads through openStream and readStream, and view changes are posted back with runOnUiThread.
 * Int flags such as refreshPending, seatRequestPending and standUpPending stop a second request of
 * the same kind while one runs. Google sign-in, Play Billing, AdMob ads and Firebase links and
 * analytics are wired up in onCreate, and most state is cached in the SuperOkeyUserDataNew
 * preferences.
 */
package com.talravan.superokey;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every piece of lobby state in fields shared by the UI thread and the worker threads that
 * its request methods start; int fields used as flags hold 0 or 1. It implements
 * OnConnectionFailedListener so that onCreate can pass the activity itself to enableAutoManage
 * when it builds the sign-in client.
 */
public class Home extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Rebuilt by showPlayerDialog on every tap on a taken seat; its show() creates and displays a
     * fresh dialog each time.
     */
    AlertDialog.Builder matchDialogBuilder;
    /**
     * Holder for the shop's invite button; it starts GONE in createShopLayout.
     */
    LinearLayout inviteShopLayout;
    /**
     * The table-filter switch: checked stores tableFilter 0 and unchecked stores 1, and
     * refreshTables sends that value to the server as flt.
     */
    SwitchCompat masaToggle;
    LayoutInflater inflater;
    /**
     * Inflated once in onCreate with no parent and handed to signInDialog through setView each
     * time the dialog opens; findSignInButton searches inside it.
     */
    View loginButtonsView;
    /**
     * Created in onCreate; handleSignInResult dismisses it after a successful sign-in and, after a
     * failed one, prompts only while it exists and is hidden.
     */
    AlertDialog signInDialog;
    Button coins100kButton;
    /**
     * Created in onCreate before any refresh can reach showCampaignOffer; showSignInDialog calls
     * isShowing on it without a null check, so it must exist before the score bar can be tapped.
     */
    AlertDialog campaignDialog;
    Button coins1mButton;
    /**
     * Built only when playServicesAvailable is true; startSignIn, signOut and trySilentSignIn test
     * that flag before touching it.
     */
    private GoogleApiClient googleApiClient;
    Button coins10mButton;
    TextView nameView;
    LinearLayout leaderboardLayout;
    LinearLayout leaderboardList;
    /**
     * Created in onCreate with room for one stream, used by playSound and released in onDestroy.
     */
    private SoundPool soundPool;
    Drawable warningIcon;
    private AudioManager audioManager;
    /**
     * Last error or hint toast made by the lobby's own code paths; it is cancelled before a new
     * one is built so messages replace each other instead of queueing.
     */
    Toast currentToast;
    /**
     * Connected in onCreate; loadProducts, purchaseSelected, consumePurchase and the purchase
     * listener all go through it.
     */
    BillingClient billingClient;
    LinearLayout shopLayout;
    /**
     * Current rewarded ad, replaced by createRewardedAd when the previous one closes. It is null
     * when rewardedAdsDisabled is 1, and then the video pack stays hidden, so its button cannot be
     * tapped.
     */
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * Right half of the score bar; updateChips rewrites it with the formatted balance.
     */
    TextView chipsView;
    /**
     * Root RelativeLayout from activity_home; every view built in code is added to it.
     */
    RelativeLayout screenLayout;
    RelativeLayout.LayoutParams topBarParams;
    /**
     * Display size in pixels, read once in onCreate; every other size in the lobby is derived from
     * these two values.
     */
    int screenWidth;
    int screenHeight;
    String displayName;
    /**
     * Player's balance as last seen: loaded from the Hazine preference, then replaced by each
     * server reply in updateChips. It also decides the alpha and order of table cards and whether
     * the open-table dialog and seat requests go ahead.
     */
    int chips;
    LinearLayout scoreBar;
    /**
     * One third of the screen width, e.g. 640 for a 1920 px wide screen.
     */
    int topBarWidth;
    /**
     * One fifth of topBarWidth, e.g. 128 for 640; buttons, icons and text sizes in the top rows
     * scale from it.
     */
    int topBarHeight;
    ProgressBar loadingSpinner;
    SeekBar amountSeekBar;
    LinearLayout loadingLayout;
    FirebaseAnalytics analytics;
    LinearLayout videoAdLayout;
    LinearLayout tablesLayout;
    /**
     * Height of the table strip: screenHeight minus two thirds of topBarWidth, e.g. 1080 -
     * 640*12/18 = 1080 - 426 = 654.
     */
    int shopSize;
    /**
     * One sixteenth of shopSize, e.g. 654/16 = 40; used as the gap between cards and around the
     * leaderboard.
     */
    int padding;
    /**
     * Side of a table card square: shopSize minus two paddings, e.g. 654 - 80 = 574. It stays 0
     * until onCreate computes it after createShopLayout and addTopButtons, which use only
     * topBarHeight and topBarWidth.
     */
    int contentSize;
    Button shopInviteButton;
    /**
     * One scaled chip icon shared by the stake label of every table card, built once in onCreate.
     */
    Drawable chipsDrawable;
    Button inviteButton;
    /**
     * Marked disabled by highlightTable while the player sits at a table and enabled again by
     * updateTables once no seat is found.
     */
    HorizontalScrollView tablesScroll;
    AlertDialog ratingDialog;
    LinearLayout coins100kLayout;
    AlertDialog tableDialog;
    LinearLayout coins1mLayout;
    LinearLayout coins10mLayout;

    /**
     * 15 dakikalık zaman dilimlerinde gösterilir.
     * 0 ile 14 dakika arasında ise 0 dakika olacak şekilde, yani bir saat başına 4 kere
     */
    int lastSignInPromptSlot = -1;
    /**
     * Quarter-hour slot (0, 15, 30 or 45) in which the campaign offer was last shown, or -1 for
     * none; persisted as lastcampaignshow.
     */
    int lastCampaignSlot = -1;
    /**
     * Stake picked in the open-table dialog; the slider handler keeps it a multiple of 10 and at
     * least 10.
     */
    int selectedStake = 0;
    /**
     * Read from KampanyaGoster; 0 makes showCampaignOffer return at once.
     */
    int showCampaign = 1;

    /**
     * Tüm masaları göster
     */
    int tableFilter = 1;
    /**
     * Sent as fbetoken with every server request; logout empties it and removes FBEToken.
     */
    String fbeToken = "";
    /**
     * True only when isGooglePlayServicesAvailable returned SUCCESS in onCreate; gates the whole
     * sign-in flow.
     */
    boolean playServicesAvailable = false;
    /**
     * 1 after a successful sign-in result, 0 after a failed one or once a sign-out callback
     * arrives.
     */
    int signedIn = 0;
    /**
     * Id of the table where updateTables found username in a seat with table state "0", or "" when
     * there is none. While it is set, addTableCard and updateTableCard leave every other table
     * alone.
     */
    String myTableId = "";
    /**
     * 1 while a seat request runs; requestSeat returns early on a second tap until it drops back
     * to 0.
     */
    int seatRequestPending = 0;
    /**
     * ANDROID_ID from Settings.Secure; when empty, the invite button stays hidden and
     * sendInviteAccepted returns at once.
     */
    String deviceId = "";
    /**
     * Account id from the Username preference, or null before registerUser has stored one;
     * requests send it as both ufs and k.
     */
    String username = null;
    /**
     * How often the rating prompt may repeat; refreshTables accepts only weekly, daily, monthly or
     * yearly from the server and falls back to weekly.
     */
    String ratingInterval = "weekly";
    /**
     * Handler on the main thread that drives refreshTask; refreshTask posts itself again 3000 ms
     * after each run until onPause, onDestroy or logout removes it.
     */
    private Handler handler = null;
    private Runnable refreshTask = null;
    /**
     * 1 while a table refresh is in flight, so timer ticks and manual refreshes during that time
     * are dropped rather than stacked.
     */
    int refreshPending = 0;
    /**
     * Ids of tables that have a card on screen; the map values are not read. Each key, parsed as
     * an int, is also the view id of its card, which is how cards are found again.
     */
    HashMap<String, String> tableIds = new HashMap<>();
    /**
     * 1 while a finger is down on the table strip; refreshTables skips, and discards replies,
     * while it is set so cards don't move under the finger.
     */
    int tablesTouched = 0;
    String coins100kPrice = "";
    String coins1mPrice = "";
    String coins10mPrice = "";
    String campaignPrice = "";
    /**
     * Product that purchaseSelected will buy; each shop button and the campaign dialog set it
     * right before calling purchaseSelected.
     */
    String productId = "coins100k";
    /**
     * 1 while a stand-up request runs, blocking a second one.
     */
    int standUpPending = 0;
    /**
     * Period value in which the rating prompt was last answered; showRatingDialog compares it with
     * the current week, day, month or year.
     */
    int lastRatedPeriod = -1;
    /**
     * Short invite link from createShareLink, cached as ShortLink; the invite button shows only
     * when it and deviceId are both non-empty.
     */
    String shareLink = "";
    /**
     * Product details by product id, filled by loadProducts; purchaseSelected and
     * showCampaignOffer do nothing for a product missing here.
     */
    HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Read from the pbef preference; 1 makes createRewardedAd return null.
     */
    int rewardedAdsDisabled = 0;

    // Reads the whole stream and returns it without line breaks.
    private static String readStream(InputStream inputStream) {
        // Reads the body line by line; an IOException mid-read ends the loop and keeps what was
        // already read, and the stream is closed in finally, so callers can't read it again.
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result1 = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null)
                result1.append(line + "\n");
        } catch (IOException e) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        String result = result1.toString();
        // Example: the lines "{" and "\"a\":1}" are joined as "{\n\"a\":1}\n" and come out as
        // "{\"a\":1}", ready for JSONObject.
        result = result.replaceAll("(\r\n|\n)", "");
        return result;
    }

    /**
     * Result handler for both the silent attempt from onStart and the interactive one from
     * onActivityResult. Success sets signedIn, sends the account to the server and closes the
     * dialog; failure sets signedIn to 0 and may open the sign-in dialog, at most once per stored
     * quarter-hour slot, by clicking the score bar.
     */
    private void handleSignInResult(GoogleSignInResult googleSignInResult) {
        if (googleSignInResult.isSuccess()) {
            this.signedIn = 1;
            GoogleSignInAccount acct = googleSignInResult.getSignInAccount();
            String id = acct.getId();
            String name = acct.getGivenName();
            String family = acct.getFamilyName();
            String email = acct.getEmail();
            String idToken = acct.getIdToken();
            Uri photoUrl = acct.getPhotoUrl();
            String personPhotoUrl = photoUrl != null ? photoUrl.toString() : "";

            // registerUser receives, in this order, the ID token, the account id, given name,
            // family name, email and photo URL; without an account id nothing is registered, but
            // signedIn stays 1.
            if (id != null)
                registerUser(idToken, id, name, family, email, personPhotoUrl);

            // Closes the dialog when sign-in was started from its button, since the result only
            // arrives after the account picker returns.
            if (this.signInDialog != null && this.signInDialog.isShowing()) {
                this.signInDialog.dismiss();
            }
        } else {
            // not signed in
            signedIn = 0;
            // No prompt is attempted while the activity is finishing.
            if (!isFinishing()) {
                if (signInDialog != null && !signInDialog.isShowing()) {
                    Calendar calendar = Calendar.getInstance();
                    int n = calendar.get(Calendar.MINUTE);
                    // Rounds the minute down to its quarter hour: 37 gives 30, 14 gives 0. Only
                    // the minute is used, so 10:37 and 11:37 share slot 30 and the prompt isn't
                    // repeated between them unless another slot was stored in between.
                    n = (n / 15) * 15;
                    if (lastSignInPromptSlot != n) {
                        // The slot is saved under sonOturumAcGosterme so that a restart within the
                        // same slot doesn't prompt again.
                        SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
                        editor.putInt("sonOturumAcGosterme", n);
                        editor.apply();
                        lastSignInPromptSlot = n;
                        // performClick runs the score bar's listener, i.e. showSignInDialog, which
                        // still checks Play Services and the other dialogs before showing
                        // anything.
                        scoreBar.performClick();
                    }
                }
            }
        }
    }

    /**
     * Launches the account picker only when Play Services exist and the client is connected;
     * otherwise the tap does nothing. The result comes back to onActivityResult under request code
     * 9001.
     */
    private void startSignIn() {
        if (!playServicesAvailable)
            return;
        if (googleApiClient.isConnected()) {
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(intent, 9001);
        }
    }

    /**
     * With backgroundOperation 1 it also runs logout, which clears the stored user, stops polling
     * and finishes the activity; with 0 only the sign-in client is signed out. logout runs even
     * without Play Services.
     */
    private void signOut(int backgroundOperation) {
        if (playServicesAvailable && googleApiClient.isConnected()) {
            // signedIn is cleared in this callback, so it stays 1 until the sign-out result
            // arrives.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    signedIn = 0;
                }
            });
        }
        if (backgroundOperation == 1) logout();
    }

    /**
     * Hides the video pack, starts loading a new ad and shows the pack again only from the load
     * callback, so the button is visible only while an ad is ready. username is passed as the
     * server-side verification user id. Returns null and touches no views when rewardedAdsDisabled
     * is 1.
     */
    public RewardedAd createRewardedAd() {
        if (rewardedAdsDisabled == 1)
            return null;
        if (videoAdLayout != null) videoAdLayout.setVisibility(View.GONE);
        RewardedAd ad = new RewardedAd(this, "YOUR_REWARDED_AD_UNIT_ID");
        ServerSideVerificationOptions.Builder optionsBuilder = new ServerSideVerificationOptions.Builder();
        optionsBuilder.setUserId(username);
        ad.setServerSideVerificationOptions(optionsBuilder.build());
        RewardedAdLoadCallback rewardedAdListener = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                if (videoAdLayout != null) videoAdLayout.setVisibility(View.VISIBLE);
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request, rewardedAdListener);
        return ad;
    }

    /**
     * GET with 1000 ms connect and read timeouts; returns a buffered body stream only for status
     * 200 and null for any other status, a timeout or any exception, so callers treat null as
     * failure. The caller owns the stream, and readStream closes it.
     */
    public InputStream openStream(String url) {
        InputStream in = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                in = new BufferedInputStream(conn.getInputStream());
            }
        } catch (Exception ignored) {
        }
        return in;
    }

    /**
     * Maps null and "" to 0; other text that isn't an int, such as "12a" or a number beyond int
     * range, throws NumberFormatException to the caller.
     */
    public int parseIntOrZero(String s) {
        return Integer.parseInt(((s == null || s.equals("")) ? "0" : s));
    }

    /**
     * Adds the table-filter switch straight to the screen and a bottom-right row of four buttons:
     * how to play, top users, invite and open table. It needs topBarHeight, topBarWidth,
     * tableFilter and shareLink, which onCreate sets before calling it.
     */
    public void addTopButtons() {

        // Shared by all four buttons: full bar height and a side margin of topBarHeight/8, e.g. 16
        // px for 128.
        LinearLayout.LayoutParams xbtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, topBarHeight);
        xbtnParams.setMargins(topBarHeight / 8, 0, topBarHeight / 8, 0);
        LinearLayout buttonsLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams shopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shopParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shopParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shopParams.setMargins(0, 0, 20, 20);
        buttonsLayout.setLayoutParams(shopParams);
        buttonsLayout.setAlpha(0.9f);
        this.masaToggle = new SwitchCompat(this);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the switch just under the score bar: top margin topBarHeight, left margin
        // topBarWidth/15 + 20, e.g. 640/15 + 20 = 62 px.
        layoutParams1.setMargins(topBarWidth / 15 + 20, topBarHeight, 10, 0);
        this.masaToggle.setLayoutParams(layoutParams1);
        // The switch mirrors tableFilter: 0 shows as checked, the default 1 as unchecked.
        if (tableFilter == 0) {
            this.masaToggle.setText(" " + getString(R.string.masaon) + " ");
            this.masaToggle.setChecked(true);
        } else {
            this.masaToggle.setText(" " + getString(R.string.masaoff) + " ");
            this.masaToggle.setChecked(false);
        }
        this.masaToggle.setTextColor(Color.parseColor("#ff9900"));

        // A change is saved under TumMasalariGoster and triggers an immediate refresh with the new
        // flt value, unless a refresh is already running or the strip is being touched.
        this.masaToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
                if (isChecked) {
                    masaToggle.setText(" " + getString(R.string.masaon) + " ");
                    editor.putInt("TumMasalariGoster", 0);
                    tableFilter = 0;
                } else {
                    masaToggle.setText(" " + getString(R.string.masaoff) + " ");
                    editor.putInt("TumMasalariGoster", 1);
                    tableFilter = 1;
                }
                editor.apply();
                refreshTables();
            }
        });
        screenLayout.addView(this.masaToggle);
        Button btnNasilOynanir = new Button(this, null, R.style.ButtonText);
        btnNasilOynanir.setBackgroundResource(R.drawable.green_button);
        btnNasilOynanir.setGravity(Gravity.CENTER);
        btnNasilOynanir.setTextColor(Color.WHITE);
        btnNasilOynanir.setText(getString(R.string.nasiloynanir));
        btnNasilOynanir.setTypeface(null, Typeface.BOLD);
        // Text size in sp is topBarHeight/12, e.g. 128/12 = 10.67.
        btnNasilOynanir.setTextSize(TypedValue.COMPLEX_UNIT_SP, topBarHeight / 12f);
        Bitmap yardimBmp = BitmapFactory.decodeResource(getResources(), R.drawable.howtoplay);
        // Icon side for every button in the row, topBarHeight*2/5, e.g. 51 px for 128.
        int iconsize = topBarHeight * 2 / 5;
        btnNasilOynanir.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(yardimBmp, iconsize, iconsize, true)), null, null, null);
        btnNasilOynanir.setLayoutParams(xbtnParams);
        btnNasilOynanir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.okeymessage);
                Intent intent = new Intent(Home.this, HowToPlay.class);
                startActivity(intent);
            }
        });
        buttonsLayout.addView(btnNasilOynanir);

        Button btnTop = new Button(this, null, R.style.ButtonText);
        btnTop.setBackgroundResource(R.drawable.green_button);
        btnTop.setGravity(Gravity.CENTER);
        btnTop.setTextColor(Color.WHITE);
        btnTop.setText(getString(R.string.topusers));
        btnTop.setTypeface(null, Typeface.BOLD);
        btnTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, topBarHeight / 12f);
        Bitmap farBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.top);
        btnTop.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(farBmp, iconsize, iconsize, true)), null, null, null);
        btnTop.setLayoutParams(xbtnParams);
        btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.okeymessage);
                Intent intent = new Intent(Home.this, Arkadaslarim.class);
                startActivity(intent);
            }
        });
        buttonsLayout.addView(btnTop);

        this.inviteButton = new Button(this, null, R.style.ButtonText);
        this.inviteButton.setBackgroundResource(R.drawable.green_button);
        this.inviteButton.setGravity(Gravity.CENTER);
        this.inviteButton.setTextColor(Color.WHITE);
        this.inviteButton.setText(getString(R.string.frndinvite));
        // Hidden until both a share link and a device id exist; createShareLink reveals it later
        // when the link arrives.
        this.inviteButton.setVisibility(shareLink.equals("") || deviceId.length() == 0 ? View.GONE : View.VISIBLE);
        this.inviteButton.setTypeface(null, Typeface.BOLD);
        this.inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, topBarHeight / 12f);
        Bitmap fmBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.fri);
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(fmBmp, iconsize, iconsize, true));
        this.inviteButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        this.inviteButton.setLayoutParams(xbtnParams);
        this.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.okeymessage);
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.teklif) + "\n\n" + shareLink);
                    // onActivityResult handles only 9001, so the result of the share sheet is
                    // ignored; the analytics event is logged after the sheet is launched, and any
                    // failure to start it is swallowed.
                    startActivityForResult(sendIntent, 1453);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "InviteOpened");
                    bundle.putString("label", "InviteOpened");
                    bundle.putLong("value", 1L);
                    analytics.logEvent("Invites", bundle);
                } catch (Exception ex) {

                }
            }
        });
        buttonsLayout.addView(this.inviteButton);

        Button btnMasaAc = new Button(this, null, R.style.ButtonText);
        btnMasaAc.setBackgroundResource(R.drawable.yellow_button);
        btnMasaAc.setGravity(Gravity.CENTER);
        btnMasaAc.setTextColor(Color.BLACK);
        btnMasaAc.setText(" " + getString(R.string.masaacstr));
        btnMasaAc.setTypeface(null, Typeface.BOLD);
        btnMasaAc.setTextSize(TypedValue.COMPLEX_UNIT_SP, topBarHeight / 12f);
        Bitmap masaAcBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.masaac);
        btnMasaAc.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(masaAcBmp, iconsize, iconsize, true)), null, null, null);
        btnMasaAc.setLayoutParams(xbtnParams);
        btnMasaAc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built from the current chips balance; the sound follows it.
                showOpenTableDialog();
                playSound(R.raw.okeymessage);
            }
        });
        buttonsLayout.addView(btnMasaAc);

        screenLayout.addView(buttonsLayout);

    }

    /**
     * Parses with parseIntOrZero and groups digits for the default locale: "1234567" becomes
     * "1,234,567" under English and "1.234.567" under Turkish.
     */
    public String formatChips(String s) {
        int c = parseIntOrZero(s);

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        return nf.format(c);
    }

    /**
     * Gives up with the error toast and a plain sign-out when both the second argument and email
     * are null, "null" or empty. Otherwise a worker thread sends every value to signupnew.php; a
     * reply with a non-empty pid stores pid, pn and pht as Username, Adim and Photo, updates
     * username and displayName, and refreshes the name label and the tables. An empty pid signs
     * out and logs out.
     */
    public void registerUser(final String id, final String pn, final String pgn, final String pfn, final String email, final String photo) {
        if ((pn == null || pn.equals("null") || pn.equals("")) && (email == null || email.equals("null") || email.equals(""))) {
            showToast(getString(R.string.sorunolustu));
            signOut(0);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                String res;
                try {
                    String pid = "";
                    // Each nullable value is URL-encoded on its own and stays "" when null; photo
                    // is encoded without a null check, and handleSignInResult passes "" when the
                    // account has no photo URL.
                    if (id != null) pid = URLEncoder.encode(id, "UTF-8");
                    String p = "";
                    if (pn != null) p = URLEncoder.encode(pn, "UTF-8");
                    String pgn1 = "";
                    if (pgn != null) pgn1 = URLEncoder.encode(pgn, "UTF-8");
                    String pfn1 = "";
                    if (pfn != null) pfn1 = URLEncoder.encode(pfn, "UTF-8");
                    String pe1 = "";
                    if (email != null) pe1 = URLEncoder.encode(email, "UTF-8");
                    long systime = System.currentTimeMillis();
                    // Falls back to Calendar's time if the clock reads 0.
                    if (systime == 0) systime = Calendar.getInstance().getTime().getTime();
                    String pp = URLEncoder.encode(photo.toString(), "UTF-8");
                    // username, deviceId and fbeToken go into the query as they are, while the
                    // account fields were encoded above.
                    String urlString = "https://game-api.example/okey/signupnew.php?ufs=" + username + "&d=" + deviceId + "&fbetoken=" + fbeToken + "&pid=" + pid + "&pn=" + p + "&pgn=" + pgn1 + "&pfn=" + pfn1 + "&pe=" + pe1 + "&pp=" + pp + "&ou=" + username + "&systime=" + systime;
                    InputStream in = openStream(urlString);
                    // A null stream (non-200 status, timeout or network error) ends the thread
                    // with no toast and no sign-out.
                    if (in == null) return;
                    res = readStream(in);
                } catch (UnsupportedEncodingException e) {
                    showToast(getString(R.string.sorunolustu));
                    signOut(0);
                    return;
                }

                try {
                    JSONObject resultJSON = new JSONObject(res);
                    final String pid2 = resultJSON.getString("pid").toString();
                    // The value of "p" is not kept, but getString still throws when the key is
                    // missing, so a reply without it goes to the catch and ends in the error toast
                    // and sign-out.
                    resultJSON.getString("p");
                    final String pn2 = resultJSON.getString("pn").toString();
                    final String pht = resultJSON.getString("pht").toString();

                    // An empty pid is handled as failure: signOut(1) also wipes the stored user
                    // data and closes the screen.
                    if (pid2.equals("")) {
                        signOut(1);
                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
                        editor.putString("Username", pid2);
                        editor.putString("Adim", pn2);
                        editor.putString("Photo", pht);
                        editor.apply();
                        username = pid2;
                        displayName = pn2;
                        // Preferences and fields are written even when the activity is finishing;
                        // only the view update is skipped then.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Shows displayName, or username when it is empty, cut to 9
                                    // characters plus "...": "Championship" becomes
                                    // "Champions...". The refresh that follows sends the new
                                    // username.
                                    nameView.setText("" + (displayName.equals("") ? (username.length() > 9 ? username.substring(0, 9) + "..." : "" + username) : (displayName.length() > 9 ? "" + displayName.substring(0, 9) + "..." : "" + displayName)));
                                    refreshTables();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    showToast(getString(R.string.sorunolustu));
                    signOut(0);
                } catch (Exception ex) {
                    showToast(getString(R.string.sorunolustu));
                    signOut(0);
                }
            }
        }).start();
    }

    /**
     * Called by updateTables when the player turns up seated at a new table. Hides every other
     * card, brings the seated card back to full scale, marks the strip disabled and shows the
     * leaderboard, loading it on first use.
     */
    public void highlightTable(String tbl) {
        Iterator<String> iter = tableIds.keySet().iterator();
        while (iter.hasNext()) {
            String tt = iter.next();
            // A blank tbl hides nothing, and the seated card itself is skipped.
            if (!tbl.equals("") && !tbl.equals(tt)) {
                // Cards are found by view id, the table id parsed as an int.
                LinearLayout layout = findViewById(parseIntOrZero(tt));
                if (layout != null) layout.setVisibility(View.GONE);
            }
        }

        LinearLayout masa = null;
        if (findViewById(parseIntOrZero(tbl)) != null) masa = findViewById(parseIntOrZero(tbl));
        if (masa != null && masa.getChildAt(0) != null) {
            RelativeLayout tableplace = (RelativeLayout) masa.getChildAt(0);
            TextView status = (TextView) masa.getChildAt(1);

            // updateTableScale may have shrunk the card to half size while it sat outside the
            // visible area; it is reset to full size now that the strip is locked. Both the square
            // and the status label are reset.
            if (tableplace.getScaleX() != 1) {
                tableplace.setScaleX(1);
                tableplace.setScaleY(1);
                status.setScaleX(1);
                status.setScaleY(1);
            }
        }
        tablesScroll.setEnabled(false);

        // leaderboardList stays empty until loadWeeklyUsers fills it, and rows are never removed,
        // so the list is downloaded once per activity and afterwards only made visible again.
        if (leaderboardList.getChildCount() == 0)
            loadWeeklyUsers();
        else {
            if (leaderboardLayout != null) leaderboardLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Downloads the image named by the view's tag on a worker thread and sets it on the UI thread.
     * Tags containing "fbegames:" are markers set in this class for the default photo, an empty
     * seat or a loading seat, and are skipped. A size parameter of contentSize/12, e.g. 47 for
     * 574, is added with "&" or "?" depending on whether the URL already has a query.
     */
    public void loadPhoto(final ImageView imageView) {
        new Thread(new Runnable() {
            public void run() {
                String urlString = imageView.getTag().toString();
                if (urlString.contains("fbegames:")) return;
                Bitmap bm = null;
                if (urlString.contains("?"))
                    urlString += "&sz=" + (contentSize / 12);
                else
                    urlString += "?sz=" + (contentSize / 12);
                try {
                    HttpURLConnection ucon = null;
                    InputStream is = null;
                    URL url = new URL(urlString);
                    ucon = (HttpURLConnection) url.openConnection();
                    ucon.setReadTimeout(10000);
                    ucon.setConnectTimeout(10000);
                    ucon.connect();
                    is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bm = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();
                } catch (FileNotFoundException | MalformedURLException fex) {
                    reportMissingPhoto(imageView.getTag().toString());
                } catch (IOException ignored) {
                }

                final Bitmap loadedBitmap = bm;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A view removed from its card during the download has no parent and is
                        // left alone, and a failed download keeps the placeholder.
                        if (imageView != null && imageView.getParent() != null && loadedBitmap != null) {
                            imageView.setImageBitmap(loadedBitmap);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Player-dialog variant of loadPhoto: it requests contentSize/3 (191 for 574), shows the
     * default photo when the download fails, then hides the spinner and shows the image. Marker
     * tags are checked before the thread starts, and only when the view is attached.
     */
    public void loadSmallPhoto(final ImageView imageView) {
        if (imageView != null && imageView.getParent() != null && imageView.getTag().toString().contains("fbegames:")) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                String urlString = imageView.getTag().toString();
                Bitmap bm = null;
                if (urlString.contains("?"))
                    urlString += "&sz=" + (contentSize / 3);
                else
                    urlString += "?sz=" + (contentSize / 3);
                try {
                    HttpURLConnection ucon = null;
                    InputStream is = null;
                    URL url = new URL(urlString);
                    ucon = (HttpURLConnection) url.openConnection();
                    ucon.setReadTimeout(10000);
                    ucon.setConnectTimeout(10000);
                    ucon.connect();
                    is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bm = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();
                } catch (IOException ignored) {
                }

                final Bitmap loadedBitmap = bm;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null && imageView.getParent() != null) {
                            if (loadedBitmap != null) {
                                imageView.setImageBitmap(loadedBitmap);
                            } else {
                                imageView.setImageResource(R.drawable.photo);
                            }
                            // Relies on the layout from showPlayerDialog, where the image's parent
                            // LinearLayout holds the spinner as child 0.
                            LinearLayout wrapper = (LinearLayout) imageView.getParent();
                            if (wrapper.getChildAt(0) != null)
                                ((ProgressBar) wrapper.getChildAt(0)).setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks Play Billing for four in-app products. Each returned detail is stored in skuDetailsMap
     * under its c() value; for the three coin packs the b() string is put on the button and saved
     * under the product id, and the pack is made visible, while campcoins10m is only stored, for
     * showCampaignOffer.
     */
    public void loadProducts() {
        List<String> skuList = new ArrayList<>();
        skuList.add("coins100k");
        skuList.add("coins1m");
        skuList.add("coins10m");
        skuList.add("campcoins10m");
        SkuDetailsParams.Builder params = SkuDetailsParams.c();
        params.setSkusList(skuList);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.a(),
            new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    // A non-OK result or a null list leaves every coin pack hidden, so nothing can
                    // be bought until a later call succeeds.
                    if (billingResult.a() != BillingClient.BillingResponseCode.OK ||
                        skuDetailsList == null) {
                        return;
                    }
                    // All results go into one editor and are written by a single apply after the
                    // loop.
                    SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.c();
                        skuDetailsMap.put(sku, skuDetails);
                        if (sku.equals("coins100k")) {
                            coins100kPrice = skuDetails.b();
                            coins100kButton.setText(coins100kPrice);
                            coins100kLayout.setVisibility(View.VISIBLE);
                            editor.putString("coins100k", coins100kPrice);
                        }
                        if (sku.equals("coins1m")) {
                            coins1mPrice = skuDetails.b();
                            coins1mButton.setText(coins1mPrice);
                            coins1mLayout.setVisibility(View.VISIBLE);
                            editor.putString("coins1m", coins1mPrice);
                        }
                        if (sku.equals("coins10m")) {
                            coins10mPrice = skuDetails.b();
                            coins10mButton.setText(coins10mPrice);
                            coins10mLayout.setVisibility(View.VISIBLE);
                            editor.putString("coins10m", coins10mPrice);
                        }
                        if (sku.equals("campcoins10m")) {
                            campaignPrice = skuDetails.b();
                            editor.putString("campcoins10m", campaignPrice);
                        }
                    }
                    editor.apply();
                }
            });
    }

    /**
     * Fire-and-forget report of an image URL that failed to load. The URL is Uri.encode'd because
     * it carries its own query inside this one; the reply is parsed and discarded.
     */
    public void reportMissingPhoto(final String photoUrl) {
        new Thread(new Runnable() {
            public void run() {
                String urlString = "https://game-api.example/okey/nophoto.php?ufs=" + username + "&fbetoken=" + fbeToken + "&d=" + deviceId + "&k=" + username + "&ur=" + Uri.encode(photoUrl) + "&utsm=" + System.currentTimeMillis();
                InputStream in = openStream(urlString);
                if (in == null) return;
                String res = readStream(in);
                try {
                    new JSONObject(res);
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Turns the invite URL carrying username into a short Firebase dynamic link that opens this
     * package on Android. A success stores it in shareLink and ShortLink and re-evaluates the
     * invite button; a failure or null link leaves shareLink as it was, so the shop's invite
     * button can ask again while it is empty.
     */
    public void createShareLink() {
        String StringUrlToShare = "https://invite-link.example/tobR/?superokey=" + username;
        if (Locale.getDefault().getLanguage().equals("tr"))
            StringUrlToShare = "https://invite-link.example/tobR/?superokey=" + username;
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse(StringUrlToShare));
        builder.setDomainUriPrefix("https://invite-link.example");
        DynamicLink.AndroidParameters.Builder androidParams = new DynamicLink.AndroidParameters.Builder("com.talravan.superokey");
        builder.setAndroidParameters(androidParams.build());
        // The listener is registered with the activity, so it is tied to the activity's lifecycle.
        builder.buildShortDynamicLink(1).addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    final ShortDynamicLink shortDynamicLink = task.getResult();
                    if (shortDynamicLink != null) {
                        Uri mInvitationUrl = shortDynamicLink.getShortLink();
                        if (mInvitationUrl != null) {
                            shareLink = mInvitationUrl.toString();
                            SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
                            editor.putString("ShortLink", shareLink);
                            editor.apply();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The device id is checked too, matching the rule in
                                    // addTopButtons.
                                    inviteButton.setVisibility(shareLink.length() == 0 || deviceId.length() == 0 ? View.GONE : View.VISIBLE);
                                }
                            });

                        }
                    }
                }

            }
        });
    }

    /**
     * Fetches weekusers.php on a worker thread. The reply's "sonuc" field is itself a JSON array
     * in string form and is parsed a second time. Each entry becomes a row with rank, avatar, name
     * and chip count, posted to the UI thread in order, and the leaderboard is shown after the
     * last row is queued.
     */
    public void loadWeeklyUsers() {
        new Thread(new Runnable() {
            public void run() {
                String urlString = "https://game-api.example/okey/weekusers.php?ufs=" + username + "&fbetoken=" + fbeToken + "&d=" + deviceId + "&k=" + username + "&utsm=" + System.currentTimeMillis();
                InputStream in = openStream(urlString);
                if (in == null) return;
                String res = readStream(in);
                try {
                    // A parse failure anywhere stops the loop, keeps rows already queued and
                    // leaves the leaderboard hidden; the next highlightTable loads again only if
                    // no row was added.
                    JSONObject resultJSON = new JSONObject(res);
                    String sonucdizisi = resultJSON.getString("sonuc");
                    JSONArray jsonSonuc = new JSONArray(sonucdizisi);
                    int n = 0;
                    while (n < jsonSonuc.length()) {
                        // Each entry is a JSON string parsed on its own; the final local lets the
                        // posted runnable keep its own row data.
                        final JSONObject playerObj = new JSONObject(jsonSonuc.getString(n));
                        // Pads the rank to three characters with leading spaces so names line up:
                        // 1 gives "  1", 42 gives " 42", 100 gives "100".
                        final String rank = (n + 1) < 10 ? "  " + (n + 1) : ((n + 1) < 100 ? " " + (n + 1) : "" + (n + 1));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LinearLayout layout = new LinearLayout(Home.this);
                                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lparams.setMargins(0, 0, 0, padding / 2);
                                    layout.setLayoutParams(lparams);
                                    layout.setGravity(Gravity.CENTER_VERTICAL);
                                    layout.setWeightSum(10);
                                    layout.setBackgroundColor(Color.parseColor("#004400"));
                                    layout.setOrientation(LinearLayout.HORIZONTAL);
                                    TextView userRank = new TextView(Home.this);
                                    LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    tparams.setMargins(padding / 2, 0, 0, 0);
                                    userRank.setLayoutParams(tparams);
                                    userRank.setText(rank + ".");
                                    userRank.setTextColor(Color.WHITE);
                                    userRank.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                    userRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 40f));
                                    userRank.setSingleLine();
                                    layout.addView(userRank);
                                    CircularImageView avatar = new CircularImageView(Home.this);
                                    LinearLayout.LayoutParams avp = new LinearLayout.LayoutParams(contentSize / 5, contentSize / 5);
                                    avp.setMargins(padding / 2, 0, padding / 2, 0);
                                    avatar.setLayoutParams(avp);
                                    avatar.setImageResource(R.drawable.photo);
                                    avatar.setTag(playerObj.getString("p"));
                                    // An empty "p" keeps the default photo instead of starting a
                                    // download.
                                    if (!playerObj.getString("p").equals("")) {
                                        loadPhoto(avatar);
                                    }
                                    layout.addView(avatar);
                                    TextView userName = new TextView(Home.this);
                                    // Weight 10 in a row whose weights sum to 10 lets the name
                                    // take all space left by rank, avatar and chip count.
                                    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                                    nameParams.setMargins(0, 0, 0, 0);
                                    userName.setLayoutParams(nameParams);
                                    userName.setText(playerObj.getString("u"));
                                    userName.setTextColor(Color.WHITE);
                                    userName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                    userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 40f));
                                    userName.setSingleLine();
                                    layout.addView(userName);
                                    TextView userChips = new TextView(Home.this);
                                    LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    chipsParams.setMargins(0, 0, padding / 2, 0);
                                    userChips.setLayoutParams(chipsParams);
                                    userChips.setText(formatChips(playerObj.getString("c")) + " ");
                                    userChips.setTextColor(Color.parseColor("#fffe99"));
                                    userChips.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                                    userChips.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 40f));
                                    userChips.setSingleLine();
                                    // Integer division comes first: 574/30 = 19, times a
                                    // scaledDensity of 3.0 gives 57 px.
                                    int iconsize = (int) (contentSize / 30 * getResources().getDisplayMetrics().scaledDensity);
                                    Bitmap btn = BitmapFactory.decodeResource(getResources(), R.drawable.hazine);
                                    userChips.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(btn, iconsize, iconsize, true)), null);
                                    layout.addView(userChips);
                                    leaderboardList.addView(layout);
                                } catch (JSONException jex) {
                                }
                            }
                        });
                        n++;
                    }
                    // runOnUiThread queues in order, so this runs after every row above has been
                    // added.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (leaderboardLayout != null) leaderboardLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Called from onStart. An immediate result is handled at once; otherwise handleSignInResult
     * runs when the pending result completes, so a failed silent attempt can lead to the sign-in
     * prompt.
     */
    public void trySilentSignIn() {
        if (!playServicesAvailable)
            return;
        // Try silent signIn
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    handleSignInResult(result);
                }
            });
        }
    }

    /**
     * Searched within loginButtonsView rather than the activity layout, because that view is
     * inflated separately and only attached when the dialog shows.
     */
    public SignInButton findSignInButton() {
        return (SignInButton) loginButtonsView.findViewById(R.id.sign_in_button);
    }

    /**
     * Required by enableAutoManage; nothing is done here, and the isConnected checks in
     * startSignIn and signOut keep later calls from using an unconnected client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Compares the server balance with the cached one. A rise dismisses the open-table dialog,
     * opens YouWin with the gain as award and the old balance as oldpoints, and may ask for a
     * rating; e.g. 500 to 800 sends award 300 and oldpoints 500. A drop dismisses that dialog and
     * may offer the campaign. Equal values only rewrite the label and preference.
     */
    public void updateChips(String s) {
        int c = parseIntOrZero(s);
        if (c > chips) {
            if (tableDialog != null && tableDialog.isShowing()) {
                tableDialog.dismiss();
            }
            Intent intent = new Intent(Home.this, YouWin.class);
            intent.putExtra("award", c - chips);
            intent.putExtra("oldpoints", chips);
            startActivity(intent);
            // With a cached 0, as on a first run, YouWin still opens but the rating prompt is
            // skipped.
            if (chips > 0)
                showRatingDialog();
        }
        if (c < chips) {
            if (tableDialog != null && tableDialog.isShowing()) {
                tableDialog.dismiss();
            }
            showCampaignOffer();
        }
        // Stored only after the comparisons above, which need the old value.
        chips = c;
        chipsView.setText(formatChips("" + chips) + " ");
        SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
        editor.putString("Hazine", "" + chips);
        editor.apply();
    }

    /**
     * Removes the stored user keys and the token and stops the polling loop before finishing;
     * cached prices, ShortLink and prompt slots stay.
     */
    public void logout() {
        SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
        editor.remove("Username");
        editor.remove("Adim");
        editor.remove("Hazine");
        editor.remove("Photo");
        editor.remove("CarkifelekSonGun");
        editor.remove("FBEToken");
        editor.apply();
        fbeToken = "";
        handler.removeCallbacks(refreshTask);
        finish();
    }

    /**
     * Reports, once per launch, the inviter id kept under MyFriendID. An empty device id or sender
     * id returns before anything is logged. A reply that parses as JSON removes MyFriendID so the
     * report isn't sent again; a failure keeps it for the next launch.
     */
    public void sendInviteAccepted(final String senderID) {
        if (deviceId.length() == 0) return;
        if (senderID.length() == 0) return;
        Bundle b = new Bundle();
        b.putString("action", "InviteReturned");
        b.putString("label", "Returned");
        b.putLong("value", 1L);
        analytics.logEvent("Invites", b);
        new Thread(new Runnable() {
            public void run() {
                String urlString = "https://game-api.example/okey/invitationaccepted.php?ufs=" + username + "&fbetoken=" + fbeToken + "&d=" + deviceId + "&k=" + username + "&invid=" + senderID + "&utsm=" + System.currentTimeMillis();

                InputStream in = openStream(urlString);
                if (in == null) return;
                String res = readStream(in);
                try {
                    new JSONObject(res);
                    SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
                    editor.remove("MyFriendID");
                    editor.apply();
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Sends the stand-up request for the player's own table. A second tap is ignored while a
     * request is running. The list is refreshed only when "sonuc" is "ok".
     */
    public void requestStandUp(final String tableIdStr) {
        if (standUpPending == 1) return;
        standUpPending = 1;
        new Thread(new Runnable() {
            public void run() {
                String urlString = "https://game-api.example/okey/kalk.php?ufs=" + username + "&fbetoken=" + fbeToken + "&d=" + deviceId + "&m=" + tableIdStr + "&k=" + username + "&utsm=" + System.currentTimeMillis();
                InputStream in = openStream(urlString);
                if (in != null) {
                    final String res = readStream(in);
                    // The substring test skips parsing clear failures; the real check of sonuc
                    // happens on the UI thread.
                    if (res.contains("sonuc") && res.contains("ok")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject resultJSON = new JSONObject(res);
                                    if (resultJSON.get("sonuc").equals("ok")) {
                                        refreshTables();
                                    }
                                } catch (Exception ex) {
                                }
                                standUpPending = 0;
                            }
                        });
                    }
                }
                // Also reached when the request failed, so a failed stand-up can be tried again at
                // once; after a success the flag is cleared here and again in the posted runnable.
                standUpPending = 0;
            }
        }).start();
        // The sound plays right away, before the server answers.
        playSound(R.raw.okeymessage);
    }

    /**
     * Offers the campaign pack at most once per quarter-hour slot, and only when showCampaign is
     * not 0, no lobby dialog is open and campcoins10m details are loaded. The slot is saved under
     * lastcampaignshow before showing, so a restart in the same slot doesn't repeat it.
     * updateChips calls it when the balance drops.
     */
    public void showCampaignOffer() {
        Calendar calendar = Calendar.getInstance();
        int n = calendar.get(Calendar.MINUTE);
        // Minute rounded down to its quarter: 44 gives 30.
        n = (n / 15) * 15;
        if (showCampaign == 0) return;
        if (campaignDialog != null && campaignDialog.isShowing()) return;
        if (tableDialog != null && tableDialog.isShowing()) return;
        if (ratingDialog != null && ratingDialog.isShowing()) return;
        if (!skuDetailsMap.containsKey("campcoins10m")) return;
        if (lastCampaignSlot == n) return;

        lastCampaignSlot = n;
        SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
        editor.putInt("lastcampaignshow", lastCampaignSlot);
        editor.apply();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = new LinearLayout(Home.this);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(lparams);
                layout.setBackgroundResource(R.drawable.kampanyabg);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                TextView v = new TextView(Home.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(params);
                v.setPadding(contentSize / 30, contentSize / 30, contentSize / 30, contentSize / 30);
                v.setTypeface(null, Typeface.BOLD);
                // The xxx and yyy placeholders in kampanyadesc get coins10mPrice and
                // campaignPrice.
                v.setText(getString(R.string.kampanyadesc).replace("xxx", "" + coins10mPrice).replace("yyy", "" + campaignPrice));
                v.setTextColor(Color.parseColor("#fffe99"));
                v.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 36f));
                layout.addView(v);

                // setButton on the reused dialog replaces the listener each time; the positive
                // button buys campcoins10m through the same purchaseSelected path as the shop
                // buttons.
                campaignDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.hemensatinal).replace("xxx", campaignPrice), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        playSound(R.raw.okeymessage);
                        productId = "campcoins10m";
                        purchaseSelected();
                    }
                });

                campaignDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ilgilenmiyorum), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                campaignDialog.setView(layout);
                // Not cancelable, so the player must choose one of the two buttons.
                campaignDialog.setCancelable(false);
                campaignDialog.show();

            }
        });
    }

    /**
     * Fetches a token for the product from consume.php and hands it to consumeAsync through the
     * ConsumeParams built here; purchaseSelected calls this when launchBillingFlow returns 7. A
     * missing reply, a missing tkn or any other error ends the thread silently.
     */
    public void consumePurchase(final String productId) {
        new Thread(new Runnable() {
            public void run() {
                String urlString = "https://game-api.example/okey/consume.php?ufs=" + username + "&fbetoken=" + fbeToken + "&d=" + deviceId + "&k=" + username + "&prd=" + productId + "&utsm=" + System.currentTimeMillis();
                InputStream in = openStream(urlString);
                if (in == null) return;
                String res = readStream(in);
                try {
                    JSONObject resultJSON = new JSONObject(res);
                    String token = resultJSON.getString("tkn").toString();
                    ConsumeParams.Builder params = ConsumeParams.b();
                    params.b(token);
                    ConsumeParams ac = params.a();
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            billingResult.a();
                        }
                    };
                    billingClient.consumeAsync(ac, listener);
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Creates a new dialog at the bottom of the screen on each call. It needs a non-empty
     * username; with fewer than 10 chips it shakes the shop and shows a red toast instead. The
     * dialog shows the stake, a slider from 0 to 10 starting at 5 and a hidden public switch, and
     * its button calls sitAtTable with selectedStake.
     */
    public void showOpenTableDialog() {
        tableDialog = new AlertDialog.Builder(Home.this).create();
        tableDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        if (!username.equals("")) {
            if (chips >= 10) {
                tableDialog.setCancelable(true);

                LinearLayout layout = new LinearLayout(Home.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(layoutParams);

                LinearLayout hLayout1 = new LinearLayout(Home.this);
                hLayout1.setOrientation(LinearLayout.HORIZONTAL);
                hLayout1.setGravity(Gravity.CENTER);
                int hPadding = contentSize / 30;
                hLayout1.setPadding(hPadding, hPadding, hPadding, hPadding);
                LinearLayout.LayoutParams hLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                hLayout1.setLayoutParams(hLayoutParams);
                layout.addView(hLayout1);

                LinearLayout hLayout2 = new LinearLayout(Home.this);
                hLayout2.setOrientation(LinearLayout.VERTICAL);
                hLayout2.setGravity(Gravity.CENTER);
                hLayout2.setPadding(hPadding, hPadding, hPadding, hPadding);
                hLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                hLayout2.setLayoutParams(hLayoutParams);
                layout.addView(hLayout2);

                TextView tablePriceTitleLabel = new TextView(Home.this);
                tablePriceTitleLabel.setText(getString(R.string.oyunbedeli));
                tablePriceTitleLabel.setTypeface(null, Typeface.BOLD);
                tablePriceTitleLabel.setTextColor(Color.BLACK);
                tablePriceTitleLabel.setGravity(Gravity.START);
                tablePriceTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 30f));
                LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tablePriceTitleLabel.setLayoutParams(tparams);
                hLayout1.addView(tablePriceTitleLabel);


                final TextView tablePriceLabel = new TextView(Home.this);
                // Starting stake for slider position 5: half the chips rounded down to a multiple
                // of 10, never below 10. 1234 chips give 617, then 610; 15 chips give 7, then 0,
                // so 10 is used.
                if (chips / 2 / 10 * 10 < 10) {
                    tablePriceLabel.setText("" + formatChips("10") + " ");
                    selectedStake = 10;
                } else {
                    tablePriceLabel.setText("" + formatChips("" + chips / 2 / 10 * 10) + " ");
                    selectedStake = (chips / 2 / 10 * 10);
                }
                tablePriceLabel.setTypeface(null, Typeface.BOLD);
                tablePriceLabel.setTextColor(Color.parseColor("#FED149"));
                Bitmap btn = BitmapFactory.decodeResource(getResources(), R.drawable.hazine);
                tablePriceLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(btn, contentSize / 9, contentSize / 9, true)), null);
                tablePriceLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                tablePriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 20f));
                tablePriceLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tablePriceLabel.setPadding(0, contentSize / 30, 0, 0);
                hLayout2.addView(tablePriceLabel);

                amountSeekBar = new SeekBar(this);
                LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                amountSeekBar.setLayoutParams(seekBarParams);
                amountSeekBar.setMax(10);
                amountSeekBar.setProgress(5);
                amountSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar));
                amountSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb));
                amountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Position 0 is pushed back to 1, which re-enters this handler, so the
                        // smallest stake offered is one tenth of the chips.
                        if (progress == 0) {
                            amountSeekBar.setProgress(1);
                            if (chips / 10 < 10) {
                                tablePriceLabel.setText("" + formatChips("10") + " ");
                                selectedStake = 10;
                            } else if (chips / 10 / 10 * 10 < 10) {
                                tablePriceLabel.setText("" + formatChips("10") + " ");
                                selectedStake = 10;
                            } else {
                                tablePriceLabel.setText("" + formatChips("" + chips / 10 / 10 * 10) + " ");
                                selectedStake = (chips / 10 / 10 * 10);
                            }
                        } else {
                            // Stake is progress tenths of the balance, rounded down to a multiple
                            // of 10 and at least 10. With 1234 chips: 123*7 = 861 gives 860 at
                            // position 7, and 1230 at 10; with 50 chips, 5*1 = 5 gives 10.
                            if (chips / 10 * progress < 10) {
                                tablePriceLabel.setText("" + formatChips("10") + " ");
                                selectedStake = 10;
                            } else if (chips / 10 * progress / 10 * 10 < 10) {
                                tablePriceLabel.setText("" + formatChips("10") + " ");
                                selectedStake = 10;
                            } else {
                                tablePriceLabel.setText("" + formatChips("" + chips / 10 * progress / 10 * 10) + " ");
                                selectedStake = (chips / 10 * progress / 10 * 10);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                hLayout2.addView(amountSeekBar);

                final SwitchCompat sitToggle = new SwitchCompat(Home.this);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(0, contentSize / 15, 0, 0);
                sitToggle.setLayoutParams(layoutParams1);
                sitToggle.setText(" " + getString(R.string.herkeseacik) + " ");
                sitToggle.setChecked(true);
                sitToggle.setTextColor(Color.parseColor("#ff9900"));
                sitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            sitToggle.setText(" " + getString(R.string.herkeseacik) + " ");
                        } else {
                            sitToggle.setText(" " + getString(R.string.sadecearkadalarim) + " ");
                        }
                    }
                });

                // The switch is hidden and stays checked, so tables opened here are sent with lck
                // 0.
                sitToggle.setVisibility(View.GONE);
                hLayout2.addView(sitToggle);

                tableDialog.setView(layout);
                tableDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.masaacstr), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An unchecked switch would send 1 as lck.
                        int isLocked = (sitToggle.isChecked() ? 0 : 1);
                        sitAtTable(selectedStake, isLocked);
                    }
                });
                tableDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                if (!tableDialog.isShowing())
                    tableDialog.show();
            } else {
                Animation shake = AnimationUtils.loadAnimation(Home.this, R.anim.shake);
                // Attaches the shake animation to the shop row along with the not-enough-chips
                // toast.
                shopLayout.setAnimation(shake);
                // Cancelling the previous toast lets the new one show at once instead of waiting
                // in the queue.
                if (currentToast != null) currentToast.cancel();
                currentToast = Toast.makeText(this, getString(R.string.yetersiznew), Toast.LENGTH_LONG);
                currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                // getView can return null for text toasts on newer Android versions, so the red
                // styling is optional and any failure while styling is ignored.
                try {
                    View view = currentToast.getView();
                    if (view != null) {
                        view.getBackground().setColorFilter(Color.parseColor("#dd0000"), PorterDuff.Mode.SRC_IN);
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(Color.WHITE);
                    }
                } catch (Exception ignored) {

                }
                currentToast.show();
                playSound(R.raw.error);
            }

        }
    }

    /**
     * Posts masaac.php with the stake as brm and the lock flag as lck. Any reply that parses as
     * JSON triggers a refresh so the new table appears; no reply or a non-JSON reply shows the
     * generic error toast. The parameter hides the selectedStake field.
     */
    public void sitAtTable(final int selectedStake, final int locked) {
        new Thread(new Runnable() {
            public void run() {
                String urlString = "https://game-api.example/okey/masaac.php?ufs=" + username + "&lck=" + locked + "&fbetoken=" + fbeToken + "&d=" + deviceId + "&k=" + username + "&brm=" + selectedStake + "&utsm=" + System.currentTimeMillis();
                InputStream in = openStream(urlString);
                if (in == null) {
                    showToast(getString(R.string.sorunolustu));
                    return;
                }
                String res = readStream(in);
                try {
                    new JSONObject(res);
                    refreshTables();
                } catch (JSONException jex) {
                    showToast(getString(R.string.sorunolustu));
                } catch (Exception ex) {
                    showToast(getString(R.string.sorunolustu));
                }
            }
        }).start();
    }

    /**
     * Builds the card for one table: a LinearLayout whose id is the table id as an int, holding a
     * square RelativeLayout and a status label. The square's children are added in fixed order:
     * seat 1 photo, seat 1 name, seat 2 photo, seat 2 name, seat 3 photo, seat 3 name, seat 4
     * photo, seat 4 name, stake, stand-up icon, lock icon. updateTableCard and requestSeat find
     * views by these indexes.
     */
    public void addTableCard(final JSONObject t) {
        // Any missing key, cast error or bad id drops this table's card quietly.
        try {
            // id and lck are cast to String, so numeric JSON values throw here and the catch drops
            // the card.
            final String tid = (String) t.get("id");
            final String tlock = (String) t.get("lck");
            final String stake = t.get("brm").toString();
            String tstatus = t.get("b").toString();
            final String tp1 = t.get("o1").toString();
            final String tp2 = t.get("o2").toString();
            final String tp3 = t.get("o3").toString();
            final String tp4 = t.get("o4").toString();
            final String tp1n = t.get("o1n").toString();
            final String tp2n = t.get("o2n").toString();
            final String tp3n = t.get("o3n").toString();
            final String tp4n = t.get("o4n").toString();
            final String tp1p = t.get("o1p").toString();
            final String tp2p = t.get("o2p").toString();
            final String tp3p = t.get("o3p").toString();
            final String tp4p = t.get("o4p").toString();
            final String tp1kz = t.get("o1kz").toString();
            final String tp2kz = t.get("o2kz").toString();
            final String tp3kz = t.get("o3kz").toString();
            final String tp4kz = t.get("o4kz").toString();
            final String tp1ky = t.get("o1ky").toString();
            final String tp2ky = t.get("o2ky").toString();
            final String tp3ky = t.get("o3ky").toString();
            final String tp4ky = t.get("o4ky").toString();
            final String tp1c = t.get("o1c").toString();
            final String tp2c = t.get("o2c").toString();
            final String tp3c = t.get("o3c").toString();
            final String tp4c = t.get("o4c").toString();
            // While the player is seated, other tables get no card.
            if (!myTableId.equals("") && !myTableId.equals(tid)) return;
            // An empty table gets no card, as updateTableCard takes it off the list.
            if ((tp1.equals("") || tp1.equals("0")) && (tp2.equals("") || tp2.equals("0")) && (tp3.equals("") || tp3.equals("0")) && (tp4.equals("") || tp4.equals("0"))) return;
            // Registered first so that later refreshes route this id to updateTableCard.
            tableIds.put(tid, "1");
            LinearLayout tableLayout = new LinearLayout(Home.this);
            // The view id is how highlightTable, updateTableCard, removeTableCard and requestSeat
            // find this card.
            tableLayout.setId(parseIntOrZero((String) t.get("id")));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding, 0, padding, 0);
            tableLayout.setGravity(Gravity.CENTER);
            tableLayout.setOrientation(LinearLayout.VERTICAL);
            // b "1" dims the card most (0.3), a stake above the balance less (0.6), and the rest
            // stay at 0.9.
            if (tstatus.equals("1")) {
                tableLayout.setAlpha(0.3f);
            } else if (chips < parseIntOrZero(stake)) {
                tableLayout.setAlpha(0.6f);
            } else {
                tableLayout.setAlpha(0.9f);
            }
            tableLayout.setVisibility(View.VISIBLE);
            tableLayout.setLayoutParams(layoutParams);

            RelativeLayout tablePrimary = new RelativeLayout(Home.this);
            // The square takes contentSize on both sides, e.g. 574 px.
            RelativeLayout.LayoutParams primaryParams = new RelativeLayout.LayoutParams(contentSize, contentSize);
            primaryParams.setMargins(0, 0, 0, 0);
            tablePrimary.setLayoutParams(primaryParams);
            tablePrimary.setBackgroundResource(R.drawable.table);
            tableLayout.addView(tablePrimary);

            /******************************************************************************************************
             * SEAT 1
             ***************************************************************************************************** */
            final CircularImageView photo11;
            photo11 = new CircularImageView(Home.this);
            // Seat photos are a third of the square, 191 px for 574: seat 1 at the bottom, 2 on
            // the right, 3 at the top, 4 on the left.
            RelativeLayout.LayoutParams p1pp = new RelativeLayout.LayoutParams(contentSize / 3, contentSize / 3);
            p1pp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p1pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            photo11.setLayoutParams(p1pp);
            // A seat is taken when o1 is neither "" nor "0". The marker tag is replaced by the
            // photo URL when there is one, because loadPhoto reads the URL from the tag.
            if (!tp1.equals("0") && !tp1.equals("")) {
                photo11.setImageResource(R.drawable.photo);
                photo11.setTag("fbegames:photo");
                if (!(tp1p).equals("")) {
                    photo11.setTag(tp1p);
                    loadPhoto(photo11);
                }
            } else {
                photo11.setImageResource(R.drawable.otur);
                photo11.setTag("fbegames:otur");
            }

            // A taken seat opens the player dialog; an empty seat asks for seat "1" at this table.
            if (!tp1.equals("0") && !tp1.equals("")) {
                photo11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPlayerDialog(tp1n, tp1p, tp1c, tp1kz, tp1ky);
                    }
                });
            } else {
                photo11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestSeat(tid, "1", stake, tlock);
                    }
                });
            }
            tablePrimary.addView(photo11);

            TextView p1nlbl;
            p1nlbl = new TextView(Home.this);
            RelativeLayout.LayoutParams p1np = new RelativeLayout.LayoutParams(contentSize / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p1np.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p1np.addRule(RelativeLayout.CENTER_HORIZONTAL);
            p1np.setMargins(0, 0, 0, 0);
            p1nlbl.setLayoutParams(p1np);
            p1nlbl.setText(tp1n);
            p1nlbl.setBackgroundResource(R.drawable.rounded_corner);
            p1nlbl.setTextColor(Color.WHITE);
            p1nlbl.setGravity(Gravity.CENTER);
            p1nlbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 60f));
            p1nlbl.setSingleLine();
            p1nlbl.setPadding(contentSize / 72, contentSize / 72, contentSize / 72, contentSize / 72);

            // An empty name hides the label so no blank badge covers the seat.
            if (tp1n.length() == 0) p1nlbl.setVisibility(View.GONE);
            tablePrimary.addView(p1nlbl);

            /******************************************************************************************************
             * SEAT 2
             ***************************************************************************************************** */

            final CircularImageView photo21;
            photo21 = new CircularImageView(Home.this);
            RelativeLayout.LayoutParams p2pp = new RelativeLayout.LayoutParams(contentSize / 3, contentSize / 3);
            p2pp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p2pp.addRule(RelativeLayout.CENTER_VERTICAL);
            photo21.setLayoutParams(p2pp);
            // The URL set here is always overwritten by the branch below, ending with the same
            // tags as seat 1.
            photo21.setTag(tp2p);
            if (!tp2.equals("0") && !tp2.equals("")) {
                photo21.setImageResource(R.drawable.photo);
                photo21.setTag("fbegames:photo");
                if (!tp2p.equals("")) {
                    photo21.setTag(tp2p);
                    loadPhoto(photo21);
                }
            } else {
                photo21.setImageResource(R.drawable.otur);
                photo21.setTag("fbegames:otur");
            }

            if (!tp2.equals("0") && !tp2.equals("")) {
                photo21.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPlayerDialog(tp2n, tp2p, tp2c, tp2kz, tp2ky);
                    }
                });
            } else {
                photo21.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestSeat(tid, "2", stake, tlock);
                    }
                });
            }
            tablePrimary.addView(photo21);

            TextView p2nlbl;
            p2nlbl = new TextView(Home.this);
            RelativeLayout.LayoutParams p2np = new RelativeLayout.LayoutParams(contentSize / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p2np.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The label sits 59% down the square, 338 px for 574, under the right-hand photo.
            p2np.setMargins(0, contentSize * 59 / 100, 0, 0);
            p2nlbl.setLayoutParams(p2np);
            p2nlbl.setText(tp2n);
            p2nlbl.setBackgroundResource(R.drawable.rounded_corner);
            p2nlbl.setTextColor(Color.WHITE);
            p2nlbl.setGravity(Gravity.CENTER);
            p2nlbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 60f));
            p2nlbl.setSingleLine();
            p2nlbl.setPadding(contentSize / 72, contentSize / 72, contentSize / 72, contentSize / 72);

            if (tp2n.length() == 0) p2nlbl.setVisibility(View.GONE);
            tablePrimary.addView(p2nlbl);

            /******************************************************************************************************
             * SEAT 3
             ***************************************************************************************************** */

            final CircularImageView photo31;
            photo31 = new CircularImageView(Home.this);
            RelativeLayout.LayoutParams p3pp = new RelativeLayout.LayoutParams(contentSize / 3, contentSize / 3);
            p3pp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p3pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            photo31.setLayoutParams(p3pp);
            photo31.setTag(tp3p);
            if (!tp3.equals("0") && !tp3.equals("")) {
                photo31.setImageResource(R.drawable.photo);
                photo31.setTag("fbegames:photo");
                if (!tp3p.equals("")) {
                    photo31.setTag(tp3p);
                    loadPhoto(photo31);
                }
            } else {
                photo31.setImageResource(R.drawable.otur);
                photo31.setTag("fbegames:otur");
            }

            if (!tp3.equals("0") && !tp3.equals("")) {
                photo31.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPlayerDialog(tp3n, tp3p, tp3c, tp3kz, tp3ky);
                    }
                });
            } else {
                photo31.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestSeat(tid, "3", stake, tlock);
                    }
                });
            }
            tablePrimary.addView(photo31);

            TextView p3nlbl;
            p3nlbl = new TextView(Home.this);
            RelativeLayout.LayoutParams p3np = new RelativeLayout.LayoutParams(contentSize / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p3np.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p3np.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Seat 3's label sits 26% down, 149 px for 574, just under the top photo.
            p3np.setMargins(0, contentSize * 26 / 100, 0, 0);
            p3nlbl.setLayoutParams(p3np);
            p3nlbl.setText(tp3n);
            p3nlbl.setBackgroundResource(R.drawable.rounded_corner);
            p3nlbl.setTextColor(Color.WHITE);
            p3nlbl.setGravity(Gravity.CENTER);
            p3nlbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 60f));
            p3nlbl.setSingleLine();
            p3nlbl.setPadding(contentSize / 72, contentSize / 72, contentSize / 72, contentSize / 72);

            if (tp3n.length() == 0) p3nlbl.setVisibility(View.GONE);
            tablePrimary.addView(p3nlbl);

            /******************************************************************************************************
             * SEAT 4
             ***************************************************************************************************** */

            final CircularImageView photo41;
            photo41 = new CircularImageView(Home.this);
            RelativeLayout.LayoutParams p4pp = new RelativeLayout.LayoutParams(contentSize / 3, contentSize / 3);
            p4pp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p4pp.addRule(RelativeLayout.CENTER_VERTICAL);
            photo41.setLayoutParams(p4pp);
            photo41.setTag(tp4p);
            if (!tp4.equals("0") && !tp4.equals("")) {
                photo41.setImageResource(R.drawable.photo);
                photo41.setTag("fbegames:photo");
                if (!tp4p.equals("")) {
                    photo41.setTag(tp4p);
                    loadPhoto(photo41);
                }
            } else {
                photo41.setImageResource(R.drawable.otur);
                photo41.setTag("fbegames:otur");
            }

            if (!tp4.equals("0") && !tp4.equals("")) {
                photo41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPlayerDialog(tp4n, tp4p, tp4c, tp4kz, tp4ky);
                    }
                });
            } else {
                photo41.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestSeat(tid, "4", stake, tlock);
                    }
                });
            }
            tablePrimary.addView(photo41);

            TextView p4nlbl;
            p4nlbl = new TextView(Home.this);
            RelativeLayout.LayoutParams p4np = new RelativeLayout.LayoutParams(contentSize / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p4np.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p4np.setMargins(0, contentSize * 59 / 100, 0, 0);
            p4nlbl.setLayoutParams(p4np);
            p4nlbl.setText(tp4n);
            p4nlbl.setBackgroundResource(R.drawable.rounded_corner);
            p4nlbl.setTextColor(Color.WHITE);
            p4nlbl.setGravity(Gravity.CENTER);
            p4nlbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 60f));
            p4nlbl.setSingleLine();
            p4nlbl.setPadding(contentSize / 72, contentSize / 72, contentSize / 72, contentSize / 72);

            if (tp4n.length() == 0) p4nlbl.setVisibility(View.GONE);
            tablePrimary.addView(p4nlbl);

            /******************************************************************************************************
             * STAKE
             ***************************************************************************************************** */


            TextView tStake;
            tStake = new TextView(Home.this);
            RelativeLayout.LayoutParams tsp = new RelativeLayout.LayoutParams(contentSize / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tsp.addRule(RelativeLayout.CENTER_IN_PARENT);
            tsp.setMargins(0, 0, 0, 0);
            tStake.setLayoutParams(tsp);
            // Stake label in the middle of the square, with the shared chip icon above it.
            tStake.setText(formatChips(stake));
            tStake.setShadowLayer(3, -2, 2, Color.BLACK);
            tStake.setCompoundDrawablesWithIntrinsicBounds(null, chipsDrawable, null, null);
            tStake.setTextColor(Color.parseColor("#fffe99"));
            tStake.setGravity(Gravity.CENTER);
            tStake.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 45f));
            tStake.setSingleLine();
            tStake.setPadding(contentSize / 72, contentSize / 72, contentSize / 72, contentSize / 72);

            tablePrimary.addView(tStake);

            /******************************************************************************************************
             * ICONS
             ***************************************************************************************************** */

            ImageView iKalk;
            iKalk = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentSize / 4, contentSize / 4);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iKalk.setLayoutParams(params);
            iKalk.setImageResource(R.drawable.kalk);
            // The stand-up icon shows only on the player's own table.
            if (this.myTableId.equals(tid))
                iKalk.setVisibility(ImageView.VISIBLE);
            else
                iKalk.setVisibility(ImageView.GONE);
            iKalk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestStandUp(tid);
                }
            });
            tablePrimary.addView(iKalk);

            ImageView lockIcon;
            lockIcon = new ImageView(this);
            RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(contentSize / 4, contentSize / 4);
            lockParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lockParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lockIcon.setLayoutParams(lockParams);
            lockIcon.setImageResource(R.drawable.lock);
            // The lock icon shows when lck is "1".
            if (tlock.equals("1"))
                lockIcon.setVisibility(ImageView.VISIBLE);
            else
                lockIcon.setVisibility(ImageView.GONE);
            tablePrimary.addView(lockIcon);

            TextView status = new TextView(this);
            RelativeLayout.LayoutParams stp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            stp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            stp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            stp.setMargins(0, 0, 0, 0);
            status.setLayoutParams(stp);

            // Counts taken seats with the same rule as above; three shows teklifx with the warning
            // icon, four shows oynuyorlar, fewer show nothing.
            int pc = 0;
            if (!tp1.equals("") && !tp1.equals("0"))
                pc++;
            if (!tp2.equals("") && !tp2.equals("0"))
                pc++;
            if (!tp3.equals("") && !tp3.equals("0"))
                pc++;
            if (!tp4.equals("") && !tp4.equals("0"))
                pc++;

            if (pc == 3) {
                status.setText(getString(R.string.teklifx));
                status.setCompoundDrawablesWithIntrinsicBounds(warningIcon, null, null, null);
            } else if (pc == 4) {
                status.setText(getString(R.string.oynuyorlar));
                status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                status.setText("");
                status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            status.setTextColor(Color.WHITE);
            status.setGravity(Gravity.CENTER);
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 50f));
            status.setSingleLine();
            status.setPadding(contentSize / 72, contentSize / 72, contentSize / 72, contentSize / 72);
            tableLayout.addView(status);

            // Tables the player can afford and that don't have b "1" go to the front of the strip;
            // the rest are appended after the existing cards.
            if (chips < parseIntOrZero(stake) || tstatus.equals("1"))
                tablesLayout.addView(tableLayout);
            else
                tablesLayout.addView(tableLayout, 0);

        } catch (Exception ex) {
        }
    }

    /**
     * Updates an existing card in place through the child order built in addTableCard, replacing
     * only what changed. An all-empty table is removed from the strip and from tableIds; the
     * lookup that follows then finds no card and the catch ends the method.
     */
    public void updateTableCard(final JSONObject t) {
        try {
            String tid = (String) t.get("id");
            String tlock = (String) t.get("lck");
            String stake = t.get("brm").toString();
            final String tstatus = t.get("b").toString();

            String tp1 = t.get("o1").toString();
            String tp2 = t.get("o2").toString();
            String tp3 = t.get("o3").toString();
            String tp4 = t.get("o4").toString();

            String tp1n = t.get("o1n").toString();
            String tp2n = t.get("o2n").toString();
            String tp3n = t.get("o3n").toString();
            String tp4n = t.get("o4n").toString();

            String tp1p = t.get("o1p").toString();
            String tp2p = t.get("o2p").toString();
            String tp3p = t.get("o3p").toString();
            String tp4p = t.get("o4p").toString();

            String tp1kz = t.get("o1kz").toString();
            String tp2kz = t.get("o2kz").toString();
            String tp3kz = t.get("o3kz").toString();
            String tp4kz = t.get("o4kz").toString();

            String tp1ky = t.get("o1ky").toString();
            String tp2ky = t.get("o2ky").toString();
            String tp3ky = t.get("o3ky").toString();
            String tp4ky = t.get("o4ky").toString();

            String tp1c = t.get("o1c").toString();
            String tp2c = t.get("o2c").toString();
            String tp3c = t.get("o3c").toString();
            String tp4c = t.get("o4c").toString();

            // An empty table is taken off the list
            if ((tp1.equals("") || tp1.equals("0")) &&
                (tp2.equals("") || tp2.equals("0")) &&
                (tp3.equals("") || tp3.equals("0")) &&
                (tp4.equals("") || tp4.equals("0"))) {
                removeTableCard(tid);
                tableIds.remove(tid);
            }
            // While the player is seated, other cards stay hidden and unchanged.
            if ((!this.myTableId.equals("") && !this.myTableId.equals(tid))) return;
            LinearLayout tableLayout = (LinearLayout) findViewById(parseIntOrZero(tid));
            if (tstatus.equals("1")) {
                tableLayout.setAlpha(0.3f);
            } else if (chips < parseIntOrZero(stake)) {
                tableLayout.setAlpha(0.6f);
            } else {
                tableLayout.setAlpha(0.9f);
            }
            tableLayout.setVisibility(View.VISIBLE);

            RelativeLayout     tablePrimary  = (RelativeLayout    ) tableLayout.getChildAt(0);
            TextView           status        = (TextView          ) tableLayout.getChildAt(1);

            ImageView          photo1        = (ImageView         ) tablePrimary.getChildAt(0);
            TextView           p1nlbl        = (TextView          ) tablePrimary.getChildAt(1);
            ImageView          photo2        = (ImageView         ) tablePrimary.getChildAt(2);
            TextView           p2nlbl        = (TextView          ) tablePrimary.getChildAt(3);
            ImageView          photo3        = (ImageView         ) tablePrimary.getChildAt(4);
            TextView           p3nlbl        = (TextView          ) tablePrimary.getChildAt(5);
            ImageView          photo4        = (ImageView         ) tablePrimary.getChildAt(6);
            TextView           p4nlbl        = (TextView          ) tablePrimary.getChildAt(7);
            TextView           tStake        = (TextView          ) tablePrimary.getChildAt(8);
            ImageView          iKalk         = (ImageView         ) tablePrimary.getChildAt(9);
            ImageView          lockIcon      = (ImageView         ) tablePrimary.getChildAt(10);

            // A seat is rebuilt only when its tag differs from o1p. A taken seat with a photo URL
            // matches and is skipped; an empty seat ("fbegames:otur" against "") or a taken one
            // without a photo ("fbegames:photo" against "") is rebuilt on each refresh, and a
            // "fbegames:loading" seat from requestSeat is restored.
            if (!photo1.getTag().equals(tp1p)) {
                if (!tp1.equals("") && !tp1.equals("0")) {
                    photo1.setImageResource(R.drawable.photo);
                    photo1.setTag("fbegames:photo");
                    if (!tp1p.equals("")) {
                        photo1.setTag(tp1p);
                        loadPhoto(photo1);
                    }
                    photo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPlayerDialog(tp1n, tp1p, tp1c, tp1kz, tp1ky);
                        }
                    });
                } else {
                    photo1.setImageResource(R.drawable.otur);
                    photo1.setTag("fbegames:otur");
                    photo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestSeat(tid, "1", stake, tlock);
                        }
                    });
                }
            }

            if (!photo2.getTag().equals(tp2p)) {
                if (!tp2.equals("") && !tp2.equals("0")) {
                    photo2.setImageResource(R.drawable.photo);
                    photo2.setTag("fbegames:photo");
                    if (!tp2p.equals("")) {
                        photo2.setTag(tp2p);
                        loadPhoto(photo2);
                    }
                    photo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPlayerDialog(tp2n, tp2p, tp2c, tp2kz, tp2ky);
                        }
                    });
                } else {
                    photo2.setImageResource(R.drawable.otur);
                    photo2.setTag("fbegames:otur");
                    photo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestSeat(tid, "2", stake, tlock);
                        }
                    });
                }
            }

            if (!photo3.getTag().equals(tp3p)) {
                if (!tp3.equals("") && !tp3.equals("0")) {
                    photo3.setImageResource(R.drawable.photo);
                    photo3.setTag("fbegames:photo");
                    if (!tp3p.equals("")) {
                        photo3.setTag(tp3p);
                        loadPhoto(photo3);
                    }
                    photo3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPlayerDialog(tp3n, tp3p, tp3c, tp3kz, tp3ky);
                        }
                    });
                } else {
                    photo3.setImageResource(R.drawable.otur);
                    photo3.setTag("fbegames:otur");
                    photo3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestSeat(tid, "3", stake, tlock);
                        }
                    });
                }
            }

            if (!photo4.getTag().equals(tp4p)) {
                if (!tp4.equals("") && !tp4.equals("0")) {
                    photo4.setImageResource(R.drawable.photo);
                    photo4.setTag("fbegames:photo");
                    if (!tp4p.equals("")) {
                        photo4.setTag(tp4p);
                        loadPhoto(photo4);
                    }
                    photo4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPlayerDialog(tp4n, tp4p, tp4c, tp4kz, tp4ky);
                        }
                    });
                } else {
                    photo4.setImageResource(R.drawable.otur);
                    photo4.setTag("fbegames:otur");
                    photo4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestSeat(tid, "4", stake, tlock);
                        }
                    });
                }
            }
            // != compares object identity rather than text, so it is true whenever the label holds
            // a different String object than the one just parsed; text and visibility are then set
            // again.
            if (p1nlbl.getText() != tp1n) {
                p1nlbl.setText(tp1n);
                if (tp1.equals("0") || tp1.equals(""))
                    p1nlbl.setVisibility(View.GONE);
                else
                    p1nlbl.setVisibility(View.VISIBLE);
            }
            if (p2nlbl.getText() != tp2n) {
                p2nlbl.setText(tp2n);
                if (tp2.equals("0") || tp2.equals(""))
                    p2nlbl.setVisibility(View.GONE);
                else
                    p2nlbl.setVisibility(View.VISIBLE);
            }
            if (p3nlbl.getText() != tp3n) {
                p3nlbl.setText(tp3n);
                if (tp3.equals("0") || tp3.equals(""))
                    p3nlbl.setVisibility(View.GONE);
                else
                    p3nlbl.setVisibility(View.VISIBLE);
            }
            if (p4nlbl.getText() != tp4n) {
                p4nlbl.setText(tp4n);
                if (tp4.equals("0") || tp4.equals(""))
                    p4nlbl.setVisibility(View.GONE);
                else
                    p4nlbl.setVisibility(View.VISIBLE);
            }
            // The same identity comparison is used for the stake text.
            if (tStake.getText() != stake) tStake.setText(formatChips(stake));

            if (this.myTableId.equals(tid))
                iKalk.setVisibility(ImageView.VISIBLE);
            else
                iKalk.setVisibility(ImageView.GONE);

            if (tlock.equals("1"))
                lockIcon.setVisibility(ImageView.VISIBLE);
            else
                lockIcon.setVisibility(ImageView.GONE);

            int pc = 0;
            if (!tp1.equals("") && !tp1.equals("0"))
                pc++;
            if (!tp2.equals("") && !tp2.equals("0"))
                pc++;
            if (!tp3.equals("") && !tp3.equals("0"))
                pc++;
            if (!tp4.equals("") && !tp4.equals("0"))
                pc++;

            if (pc == 3) {
                status.setText(getString(R.string.teklifx));
                status.setCompoundDrawablesWithIntrinsicBounds(warningIcon, null, null, null);
            } else if (pc == 4) {
                status.setText(getString(R.string.oynuyorlar));
                status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                status.setText("");
                status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Looks only inside tablesLayout and ignores ids with no card; callers remove the key from
     * tableIds themselves.
     */
    public void removeTableCard(final String tid) {
        LinearLayout table = (LinearLayout) tablesLayout.findViewById(parseIntOrZero(tid));
        if (table != null) {
            tablesLayout.removeView(table);
        }
    }

    /**
     * Three passes over one reply: find the player's table and switch the seated view on or off,
     * add or update a card for each table while noting its id, then remove cards whose ids didn't
     * come back.
     */
    public void updateTables(JSONArray tablelist) {
        String newTable = "";
        for (int n = 0; n < tablelist.length(); n++) {
            try {
                JSONObject t = tablelist.getJSONObject(n);
                String tid = t.get("id").toString();
                String tstatus = t.get("b").toString();
                String tp1 = t.get("o1").toString();
                String tp2 = t.get("o2").toString();
                String tp3 = t.get("o3").toString();
                String tp4 = t.get("o4").toString();
                // Only tables with b "0" count as the player's; a seat at a table with b "1" is
                // not treated as the player's table.
                if (tstatus.equals("0")) {
                    if (tp1.equals(username) || tp2.equals(username) || tp3.equals(username) || tp4.equals(username)) {
                        newTable = tid;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (newTable.equals("")) {
            myTableId = "";
            if (!tablesScroll.isEnabled()) {
                tablesScroll.setEnabled(true);
            }
            if (leaderboardLayout != null && leaderboardLayout.getVisibility() != View.GONE)
                leaderboardLayout.setVisibility(View.GONE);
        } else {
            // highlightTable runs only when the seated table changes, not on every refresh.
            if (!myTableId.equals(newTable))
                highlightTable(newTable);
            myTableId = newTable;
        }

        // Ids are wrapped in commas, as in ",12,34,", so looking for ",12," can't match 112 or
        // 123.
        String tableIdList = ",";
        for (int n = 0; n < tablelist.length(); n++) {
            try {
                JSONObject t = tablelist.getJSONObject(n);
                String tid = t.get("id").toString();
                tableIdList += tid + ",";
                if (tableIds.containsKey(tid))
                    updateTableCard(t);
                else
                    addTableCard(t);
            } catch (Exception ignored) {
            }
        }
        // The first refresh that gets here replaces the loading spinner with the strip.
        if (tablesLayout.getVisibility() != View.VISIBLE) {
            tablesLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
        }
        // Stale keys are collected and removed after the loop, since removing from the key set
        // while its iterator runs would throw ConcurrentModificationException.
        List<String> removeTables = new ArrayList<>();
        Iterator<String> iter = tableIds.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!tableIdList.contains("," + key + ",")) {
                removeTableCard(key);
                removeTables.add(key);
            }
        }
        for (int n = 0; n < removeTables.size(); n++)
            tableIds.remove(removeTables.get(n));
    }

    /**
     * Asks the server for a seat. A locked table only shows the private-table toast. Otherwise one
     * request at a time: without enough chips a toast appears and the flag is cleared; else the
     * seat shows the loading image and otur.php is called. A positive redir opens Masa with that
     * number and closes the lobby; sonuc "ok" with issit "0" shows the table-full toast; both ok
     * cases refresh.
     */
    public void requestSeat(final String tableIdStr, final String seatStr, final String stakeStr, final String locked) {
        if (locked.equals("1")) {
            if (currentToast != null) currentToast.cancel();
            currentToast = Toast.makeText(this, getString(R.string.ozelmasa), Toast.LENGTH_LONG);
            currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
            try {
                View view = currentToast.getView();
                if (view != null) {
                    view.getBackground().setColorFilter(Color.parseColor("#dd0000"), PorterDuff.Mode.SRC_IN);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(Color.WHITE);
                }
            } catch (Exception ignored) {

            }
            currentToast.show();
            playSound(R.raw.error);
            return;
        }
        // The locked-table branch returns before this, so it never sets the flag.
        if (seatRequestPending > 0) return;
        seatRequestPending = 1;
        if (chips < parseIntOrZero(stakeStr)) {
            Animation shake = AnimationUtils.loadAnimation(Home.this, R.anim.shake);
            shopLayout.setAnimation(shake);
            if (currentToast != null) currentToast.cancel();
            currentToast = Toast.makeText(this, getString(R.string.yetersiz), Toast.LENGTH_LONG);
            currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
            try {
                View view = currentToast.getView();
                if (view != null) {
                    view.getBackground().setColorFilter(Color.parseColor("#dd0000"), PorterDuff.Mode.SRC_IN);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(Color.WHITE);
                }
            } catch (Exception ignored) {

            }
            currentToast.show();
            playSound(R.raw.error);
            seatRequestPending = 0;
            return;
        }
        LinearLayout table = (LinearLayout) findViewById(parseIntOrZero(tableIdStr));
        RelativeLayout tableprimary = (RelativeLayout) table.getChildAt(0);
        // Seat photos sit at even indexes, (seat - 1) * 2, so seat 3 gives child 4.
        ImageView mainphoto = (ImageView) tableprimary.getChildAt((parseIntOrZero(seatStr) - 1) * 2);
        // The loading marker makes the next updateTableCard see a tag mismatch and rebuild the
        // seat from the reply.
        mainphoto.setTag("fbegames:loading");
        mainphoto.setImageResource(R.drawable.loading);
        new Thread(new Runnable() {
            public void run() {
                String urlString = "https://game-api.example/okey/otur.php?ufs=" + username + "&fbetoken=" + fbeToken + "&d=" + deviceId + "&m=" + tableIdStr + "&y=" + seatStr + "&k=" + username + "&utsm=" + System.currentTimeMillis();
                InputStream in = openStream(urlString);
                if (in != null) {
                    final String res = readStream(in);
                    if (res.contains("sonuc") && res.contains("ok")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject resultJSON = new JSONObject(res);
                                    String masaStr = resultJSON.getString("redir");
                                    if (parseIntOrZero(masaStr) > 0) {
                                        Intent intent = new Intent(Home.this, Masa.class);
                                        intent.putExtra("masanumarasi", parseIntOrZero(masaStr));
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }
                                    if (resultJSON.get("sonuc").equals("ok")) {
                                        if (resultJSON.get("issit").toString().equals("0")) {
                                            if (currentToast != null) currentToast.cancel();
                                            currentToast = Toast.makeText(Home.this, getString(R.string.masadolu), Toast.LENGTH_LONG);
                                            currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                                            try {
                                                View view = currentToast.getView();
                                                if (view != null) {
                                                    view.getBackground().setColorFilter(Color.parseColor("#dd0000"), PorterDuff.Mode.SRC_IN);
                                                    TextView text = view.findViewById(android.R.id.message);
                                                    text.setTextColor(Color.WHITE);
                                                }
                                            } catch (Exception ignored) {

                                            }
                                            currentToast.show();
                                            playSound(R.raw.error);
                                        }
                                        refreshTables();
                                    }
                                } catch (Exception ex) {
                                }
                                seatRequestPending = 0;
                            }
                        });
                    }
                }
                // Reached on failure too, so a failed request doesn't block later taps.
                seatRequestPending = 0;
            }
        }).start();
        playSound(R.raw.okeymessage);
    }


    /**
     * Opened by a tap on the score bar and by the automatic prompt. Skipped without Play Services
     * or while the campaign, table or rating dialog shows. Signed out, it shows the benefit
     * message and the sign-in button; signed in, the account message with sign-out and cancel
     * buttons.
     */
    public void showSignInDialog() {
        if (!playServicesAvailable) return;
        if (campaignDialog.isShowing()) return;
        if (tableDialog != null && tableDialog.isShowing()) return;
        if (ratingDialog != null && ratingDialog.isShowing()) return;

        signInDialog.setTitle(getString(R.string.oturumac2));
        // In the signed-in message, %s in signed_in_fmt is swapped for displayName by plain text
        // replacement, not String.format.
        if (signedIn == 0)
            signInDialog.setMessage(getString(R.string.oturumacmafaydasi));
        else
            signInDialog.setMessage(getString(R.string.signed_in_fmt).replace("%s", displayName));

        if (playServicesAvailable) {
            if (signedIn == 0) {
                findSignInButton().setVisibility(View.VISIBLE);
            } else if (signedIn == 1) {
                findSignInButton().setVisibility(View.GONE);
                // Sign-out from here passes 1, so it also logs out and closes the lobby.
                signInDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.oturumukapat), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        signOut(1);
                    }
                });
                signInDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ipt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                findSignInButton().setVisibility(View.GONE);
            }
        } else {
            findSignInButton().setVisibility(View.GONE);
        }

        // The same inflated view is set again on each show.
        signInDialog.setView(loginButtonsView);
        signInDialog.setCancelable(true);
        signInDialog.show();
    }

    /**
     * The period is week of year, day of month, month or year per ratingInterval; the prompt shows
     * for a registered player only when it differs from lastRatedPeriod, e.g. weekly in week 23
     * after answering in week 23 shows nothing. The dialog can't be cancelled, so a star rating is
     * the only way out. Below 2 stars only the period is stored; 2 or more opens the store page,
     * stores the period and thanks the player.
     */
    public void showRatingDialog() {
        Calendar cal = Calendar.getInstance();

        // Week of year is the default and is also what weekly picks.
        int period = cal.get(Calendar.WEEK_OF_YEAR);
        if (ratingInterval.equals("weekly")) {
            period = cal.get(Calendar.WEEK_OF_YEAR);
        } else if (ratingInterval.equals("daily")) {
            period = cal.get(Calendar.DAY_OF_MONTH);
        } else if (ratingInterval.equals("monthly")) {
            period = cal.get(Calendar.MONTH);
        } else if (ratingInterval.equals("yearly")) {
            period = cal.get(Calendar.YEAR);
        }
        if (!username.equals("") && lastRatedPeriod != period) {
            ratingDialog.setMessage(getString(R.string.oyver));
            ratingDialog.setCancelable(false);
            LinearLayout ratingLayout = new LinearLayout(this);
            ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
            ratingLayout.setGravity(Gravity.CENTER);
            RatingBar bar = new RatingBar(this, null, android.R.attr.ratingBarStyle);
            bar.setStepSize(1);
            bar.setMax(5);
            bar.setRating(0);
            bar.setPadding(0, 0, 0, contentSize / 20);
            final int ratedPeriod = period;
            bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (rating < 2) {
                        SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
                        editor.putInt("OyIstenenLastWeek", ratedPeriod);
                        editor.apply();
                        lastRatedPeriod = ratedPeriod;
                        ratingDialog.dismiss();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String appPackageName = getPackageName();
                                    try {
                                        // The market scheme opens the store app; without one, the
                                        // web page is tried, and if that also fails nothing
                                        // happens.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                } catch (ActivityNotFoundException anfe) {

                                }
                            }
                        });
                        SharedPreferences.Editor editor = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE).edit();
                        editor.putInt("OyIstenenLastWeek", ratedPeriod);
                        editor.apply();
                        lastRatedPeriod = ratedPeriod;
                        ratingDialog.dismiss();
                        playSound(R.raw.okeymessage);
                        // A local toast with "100" in place of xxx; the currentToast field isn't
                        // touched.
                        Toast currentToast = Toast.makeText(Home.this, getString(R.string.dusunceler).replace("xxx", "100"), Toast.LENGTH_LONG);
                        currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                        try {
                            View view = currentToast.getView();
                            if (view != null) {
                                view.getBackground().setColorFilter(Color.parseColor("#009900"), PorterDuff.Mode.SRC_IN);
                                TextView text = view.findViewById(android.R.id.message);
                                text.setTextColor(Color.WHITE);
                            }
                        } catch (Exception ignored) {

                        }
                        currentToast.show();
                    }
                    Bundle b = new Bundle();
                    // The float rating goes into the event name, e.g. "Rated-4.0".
                    b.putString("action", "Rated-" + rating);
                    b.putString("label", "Rated-" + rating);
                    b.putLong("value", 1L);
                    analytics.logEvent("Rating", b);
                }
            });

            ratingLayout.addView(bar);
            ratingDialog.setView(ratingLayout);
            ratingDialog.show();

            Bundle b = new Bundle();
            b.putString("action", "Opened");
            b.putString("label", "Opened");
            b.putLong("value", 1L);
            analytics.logEvent("Rating", b);

        }
    }

    /**
     * Buys the product named by productId, which the clicked button set; does nothing until
     * loadProducts has stored its details. The outcome arrives in the purchase listener set up in
     * onCreate.
     */
    public void purchaseSelected() {
        if (!skuDetailsMap.containsKey(productId)) return;
        SkuDetails skuDetails = skuDetailsMap.get(productId);

        BillingFlowParams.Builder builder = BillingFlowParams.e();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams billingFlowParams = builder.a();
        int responseCode = billingClient.launchBillingFlow(this, billingFlowParams).a();

        // 7: the item is already owned, so it is consumed first
        if (responseCode == 7) {
            // consumePurchase gets the c() value of the same details object.
            consumePurchase(skuDetails.c());
        }

        Bundle b = new Bundle();
        b.putString("action", "Clicked-" + productId);
        b.putString("label", "Clicked");
        b.putLong("value", 1L);
        // Logged for every attempt that passed the skuDetailsMap check, whatever the billing
        // result.
        analytics.logEvent("InAppPurchase", b);
    }

    /**
     * Returns true when the reply contains "sonuc" anywhere, whatever its value, and false when
     * there was no reply.
     */
    public boolean sendPurchaseRecord(String url) {
        InputStream in = openStream(url);
        if (in == null) return false;
        String res = readStream(in);
        if (!res.contains("sonuc")) return false;
        return true;
    }

    // Tables fully visible in the scroll view are shown at full size, the others at half size.
    public void updateTableScale() {
        LinearLayout.LayoutParams tableparams = new LinearLayout.LayoutParams(contentSize, contentSize);
        tableparams.setMargins(padding, 0, padding, 0);
        LinearLayout.LayoutParams smallparams = new LinearLayout.LayoutParams(contentSize * 2 / 3, contentSize * 2 / 3);
        smallparams.setMargins(padding, 0, padding, 0);

        Rect scrollBounds = new Rect();
        tablesScroll.getHitRect(scrollBounds);
        boolean bPlay = false;
        Iterator<String> iter = tableIds.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            LinearLayout table = (LinearLayout) tablesLayout.findViewById(parseIntOrZero(key));

            if (table != null && table.getChildCount() > 0) {
                View primary = table.getChildAt(0);
                View secondary = table.getChildAt(1);
                // getLocalVisibleRect overwrites scrollBounds with the card's own visible part;
                // the card counts as fully in view when that part is as wide as the card, so a 574
                // px card showing 500 px is shrunk. Cards that are GONE report nothing visible and
                // are shrunk too.
                if (table.getLocalVisibleRect(scrollBounds) && scrollBounds.width() >= table.getWidth()) {
                    if (primary.getScaleX() != 1) {
                        primary.setScaleX(1);
                        primary.setScaleY(1);
                        secondary.setScaleX(1);
                        secondary.setScaleY(1);
                        // The sound plays only when a card grows back, not when one shrinks.
                        bPlay = true;
                    }
                    continue;
                }

                if (primary.getScaleX() != 0.5f) {
                    primary.setScaleX(0.5f);
                    primary.setScaleY(0.5f);
                    secondary.setScaleX(0.5f);
                    secondary.setScaleY(0.5f);
                }
            }
        }
        if (bPlay)
            playSound(R.raw.okeymessage);
    }

    /**
     * Shows a player's photo, chips and the kz and ky values with their labels. Returns without a
     * dialog when name, chips, kz or ky is empty. With a photo URL, the image starts hidden behind
     * a spinner until loadSmallPhoto finishes.
     */
    public void showPlayerDialog(String n, String p, String c, String kz, String ky) {
        if (kz.equals("") || ky.equals("") || c.equals("") || n.equals("")) return;
        LinearLayout cDialogLayout = new LinearLayout(Home.this);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        cDialogLayout.setPadding(contentSize / 20, contentSize / 20, contentSize / 20, contentSize / 20);
        cDialogLayout.setLayoutParams(viewParams);
        cDialogLayout.setBackgroundResource(R.drawable.alertbg);
        cDialogLayout.setGravity(Gravity.CENTER);
        cDialogLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout pLayout = new LinearLayout(Home.this);
        LinearLayout.LayoutParams pParams = new LinearLayout.LayoutParams(contentSize / 2, contentSize / 2);
        pLayout.setLayoutParams(pParams);
        pLayout.setOrientation(LinearLayout.HORIZONTAL);
        pLayout.setGravity(Gravity.CENTER);
        cDialogLayout.addView(pLayout);

        LinearLayout infoLayout = new LinearLayout(Home.this);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        infoLayout.setLayoutParams(infoParams);
        infoLayout.setPadding(20, 0, 0, 0);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        cDialogLayout.addView(infoLayout);

        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The spinner is added before the photo so it is child 0, where loadSmallPhoto looks for
        // it.
        pLayout.addView(pb);

        final CircularImageView photo11;
        photo11 = new CircularImageView(Home.this);
        RelativeLayout.LayoutParams p1pp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        p1pp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p1pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photo11.setLayoutParams(p1pp);
        pLayout.addView(photo11);
        if (!p.equals("")) {
            photo11.setTag(p);
            photo11.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            loadSmallPhoto(photo11);
        } else {
            photo11.setTag("fbegames:photo");
            photo11.setImageResource(R.drawable.photo);
            pb.setVisibility(View.GONE);
            photo11.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Same sizing as the leaderboard icons: 19 × 3.0 = 57 px for contentSize 574.
        int iconsize = (int) (contentSize / 30 * getResources().getDisplayMetrics().scaledDensity);

        final TextView nameLabel = new TextView(Home.this);
        nameLabel.setLayoutParams(mparams);
        nameLabel.setText(n);
        nameLabel.setTextColor(Color.WHITE);
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 36f));
        nameLabel.setSingleLine();
        nameLabel.setTypeface(null, Typeface.BOLD);
        infoLayout.addView(nameLabel);

        final TextView chipsLabel = new TextView(Home.this);
        chipsLabel.setLayoutParams(mparams);
        chipsLabel.setText(" " + formatChips(c));
        chipsLabel.setTextColor(Color.parseColor("#FFAE00"));
        chipsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 36f));
        chipsLabel.setTypeface(null, Typeface.BOLD);
        chipsLabel.setSingleLine();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hazine);
        chipsLabel.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, iconsize, iconsize, true)), null, null, null);
        infoLayout.addView(chipsLabel);

        TextView wLabel = new TextView(Home.this);
        wLabel.setLayoutParams(mparams);
        wLabel.setText(" " + formatChips(kz) + " (" + getString(R.string.kazanma) + ")");
        wLabel.setTextColor(Color.parseColor("#8CD320"));
        wLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 42f));
        wLabel.setSingleLine();
        wLabel.setPadding(0, contentSize / 16, 0, 0);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.wins);
        wLabel.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, iconsize, iconsize, true)), null, null, null);
        infoLayout.addView(wLabel);

        TextView lLabel = new TextView(Home.this);
        lLabel.setLayoutParams(mparams);
        lLabel.setText(" " + formatChips(ky) + " (" + getString(R.string.kaybetme) + ")");
        lLabel.setTextColor(Color.parseColor("#EB5427"));
        lLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 42f));
        lLabel.setSingleLine();
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.losts);
        lLabel.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, iconsize, iconsize, true)), null, null, null);
        infoLayout.addView(lLabel);

        // A new builder on each call; show() builds a dialog that back can dismiss.
        matchDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
        matchDialogBuilder.setView(cDialogLayout);
        matchDialogBuilder.setCancelable(true);
        matchDialogBuilder.show();
    }

    /**
     * Callable from any thread, since the toast is built on the UI thread. It uses a local toast,
     * so it neither cancels nor replaces currentToast.
     */
    public void showToast(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast currentToast = Toast.makeText(Home.this, s, Toast.LENGTH_LONG);
                try {
                    View view = currentToast.getView();
                    if (view != null) {
                        view.getBackground().setColorFilter(Color.parseColor("#dd0000"), PorterDuff.Mode.SRC_IN);
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(Color.WHITE);
                    }
                } catch (Exception ignored) {

                }
                currentToast.show();
            }
        });
    }

    /**
     * Loads the sound each time it plays, and plays it once loading finishes, then unloads it. The
     * pool allows one stream, so a new sound cuts off the previous one. Each call replaces the
     * shared load listener.
     */
    public void playSound(int n) {
        final int soundID = soundPool.load(this, n, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
                pool.unload(sampleId);
            }
        });
    }

    /**
     * Handles only request code 9001 from startSignIn; other results, such as the share sheet's
     * 1453, pass through.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playServicesAvailable && requestCode == 9001) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(signInResult);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen is built again on a configuration change, views built in code included.
        recreate();
    }

    /**
     * Builds the whole lobby. Order matters: preferences are read before views that show them, top
     * bar sizes before createShopLayout and addTopButtons, contentSize after those but before the
     * strip, icons and leaderboard. refreshTables starts before ratingDialog and billingClient
     * exist, which works because its view updates are posted and run only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Keeps the screen on while the lobby is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can later serve as the sign-in dialog's content.
        loginButtonsView = inflater.inflate(R.layout.login_buttons, null);


        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, "Okey-Home", null);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        screenLayout = (RelativeLayout) findViewById(R.id.Ekran);
        SharedPreferences sp = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE);
        // Null until registered. When Adim is empty the name label below calls username.length(),
        // so the lobby expects a stored Username.
        username = sp.getString("Username", null);
        fbeToken = sp.getString("FBEToken", "");
        displayName = sp.getString("Adim", "");
        rewardedAdsDisabled = sp.getInt("pbef", 0);
        lastRatedPeriod = sp.getInt("OyIstenenLastWeek", -1);
        lastSignInPromptSlot = sp.getInt("sonOturumAcGosterme", -1);
        lastCampaignSlot = sp.getInt("lastcampaignshow", -1);
        // Cached balance, stored as a string under Hazine.
        chips = parseIntOrZero(sp.getString("Hazine", "0"));
        tableFilter = sp.getInt("TumMasalariGoster", 1);
        shareLink = sp.getString("ShortLink", "");
        coins100kPrice = sp.getString("coins100k", "");
        coins1mPrice = sp.getString("coins1m", "");
        coins10mPrice = sp.getString("coins10m", "");
        campaignPrice = sp.getString("campcoins10m", "");
        showCampaign = sp.getInt("KampanyaGoster", 1);
        // Sends any invite acceptance left pending from an earlier run.
        sendInviteAccepted(sp.getString("MyFriendID", ""));


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Loaded now so the back button can show it later.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Worked sizes for 1920×1080: bar 640 × 128, ratingWidth 640/15 = 42.
        topBarWidth = screenWidth / 3;
        topBarHeight = topBarWidth / 5;
        int ratingWidth = topBarWidth / 15;

        scoreBar = new LinearLayout(this);
        scoreBar.setAlpha(0.9f);
        topBarParams = new RelativeLayout.LayoutParams(topBarWidth, topBarHeight);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBarParams.setMargins(20, 0, 0, 0);
        scoreBar.setLayoutParams(topBarParams);
        scoreBar.setBackgroundResource(R.drawable.puanbg);
        scoreBar.setOrientation(LinearLayout.HORIZONTAL);
        // Tapping the score bar opens the sign-in dialog; handleSignInResult also triggers this
        // click.
        scoreBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSignInDialog();
            }
        });
        screenLayout.addView(scoreBar);
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int available = availability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS disables sign-in and logs a Problems event.
        if (available == ConnectionResult.SUCCESS) {
            playServicesAvailable = true;
        } else {
            Bundle b = new Bundle();
            b.putString("action", "GoogleApiNotAvailable");
            b.putString("label", "GoogleApiNotAvailable");
            b.putLong("value", 1L);
            analytics.logEvent("Problems", b);
        }

        // Both dialogs exist even without Play Services, since other methods call isShowing on
        // them.
        signInDialog = new AlertDialog.Builder(this).create();
        campaignDialog = new AlertDialog.Builder(this).create();

        if (playServicesAvailable) {
            GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            gsoBuilder.requestEmail();
            GoogleSignInOptions gso = gsoBuilder.build();

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle.
            builder.enableAutoManage(this, this);
            googleApiClient = builder.build();
            findSignInButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button toggles: signed out starts the picker, signed in signs out and
                    // logs out.
                    if (signedIn == 0)
                        startSignIn();
                    else
                        signOut(1);
                }
            });
            // Tags the button with its current visibility as an Integer; the layout listener below
            // rewrites the tag whenever the visibility changes.
            findSignInButton().setTag(findSignInButton().getVisibility());

            findSignInButton().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int visibility = findSignInButton().getVisibility();
                    int tag = (int) findSignInButton().getTag();
                    if (tag != visibility) {
                        findSignInButton().setTag(findSignInButton().getVisibility());
                    }
                }
            });
        }
        RelativeLayout.LayoutParams layoutParams;
        /******************************************************************************************************
         * TASLAR
         ***************************************************************************************************** */
        ImageView symbol = new ImageView(Home.this);
        // Keeps a 240:64 width-to-height ratio at one sixth of the screen height: 1080 gives 180
        // tall and 675 wide.
        layoutParams = new RelativeLayout.LayoutParams(screenHeight / 6 * 240 / 64, screenHeight / 6);
        symbol.setImageResource(R.drawable.taslar);
        symbol.setAlpha(0.9f);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        symbol.setLayoutParams(layoutParams);
        screenLayout.addView(symbol);

        LinearLayout infoLayout = new LinearLayout(this);
        LinearLayout.LayoutParams userDetailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        infoLayout.setLayoutParams(userDetailsParams);

        infoLayout.setPadding(ratingWidth, 10, ratingWidth, 0);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        scoreBar.addView(infoLayout);

        // topBarWidth/25 scaled by scaledDensity, e.g. 25 × 3.0 = 75 px.
        int iconsize = (int) (topBarWidth / 25 * getResources().getDisplayMetrics().scaledDensity);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hazine);
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, iconsize, iconsize, true));

        nameView = new TextView(Home.this);
        // Same truncation as in registerUser: displayName, or username when it is empty, cut to 9
        // characters plus "...".
        nameView.setText("" + (displayName.equals("") ? (username.length() > 9 ? username.substring(0, 9) + "..." : "" + username) : (displayName.length() > 9 ? "" + displayName.substring(0, 9) + "..." : "" + displayName)));

        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarWidth / 42f));
        nameView.setSingleLine();
        nameView.setTextColor(Color.WHITE);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
        nameView.setLayoutParams(nameParams);
        infoLayout.addView(nameView);

        chipsView = new TextView(Home.this);
        chipsView.setText(formatChips("" + chips) + " ");
        chipsView.setTextColor(Color.parseColor("#fffe99"));
        chipsView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        chipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarWidth / 42f));
        chipsView.setSingleLine();
        chipsView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        LinearLayout.LayoutParams chipsViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
        chipsView.setLayoutParams(chipsViewParams);
        infoLayout.addView(chipsView);

        createShopLayout();
        addTopButtons();

        // Computed only now, so the top rows built above don't use it; e.g. 1080 - 426 = 654,
        // padding 40, contentSize 574.
        shopSize = screenHeight - topBarWidth * 12 / 18;
        padding = shopSize / 16;
        contentSize = shopSize - padding * 2;

        tablesScroll = new HorizontalScrollView(Home.this);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (shopSize));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        tablesScroll.setLayoutParams(layoutParams);
        tablesScroll.setScrollbarFadingEnabled(false);
        tablesScroll.setVerticalScrollBarEnabled(false);
        tablesScroll.setHorizontalScrollBarEnabled(false);
        // Any event other than ACTION_UP marks the strip as touched and pauses refreshes;
        // returning false lets the scroll view still handle the gesture.
        tablesScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tablesTouched = 0;
                } else {
                    tablesTouched = 1;
                }
                return false;
            }

        });
        // Every scroll step rescales the cards by how much of each is visible.
        tablesScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateTableScale();
            }
        });
        Bitmap chipsBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.hazine);
        // Chip icon for the stake labels: contentSize/10, 57 px for 574.
        chipsDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(chipsBmp, contentSize / 10, contentSize / 10, true));

        iconsize = (int) (contentSize / 30 * getResources().getDisplayMetrics().scaledDensity);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.unlem);
        warningIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, iconsize, iconsize, true));

        tablesLayout = new LinearLayout(Home.this);
        LinearLayout.LayoutParams tablesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tablesParams.setMargins(0, 0, 0, 0);
        tablesLayout.setLayoutParams(tablesParams);
        tablesLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Hidden until the first updateTables shows it and removes the spinner.
        tablesLayout.setVisibility(View.GONE);
        tablesScroll.addView(tablesLayout);

        screenLayout.addView(tablesScroll);
        leaderboardLayout = new LinearLayout(Home.this);

        // Sits to the right of a seated card: width screenWidth - contentSize - 4*padding, e.g.
        // 1920 - 574 - 160 = 1186, with a left margin of contentSize + 2*padding = 654.
        layoutParams = new RelativeLayout.LayoutParams(screenWidth - contentSize - padding * 4, contentSize);
        layoutParams.setMargins(contentSize + padding * 2, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leaderboardLayout.setLayoutParams(layoutParams);
        leaderboardLayout.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        leaderboardLayout.setOrientation(LinearLayout.VERTICAL);
        // The title takes weight 1 and the scrolling list weight 9 of the 10.
        leaderboardLayout.setWeightSum(10);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadii(new float[]{padding, padding, padding, padding, padding, padding, padding, padding});
        shape.setColor(Color.BLACK);
        leaderboardLayout.setVisibility(View.GONE);
        leaderboardLayout.setBackground(shape);

        TextView leaderboardTitle = new TextView(this);
        LinearLayout.LayoutParams tparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        tparams1.setMargins(0, 0, 0, padding / 2);
        leaderboardTitle.setLayoutParams(tparams1);
        leaderboardTitle.setText(getString(R.string.oyuncubeklerken));
        leaderboardTitle.setTextColor(Color.WHITE);
        leaderboardTitle.setGravity(Gravity.CENTER);
        leaderboardTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (contentSize / 50f));
        leaderboardLayout.addView(leaderboardTitle);

        ScrollView leaderboardScroll = new ScrollView(Home.this);
        leaderboardScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 9));
        leaderboardScroll.setScrollbarFadingEnabled(false);
        leaderboardScroll.setBackgroundColor(Color.parseColor("#006600"));
        leaderboardLayout.addView(leaderboardScroll);

        leaderboardList = new LinearLayout(this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        leaderboardList.setLayoutParams(lparams);
        leaderboardList.setOrientation(LinearLayout.VERTICAL);
        leaderboardScroll.addView(leaderboardList);
        screenLayout.addView(leaderboardLayout);

        handler = new Handler();
        // Posts itself again every 3000 ms; onPause removes it and onResume posts it again.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshTables();
                handler.postDelayed(refreshTask, 3000);
            }
        };
        handler.postDelayed(refreshTask, 3000);

        // First refresh at once instead of after the first 3 seconds.
        refreshTables();

        loadingSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loadingLayout = new LinearLayout(Home.this);
        topBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topBarParams.setMargins(0, 0, 0, 0);
        loadingLayout.setLayoutParams(topBarParams);
        loadingLayout.addView(loadingSpinner);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.VISIBLE);
        screenLayout.addView(loadingLayout);

        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
        // Runs for purchases started by purchaseSelected. Each non-null purchase gets its own
        // worker thread for the server report, and a success toast is shown at once, before any
        // server answer.
        billingBuilder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (purchases != null) {
                    for (final Purchase purchase : purchases) {
                        if (purchase != null) {
                            // Values from the purchase are appended unencoded; d() is sent as t
                            // and reused below for the consume call.
                            final String url = "https://game-api.example/okey/purchase.php?ufs=" + username + "&fbetoken=" + fbeToken + "&k=" + username + "&d=" + deviceId
                                + "&p=" + purchase.f()
                                + "&o=" + purchase.b()
                                + "&t=" + purchase.d()
                                + "&dp=" + purchase.a()
                                + "&utsm=" + System.currentTimeMillis();

                            // The purchase record is sent up to five times until the server accepts it,
                            // and the purchase is consumed once the server has accepted it
                            new Thread(new Runnable() {
                                public void run() {
                                    // || stops at the first true, so a record accepted on the
                                    // second try isn't sent again; after five failures nothing is
                                    // consumed.
                                    boolean recorded = sendPurchaseRecord(url)
                                        || sendPurchaseRecord(url)
                                        || sendPurchaseRecord(url)
                                        || sendPurchaseRecord(url)
                                        || sendPurchaseRecord(url);
                                    if (!recorded) return;
                                    ConsumeParams.Builder params = ConsumeParams.b();
                                    params.b(purchase.d());
                                    ConsumeParams ac = params.a();
                                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String s) {
                                            billingResult.a();
                                        }
                                    };
                                    billingClient.consumeAsync(ac, listener);
                                }
                            }).start();

                            Toast currentToast = Toast.makeText(Home.this, getString(R.string.odemeok), Toast.LENGTH_LONG);
                            currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                            try {
                                View view = currentToast.getView();
                                if (view != null) {
                                    view.getBackground().setColorFilter(Color.parseColor("#009900"), PorterDuff.Mode.SRC_IN);
                                    TextView text = view.findViewById(android.R.id.message);
                                    text.setTextColor(Color.WHITE);
                                }
                            } catch (Exception ignored) {

                            }
                            currentToast.show();
                        }

                    }
                }
            }
        });
        billingBuilder.b();
        billingClient = billingBuilder.a();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are queried only after a successful connection; otherwise the coin
                // packs stay hidden.
                if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
                    loadProducts();
                } else {
                    billingResult.a();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        ratingDialog = new AlertDialog.Builder(Home.this).create();

        // Asks for a fresh short link on each launch, even when one is cached.
        createShareLink();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // Created after MobileAds is initialised.
        rewardedAd = createRewardedAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Stops polling and frees the sound pool.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        soundPool.release();
    }

    /**
     * Back shows the interstitial when one has loaded and then finishes the lobby.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Polling stops while the lobby is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Restarts the polling loop and refreshes at once on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(refreshTask, 3000);
        refreshTables();
    }

    /**
     * Tries a silent sign-in each time the lobby becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        trySilentSignIn();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Polls masalar.php with the current filter, skipping while the strip is touched or a refresh
     * is in flight. On sonuc "success" it reads cippara, redir, revint and tables; a positive
     * redir opens Masa for that table and finishes the lobby, otherwise updateChips and
     * updateTables run on the UI thread. Any other reply or a parse error changes nothing.
     */
    public void refreshTables() {
        if (tablesTouched == 1) return;
        if (refreshPending > 0) return;
        refreshPending = 1;
        new Thread(new Runnable() {
            public void run() {

                String urlString = "https://game-api.example/okey/masalar.php?ufs=" + username + "&fbetoken=" + fbeToken + "&d=" + deviceId + "&k=" + username + "&flt=" + tableFilter + "&utsm=" + System.currentTimeMillis();
                InputStream in = openStream(urlString);
                // A touch that began during the request discards the reply.
                if (tablesTouched == 1) {
                    refreshPending = 0;
                    return;
                }
                if (in != null) {
                    String res = readStream(in);
                    try {
                        JSONObject resultJSON = new JSONObject(res);
                        if (resultJSON.get("sonuc").equals("success")) {
                            final String cp = resultJSON.getString("cippara");
                            final String masa = resultJSON.getString("redir");
                            ratingInterval = resultJSON.getString("revint");
                            // Unknown revint values fall back to weekly so showRatingDialog always
                            // gets a known period.
                            if (!ratingInterval.equals("weekly") && !ratingInterval.equals("daily") && !ratingInterval.equals("monthly") && !ratingInterval.equals("yearly"))
                                ratingInterval = "weekly";
                            final JSONArray tables = resultJSON.getJSONArray("tables");
                            if (parseIntOrZero(masa) > 0) {
                                Intent intent = new Intent(Home.this, Masa.class);
                                intent.putExtra("masanumarasi", parseIntOrZero(masa));
                                startActivity(intent);
                                finish();
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateChips(cp);
                                    updateTables(tables);
                                }
                            });
                        }
                    } catch (Exception ex) {
                    }
                }
                // Cleared once the reply is handled; the posted UI updates may still run after
                // this.
                refreshPending = 0;
            }
        }).start();
    }

    /**
     * Builds the top-right shop row: a video-ad pack, an invite holder and three coin packs, all
     * starting hidden. The video pack shows when an ad loads and the coin packs when loadProducts
     * gets their details. Only topBarHeight is needed, so it runs before contentSize is known.
     */
    public void createShopLayout() {
        LinearLayout.LayoutParams shopButtonParams = new LinearLayout.LayoutParams(topBarHeight, topBarHeight);
        shopButtonParams.setMargins(topBarHeight / 8, 0, topBarHeight / 8, 0);
        LinearLayout.LayoutParams imgBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int iconsize = topBarHeight * 2 / 5;
        // Chip icon for the amount labels at topBarHeight/4 (32 px for 128); basket icon at the
        // button icon size.
        Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hazine), topBarHeight / 4, topBarHeight / 4, true));
        Drawable sepetd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sepet), iconsize, iconsize, true));

        shopLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams shopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shopParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shopParams.setMargins(0, 20, 20, 0);
        shopLayout.setLayoutParams(shopParams);
        shopLayout.setAlpha(0.9f);

        videoAdLayout = new LinearLayout(this);
        videoAdLayout.setLayoutParams(imgBtnParams);
        videoAdLayout.setOrientation(LinearLayout.VERTICAL);
        videoAdLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        videoAdLayout.setVisibility(View.GONE);

        Button videoAdButton = new Button(this, null, R.style.ButtonText);
        videoAdButton.setBackgroundResource(R.drawable.red_button);
        videoAdButton.setGravity(Gravity.CENTER);
        videoAdButton.setTextColor(Color.WHITE);
        videoAdButton.setText(getString(R.string.videoizle));
        videoAdButton.setTypeface(null, Typeface.BOLD);
        videoAdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 14f));
        Bitmap videoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.video);
        videoAdButton.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(videoBmp, iconsize, iconsize, true)), null, null);
        videoAdButton.setLayoutParams(shopButtonParams);
        videoAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.okeymessage);
                // Only a loaded ad is shown; the pack hides once the ad opens, and a new ad is
                // loaded when it closes.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            videoAdLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            rewardedAd = createRewardedAd();
                        }
                    };
                    rewardedAd.show(Home.this, adCallback);
                }
            }
        });
        videoAdLayout.addView(videoAdButton);

        TextView amountLabel = new TextView(this);
        amountLabel.setLayoutParams(imgBtnParams);
        amountLabel.setGravity(Gravity.CENTER);
        amountLabel.setTextColor(Color.parseColor("#fffe99"));
        amountLabel.setText("10 ");
        amountLabel.setPadding(0, topBarHeight / 24, 0, 0);
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 12f));
        amountLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

        videoAdLayout.addView(amountLabel);
        shopLayout.addView(videoAdLayout);

        inviteShopLayout = new LinearLayout(this);
        inviteShopLayout.setLayoutParams(imgBtnParams);
        inviteShopLayout.setOrientation(LinearLayout.VERTICAL);
        inviteShopLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        inviteShopLayout.setVisibility(View.GONE);

        shopInviteButton = new Button(this, null, R.style.ButtonText);
        shopInviteButton.setBackgroundResource(R.drawable.red_button);
        shopInviteButton.setGravity(Gravity.CENTER);
        shopInviteButton.setTextColor(Color.WHITE);
        shopInviteButton.setText(getString(R.string.frndinvite));
        shopInviteButton.setTypeface(null, Typeface.BOLD);
        shopInviteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 14f));
        Bitmap farBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.fri);
        Drawable fd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(farBmp, iconsize, iconsize, true));
        shopInviteButton.setCompoundDrawablesWithIntrinsicBounds(null, fd, null, null);
        shopInviteButton.setLayoutParams(shopButtonParams);
        shopInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playSound(R.raw.okeymessage);
                // Only asks for a link while none exists.
                if (shareLink.equals(""))
                    createShareLink();
            }
        });
        inviteShopLayout.addView(shopInviteButton);

        amountLabel = new TextView(this);
        amountLabel.setLayoutParams(imgBtnParams);
        amountLabel.setGravity(Gravity.CENTER);
        amountLabel.setTextColor(Color.parseColor("#fffe99"));
        amountLabel.setText("100 ");
        amountLabel.setPadding(0, topBarHeight / 24, 0, 0);
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 12f));
        amountLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

        shopLayout.addView(inviteShopLayout);

        coins100kLayout = new LinearLayout(this);
        coins100kLayout.setLayoutParams(imgBtnParams);
        coins100kLayout.setOrientation(LinearLayout.VERTICAL);
        coins100kLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        coins100kLayout.setVisibility(View.GONE);

        coins100kButton = new Button(this, null, R.style.ButtonText);
        coins100kButton.setBackgroundResource(R.drawable.blue_button);
        coins100kButton.setGravity(Gravity.CENTER);
        coins100kButton.setTextColor(Color.WHITE);
        // Starts with the cached price so the button has text before loadProducts updates it.
        coins100kButton.setText(coins100kPrice);
        coins100kButton.setTypeface(null, Typeface.BOLD);
        coins100kButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 14f));
        coins100kButton.setCompoundDrawablesWithIntrinsicBounds(null, sepetd, null, null);
        coins100kButton.setLayoutParams(shopButtonParams);
        coins100kButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.okeymessage);
                // Each coin button sets productId just before purchaseSelected reads it.
                productId = "coins100k";
                purchaseSelected();
            }
        });
        coins100kLayout.addView(coins100kButton);

        amountLabel = new TextView(this);
        amountLabel.setLayoutParams(imgBtnParams);
        amountLabel.setGravity(Gravity.CENTER);
        amountLabel.setTextColor(Color.parseColor("#fffe99"));
        amountLabel.setText("100K ");
        amountLabel.setPadding(0, topBarHeight / 24, 0, 0);
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 12f));
        amountLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

        coins100kLayout.addView(amountLabel);
        shopLayout.addView(coins100kLayout);

        coins1mLayout = new LinearLayout(this);
        coins1mLayout.setLayoutParams(imgBtnParams);
        coins1mLayout.setOrientation(LinearLayout.VERTICAL);
        coins1mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        coins1mLayout.setVisibility(View.GONE);

        coins1mButton = new Button(this, null, R.style.ButtonText);
        coins1mButton.setBackgroundResource(R.drawable.blue_button);
        coins1mButton.setGravity(Gravity.CENTER);
        coins1mButton.setTextColor(Color.WHITE);
        coins1mButton.setText(coins1mPrice);
        coins1mButton.setTypeface(null, Typeface.BOLD);
        coins1mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 14f));
        coins1mButton.setCompoundDrawablesWithIntrinsicBounds(null, sepetd, null, null);
        coins1mButton.setLayoutParams(shopButtonParams);
        coins1mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.okeymessage);
                productId = "coins1m";
                purchaseSelected();
            }
        });
        coins1mLayout.addView(coins1mButton);

        amountLabel = new TextView(this);
        amountLabel.setLayoutParams(imgBtnParams);
        amountLabel.setGravity(Gravity.CENTER);
        amountLabel.setTextColor(Color.parseColor("#fffe99"));
        amountLabel.setText("1M ");
        amountLabel.setPadding(0, topBarHeight / 24, 0, 0);
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 12f));
        amountLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

        coins1mLayout.addView(amountLabel);
        shopLayout.addView(coins1mLayout);

        coins10mLayout = new LinearLayout(this);
        coins10mLayout.setLayoutParams(imgBtnParams);
        coins10mLayout.setOrientation(LinearLayout.VERTICAL);
        coins10mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        coins10mLayout.setVisibility(View.GONE);

        coins10mButton = new Button(this, null, R.style.ButtonText);
        coins10mButton.setBackgroundResource(R.drawable.blue_button);
        coins10mButton.setGravity(Gravity.CENTER);
        coins10mButton.setTextColor(Color.WHITE);
        coins10mButton.setText(coins10mPrice);
        coins10mButton.setTypeface(null, Typeface.BOLD);
        coins10mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 14f));
        coins10mButton.setCompoundDrawablesWithIntrinsicBounds(null, sepetd, null, null);
        coins10mButton.setLayoutParams(shopButtonParams);
        coins10mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(R.raw.okeymessage);
                productId = "coins10m";
                purchaseSelected();
            }
        });
        coins10mLayout.addView(coins10mButton);

        amountLabel = new TextView(this);
        amountLabel.setLayoutParams(imgBtnParams);
        amountLabel.setGravity(Gravity.CENTER);
        amountLabel.setTextColor(Color.parseColor("#fffe99"));
        amountLabel.setText("10M ");
        amountLabel.setPadding(0, topBarHeight / 24, 0, 0);
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (topBarHeight / 12f));
        amountLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

        coins10mLayout.addView(amountLabel);
        shopLayout.addView(coins10mLayout);


        // Added to the screen once every pack is in place.
        screenLayout.addView(shopLayout);
    }
}
