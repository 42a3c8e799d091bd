/*
 * Runs on the UI thread when a sync response lacks the "o1t" or "o4t" markers, so it is never
 * parsed. It returns the tile view to its saved margins when moveLock is 0, hides the loading view
 * and overlay, and reloads the board for "baslat". Exceptions are caught and ignored.
 */
package com.talravan.superokey;

import android.view.View;
import android.widget.RelativeLayout;

class PlaceViewHideRunnable implements Runnable {

    private final SyncRunnable sync;

    PlaceViewHideRunnable(SyncRunnable sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        try{
            if(sync.view != null && sync.masa.moveLock == 0){
                sync.masa.tileParams = new RelativeLayout.LayoutParams(sync.masa.tileWidth, sync.masa.tileHeight);
                sync.masa.tileParams.setMargins(sync.marginLeft, sync.marginTop, 0, 0);
                sync.view.bringToFront();
                sync.view.setLayoutParams(sync.masa.tileParams);
            }
            sync.masa.loadingView.setVisibility(View.INVISIBLE);
            sync.masa.loadingOverlay.setVisibility(View.INVISIBLE);
            // For "baslat" the board is reloaded even though this response was not applied.
            if(sync.action.equals("baslat")) {
                sync.masa.reloadBoard();
            }
        } catch (Exception e){
        }
    }
}
