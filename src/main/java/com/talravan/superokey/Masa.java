/*
 * Builds a table screen entirely in code, keeps the player's two-row rack in SharedPreferences,
 * and redraws it from server replies. onCreate reads the player's identity, sizes every tile from
 * the display height, creates the seat panels, pile, indicator and discard views, and starts a
 * first "baslat" SyncRunnable. Once startGame is called, refreshTask runs a "yenile" SyncRunnable
 * every 3000 ms until stopRefresh removes it. Replies fill the player, tile and discard fields
 * that drawBoard reads, and processRefresh merges the player's tiles into the stored cells.
 * Dragging a tile either rearranges cells locally or, through startMove, sets moveLock and sends a
 * TableRequest on a background thread.
 */
package com.talravan.superokey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * The table. The state comes from sync.php (SyncRunnable) and from the replies to a draw or a
 * discard (TableRequest); tiles are named by ids: 1 to 104 are four colours 1-13 twice, 105 and
 * 106 the false jokers, "0" a tile that is face down. The rack has two rows of RACK_COLUMNS
 * cells, numbered from 1, stored under "col_row".
 */
public class Masa extends AppCompatActivity {
    /**
     * Each of the two rack rows has this many cells. cellAt, storeCells and reloadBoard all loop
     * up to it, and the player's own discard pile sits half a tile to the right of the last
     * column.
     */
    static final int RACK_COLUMNS = 15;
    /**
     * Indexed by (id - 1) / 26, since each colour holds its 13 numbers twice: ids 1-26 give the
     * first entry, 27-52 the second, and so on up to 104.
     */
    static final String[] COLORS = {"kirmizi", "siyah", "mavi", "sari"};

    String userId = "";
    String userToken = "";
    String deviceId = "";
    int tableId = 0;
    /**
     * Set to 1 in onCreate; onResume restarts polling only when it is 0.
     */
    int firstSync = 1;
    int lastMessageId = 0;
    /**
     * 1 while a move request is pending: startMove sets it, and tileTouch swallows every touch
     * while it is 1.
     */
    int moveLock = 0;
    int gameResult = 0;
    int gameFinished = 0;
    /**
     * Seat number 1 to 4; seatAt treats 0 as seat 1.
     */
    int seat = 0;
    int boardVersion = 0;
    int indicatorPlayer = 0;
    /**
     * The rack cell that a pending draw targets; a discard sets both to 0.
     */
    int selectedCol = 0;
    int selectedRow = 0;
    int tileWidth, tileHeight, rackLeft, rackTop, screenWidth;
    String turnPlayer = "";
    String indicatorTile = "";
    /**
     * Comma-joined rows written by storeCells, 15 entries each, with an empty entry for each free
     * cell.
     */
    String lowerRackParam = "";
    String upperRackParam = "";
    String player1Id = "", player2Id = "", player3Id = "", player4Id = "";
    String player1Name = "", player2Name = "", player3Name = "", player4Name = "";
    String player1Photo = "", player2Photo = "", player3Photo = "", player4Photo = "";
    String player1Chips = "", player2Chips = "", player3Chips = "", player4Chips = "";
    String player1Wins = "", player2Wins = "", player3Wins = "", player4Wins = "";
    String player1Losses = "", player2Losses = "", player3Losses = "", player4Losses = "";
    /**
     * Fallback rows that cellTile reads for any cell the store has no key for: topTiles is row 1
     * and bottomTiles row 2.
     */
    String[] bottomTiles = new String[0];
    String[] topTiles = new String[0];
    /**
     * Only its length is read here, to show or hide the pile.
     */
    String[] centerTiles = new String[0];
    String[] player1Tiles = new String[0], player2Tiles = new String[0], player3Tiles = new String[0], player4Tiles = new String[0];
    /**
     * The last element of each array is the tile shown on that discard pile.
     */
    String[] discards12 = new String[0], discards23 = new String[0], discards34 = new String[0], discards41 = new String[0];
    RelativeLayout screenLayout;
    RelativeLayout.LayoutParams tileParams;
    TextView betText;
    TextView actionPanel;
    Button actionButton;
    ProgressBar loadingView;
    View loadingOverlay;
    ImageView indicator1, indicator2, indicator3, indicator4;
    ImageView indicatorView;
    ImageView pileView;
    // By screen position: 0 the player's own seat at the bottom, then right, top and left.
    LinearLayout[] seatViews = new LinearLayout[4];
    ImageView[] discardViews = new ImageView[4];
    /**
     * The views currently placed for rack tiles; reloadBoard removes all of them before adding new
     * ones.
     */
    ImageView[] rackViews = new ImageView[0];
    /**
     * Holds the cells under "col_row" keys plus the "Masa" key naming the table they belong to.
     */
    SharedPreferences boardPrefs;
    SharedPreferences.Editor boardEditor;
    /**
     * Both editors receive the same "Tas_" marks from processRefresh.
     */
    SharedPreferences.Editor tileEditor;
    SharedPreferences.Editor tileBackupEditor;
    private Handler handler;
    private Runnable refreshTask;

