/*
 * Runs on the UI thread after TableRequest got no response stream from openUrl. It shows the error
 * text for "tasal" or "tasat". When a tile view was dragged, it also erases that tile's saved
 * board slot and its "Tas_" counts in all three preference editors, then puts the view back at its
 * recorded margins. Last, it restores the action controls, hides both loading views and sets
 * moveLock to 0. Any exception stops the remaining steps and is swallowed.
 */
package com.talravan.superokey;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

class FallbackHandler implements Runnable {
    final TableRequest request;

    FallbackHandler(TableRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            if (this.request.type.equals("tasal")) {
                this.request.owner.showError(this.request.owner.getString(R.string.hatatasalma));
            }
            if (this.request.type.equals("tasat")) {
                this.request.owner.showError(this.request.owner.getString(R.string.hatatasatma));
            }
            if (this.request.view != null) {
                SharedPreferences.Editor editor = this.request.owner.boardEditor;
                // Clear the stored tile for the affected board slot
                if (this.request.owner.selectedCol == 0 && this.request.owner.selectedRow == 0) {
                    // The slot key is "col_row". A selected cell wins unless it is 0,0. For
                    // example, selectedCol 3 and selectedRow 2 clear "3_2", while 0,0 falls back
                    // to the request's own cell.
                    editor.putString(this.request.col + "_" + this.request.row, "");
                } else {
                    editor.putString(this.request.owner.selectedCol + "_" + this.request.owner.selectedRow, "");
                }
                // Each editor is committed right after its change, so the board slot is written
                // even if a later step throws.
                this.request.owner.boardEditor.commit();
                // With key "7", "Tas_7" is set to 0 in both the tile store and its backup, so the
                // two stay in step.
                this.request.owner.tileEditor.putInt("Tas_" + this.request.key, 0);
                this.request.owner.tileEditor.commit();
                this.request.owner.tileBackupEditor.putInt("Tas_" + this.request.key, 0);
                this.request.owner.tileBackupEditor.commit();
                // The new params replace the owner's shared tileParams field before being applied
                // to the view.
                this.request.owner.tileParams = new RelativeLayout.LayoutParams(this.request.owner.tileWidth, this.request.owner.tileHeight);
                this.request.owner.tileParams.setMargins(this.request.marginLeft, this.request.marginTop, 0, 0);
                this.request.view.bringToFront();
                this.request.view.setLayoutParams(this.request.owner.tileParams);
            }
            // These run whether or not a view was given.
            this.request.owner.actionButton.setVisibility(View.VISIBLE);
            this.request.owner.actionPanel.setVisibility(View.VISIBLE);
            this.request.owner.loadingView.setVisibility(View.INVISIBLE);
            this.request.owner.loadingOverlay.setVisibility(View.INVISIBLE);
            this.request.owner.moveLock = 0;
        } catch (Exception unused) {
        }
    }
}
