package com.talravan.superokey;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Handles a response that arrived but lacks "o1t" or "o4t". It shows the matching error, puts the
 * dragged tile back at its old margins, and re-enables input.
 */
class ErrorHandler implements Runnable {
    final TableRequest request;

    ErrorHandler(TableRequest request) {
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
                // Put the tile back at its original position
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.request.owner.tileWidth, this.request.owner.tileHeight);
                params.setMargins(this.request.marginLeft, this.request.marginTop, 0, 0);
                this.request.view.bringToFront();
                this.request.view.setLayoutParams(params);
            }
            // These steps run even when view is null, so the controls come back and the overlay is
            // cleared in every case. Any exception is swallowed, and if that happens
            // moveLock can stay set.
            this.request.owner.actionButton.setVisibility(View.VISIBLE);
            this.request.owner.actionPanel.setVisibility(View.VISIBLE);
            this.request.owner.loadingView.setVisibility(View.INVISIBLE);
            this.request.owner.loadingOverlay.setVisibility(View.INVISIBLE);
            this.request.owner.moveLock = 0;
        } catch (Exception unused) {
        }
    }
}
