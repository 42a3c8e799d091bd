/*
 * Applies one sync response to the Masa table on the UI thread. It parses the JSON, copies table
 * id, bet, tile arrays, player data, turn and messages into masa fields, shows a one-time
 * indicator dialog, and then starts or redraws the game. A JSONException (bad JSON or a missing
 * key) shows an action-specific error and posts PlaceViewRunnable. Any other exception posts
 * ErrorPlaceViewRunnable. If the game is already marked finished or moveLock is set, most of the
 * state update is skipped.
 */
package com.talravan.superokey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParseResponseRunnable implements Runnable {

    /**
     * Kept package-visible so the runnables it posts (PlaceViewRunnable, ErrorPlaceViewRunnable)
     * can reach the view, margins, action and masa.
     */
    final SyncRunnable sync;
    private final String response;

    ParseResponseRunnable(SyncRunnable sync, String response) {
        this.sync = sync;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // While moveLock is non-zero the whole response is ignored and only the loading
                // indicators are hidden afterwards.
                if(sync.masa.moveLock == 0){
                    if(sync.action.equals("yenile")){
                        // For "yenile" the raw response is handed to processRefresh before any
                        // field below is overwritten.
                        sync.masa.processRefresh(response, 0, 0);
                    }
                    sync.masa.tableId = sync.masa.parseInt(jsonObject.getString("id").toString());
                    sync.masa.gameResult = sync.masa.parseInt(jsonObject.getString("bo").toString());
                    // The label is "4x", then the formatted "brm" value, then a trailing space.
                    sync.masa.betText.setText("4x" + sync.masa.formatNumber("" + sync.masa.parseInt(jsonObject.getString("brm").toString())) + " ");
                    JSONArray t_alt = new JSONArray(jsonObject.getString("alt"));
                    // Each tile array is replaced by a new array sized to the JSON array. An empty
                    // JSON array gives a zero-length array, not null.
                    sync.masa.bottomTiles = new String[t_alt.length()];
                    for (int alt_i = 0; alt_i < t_alt.length(); alt_i++) {
                        sync.masa.bottomTiles[alt_i] = t_alt.getString(alt_i);
                    }
                    JSONArray t_ust = new JSONArray(jsonObject.getString("ust"));
                    sync.masa.topTiles = new String[t_ust.length()];
                    for (int alt_i = 0; alt_i < t_ust.length(); alt_i++) {
                        sync.masa.topTiles[alt_i] = t_ust.getString(alt_i);
                    }
                    // The server's "btt" is read only while gameFinished is still 0, so once set
                    // to 1 it stays 1 and the game-over screen is shown once.
                    if(sync.masa.gameFinished == 0){
                        sync.masa.gameFinished = sync.masa.parseInt(jsonObject.getString("btt").toString());
                        if(sync.masa.gameFinished == 1){
                            sync.masa.showGameOver(sync.masa.gameResult);
                            // The early return below skips the hiding at the end of the outer try,
                            // so the indicators are hidden here instead.
                            sync.masa.loadingView.setVisibility(View.INVISIBLE);
                            sync.masa.loadingOverlay.setVisibility(View.INVISIBLE);
                            return;
                        }
                    }

                    sync.masa.player1Id = jsonObject.getString("o1").toString();
                    sync.masa.player2Id = jsonObject.getString("o2").toString();
                    sync.masa.player3Id = jsonObject.getString("o3").toString();
                    sync.masa.player4Id = jsonObject.getString("o4").toString();
                    // Names, photos, chips, wins and losses are copied only while firstSync is 1.
                    // Clearing it also changes the f parameter sent by the next SyncRunnable to 0.
                    if(sync.masa.firstSync == 1){
                        sync.masa.player1Name = jsonObject.getString("o1n").toString();
                        sync.masa.player2Name = jsonObject.getString("o2n").toString();
                        sync.masa.player3Name = jsonObject.getString("o3n").toString();
                        sync.masa.player4Name = jsonObject.getString("o4n").toString();
                        sync.masa.player1Photo = jsonObject.getString("o1p").toString();
                        sync.masa.player2Photo = jsonObject.getString("o2p").toString();
                        sync.masa.player3Photo = jsonObject.getString("o3p").toString();
                        sync.masa.player4Photo = jsonObject.getString("o4p").toString();
                        sync.masa.player1Chips = jsonObject.getString("o1c").toString();
                        sync.masa.player2Chips = jsonObject.getString("o2c").toString();
                        sync.masa.player3Chips = jsonObject.getString("o3c").toString();
                        sync.masa.player4Chips = jsonObject.getString("o4c").toString();
                        sync.masa.player1Wins = jsonObject.getString("o1kz").toString();
                        sync.masa.player2Wins = jsonObject.getString("o2kz").toString();
                        sync.masa.player3Wins = jsonObject.getString("o3kz").toString();
                        sync.masa.player4Wins = jsonObject.getString("o4kz").toString();
                        sync.masa.player1Losses = jsonObject.getString("o1ky").toString();
                        sync.masa.player2Losses = jsonObject.getString("o2ky").toString();
                        sync.masa.player3Losses = jsonObject.getString("o3ky").toString();
                        sync.masa.player4Losses = jsonObject.getString("o4ky").toString();
                        sync.masa.firstSync = 0;
                    }

                    sync.masa.indicatorTile = jsonObject.getString("at").toString();
                    // These checks are not exclusive: if userId matches several ids the last match
                    // wins, and if it matches none the previous seat stays.
                    if(sync.masa.userId.equals(sync.masa.player1Id)){sync.masa.seat=1;}
                    if(sync.masa.userId.equals(sync.masa.player2Id)){sync.masa.seat=2;}
                    if(sync.masa.userId.equals(sync.masa.player3Id)){sync.masa.seat=3;}
                    if(sync.masa.userId.equals(sync.masa.player4Id)){sync.masa.seat=4;}
                    sync.masa.turnPlayer = jsonObject.getString("sk").toString();
                    int iMid = sync.masa.parseInt(jsonObject.getString("mid").toString());
                    // A positive "mid" becomes lastMessageId, which the next sync sends as sm. The
                    // message is shown only if both sender name and text are non-empty.
                    if(iMid > 0){
                        sync.masa.lastMessageId = iMid;
                        String goName = jsonObject.getString("gon").toString();
                        String goMsg = jsonObject.getString("msj").toString();
                        if(goName.length() > 0 && goMsg.length() > 0){
                            sync.masa.showMessage(iMid, goName, goMsg);
                        }
                    }

                    JSONArray t_ot = new JSONArray(jsonObject.getString("ot"));
                    sync.masa.centerTiles = new String[t_ot.length()];
                    for (int ii = 0; ii < t_ot.length(); ii++) {
                        sync.masa.centerTiles[ii] = t_ot.getString(ii);
                    }

                    JSONArray t_o1 = new JSONArray(jsonObject.getString("o1t"));
                    sync.masa.player1Tiles = new String[t_o1.length()];
                    for (int ii = 0; ii < t_o1.length(); ii++) {
                        sync.masa.player1Tiles[ii] = t_o1.getString(ii);
                    }
                    JSONArray t_o2 = new JSONArray(jsonObject.getString("o2t"));
                    sync.masa.player2Tiles = new String[t_o2.length()];
                    for (int ii = 0; ii < t_o2.length(); ii++) {
                        sync.masa.player2Tiles[ii] = t_o2.getString(ii);
                    }
                    JSONArray t_o3 = new JSONArray(jsonObject.getString("o3t"));
                    sync.masa.player3Tiles = new String[t_o3.length()];
                    for (int ii = 0; ii < t_o3.length(); ii++) {
                        sync.masa.player3Tiles[ii] = t_o3.getString(ii);
                    }
                    JSONArray t_o4 = new JSONArray(jsonObject.getString("o4t"));
                    sync.masa.player4Tiles = new String[t_o4.length()];
                    for (int ii = 0; ii < t_o4.length(); ii++) {
                        sync.masa.player4Tiles[ii] = t_o4.getString(ii);
                    }

                    JSONArray t_at12 = new JSONArray(jsonObject.getString("at12"));
                    sync.masa.discards12 = new String[t_at12.length()];
                    for (int ii = 0; ii < t_at12.length(); ii++) {
                        sync.masa.discards12[ii] = t_at12.getString(ii);
                    }
                    JSONArray t_at23 = new JSONArray(jsonObject.getString("at23"));
                    sync.masa.discards23 = new String[t_at23.length()];
                    for (int ii = 0; ii < t_at23.length(); ii++) {
                        sync.masa.discards23[ii] = t_at23.getString(ii);
                    }
                    JSONArray t_at34 = new JSONArray(jsonObject.getString("at34"));
                    sync.masa.discards34 = new String[t_at34.length()];
                    for (int ii = 0; ii < t_at34.length(); ii++) {
                        sync.masa.discards34[ii] = t_at34.getString(ii);
                    }
                    JSONArray t_at41 = new JSONArray(jsonObject.getString("at41"));
                    sync.masa.discards41 = new String[t_at41.length()];
                    for (int ii = 0; ii < t_at41.length(); ii++) {
                        sync.masa.discards41[ii] = t_at41.getString(ii);
                    }
                    // The compare must come before boardVersion is overwritten below. For example,
                    // if boardVersion is 5 and "d" is "6", a "yenile" sync reloads the board and
                    // then stores 6.
                    if(sync.action.equals("yenile") && !jsonObject.getString("d").toString().equals("" + sync.masa.boardVersion)){
                        sync.masa.reloadBoard();
                    }
                    sync.masa.boardVersion = sync.masa.parseInt(jsonObject.getString("d").toString());
                    // Show the indicator dialog only once per table
                    SharedPreferences prefs = sync.masa.getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE);
                    // The table id is saved before gst is checked, so only the first response for
                    // a new table can open this dialog. Later responses for the same table skip
                    // the block even if indicatorPlayer stayed 0.
                    if(!prefs.getString("GostergeMasasi","").equals("" + sync.masa.tableId)){
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("GostergeMasasi", "" + sync.masa.tableId);
                        // commit writes the preference synchronously, before the dialog is shown.
                        editor.commit();
                        // indicatorPlayer is read from "gst" only while it is still 0. Values 1 to
                        // 4 select a player name, and any other positive value leaves the name
                        // empty.
                        if(sync.masa.indicatorPlayer == 0){
                            sync.masa.indicatorPlayer = sync.masa.parseInt(jsonObject.getString("gst").toString());
                            if(sync.masa.indicatorPlayer > 0){
                                String c = "";
                                if(sync.masa.indicatorPlayer == 1){c = sync.masa.player1Name;}
                                if(sync.masa.indicatorPlayer == 2){c = sync.masa.player2Name;}
                                if(sync.masa.indicatorPlayer == 3){c = sync.masa.player3Name;}
                                if(sync.masa.indicatorPlayer == 4){c = sync.masa.player4Name;}
                                // The message replaces every "0" character in the gostergekzn
                                // string with the chosen player's name.
                                AlertDialog.Builder ab = new AlertDialog.Builder(sync.masa)
                                        .setTitle(R.string.gosterge)
                                        .setCancelable(false)
                                        .setMessage((sync.masa.getString(R.string.gostergekzn)).replace("0",c));
                                LinearLayout newLayout = new LinearLayout(sync.masa);
                                newLayout.setOrientation(LinearLayout.HORIZONTAL);
                                newLayout.setGravity(Gravity.CENTER);
                                ImageView image = new ImageView(sync.masa);
                                // The drawable is looked up by name, built from tileColor plus
                                // tileNumber of the indicator tile. getIdentifier returns 0 when
                                // no such drawable exists.
                                image.setImageResource(sync.masa.getResources().getIdentifier(sync.masa.tileColor(sync.masa.indicatorTile) + sync.masa.tileNumber(sync.masa.indicatorTile), "drawable", sync.masa.getPackageName()));
                                image.setLayoutParams(new LinearLayout.LayoutParams(sync.masa.tileWidth, sync.masa.tileHeight));
                                newLayout.addView(image);
                                ab.setView(newLayout);
                                // This later call overrides the setCancelable(false) given to the
                                // builder above, so the dialog can be cancelled.
                                ab.setCancelable(true);
                                ab.setPositiveButton(R.string.tmm, new DismissClickListener(this));
                                ab.show();
                            }
                        }
                    }

                    // startGame runs only for "baslat" and always before drawBoard.
                    if(sync.action.equals("baslat")){
                        sync.masa.startGame();
                    }


                    sync.masa.drawBoard();
                }
            } catch (JSONException e) {
                // The error text depends on the action; other actions get no error message, only
                // the view reset.
                if(sync.action.equals("tasal")){sync.masa.showError(sync.masa.getString(R.string.hatatasalma));}
                if(sync.action.equals("tasat")){sync.masa.showError(sync.masa.getString(R.string.hatatasatma));}
                sync.masa.runOnUiThread(new PlaceViewRunnable(this));
            }
            // Reached after a normal parse, the moveLock skip and the JSONException branch, but
            // not after the game-over return.
            sync.masa.loadingView.setVisibility(View.INVISIBLE);
            sync.masa.loadingOverlay.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            // Failures in the JSONException branch or in the hiding above also land here.
            sync.masa.runOnUiThread(new ErrorPlaceViewRunnable(this));
        }
    }
}
