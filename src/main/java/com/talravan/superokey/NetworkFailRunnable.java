/*
 * Runs on the UI thread when SyncRunnable gets a null stream from openUrl. It does the same
 * recovery as ErrorPlaceViewRunnable but reads the SyncRunnable directly: it puts the tile view
 * back, hides the loading indicators and reloads the board for "baslat".
 */
package com.talravan.superokey;

import android.view.View;
import android.widget.RelativeLayout;

class NetworkFailRunnable implements Runnable{

    private final SyncRunnable sync;

    NetworkFailRunnable(SyncRunnable sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        try{
            if(sync.view != null && sync.masa.moveLock == 0){
                // A fresh LayoutParams of tile size is stored in masa.tileParams each time,
                // replacing the shared instance other runnables also write.
                sync.masa.tileParams = new RelativeLayout.LayoutParams(sync.masa.tileWidth, sync.masa.tileHeight);
                sync.masa.tileParams.setMargins(sync.marginLeft, sync.marginTop, 0, 0);
                sync.view.bringToFront();
                sync.view.setLayoutParams(sync.masa.tileParams);
            }
            sync.masa.loadingView.setVisibility(View.INVISIBLE);
            sync.masa.loadingOverlay.setVisibility(View.INVISIBLE);
            if(sync.action.equals("baslat")) {
                sync.masa.reloadBoard();
            }
        } catch (Exception e){}
    }
}
