/*
 * Holds one move request: its type, task number, tile code, grid cell, the dragged view with its
 * original margins, and a preference key. run builds a GET URL for the type from the owner's user,
 * token, device and table ids plus a timestamp. It opens the URL through owner.openUrl and posts
 * one of three UI-thread handlers: ResponseParser on a usable reply, ErrorHandler on an unusable
 * one, FallbackHandler when no stream came back. Every handler reads its data back from this
 * object's final fields.
 */
package com.talravan.superokey;

import android.view.View;

import java.io.InputStream;

class TableRequest implements Runnable {
    final int col;
    final String key;
    final Masa owner;
    /**
     * The view is put back at these margins when the move fails.
     */
    final int marginLeft;
    final int marginTop;
    final int row;

    final String tas;
    final String taskNo;
    final String type;
    /**
     * Can be null. The handlers then skip moving the tile, and FallbackHandler skips its
     * preference clearing.
     */
    final View view;

    TableRequest(Masa owner, String type, String taskNo, String tas, int col, int row, View view, int marginLeft, int marginTop, String key) {
        this.owner = owner;
        this.type = type;
        this.taskNo = taskNo;
        this.tas = tas;
        this.col = col;
        this.row = row;
        this.view = view;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.key = key;
    }

    @Override
    public void run() {
        // "tasal" takes a tile, "tasat" discards one
        String str = "";
        // A type matching neither branch leaves str empty, and openUrl is still called with "".
        if (this.type.equals("tasal")) {
            str = 
                "https://game-server.example/okey/tasal.php?ufs=" + this.owner.userId +
                "&fbetoken=" + this.owner.userToken +
                "&d=" + this.owner.deviceId +
                "&m=" + this.owner.tableId +
                "&k=" + this.owner.userId +
                "&taskonumu=" + this.taskNo +
                "&tas=" + this.tas +
                "&utsm=" + System.currentTimeMillis();
        }
        // "tasat" also sends the owner's lower and upper rack params. utsm carries the current
        // time, so each URL differs.
        if (this.type.equals("tasat")) {
            str =
                "https://game-server.example/okey/tasat.php?ufs=" + this.owner.userId +
                "&fbetoken=" + this.owner.userToken +
                "&d=" + this.owner.deviceId +
                "&m=" + this.owner.tableId +
                "&k=" + this.owner.userId +
                "&taskonumu=" + this.taskNo +
                "&tas=" + this.tas +
                "&alt=" + this.owner.lowerRackParam +
                "&ust=" + this.owner.upperRackParam +
                "&utsm="+ System.currentTimeMillis();
        }
        InputStream responseStream = this.owner.openUrl(str);
        if (responseStream != null) {
            String response = Masa.readStream(responseStream);
            // The success test only checks that both substrings appear somewhere. A body that has
            // them but is not valid JSON reaches ResponseParser's JSON catch. Any other body goes
            // to ErrorHandler, which restores the tile without touching stored preferences.
            if (response.contains("o1t") && response.contains("o4t")) {
                this.owner.runOnUiThread(new ResponseParser(this, response));
                return;
            }
            this.owner.runOnUiThread(new ErrorHandler(this));
        } else {
            this.owner.runOnUiThread(new FallbackHandler(this));
        }
    }
}
