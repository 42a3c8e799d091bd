/*
 * Runs on the UI thread after ParseResponseRunnable hits an exception other than JSONException. It
 * puts the tile view back at the sync request's saved margins, hides the loading view and overlay,
 * and reloads the board for the "baslat" action. Any exception thrown along the way is caught and
 * ignored.
 */
package com.talravan.superokey;

import android.view.View;
import android.widget.RelativeLayout;

class ErrorPlaceViewRunnable implements Runnable {

    private final ParseResponseRunnable parent;

    ErrorPlaceViewRunnable(ParseResponseRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try{
            // The view is moved only while moveLock is 0. A null view skips this step and goes
            // straight to hiding the loading indicators.
            if(parent.sync.view != null && parent.sync.masa.moveLock == 0){
                parent.sync.masa.tileParams = new RelativeLayout.LayoutParams(parent.sync.masa.tileWidth, parent.sync.masa.tileHeight);
                parent.sync.masa.tileParams.setMargins(parent.sync.marginLeft, parent.sync.marginTop, 0, 0);
                parent.sync.view.bringToFront();
                parent.sync.view.setLayoutParams(parent.sync.masa.tileParams);
            }
            parent.sync.masa.loadingView.setVisibility(View.INVISIBLE);
            parent.sync.masa.loadingOverlay.setVisibility(View.INVISIBLE);
            if(parent.sync.action.equals("baslat")) {
                parent.sync.masa.reloadBoard();
            }
        } catch (Exception e){}
    }
}
