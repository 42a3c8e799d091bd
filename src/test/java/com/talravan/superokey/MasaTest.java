/*
 * Drives the Masa game screen against GameServer. open() seats the player in the last free seat of
 * a three-bot table through otur.php, which starts the game, then launches Masa and waits for its
 * first sync. Tile moves are simulated by giving tileTouch a down event and an up event whose
 * coordinates are the offset to the target. freeCell and drawFromPile turn a rack cell into that
 * pixel target. Tests check rack views, tile tags, stored board cells, toasts and the request
 * strings the server recorded.
 */
package com.talravan.superokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

public class MasaTest extends AppTestBase {
    /**
     * Id returned by signIn, the player sitting in seat 4.
     */
    String me;

    /** Seats the player at a table of three server-played seats, which starts its game, and opens it. */
    Masa open() throws Exception {
        me = signIn();
        int table = GameServer.tableWithBots(10, 0, 3);
        // The seat is taken straight through the API with y=4, so Masa opens as seat 4 with
        // player4Id set to this player.
        call("https://game-api.example/okey/otur.php?ufs=" + me + "&m=" + table + "&y=4&k=" + me);
        Masa masa = start(Masa.class, new Intent(app, Masa.class).putExtra("masanumarasi", table));
        // firstSync reaching 0 marks the first sync as applied. Finishing also ends the wait
        // because a game that ends immediately, as with a one-tile pile, closes Masa.
        waitFor("the first sync", () -> masa.firstSync == 0 || masa.isFinishing());
        return masa;
    }

