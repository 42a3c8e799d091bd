/*
 * Drives the Home activity against the in-process GameServer. It covers the table list and its
 * filter, opening, joining and leaving tables, player cards, the win and campaign prompts,
 * billing, ads, invites, sign-in and rating. Each test gets its state from home(), which signs in,
 * stores a chip count under "Hazine" and starts Home. Tests then act through views or Home's
 * fields and check the views, the stored preferences or the request strings GameServer recorded.
 * The static card and square lookups are also used by RulesTest.
 */
package com.talravan.superokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import gameserver.GameServer;

public class HomeTest extends AppTestBase {
    /**
     * Id returned by signIn, matched against the ufs parameter of recorded requests.
     */
    String me;

    /**
     * The chip count is written before Home starts so Home reads it at launch. A stored value
     * below the server's count (such as "400") triggers the win screen; "1000" does not.
     */
    Home home(String storedChips) throws Exception {
        me = signIn();
        prefs().edit().putString("Hazine", storedChips).commit();
        Home home = start(Home.class, new Intent(app, Home.class));
        waitFor("the tables", () -> home.tablesLayout.getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * Looks only at the runtime class's own declared fields, so a field inherited from a
     * superclass throws NoSuchFieldException; setAccessible lets private ad fields be read.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * A table's card is the child of tablesLayout whose view id is the table number; null means
     * that table is not listed.
     */
    static LinearLayout card(Home home, int table) {
        return home.tablesLayout.findViewById(table);
    }

    /**
     * The card's first child holds the seat views. Tests index its children by position: 0 and 1
     * are a seated player's photo and name, 6 a seat, 9 the stand-up control, 10 the marker shown
     * on the locked table.
     */
    static RelativeLayout square(Home home, int table) {
        return (RelativeLayout) card(home, table).getChildAt(0);
    }

    @Test
    public void theTableListFollowsTheFilter() throws Exception {
        // The table this test calls locked, with a 1000 stake; it is listed while the filter is
        // off.
        int locked = GameServer.tableWithBots(1000, 1, 2);
        Home home = home("1000");
        assertNotNull(card(home, locked));
        // The trailing & proves the stored FBEToken is followed by further parameters rather than
        // ending the query.
        assertTrue(requested("masalar.php?ufs=" + me + "&fbetoken=" + prefs().getString("FBEToken", "") + "&"));
        // Chips are shown with a grouping comma and a trailing space.
        assertEquals("1,000 ", home.chipsView.getText().toString());
        assertEquals(View.VISIBLE, square(home, locked).getChildAt(10).getVisibility());
        // Checking the toggle stores 0 under TumMasalariGoster and refetches with flt=0, which
        // leaves the locked table out; unchecking brings it back.
        home.masaToggle.setChecked(true);
        assertEquals(0, prefs().getInt("TumMasalariGoster", -1));
        waitFor("the locked table to leave the filtered list", () -> card(home, locked) == null);
        assertTrue(requested("flt=0"));
        home.masaToggle.setChecked(false);
        waitFor("the full list", () -> card(home, locked) != null);
    }

    @Test
    public void openingATableSeatsThePlayerAtItAlone() throws Exception {
        Home home = home("1000");
        // The open-table control is found by its label text, not by id.
        withText(home.getWindow().getDecorView(), home.getString(R.string.masaacstr)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With 1000 chips the dialog proposes a 500 stake, half the chips rounded down to tens.
        assertNotNull(withText(dialog.getWindow().getDecorView(), "500"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // myTableId stays "" until the server answers with the new table's id.
        waitFor("the player's own table", () -> !home.myTableId.equals(""));
        // The open request carries lck=0 and the chosen 500 as brm.
        assertTrue(requested("masaac.php?ufs=" + me + "&lck=0") && requested("&brm=500&"));
        LinearLayout own = card(home, Integer.parseInt(home.myTableId));
        assertEquals(View.VISIBLE, own.getVisibility());
        // While the player sits at their own table, every other card is hidden.
        for (int i = 0; i < home.tablesLayout.getChildCount(); i++)
            if (home.tablesLayout.getChildAt(i) != own) assertEquals(View.GONE, home.tablesLayout.getChildAt(i).getVisibility());
        waitFor("the weekly leaderboard", () -> home.leaderboardLayout.getVisibility() == View.VISIBLE && home.leaderboardList.getChildCount() > 0);
        assertTrue(requested("weekusers.php"));

        // Child 9 of the own table's square is the stand-up control, visible only at the player's
        // own table.
        ImageView standUp = (ImageView) ((RelativeLayout) own.getChildAt(0)).getChildAt(9);
        assertEquals(View.VISIBLE, standUp.getVisibility());
        standUp.performClick();
        // The id is kept first because myTableId is cleared on standing up.
        int table = own.getId();
        waitFor("standing up", () -> home.myTableId.equals(""));
        assertTrue(requested("kalk.php"));
        assertEquals(View.GONE, home.leaderboardLayout.getVisibility());
        // Only requests after standing up count. The wait ends when the table reappears or three
        // more list polls have run, so the assertion proves the vacated table stayed out for three
        // refreshes.
        int before = GameServer.requests.size();
        boolean[] listed = {false};
        waitFor("three more polls", () -> {
            // requests is filled by the server thread, so the sublist is read under its lock.
            synchronized (GameServer.requests) {
                // |= keeps listed true once the card has been seen, even if it vanishes again
                // before the wait ends.
                return (listed[0] |= card(home, table) != null)
                        || GameServer.requests.subList(before, GameServer.requests.size()).stream().filter(r -> r.contains("masalar.php")).count() >= 3;
            }
        });
        assertFalse(listed[0]);
    }

    @Test
    public void tooFewChipsShakeTheShopInsteadOfOpening() throws Exception {
        Home home = home("1000");
        // Nine chips is below the ten-chip minimum stake, so no dialog opens; the shop shakes and
        // a yetersiznew toast appears instead.
        home.chips = 9;
        home.showOpenTableDialog();
        assertNotNull(home.shopLayout.getAnimation());
        assertEquals(home.getString(R.string.yetersiznew), ShadowToast.getTextOfLatestToast());
        assertFalse(home.tableDialog.isShowing());
    }

    @Test
    public void sittingOnTheLastSeatOpensTheTable() throws Exception {
        // Three bot seats at a 10 stake; taking the remaining seat (child 6) fills the table. Home
        // then starts Masa with that table number and finishes.
        int table = GameServer.tableWithBots(10, 0, 3);
        Home home = home("1000");
        waitFor("the table's card", () -> card(home, table) != null);
        square(home, table).getChildAt(6).performClick();
        Intent masa = nextStarted(Masa.class);
        assertEquals(table, masa.getIntExtra("masanumarasi", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedSeatsSayWhy() throws Exception {
        int table = GameServer.tableWithBots(10, 0, 3);
        Home home = home("1000");
        // The first two refusals are toasted at once, before any server answer. An argument of "1"
        // at the end gives ozelmasa, and a stake of 1000000 above the 1000 chips gives yetersiz.
        // The third refusal comes only after the card is listed and the server replies masadolu.
        home.requestSeat("" + table, "2", "10", "1");
        assertEquals(home.getString(R.string.ozelmasa), ShadowToast.getTextOfLatestToast());
        home.requestSeat("" + table, "4", "1000000", "0");
        assertEquals(home.getString(R.string.yetersiz), ShadowToast.getTextOfLatestToast());
        waitFor("the table's card", () -> card(home, table) != null);
        home.requestSeat("" + table, "1", "10", "0");
        waitFor("the full-table answer", () -> home.getString(R.string.masadolu).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingAPlayerShowsTheirCard() throws Exception {
        int table = GameServer.tableWithBots(10, 0, 1);
        Home home = home("1000");
        waitFor("the table's card", () -> card(home, table) != null);
        // Tapping the photo opens a dialog with the name from child 1 and zero wins and losses.
        square(home, table).getChildAt(0).performClick();
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String name = ((TextView) square(home, table).getChildAt(1)).getText().toString();
        assertNotNull(withText(card, name));
        assertNotNull(withText(card, "0 (" + home.getString(R.string.kazanma) + ")"));
        assertNotNull(withText(card, "0 (" + home.getString(R.string.kaybetme) + ")"));
    }

    @Test
    public void aRiseInChipsOpensTheWinScreenAndAsksForARating() throws Exception {
        // Stored 400 against the server's 1000 opens YouWin with award 1000 - 400 = 600 and
        // oldpoints 400, asks for a rating, and stores the new 1000.
        Home home = home("400");
        Intent win = nextStarted(YouWin.class);
        assertEquals(600, win.getIntExtra("award", 0));
        assertEquals(400, win.getIntExtra("oldpoints", 0));
        assertTrue(home.ratingDialog.isShowing());
        assertEquals("1000", prefs().getString("Hazine", ""));
    }

    @Test
    public void aDropInChipsOffersTheCampaign() throws Exception {
        Home home = home("1000");
        // The campaign needs the campcoins10m price from billing first.
        waitFor("the campaign's price", () -> home.skuDetailsMap.containsKey("campcoins10m"));
        // Raising the in-memory count to 5000 makes the server's next 1000 a drop, which opens the
        // campaign.
        home.chips = 5000;
        waitFor("the campaign", () -> home.campaignDialog.isShowing());
        assertNotNull(withText(home.campaignDialog.getWindow().getDecorView(), "Special offer: 10M chips for $8.99 instead of $4.99."));
        // lastcampaignshow holds the current minute rounded down to a quarter hour: minute 37
        // gives 37 / 15 * 15 = 30.
        assertEquals((java.util.Calendar.getInstance().get(java.util.Calendar.MINUTE) / 15) * 15, prefs().getInt("lastcampaignshow", -1));
    }

    @Test
    public void theShopSellsThroughBilling() throws Exception {
        Home home = home("1000");
        waitFor("the prices", () -> home.coins100kLayout.getVisibility() == View.VISIBLE);
        assertEquals("$5.99", home.coins100kButton.getText().toString());
        assertEquals("$3.99", prefs().getString("coins1m", ""));
        home.coins100kButton.performClick();
        // With the default flowResponse, clicking a price records no purchase request.
        assertFalse(requested("prd=coins100k"));
        // With flowResponse set to 7, the click leads to a consume.php request for coins100k
        // instead.
        BillingClient.flowResponse = 7;
        home.coins100kButton.performClick();
        waitFor("the owned product's consumption", () -> requested("consume.php") && requested("&prd=coins100k&"));

        // A delivered coins1m purchase toasts odemeok, records product, order and token through
        // purchase.php, and credits 1,000,000 chips: 1000 + 1000000 = 1001000.
        home.billingClient.deliverPurchases(Collections.singletonList(new Purchase("coins1m", "order-1", "token-1", "")));
        assertEquals(home.getString(R.string.odemeok), ShadowToast.getTextOfLatestToast());
        waitFor("the purchase record", () -> requested("purchase.php") && requested("&p=coins1m&o=order-1&t=token-1"));
        waitFor("the credited chips", () -> home.chips == 1001000);
    }

    @Test
    public void theVideoAndTheInterstitialShow() throws Exception {
        Home home = home("1000");
        assertEquals(View.VISIBLE, home.videoAdLayout.getVisibility());
        // Ad objects are private, so they are read by reflection.
        Object ad = field(home, "rewardedAd");
        withText(home.getWindow().getDecorView(), home.getString(R.string.videoizle)).performClick();
        // Watching the video replaces rewardedAd with a fresh object while the video offer stays
        // visible.
        assertNotEquals(ad, field(home, "rewardedAd"));
        assertEquals(View.VISIBLE, home.videoAdLayout.getVisibility());
        InterstitialAd interstitial = (InterstitialAd) field(home, "interstitialAd");
        assertTrue(interstitial.isLoaded());
        // Back shows the loaded interstitial, which is then no longer loaded, and finishes Home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(interstitial.isLoaded());
        assertTrue(home.isFinishing());
    }

    @Test
    public void invitesAreBuiltSharedAndReported() throws Exception {
        // The inviter's account must exist, and MyFriendID must be stored, before Home starts;
        // Home reports the acceptance and removes the key.
        String inviter = newAccount().getString("pid");
        me = signIn();
        prefs().edit().putString("MyFriendID", inviter).commit();
        Home home = start(Home.class, new Intent(app, Home.class));
        waitFor("the share link", () -> prefs().getString("ShortLink", "").startsWith("https://invite-link.example/"));
        waitFor("the invite button", () -> home.inviteButton.getVisibility() == View.VISIBLE);
        home.inviteButton.performClick();
        // Sharing goes through startActivityForResult, so it is read with
        // getNextStartedActivityForResult.
        Intent share = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(prefs().getString("ShortLink", "")));
        waitFor("the accepted invitation", () -> !prefs().contains("MyFriendID"));
        assertTrue(requested("invitationaccepted.php?ufs=" + me) && requested("&invid=" + inviter));
    }

    @Test
    public void theScoreBarSignsInAndOut() throws Exception {
        Home home = home("1000");
        // With no account registered yet, Home opens the sign-in dialog at launch.
        assertTrue(home.signInDialog.isShowing());
        home.findSignInButton().performClick();
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra("id", "google-" + device).putExtra("givenName", "Grace").putExtra("familyName", "Hopper")
                .putExtra("email", "grace@example.org").putExtra("idToken", "token-2");
        // Feeds the sign-in result back as if the picker returned an account. Home registers it
        // through signupnew.php and stores given and family name under Adim.
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, account);
        waitFor("the registered profile", () -> prefs().getString("Adim", "").equals("Grace Hopper"));
        assertTrue(requested("signupnew.php?ufs=" + me));
        // The 12-character name is cut to its first 9 characters plus three dots.
        waitFor("the name", () -> home.nameView.getText().toString().equals("Grace Hop..."));
        assertFalse(home.signInDialog.isShowing());

        // Restarting through Start leads to a fresh Home that signs in silently, setting signedIn
        // to 1.
        start(Start.class, new Intent(Intent.ACTION_MAIN));
        Home again = start(Home.class, nextStarted(Home.class));
        waitFor("the silent sign-in", () -> again.signedIn == 1);
        again.scoreBar.performClick();
        // Once signed in, the score bar reopens signInDialog with oturumukapat as its positive
        // button and a negative button beside it.
        android.widget.Button signOut = again.signInDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(again.getString(R.string.oturumukapat), signOut.getText().toString());
        assertTrue(signOut.isShown() && again.signInDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        signOut.performClick();
        idle();
        // Signing out removes Username and FBEToken and finishes Home.
        assertFalse(prefs().contains("Username") || prefs().contains("FBEToken"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aGoodRatingOpensTheStoreAndAPoorOneOnlyRecords() throws Exception {
        Home home = home("1000");
        // With the default interval, the rated period is the week of the year.
        int week = java.util.Calendar.getInstance().get(java.util.Calendar.WEEK_OF_YEAR);
        home.showRatingDialog();
        // One star only records the week under OyIstenenLastWeek and starts nothing; the same week
        // then suppresses the dialog.
        first(home.ratingDialog.getWindow().getDecorView(), RatingBar.class).setRating(1);
        assertEquals(week, prefs().getInt("OyIstenenLastWeek", -1));
        assertNull(shadowOf(app).getNextStartedActivity());
        home.showRatingDialog();
        assertFalse(home.ratingDialog.isShowing());

        // Setting lastRatedPeriod to -1 makes the current period unrated again, so the dialog
        // reappears.
        home.lastRatedPeriod = -1;
        home.showRatingDialog();
        first(home.ratingDialog.getWindow().getDecorView(), RatingBar.class).setRating(3);
        // Three stars open the store page and toast dusunceler with xxx replaced by 100.
        assertEquals("market://details?id=com.talravan.superokey", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(home.getString(R.string.dusunceler).replace("xxx", "100"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTopButtonsOpenTheirScreens() throws Exception {
        Home home = home("1000");
        // The top controls are found by label and each starts its own activity.
        withText(home.getWindow().getDecorView(), home.getString(R.string.nasiloynanir)).performClick();
        nextStarted(HowToPlay.class);
        withText(home.getWindow().getDecorView(), home.getString(R.string.topusers)).performClick();
        nextStarted(Arkadaslarim.class);
    }
}
