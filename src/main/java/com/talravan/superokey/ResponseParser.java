/*
 * Runs on the UI thread with a body that TableRequest has already checked for "o1t" and "o4t". It
 * parses the body as JSON and passes it to owner.processRefresh along with a target cell. It then
 * copies the table id, result, bet, rack arrays, player ids, per-player tiles, discard piles and
 * board version into owner fields, and hides the four indicators. A JSONException puts the dragged
 * tile back and shows an error. Other exceptions post a ShowErrorRunnable instead.
 */
package com.talravan.superokey;

import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseParser implements Runnable {
    final TableRequest request;
    final String body;

    ResponseParser(TableRequest request, String body) {
        this.request = request;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            // The inner try covers JSON faults only. Any other exception, such as a null view
            // field or a failing parseInt, goes to the outer catch, which leaves loadingView shown
            // and moveLock unchanged.
            try {
                // A body that contains both keys but is not a valid JSON object fails here, before
                // processRefresh runs.
                JSONObject jsonObject = new JSONObject(this.body);
                // "tasat" always places at 0,0 and clears actionPanel. "tasal" places at the selected
                // cell, or at the request's own col/row when no cell is selected (0,0).
                if (this.request.type.equals("tasat")) {
                    this.request.owner.processRefresh(body, 0, 0);
                    this.request.owner.actionPanel.setText("");
                }
                if (this.request.type.equals("tasal")) {
                    // With 0,0 selected and a request at col 4, row 1, the call is
                    // processRefresh(body, 4, 1). With 2,3 selected, the call is
                    // processRefresh(body, 2, 3).
                    if (this.request.owner.selectedCol == 0 && this.request.owner.selectedRow == 0) {
                        this.request.owner.processRefresh(body, this.request.col, this.request.row);
                    } else {
                        this.request.owner.processRefresh(body, this.request.owner.selectedCol, this.request.owner.selectedRow);
                    }
                }
                // getString throws JSONException for a missing key. Because processRefresh has
                // already run and the fields are set in order, a key missing partway leaves the
                // earlier fields updated and the later ones unchanged.
                this.request.owner.tableId = this.request.owner.parseInt(jsonObject.getString("id").toString());
                this.request.owner.gameResult = this.request.owner.parseInt(jsonObject.getString("bo").toString());
                // The integer from "brm" is turned back into a string for formatNumber, and the
                // result is shown with a "4x" prefix and a trailing space.
                this.request.owner.betText.setText("4x" + this.request.owner.formatNumber("" + this.request.owner.parseInt(jsonObject.getString("brm").toString())) + " ");
                // Each list key is parsed as its own JSONArray and copied into a freshly sized
                // String array. An empty list gives a zero-length array, not null.
                JSONArray t_alt = new JSONArray(jsonObject.getString("alt"));
                this.request.owner.bottomTiles = new String[t_alt.length()];
                for (int i = 0; i < t_alt.length(); i++) {
                    this.request.owner.bottomTiles[i] = t_alt.getString(i);
                }
                JSONArray t_ust = new JSONArray(jsonObject.getString("ust"));
                this.request.owner.topTiles = new String[t_ust.length()];
                for (int i = 0; i < t_ust.length(); i++) {
                    this.request.owner.topTiles[i] = t_ust.getString(i);
                }
                // "btt" is read only while gameFinished is 0. Once it is 1, later responses skip
                // this block and go on to update players, tiles and discards.
                if (this.request.owner.gameFinished == 0) {
                    this.request.owner.gameFinished = this.request.owner.parseInt(jsonObject.getString("btt").toString());
                    // When the game ends, this returns before player ids, tiles and discards are
                    // updated. moveLock is not reset on this path.
                    if (this.request.owner.gameFinished == 1) {
                        // gameResult was already set from "bo" above, so the game-over screen gets
                        // this response's value.
                        this.request.owner.showGameOver(this.request.owner.gameResult);
                        this.request.owner.loadingView.setVisibility(View.INVISIBLE);
                        this.request.owner.loadingOverlay.setVisibility(View.INVISIBLE);
                        return;
                    }
                }
                this.request.owner.player1Id = jsonObject.getString("o1").toString();
                this.request.owner.player2Id = jsonObject.getString("o2").toString();
                this.request.owner.player3Id = jsonObject.getString("o3").toString();
                this.request.owner.player4Id = jsonObject.getString("o4").toString();
                this.request.owner.indicatorTile = jsonObject.getString("at").toString();
                this.request.owner.turnPlayer = jsonObject.getString("sk").toString();
                // Work out which of the four seats belongs to the current user
                if (this.request.owner.userId.equals(this.request.owner.player1Id)) {
                    this.request.owner.seat = 1;
                }
                if (this.request.owner.userId.equals(this.request.owner.player2Id)) {
                    this.request.owner.seat = 2;
                }
                if (this.request.owner.userId.equals(this.request.owner.player3Id)) {
                    this.request.owner.seat = 3;
                }
                if (this.request.owner.userId.equals(this.request.owner.player4Id)) {
                    this.request.owner.seat = 4;
                }
                // Center tiles, then each player's tiles, then the four discard piles are read in
                // that order. A missing key stops the copying at that point.
                JSONArray t_ot = new JSONArray(jsonObject.getString("ot"));
                this.request.owner.centerTiles = new String[t_ot.length()];
                for (int i = 0; i < t_ot.length(); i++) {
                    this.request.owner.centerTiles[i] = t_ot.getString(i);
                }
                JSONArray t_o1 = new JSONArray(jsonObject.getString("o1t"));
                this.request.owner.player1Tiles = new String[t_o1.length()];
                for (int i = 0; i < t_o1.length(); i++) {
                    this.request.owner.player1Tiles[i] = t_o1.getString(i);
                }
                JSONArray t_o2 = new JSONArray(jsonObject.getString("o2t"));
                this.request.owner.player2Tiles = new String[t_o2.length()];
                for (int i = 0; i < t_o2.length(); i++) {
                    this.request.owner.player2Tiles[i] = t_o2.getString(i);
                }
                JSONArray t_o3 = new JSONArray(jsonObject.getString("o3t"));
                this.request.owner.player3Tiles = new String[t_o3.length()];
                for (int i = 0; i < t_o3.length(); i++) {
                    this.request.owner.player3Tiles[i] = t_o3.getString(i);
                }
                JSONArray t_o4 = new JSONArray(jsonObject.getString("o4t"));
                this.request.owner.player4Tiles = new String[t_o4.length()];
                for (int i = 0; i < t_o4.length(); i++) {
                    this.request.owner.player4Tiles[i] = t_o4.getString(i);
                }
                // The four discard piles are keyed "at12", "at23", "at34" and "at41", and each
                // fully replaces its array.
                JSONArray t_at12 = new JSONArray(jsonObject.getString("at12"));
                this.request.owner.discards12 = new String[t_at12.length()];
                for (int i = 0; i < t_at12.length(); i++) {
                    this.request.owner.discards12[i] = t_at12.getString(i);
                }
                JSONArray t_at23 = new JSONArray(jsonObject.getString("at23"));
                this.request.owner.discards23 = new String[t_at23.length()];
                for (int i = 0; i < t_at23.length(); i++) {
                    this.request.owner.discards23[i] = t_at23.getString(i);
                }
                JSONArray t_at34 = new JSONArray(jsonObject.getString("at34"));
                this.request.owner.discards34 = new String[t_at34.length()];
                for (int i = 0; i < t_at34.length(); i++) {
                    this.request.owner.discards34[i] = t_at34.getString(i);
                }
                JSONArray t_at41 = new JSONArray(jsonObject.getString("at41"));
                this.request.owner.discards41 = new String[t_at41.length()];
                for (int i = 0; i < t_at41.length(); i++) {
                    this.request.owner.discards41[i] = t_at41.getString(i);
                }
                // Each indicator loses its animation and is set to GONE. The code only clears
                // indicators and never shows one.
                this.request.owner.boardVersion = this.request.owner.parseInt(jsonObject.getString("d").toString());
                this.request.owner.indicator1.setAnimation(null);
                this.request.owner.indicator1.setVisibility(View.GONE);
                this.request.owner.indicator2.setAnimation(null);
                this.request.owner.indicator2.setVisibility(View.GONE);
                this.request.owner.indicator3.setAnimation(null);
                this.request.owner.indicator3.setVisibility(View.GONE);
                this.request.owner.indicator4.setAnimation(null);
                this.request.owner.indicator4.setVisibility(View.GONE);
            } catch (JSONException unused) {
                // A type other than "tasal" or "tasat" shows no error text here.
                if (this.request.type.equals("tasal")) {
                    this.request.owner.showError(this.request.owner.getString(R.string.hatatasalma));
                }
                if (this.request.type.equals("tasat")) {
                    this.request.owner.showError(this.request.owner.getString(R.string.hatatasatma));
                }
                // Only on this JSON path are the controls restored, and only when a view was
                // dragged. With a null view, actionButton and actionPanel keep their current
                // state. Control then falls through to hide the loading views and reset moveLock.
                if (this.request.view != null) {
                    this.request.owner.tileParams = new RelativeLayout.LayoutParams(this.request.owner.tileWidth, this.request.owner.tileHeight);
                    this.request.owner.tileParams.setMargins(this.request.marginLeft, this.request.marginTop, 0, 0);
                    this.request.view.bringToFront();
                    this.request.view.setLayoutParams(this.request.owner.tileParams);
                    this.request.owner.actionButton.setVisibility(View.VISIBLE);
                    this.request.owner.actionPanel.setVisibility(View.VISIBLE);
                }
            }
            // INVISIBLE hides the overlay but keeps its layout space. Resetting moveLock
            // to 0 allows the next request.
            this.request.owner.loadingView.setVisibility(View.INVISIBLE);
            this.request.owner.loadingOverlay.setVisibility(View.INVISIBLE);
            this.request.owner.moveLock = 0;
        } catch (Exception unused2) {
            // run is already on the UI thread, since TableRequest posts it there, so runOnUiThread
            // runs the ShowErrorRunnable at once.
            this.request.owner.runOnUiThread(new ShowErrorRunnable(this));
        }
    }
}