    /**
     * The up event carries the distance from the tile's current margins to the target, not the
     * target itself: a tile at left 100 dragged to 160 gets x = 60.
     */
    static void drag(Masa masa, View tile, int toLeft, int toTop) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tile.getLayoutParams();
        long now = SystemClock.uptimeMillis();
        masa.tileTouch.onTouch(tile, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        masa.tileTouch.onTouch(tile, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toLeft - p.leftMargin, toTop - p.topMargin, 0));
    }

    /**
     * Scans the upper row, then the lower, left to right; cellTile returns "" for an empty cell.
     * If all 2 × RACK_COLUMNS cells hold tiles, it throws.
     */
    static int[] freeCell(Masa masa) {
        for (int r = 1; r <= 2; r++)
            for (int c = 1; c <= Masa.RACK_COLUMNS; c++)
                if (masa.cellTile(c, r).equals("")) return new int[]{c, r};
        throw new AssertionError("no free cell");
    }

    static void drawFromPile(Masa masa, int[] cell) {
        // Cell (c, r) sits at rackLeft + (c-1)·tileWidth, rackTop + (r-1)·tileHeight, so (1,1) is
        // the rack's top-left corner.
        drag(masa, masa.pileView, masa.rackLeft + (cell[0] - 1) * masa.tileWidth, masa.rackTop + (cell[1] - 1) * masa.tileHeight);
    }

    @Test
    public void firstSyncFillsTheTable() throws Exception {
        // A leftover board in SuperOkeyMasa with "Masa" set to "1" fills the upper row. The first
        // sync must still lay out only the dealt tiles.
        android.content.SharedPreferences.Editor earlierTable = app.getSharedPreferences("SuperOkeyMasa", 0).edit();
        for (int c = 1; c <= Masa.RACK_COLUMNS; c++) earlierTable.putString(c + "_1", "" + c);
        earlierTable.putString("Masa", "1").commit();
        Masa masa = open();
        assertEquals(me, masa.player4Id);
        assertEquals(4, masa.seat);
        // Fourteen tiles are dealt, and every rack view's tag names one of them.
        assertEquals(14, masa.rackViews.length);
        for (View v : masa.rackViews) assertTrue(java.util.Arrays.asList(masa.player4Tiles).contains(((String[]) v.getTag())[0]));
        assertEquals(View.VISIBLE, masa.pileView.getVisibility());
        // Four seats times the 10 stake.
        assertEquals("4x10 ", masa.betText.getText().toString());
        assertTrue(masa.indicatorTile.length() > 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(me, masa.turnPlayer);
        assertEquals(View.VISIBLE, masa.indicator4.getVisibility());
    }

    @Test
    public void drawThenDiscard() throws Exception {
        Masa masa = open();
        int[] cell = freeCell(masa);
        drawFromPile(masa, cell);
        // A drawn tile lands in the chosen cell, and moveLock returns to 0 once the answer is
        // applied.
        waitFor("the draw", () -> masa.moveLock == 0 && masa.rackViews.length == 15);
        assertNotEquals("", masa.cellTile(cell[0], cell[1]));
        View tile = masa.rackViews[0];
        String discarded = ((String[]) tile.getTag())[0];
        drag(masa, tile, masa.discardLeft(0), masa.discardTop(0));
        waitFor("the discard", () -> masa.moveLock == 0 && masa.rackViews.length == 14);
        // The discard request names the tile's tag id.
        assertTrue(requested("tasat.php") && requested("&tas=" + discarded + "&alt="));
        String token = "&fbetoken=" + prefs().getString("FBEToken", "") + "&";
        // Both move requests carry ufs and the stored FBEToken, followed by further parameters.
        assertTrue(requested("tasal.php?ufs=" + me + token) && requested("tasat.php?ufs=" + me + token));
        waitFor("the board after the move", () -> masa.actionButton.getVisibility() == View.VISIBLE && masa.actionPanel.getVisibility() == View.VISIBLE);
        // After the move, the action button leads back to Home.
        masa.actionButton.performClick();
        nextStarted(Home.class);
    }

    @Test
    public void aSecondDrawIsRefusedAndTheTileGoesBack() throws Exception {
        Masa masa = open();
        drawFromPile(masa, freeCell(masa));
        waitFor("the draw", () -> masa.moveLock == 0 && masa.rackViews.length == 15);
        // The pile's margin is kept so the bounced tile's return can be checked.
        int left = ((RelativeLayout.LayoutParams) masa.pileView.getLayoutParams()).leftMargin;
        drawFromPile(masa, freeCell(masa));
        waitFor("the refusal", () -> masa.moveLock == 0);
        assertEquals(app.getString(R.string.hatatasalma), ShadowToast.getTextOfLatestToast());
        assertEquals(left, ((RelativeLayout.LayoutParams) masa.pileView.getLayoutParams()).leftMargin);
        assertEquals(15, masa.rackViews.length);
    }

    @Test
    public void theRefreshAppliesTheTablesChangesAndMessages() throws Exception {
        Masa masa = open();
        // The first sync already loaded table messages, shown as Bot<n>: text.
        assertTrue(masa.lastMessageId > 0);
        assertTrue(masa.actionPanel.getText().toString().matches("Bot\\d+: .+"));
        String user = "?ufs=" + me + "&k=" + me + "&m=" + masa.tableId;
        // The player draws and discards straight through the API, bypassing Masa. The next refresh
        // must pick up the move on its own.
        call("https://game-server.example/okey/tasal.php" + user + "&taskonumu=0&tas=0");
        // The discarded tile is the first in the player's o4t list.
        String tile = call("https://game-server.example/okey/sync.php" + user).getJSONArray("o4t").getString(0);
        call("https://game-server.example/okey/tasat.php" + user + "&tas=" + tile + "&alt=&ust=");
        waitFor("the refresh", () -> masa.discards41.length > 0);
        // The discard appears first in discards41 and leaves the rack.
        assertEquals(tile, masa.discards41[0]);
        assertEquals(14, masa.rackViews.length);
        for (View v : masa.rackViews) assertNotEquals(tile, ((String[]) v.getTag())[0]);
    }

    @Test
    public void aDrawWithNoAnswerPutsTheTileBack() throws Exception {
        Masa masa = open();
        int[] cell = freeCell(masa);
        int left = ((RelativeLayout.LayoutParams) masa.pileView.getLayoutParams()).leftMargin;
        String server = System.getProperty("okey.server");
        // Port 1 on localhost gets no answer, so the draw request fails. The finally block
        // restores the server address even if the wait fails.
        System.setProperty("okey.server", "127.0.0.1:1");
        try {
            drawFromPile(masa, cell);
            waitFor("the failure", () -> masa.moveLock == 0);
        } finally {
            System.setProperty("okey.server", server);
        }
        assertEquals(app.getString(R.string.hatatasalma), ShadowToast.getTextOfLatestToast());
        assertEquals(left, ((RelativeLayout.LayoutParams) masa.pileView.getLayoutParams()).leftMargin);
        // The target cell is stored as "" rather than missing, so the reverted draw leaves the
        // cell recorded as empty.
        assertEquals("", masa.boardPrefs.getString(cell[0] + "_" + cell[1], null));
        // A failed draw frees the table again, leaving the action button visible.
        assertEquals(View.VISIBLE, masa.actionButton.getVisibility());
    }

    @Test
    public void aMovedTileStaysAfterAReload() throws Exception {
        Masa masa = open();
        View tile = masa.rackViews[0];
        String id = ((String[]) tile.getTag())[0];
        int[] cell = freeCell(masa);
        drag(masa, tile, masa.rackLeft + (cell[0] - 1) * masa.tileWidth, masa.rackTop + (cell[1] - 1) * masa.tileHeight);
        // reloadBoard reads the stored cells, so the dragged tile keeps its new cell.
        masa.reloadBoard();
        assertEquals(id, masa.cellTile(cell[0], cell[1]));
    }

    @Test
    public void theGameEndsWhenThePileRunsOut() throws Exception {
        // A one-tile pile makes the game end right after it starts. Masa then toasts a result
        // containing a number, starts Home and finishes.
        GameServer.pileSize = 1;
        Masa masa = open();
        nextStarted(Home.class);
        assertTrue(masa.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().matches(".*\\d.*"));
    }
}