    // Reads the whole stream and returns it without line breaks.
    static String readStream(InputStream inputStream) {
        // Uses the platform default charset. An IOException part-way through returns whatever was
        // read up to that point.
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null)
                result.append(line);
        } catch (IOException e) {
        } finally {
            try {
                // Runs whether or not reading failed, so the caller never has to close the stream.
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return result.toString();
    }

    /**
     * Returns the response body only for HTTP 200; any other status, a timeout or an exception
     * gives null.
     */
    public InputStream openUrl(String url) {
        InputStream in = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading are each limited to 3 seconds.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");
            // Callers must check for null; loadPhoto returns early on it.
            if (conn.getResponseCode() == 200) {
                in = new BufferedInputStream(conn.getInputStream());
            }
        } catch (Exception ignored) {
        }
        return in;
    }

    public int parseInt(String s) {
        // Null and "" count as 0; any other non-numeric text throws NumberFormatException.
        return Integer.parseInt(((s == null || s.equals("")) ? "0" : s));
    }

    public String formatNumber(String s) {
        // Groups digits by the device locale, for example "1234567" becomes "1,234,567" in an
        // English locale.
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(parseInt(s));
    }

    /** The drawable name of a tile is its colour followed by its number; false jokers are "sahte". */
    public String tileColor(String code) {
        int id = parseInt(code);
        if (id > 104) return "sahte";
        // Id 0, a face-down or empty tile, has no colour.
        return id > 0 ? COLORS[(id - 1) / 26] : "";
    }

    public String tileNumber(String code) {
        int id = parseInt(code);
        // Example: id 30 gives (29 % 13) + 1 = 4, and tileColor gives COLORS[1], so the drawable
        // name is "siyah4". False jokers get no number, leaving the name "sahte".
        return id > 0 && id <= 104 ? "" + ((id - 1) % 13 + 1) : "";
    }

    int tileDrawable(String code) {
        // A face-down tile and an empty code both draw the tile back.
        if (parseInt(code) == 0) return R.drawable.taslar;
        // getIdentifier returns 0 when no drawable has that name.
        return getResources().getIdentifier(tileColor(code) + tileNumber(code), "drawable", getPackageName());
    }

    // Seat n's discard pile lies between seat n and the next seat: discards12 is seat 1's.
    String[] seatDiscards(int n) {
        // Any n other than 1 to 3 falls through to discards41.
        return n == 1 ? discards12 : n == 2 ? discards23 : n == 3 ? discards34 : discards41;
    }

    // The seat shown at a screen position: 0 is the player's own seat.
    int seatAt(int position) {
        // Example with seat 3: positions 0, 1, 2, 3 give seats 3, 4, 1, 2, so position 3 is always
        // the seat just before the player's.
        return (Math.max(seat, 1) - 1 + position) % 4 + 1;
    }

    void showToast(String s, String color) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
        // Tinting is best effort: any failure while styling still lets the toast show with its
        // default look.
        try {
            View view = toast.getView();
            if (view != null) {
                view.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(Color.WHITE);
            }
        } catch (Exception ignored) {
        }
        toast.show();
    }

    public void showError(String s) {
        showToast(s, "#dd0000");
    }

    public void showMessage(int id, String name, String text) {
        // Only the name and text are shown; the new line replaces the previous one.
        actionPanel.setText(name + ": " + text);
    }

    /** Shows the player's gain or loss, then returns to Home. */
    public void showGameOver(int result) {
        // Polling stops first so that refreshTask does not keep posting syncs for a finished
        // screen.
        stopRefresh();
        // Example: 500 shows the congratulation string followed by " +500" in green; 0 or -200
        // shows "0" or "-200" in red, because formatNumber keeps the sign.
        showToast((result > 0 ? getString(R.string.tebrikler) + " +" : "") + formatNumber("" + result), result > 0 ? "#009900" : "#dd0000");
        startActivity(new Intent(this, Home.class));
        finish();
    }

    public void startGame() {
        // Removing first keeps at most one refreshTask pending, so repeated calls do not double
        // the polling rate.
        stopRefresh();
        handler.postDelayed(refreshTask, 3000);
    }

    void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    // A stored cell, or the row the server keeps for this player when the store has nothing.
    String cellTile(int col, int row) {
        String key = col + "_" + row;
        // contains() separates a cell stored as "" (known to be empty) from a cell never stored,
        // so a cleared cell is not filled again from the server's row.
        if (boardPrefs.contains(key)) return boardPrefs.getString(key, "");
        String[] rowTiles = row == 1 ? topTiles : bottomTiles;
        // Columns past the end of the server's row are empty.
        return col <= rowTiles.length ? rowTiles[col - 1] : "";
    }

    /**
     * Settles the rack against a reply: a tile of the player's that the rack lacks goes to
     * (col, row), or to the first free cell; a tile the reply no longer gives leaves the rack.
     */
    public void processRefresh(String body, int col, int row) {
        try {
            // The reply names the seated players under "o1" to "o4", and each seat's tiles as a
            // JSON array string under "o<n>t".
            JSONObject reply = new JSONObject(body);
            int mySeat = 0;
            for (int n = 1; n <= 4; n++)
                if (userId.equals(reply.getString("o" + n))) mySeat = n;
            // A reply without the user returns before reloadBoard, leaving both the store and the
            // screen unchanged.
            if (mySeat == 0) return;
            JSONArray mine = new JSONArray(reply.getString("o" + mySeat + "t"));
            // Ids are wrapped in commas so that matching is exact: ",5," is not found inside
            // ",15,".
            String held = ",";
            for (int i = 0; i < mine.length(); i++) held += mine.getString(i) + ",";
            String[][] cells = new String[3][RACK_COLUMNS + 1];
            String placed = ",";
            for (int r = 1; r <= 2; r++)
                for (int c = 1; c <= RACK_COLUMNS; c++) {
                    String t = cellTile(c, r);
                    // A stored tile stays only if the reply still holds it and it was not kept
                    // already, so a stale tile clears its cell and a duplicate id is kept once.
                    cells[r][c] = held.contains("," + t + ",") && !placed.contains("," + t + ",") ? t : "";
                    if (!cells[r][c].equals("")) placed += t + ",";
                }
            for (int i = 0; i < mine.length(); i++) {
                String t = mine.getString(i);
                if (placed.contains("," + t + ",")) continue;
                // The requested cell is used only when it is free; otherwise the scan below takes
                // the first free cell, row 1 left to right, then row 2. Example: held 5 and 105,
                // cells 1_1=5 and 2_1=17, col 0: 17 is dropped and 105 lands in 2_1.
                if (col > 0 && row > 0 && cells[row][col].equals("")) {
                    cells[row][col] = t;
                } else {
                    free:
                    for (int r = 1; r <= 2; r++)
                        for (int c = 1; c <= RACK_COLUMNS; c++)
                            if (cells[r][c].equals("")) {
                                cells[r][c] = t;
                                break free;
                            }
                }
                placed += t + ",";
                // Every tile that was newly placed is marked in both preference files.
                tileEditor.putInt("Tas_" + t, 1);
                tileBackupEditor.putInt("Tas_" + t, 1);
            }
            // All 30 cells are written, so a tile that left the rack is stored as "" rather than
            // left behind.
            storeCells(cells);
            tileEditor.commit();
            tileBackupEditor.commit();
        } catch (Exception ignored) {
        }
        reloadBoard();
    }

    void storeCells(String[][] cells) {
        // Index 0 is unused, so rows[r] matches the 1-based row numbers.
        String[] rows = {"", "", ""};
        for (int r = 1; r <= 2; r++)
            for (int c = 1; c <= RACK_COLUMNS; c++) {
                boardEditor.putString(c + "_" + r, cells[r][c]);
                rows[r] += (c > 1 ? "," : "") + cells[r][c];
            }
        // The cells are committed before the two rack strings are updated.
        boardEditor.commit();
        upperRackParam = rows[1];
        lowerRackParam = rows[2];
    }

    RelativeLayout.LayoutParams tileAt(int left, int top) {
        // Each tile is placed only through its left and top margins, at one shared size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tileWidth, tileHeight);
        params.setMargins(left, top, 0, 0);
        return params;
    }

    /** Lays the rack out again from the stored cells and puts the pile and discards back in place. */
    public void reloadBoard() {
        // Without this, each reload would stack a new set of views over the old ones.
        for (ImageView v : rackViews) screenLayout.removeView(v);
        // Sized for a full rack, then trimmed to the count actually placed.
        rackViews = new ImageView[2 * RACK_COLUMNS];
        int n = 0;
        for (int r = 1; r <= 2; r++)
            for (int c = 1; c <= RACK_COLUMNS; c++) {
                String t = cellTile(c, r);
                if (t.equals("")) continue;
                ImageView tile = new ImageView(this);
                tile.setImageResource(tileDrawable(t));
                // tileTouch reads the tile id and its cell key back from this tag.
                tile.setTag(new String[]{t, c + "_" + r});
                // Example with a 480 px tall screen: rackLeft 126, tileWidth 39 and tileHeight 53
                // put column 3 of row 2 at (204, 401).
                tile.setLayoutParams(tileAt(rackLeft + (c - 1) * tileWidth, rackTop + (r - 1) * tileHeight));
                tile.setOnTouchListener(tileTouch);
                screenLayout.addView(tile);
                rackViews[n++] = tile;
            }
        rackViews = java.util.Arrays.copyOf(rackViews, n);
        // Dragging moves these views' margins, so each reload puts them back in their fixed
        // places.
        pileView.setLayoutParams(tileAt(pileLeft(), pileTop()));
        for (int p = 0; p < 4; p++) discardViews[p].setLayoutParams(tileAt(discardLeft(p), discardTop(p)));
    }

    int pileLeft() {
        return (screenWidth - tileWidth) / 2;
    }

    int pileTop() {
        // Example: rackTop 348 and tileHeight 53 give 348 - 159 = 189.
        return rackTop - tileHeight * 3;
    }

    // Each seat's discard pile, by screen position: the player's own right of the rack, the
    // previous seat's above its left end, the others in the top corners.
    int discardLeft(int position) {
        // Position 2 sits 20 px from the left edge and position 3 lines up with the rack's left
        // end.
        return position == 0 || position == 1 ? rackLeft + RACK_COLUMNS * tileWidth + tileWidth / 2 : position == 2 ? 20 : rackLeft;
    }

    int discardTop(int position) {
        // Example with rackTop 348 and tileHeight 53: position 3 is at 348 - 66 = 282, position 1
        // one tile height from the top, and position 2 at 20.
        return position == 0 ? rackTop : position == 3 ? rackTop - tileHeight * 5 / 4 : position == 1 ? tileHeight : 20;
    }

    /** Draws the state that the replies filled in, with the back button and the messages shown again after a move. */
    public void drawBoard() {
        actionButton.setVisibility(View.VISIBLE);
        actionPanel.setVisibility(View.VISIBLE);
        // These arrays are indexed by seat minus 1, while the views are indexed by screen
        // position; seatAt links the two.
        String[] ids = {player1Id, player2Id, player3Id, player4Id};
        String[] names = {player1Name, player2Name, player3Name, player4Name};
        String[] photos = {player1Photo, player2Photo, player3Photo, player4Photo};
        String[] chips = {player1Chips, player2Chips, player3Chips, player4Chips};
        ImageView[] markers = {indicator1, indicator2, indicator3, indicator4};
        for (int p = 0; p < 4; p++) {
            int n = seatAt(p);
            // The children were added in onCreate in this order: photo, name, chips.
            ImageView photo = (ImageView) seatViews[p].getChildAt(0);
            ((TextView) seatViews[p].getChildAt(1)).setText(names[n - 1]);
            ((TextView) seatViews[p].getChildAt(2)).setText(formatNumber(chips[n - 1]) + " ");
            // The tag remembers the last URL loaded, so a redraw does not fetch the same photo
            // again; an empty URL keeps the placeholder image.
            if (!photos[n - 1].equals("") && !photos[n - 1].equals(photo.getTag())) {
                photo.setTag(photos[n - 1]);
                loadPhoto(photo, photos[n - 1]);
            }
            String[] discards = seatDiscards(n);
            discardViews[p].setVisibility(discards.length > 0 ? View.VISIBLE : View.INVISIBLE);
            if (discards.length > 0) discardViews[p].setImageResource(tileDrawable(discards[discards.length - 1]));
            RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams(tileWidth / 2, tileWidth / 2);
            // The marker goes above the player's own panel, to the left of the right-hand panel,
            // and to the right of the top and left panels.
            markerParams.addRule(p == 0 ? RelativeLayout.ABOVE : p == 1 ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, seatViews[p].getId());
            markerParams.addRule(p == 0 ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_TOP, seatViews[p].getId());
            markers[n - 1].setLayoutParams(markerParams);
            // An empty seat never matches, even when turnPlayer is also empty.
            boolean turn = !ids[n - 1].equals("") && ids[n - 1].equals(turnPlayer);
            markers[n - 1].setVisibility(turn ? View.VISIBLE : View.GONE);
            // The zoom animation restarts on every redraw while it is that seat's turn.
            if (turn) markers[n - 1].startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoomin));
            else markers[n - 1].setAnimation(null);
        }
        pileView.setVisibility(centerTiles.length > 0 ? View.VISIBLE : View.INVISIBLE);
        // An empty indicatorTile parses to 0 and shows a tile back.
        indicatorView.setImageResource(tileDrawable(indicatorTile));
        reloadBoard();
    }

    void loadPhoto(final ImageView imageView, final String url) {
        // The download runs off the main thread; only setImageBitmap is posted back to it.
        new Thread(new Runnable() {
            public void run() {
                InputStream in = openUrl(url);
                if (in == null) return;
                final Bitmap bm = BitmapFactory.decodeStream(in);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A stream that does not decode leaves the current image in place.
                        if (bm != null) imageView.setImageBitmap(bm);
                    }
                });
            }
        }).start();
    }

    // The rack cell under a point, as {col, row}, or null.
    int[] cellAt(float x, float y) {
        // floor keeps points left of or above the rack negative, so they give null rather than
        // cell 1. Example: x = 200, rackLeft 126, tileWidth 39 gives floor(1.9) + 1 = column 2.
        int c = (int) Math.floor((x - rackLeft) / tileWidth) + 1;
        int r = (int) Math.floor((y - rackTop) / tileHeight) + 1;
        return c >= 1 && c <= RACK_COLUMNS && r >= 1 && r <= 2 ? new int[]{c, r} : null;
    }

    boolean over(View target, float x, float y) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) target.getLayoutParams();
        // The hit test uses the margins and the shared tile size, not the view's measured bounds.
        return x >= p.leftMargin && x < p.leftMargin + tileWidth && y >= p.topMargin && y < p.topMargin + tileHeight;
    }

    // A tile follows the finger; on release it is drawn, discarded, moved or put back.
    final View.OnTouchListener tileTouch = new View.OnTouchListener() {
        int startLeft, startTop;
        float downX, downY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning true still consumes the touch, so a locked tile cannot be dragged.
            if (moveLock == 1) return true;
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startLeft = p.leftMargin;
                startTop = p.topMargin;
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift any coordinate relative to the view.
                downX = event.getRawX();
                downY = event.getRawY();
                view.bringToFront();
                return true;
            }
            // Every action other than a press, including the release, moves the tile by the
            // finger's offset from where it was pressed.
            int left = startLeft + (int) (event.getRawX() - downX);
            int top = startTop + (int) (event.getRawY() - downY);
            view.setLayoutParams(tileAt(left, top));
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            // Where the tile lands is decided by its centre, not by the finger.
            float x = left + tileWidth / 2f, y = top + tileHeight / 2f;
            int[] cell = cellAt(x, y);
            // The pile and the discard of the previous seat, at position 3, are the two places to
            // draw from; dropping either on an empty cell sends "tasal" with "0" for the pile or
            // "1" for the discard.
            if (view == pileView || view == discardViews[3]) {
                if (cell != null && cellTile(cell[0], cell[1]).equals("")) {
                    String[] prev = seatDiscards(seatAt(3));
                    // A pile draw sends "0" because its tile is face down; a discard draw sends
                    // the top of the previous seat's discards.
                    String tas = view == pileView ? "0" : prev.length > 0 ? prev[prev.length - 1] : "0";
                    selectedCol = cell[0];
                    selectedRow = cell[1];
                    startMove("tasal", view == pileView ? "0" : "1", tas, cell[0], cell[1], view, tas);
                    return true;
                }
            } else {
                String[] tag = (String[]) view.getTag();
                String[] from = tag[1].split("_");
                // A rack tile dropped on the player's own discard pile is discarded only on the
                // player's turn, sending its cell key and tile id.
                if (over(discardViews[0], x, y) && turnPlayer.equals(userId)) {
                    selectedCol = 0;
                    selectedRow = 0;
                    startMove("tasat", tag[1], tag[0], parseInt(from[0]), parseInt(from[1]), view, tag[0]);
                    return true;
                }
                // Moving within the rack is local: no request is made, the origin cell is cleared,
                // and the tile is stored in the target cell. Dropping on an occupied cell,
                // including the tile's own, falls through and snaps back.
                if (cell != null && cellTile(cell[0], cell[1]).equals("")) {
                    String[][] cells = new String[3][RACK_COLUMNS + 1];
                    for (int r = 1; r <= 2; r++)
                        for (int c = 1; c <= RACK_COLUMNS; c++) cells[r][c] = cellTile(c, r);
                    cells[parseInt(from[1])][parseInt(from[0])] = "";
                    cells[cell[1]][cell[0]] = tag[0];
                    storeCells(cells);
                    reloadBoard();
                    return true;
                }
            }
            // Every other release returns the tile to where the drag started.
            view.setLayoutParams(tileAt(startLeft, startTop));
            return true;

        }

        void startMove(String type, String taskNo, String tas, int col, int row, View view, String key) {
            // Hides the controls and shows the overlay and spinner until the request is handled,
            // and hands TableRequest the drag's start margins along with the view.
            moveLock = 1;
            actionButton.setVisibility(View.INVISIBLE);
            actionPanel.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingOverlay.setVisibility(View.VISIBLE);
            new Thread(new TableRequest(Masa.this, type, taskNo, tas, col, row, view, startLeft, startTop, key)).start();
        }
    };

    /**
     * Sizes are in pixels, so text scales with tileHeight rather than the font settings.
     */
    TextView label(int size, String color) {
        TextView t = new TextView(this);
        t.setTextColor(Color.parseColor(color));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        t.setGravity(Gravity.CENTER);
        t.setSingleLine();
        return t;
    }

    ImageView image(int resId) {
        ImageView v = new ImageView(this);
        v.setImageResource(resId);
        // Each view is added as soon as it is created, so views created later are drawn above
        // earlier ones.
        screenLayout.addView(v);
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masa);
        // Without the extra the table id is 0.
        tableId = getIntent().getIntExtra("masanumarasi", 0);
        SharedPreferences sp = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE);
        userId = sp.getString("Username", "");
        userToken = sp.getString("FBEToken", "");
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        boardPrefs = getSharedPreferences("SuperOkeyMasa", Context.MODE_PRIVATE);
        boardEditor = boardPrefs.edit();
        // The stored cells belong to one table: on another table the rack starts from its reply.
        if (!boardPrefs.getString("Masa", "").equals("" + tableId)) boardEditor.clear().putString("Masa", "" + tableId).commit();
        tileEditor = getSharedPreferences("SuperOkeyTaslar", Context.MODE_PRIVATE).edit();
        tileBackupEditor = getSharedPreferences("SuperOkeyTaslarYedek", Context.MODE_PRIVATE).edit();
        firstSync = 1;

        screenLayout = (RelativeLayout) findViewById(R.id.Ekran);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Tiles are a ninth of the screen height and three quarters as wide. Example for a 480 px
        // tall screen: tileHeight 53, tileWidth 39, rackLeft 126, rackTop 348.
        tileHeight = dm.heightPixels / 9;
        tileWidth = tileHeight * 3 / 4;
        rackLeft = tileHeight * 2 + 20;
        rackTop = dm.heightPixels - tileHeight * 2 - tileHeight / 2;

        int[] seatRules = {RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT};
        for (int p = 0; p < 4; p++) {
            LinearLayout seatView = new LinearLayout(this);
            seatView.setId(View.generateViewId());
            seatView.setOrientation(LinearLayout.VERTICAL);
            seatView.setGravity(Gravity.CENTER_HORIZONTAL);
            seatView.setBackgroundResource(R.drawable.rounded_corner);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tileHeight * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(seatRules[p]);
            // The bottom panel sits in the left corner, the top panel is centred, and the side
            // panels are centred vertically.
            params.addRule(p == 0 ? RelativeLayout.ALIGN_PARENT_LEFT : p == 2 ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.CENTER_VERTICAL);
            params.setMargins(10, 10, 10, 10);
            seatView.setLayoutParams(params);
            CircularImageView photo = new CircularImageView(this);
            photo.setImageResource(R.drawable.photo);
            photo.setLayoutParams(new LinearLayout.LayoutParams(tileHeight, tileHeight));
            seatView.addView(photo);
            seatView.addView(label(tileHeight / 5, "#FFFFFF"));
            TextView chips = label(tileHeight / 5, "#fffe99");
            seatView.addView(chips);
            screenLayout.addView(seatView);
            seatViews[p] = seatView;
        }
        // Created in seat order 1 to 4; drawBoard places each one next to the panel showing that
        // seat.
        indicator1 = image(R.drawable.unlem);
        indicator2 = image(R.drawable.unlem);
        indicator3 = image(R.drawable.unlem);
        indicator4 = image(R.drawable.unlem);

        betText = label(tileHeight / 4, "#FED149");
        betText.setTypeface(null, Typeface.BOLD);
        Bitmap chipsBmp = BitmapFactory.decodeResource(getResources(), R.drawable.hazine);
        betText.setCompoundDrawablesWithIntrinsicBounds(null, null, new android.graphics.drawable.BitmapDrawable(getResources(), Bitmap.createScaledBitmap(chipsBmp, tileHeight / 3, tileHeight / 3, true)), null);
        RelativeLayout.LayoutParams betParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        betParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        betParams.setMargins(0, tileHeight * 2, 0, 0);
        betText.setLayoutParams(betParams);
        screenLayout.addView(betText);

        indicatorView = image(R.drawable.taslar);
        // The indicator sits one and a half tiles left of the pile, in the pile's row.
        indicatorView.setLayoutParams(tileAt(pileLeft() - tileWidth * 3 / 2, pileTop()));
        for (int p = 0; p < 4; p++) {
            discardViews[p] = image(R.drawable.taslar);
            discardViews[p].setVisibility(View.INVISIBLE);
        }
        // Only the previous seat's discard pile can be dragged; the other discard views just show
        // tiles.
        discardViews[3].setOnTouchListener(tileTouch);
        pileView = image(R.drawable.taslar);
        pileView.setScaleType(ImageView.ScaleType.FIT_XY);
        pileView.setOnTouchListener(tileTouch);

        actionPanel = label(tileHeight / 4, "#FFFFFF");
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        panelParams.setMargins(0, rackTop - tileHeight, 0, 0);
        actionPanel.setLayoutParams(panelParams);
        screenLayout.addView(actionPanel);

        actionButton = new Button(this, null, R.style.ButtonText);
        actionButton.setBackgroundResource(R.drawable.yellow_button);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setText(getString(R.string.tmm));
        Bitmap backBmp = BitmapFactory.decodeResource(getResources(), R.drawable.goback);
        actionButton.setCompoundDrawablesWithIntrinsicBounds(new android.graphics.drawable.BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backBmp, tileHeight / 3, tileHeight / 3, true)), null, null, null);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionButton.setLayoutParams(buttonParams);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Masa.this, Home.class));
                finish();
            }
        });
        screenLayout.addView(actionButton);

        // Added after the table views, so it covers them while a move is pending.
        loadingOverlay = new View(this);
        loadingOverlay.setBackgroundColor(Color.parseColor("#66000000"));
        loadingOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadingOverlay.setVisibility(View.INVISIBLE);
        screenLayout.addView(loadingOverlay);
        loadingView = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        loadingView.setVisibility(View.INVISIBLE);
        screenLayout.addView(loadingView);

        // Created on the main thread, so refreshTask runs on the main looper; each run only starts
        // a thread.
        handler = new Handler();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // Each run starts one sync thread and schedules the next run, every 3 seconds
                // until stopRefresh.
                new Thread(new SyncRunnable(Masa.this, "yenile", null, 0, 0)).start();
                handler.postDelayed(refreshTask, 3000);
            }
        };
        // The first sync starts right away; polling is started separately, by startGame or
        // onResume.
        new Thread(new SyncRunnable(this, "baslat", null, 0, 0)).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is not in the foreground.
        stopRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first creation firstSync is still 1 here, so polling waits for startGame; after that
        // it resumes unless the game has finished.
        if (firstSync == 0 && gameFinished == 0) startGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending refreshTask so it does not run after the screen is gone.
        stopRefresh();
    }
}
