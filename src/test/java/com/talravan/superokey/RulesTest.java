/*
 * Checks single rules behind Home and Masa and the paths taken on bad input. These cover stake
 * arithmetic, card fading, whole-id table matching, photo measuring, rank padding, quarter-hour
 * prompt limits, rating periods, refused registration, and how Masa's refresh and reply parsers
 * place tiles or put them back. Home tests start through openHome, which stores 1000 chips and
 * waits for the tables. Masa tests open table 0, whose first sync is refused, and then give
 * replies straight to processRefresh, ParseResponseRunnable or ResponseParser.
 */
package com.talravan.superokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import gameserver.GameServer;

/** The rules the jobs rest on, and their error paths. */
public class RulesTest extends AppTestBase {

    Home home() throws Exception {
        signIn();
        return openHome();
    }

    /**
     * Separate from sign-in so one signed-in account can open Home several times.
     */
    Home openHome() throws Exception {
        prefs().edit().putString("Hazine", "1000").commit();
        Home home = start(Home.class, new Intent(app, Home.class));
        waitFor("the tables", () -> home.tablesLayout.getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void theStakeIsTenthsOfTheChipsRoundedToTensAndAtLeastTen() throws Exception {
        Home home = home();
        home.chips = 1234;
        home.showOpenTableDialog();
        // 610 is half of 1234 (617) rounded down to tens.
        assertEquals(610, home.selectedStake);
        home.amountSeekBar.setProgress(3);
        // At progress 3 the stake is 3 × 120, where 120 is a tenth of 1234 rounded down to tens.
        assertEquals(360, home.selectedStake);
        home.amountSeekBar.setProgress(0);
        // Progress 0 is pushed back to 1, giving 120.
        assertEquals(1, home.amountSeekBar.getProgress());
        assertEquals(120, home.selectedStake);
        home.tableDialog.dismiss();
        home.chips = 15;
        home.showOpenTableDialog();
        // Fifteen chips give a tenth of 1.5, so the stake rises to the floor of 10.
        assertEquals(10, home.selectedStake);
    }

    @Test
    public void cardsFadeByStateAndAffordabilityOnEveryRefresh() throws Exception {
        // Another account takes the last seat, so this table is playing.
        int playing = GameServer.tableWithBots(10, 0, 3);
        String other = newAccount().getString("pid");
        call("https://game-api.example/okey/otur.php?ufs=" + other + "&m=" + playing + "&y=4&k=" + other);
        // The 5000 stake is above the player's 1000 chips.
        int dear = GameServer.tableWithBots(5000, 0, 1);
        int open = GameServer.tableWithBots(10, 0, 1);
        Home home = home();
        // Runs twice so the fading is proved to be reapplied on a later refresh, not only on the
        // first.
        for (int refresh = 0; refresh < 2; refresh++) {
            long before = refreshes();
            waitFor("a refresh", () -> refreshes() > before && HomeTest.card(home, open) != null);
            // Lets queued UI work finish before the alphas are read.
            idle();
            // Playing tables fade to 0.3, unaffordable ones to 0.6 and open ones to 0.9.
            assertEquals(0.3f, HomeTest.card(home, playing).getAlpha(), 0.001);
            assertEquals(0.6f, HomeTest.card(home, dear).getAlpha(), 0.001);
            assertEquals(0.9f, HomeTest.card(home, open).getAlpha(), 0.001);
            assertEquals(home.getString(R.string.oynuyorlar), ((TextView) HomeTest.card(home, playing).getChildAt(1)).getText().toString());
        }
    }

    /**
     * Counts list polls so far, under the lock the server thread writes with.
     */
    static long refreshes() {
        synchronized (GameServer.requests) {
            return GameServer.requests.stream().filter(r -> r.contains("masalar.php")).count();
        }
    }

    /**
     * Builds one list row with stake 10 and all four seats set to "0" with empty fields, then puts
     * a bot named "Bot" in seat 1.
     */
    static JSONObject table(String id) throws Exception {
        JSONObject t = new JSONObject().put("id", id).put("lck", "0").put("brm", "10").put("b", "0");
        for (int n = 1; n <= 4; n++)
            t.put("o" + n, "0").put("o" + n + "n", "").put("o" + n + "p", "").put("o" + n + "c", "").put("o" + n + "kz", "").put("o" + n + "ky", "");
        return t.put("o1", "b_1").put("o1n", "Bot");
    }

    @Test
    public void onlyWholeTableIdsKeepTheirCards() throws Exception {
        Home home = home();
        // tablesTouched is set to 1 before updateTables is called directly.
        home.tablesTouched = 1;
        home.updateTables(new JSONArray().put(table("1")).put(table("15")));
        // "1" is a prefix of "15", yet its card and tableIds entry are dropped, so ids are
        // compared whole.
        home.updateTables(new JSONArray().put(table("15")));
        assertNull(home.tablesLayout.findViewById(1));
        assertNotNull(home.tablesLayout.findViewById(15));
        assertFalse(home.tableIds.containsKey("1"));
    }

    @Test
    public void aPhotoWithoutAnExactSizeKeepsItsImagesSize() {
        CircularImageView photo = new CircularImageView(app);
        photo.setImageResource(R.drawable.photo);
        // Under both AT_MOST limits the photo keeps its drawable's intrinsic width and gets that
        // height plus 2.
        for (int limit : new int[]{400, 300}) {
            int spec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST);
            photo.measure(spec, spec);
            assertEquals(photo.getDrawable().getIntrinsicWidth(), photo.getMeasuredWidth());
            assertEquals(photo.getDrawable().getIntrinsicHeight() + 2, photo.getMeasuredHeight());
        }
    }

    @Test
    public void leaderboardRanksArePaddedToThreeCharacters() throws Exception {
        // Ten extra accounts so the leaderboard has at least ten rows.
        for (int i = 0; i < 10; i++) newAccount();
        Home home = home();
        home.loadWeeklyUsers();
        waitFor("ten rows", () -> home.leaderboardList.getChildCount() >= 10);
        // Ranks are padded on the left to three characters before the dot.
        assertEquals("  1.", rank(home, 0));
        assertEquals(" 10.", rank(home, 9));
    }

    static String rank(Home home, int row) {
        return ((TextView) ((android.view.ViewGroup) home.leaderboardList.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    @Test
    public void promptsComeOncePerQuarterHour() throws Exception {
        Home home = home();
        // Minute 44 gives 44 / 15 * 15 = 30; the slot shown is stored under sonOturumAcGosterme.
        int slot = Calendar.getInstance().get(Calendar.MINUTE) / 15 * 15;
        assertEquals(slot, prefs().getInt("sonOturumAcGosterme", -1));
        assertTrue(home.signInDialog.isShowing());
        home.signInDialog.dismiss();
        // Within the same slot a second sign-in prompt is not shown.
        home.trySilentSignIn();
        assertFalse(home.signInDialog.isShowing());

        waitFor("the campaign's price", () -> home.skuDetailsMap.containsKey("campcoins10m"));
        home.showCampaignOffer();
        idle();
        assertTrue(home.campaignDialog.isShowing());
        home.campaignDialog.dismiss();
        // The campaign, too, shows only once per slot.
        home.showCampaignOffer();
        idle();
        assertFalse(home.campaignDialog.isShowing());
    }

    @Test
    public void ratingPeriodsFollowTheInterval() throws Exception {
        // Each interval records its own calendar field under OyIstenenLastWeek; Calendar.MONTH
        // counts from 0.
        String[] intervals = {"daily", "monthly", "yearly"};
        int[] fields = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};
        signIn();
        for (int i = 0; i < 3; i++) {
            Home home = openHome();
            home.ratingInterval = intervals[i];
            home.showRatingDialog();
            first(home.ratingDialog.getWindow().getDecorView(), RatingBar.class).setRating(1);
            assertEquals(Calendar.getInstance().get(fields[i]), prefs().getInt("OyIstenenLastWeek", -1));
        }
    }

    @Test
    public void anAccountWithoutNameOrEmailIsRefused() throws Exception {
        Home home = home();
        int before = GameServer.requests.size();
        // With no name or email the registration toasts sorunolustu and sends no signupnew
        // request.
        home.registerUser("id", "", "", "", "", "");
        idle();
        assertEquals(home.getString(R.string.sorunolustu), ShadowToast.getTextOfLatestToast());
        for (String r : GameServer.requests.subList(before, GameServer.requests.size())) assertFalse(r.contains("signupnew"));
    }

    Masa emptyTable() throws Exception {
        signIn();
        // Table 0 is opened, so the first sync gets no table.
        Masa masa = start(Masa.class, new Intent(app, Masa.class).putExtra("masanumarasi", 0));
        waitFor("the refused first sync", () -> masa.loadingView.getVisibility() == View.INVISIBLE && requested("sync.php"));
        return masa;
    }

    static String reply(String me, String... tiles) throws Exception {
        // The player sits in seat 2 and gets tiles through o2t; the other seats hold placeholder
        // ids.
        JSONObject r = new JSONObject().put("o1", "x").put("o2", me).put("o3", "y").put("o4", "z");
        return r.put("o2t", new JSONArray(java.util.Arrays.asList(tiles))).toString();
    }

    @Test
    public void refreshPlacesNewTilesAndDropsGoneOnes() throws Exception {
        Masa masa = emptyTable();
        // The first new tile goes to the given cell (3,2); the next fills the first free cell,
        // (1,1).
        masa.processRefresh(reply(masa.userId, "5", "6"), 3, 2);
        assertEquals("5", masa.cellTile(3, 2));
        assertEquals("6", masa.cellTile(1, 1));
        // Tile 5 is gone and its cell is cleared; tile 7 takes the first free cell after 6, which
        // is (2,1).
        masa.processRefresh(reply(masa.userId, "6", "7"), 0, 0);
        assertEquals("", masa.cellTile(3, 2));
        assertEquals("7", masa.cellTile(2, 1));
        assertTrue(masa.upperRackParam.startsWith("6,7,,"));
        // The lower row is empty, so its parameter is only the RACK_COLUMNS - 1 separating commas.
        assertEquals(Masa.RACK_COLUMNS - 1, masa.lowerRackParam.length());
        assertEquals(1, app.getSharedPreferences("SuperOkeyTaslar", 0).getInt("Tas_7", 0));
        assertEquals(2, masa.rackViews.length);
    }

    @Test
    public void aSyncReplyIsIgnoredWhileAMoveIsInFlight() throws Exception {
        Masa masa = emptyTable();
        // With moveLock held, the sync reply is dropped, so tableId stays 0 despite the reply's id
        // 77.
        masa.moveLock = 1;
        String body = new JSONObject().put("id", "77").put("o1t", "[]").put("o4t", "[]").toString();
        new ParseResponseRunnable(new SyncRunnable(masa, "yenile", null, 0, 0), body).run();
        assertEquals(0, masa.tableId);
    }

    /**
     * Margins are offset by 50 from the given position so that putting the tile back at (left,
     * top) can be seen.
     */
    static ImageView tileAt(Masa masa, int left, int top) {
        ImageView tile = new ImageView(masa);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(masa.tileWidth, masa.tileHeight);
        params.setMargins(left + 50, top + 50, 0, 0);
        tile.setLayoutParams(params);
        masa.screenLayout.addView(tile);
        return tile;
    }

    @Test
    public void aSyncReplyThatIsNotJsonPutsTheTileBackUnlessAMoveHoldsIt() throws Exception {
        Masa masa = emptyTable();
        ImageView tile = tileAt(masa, 30, 40);
        // A "tasal" reply that is not JSON toasts hatatasalma and puts the tile back at left 30.
        new ParseResponseRunnable(new SyncRunnable(masa, "tasal", tile, 30, 40), "o1t o4t, not json").run();
        idle();
        assertEquals(masa.getString(R.string.hatatasalma), ShadowToast.getTextOfLatestToast());
        assertEquals(30, ((RelativeLayout.LayoutParams) tile.getLayoutParams()).leftMargin);

        // With moveLock held, the tile stays at 80 (30 + 50).
        masa.moveLock = 1;
        ImageView held = tileAt(masa, 30, 40);
        new ParseResponseRunnable(new SyncRunnable(masa, "tasal", held, 30, 40), "o1t o4t, not json").run();
        idle();
        assertEquals(80, ((RelativeLayout.LayoutParams) held.getLayoutParams()).leftMargin);
    }

    @Test
    public void aMoveReplyThatBreaksMidwayPutsTheTileBackAndFreesTheTable() throws Exception {
        Masa masa = emptyTable();
        masa.moveLock = 1;
        masa.actionButton.setVisibility(View.INVISIBLE);
        ImageView tile = tileAt(masa, 30, 40);
        TableRequest request = new TableRequest(masa, "tasat", "1_1", "5", 1, 1, tile, 30, 40, "5");
        // An id that is not a number breaks the tasat reply partway. The tile returns to 30, the
        // action button reappears and moveLock drops to 0.
        new ResponseParser(request, new JSONObject().put("id", "not a number").put("o1t", "[]").put("o4t", "[]").toString()).run();
        idle();
        assertEquals(masa.getString(R.string.hatatasatma), ShadowToast.getTextOfLatestToast());
        assertEquals(30, ((RelativeLayout.LayoutParams) tile.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, masa.actionButton.getVisibility());
        assertEquals(0, masa.moveLock);
    }
}
