/*
 * Shows the loading view and overlay when the sync action is "baslat". Other actions run with no
 * progress indicator. It is posted by SyncRunnable before the network request.
 */
package com.talravan.superokey;

import android.view.View;

class ShowProgressRunnable implements Runnable {

    private final SyncRunnable sync;

    ShowProgressRunnable(SyncRunnable sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        try {
            if(sync.action.equals("baslat")){
                sync.masa.loadingView.setVisibility(View.VISIBLE);
                sync.masa.loadingOverlay.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) { }
    }
}
