/*
 * Posted from ParseResponseRunnable's JSONException branch. It puts the tile view back at the
 * request's margins when moveLock is 0 and reloads the board for "baslat". It does not hide the
 * loading indicators, because the caller does that after posting.
 */
package com.talravan.superokey;

import android.widget.RelativeLayout;

class PlaceViewRunnable implements Runnable {

    private final ParseResponseRunnable parent;

    PlaceViewRunnable(ParseResponseRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // There is no try block here, so an exception from these calls is not caught in this
        // class.
        if(parent.sync.view != null && parent.sync.masa.moveLock == 0){
            parent.sync.masa.tileParams = new RelativeLayout.LayoutParams(parent.sync.masa.tileWidth, parent.sync.masa.tileHeight);
            parent.sync.masa.tileParams.setMargins(parent.sync.marginLeft, parent.sync.marginTop, 0, 0);
            parent.sync.view.bringToFront();
            parent.sync.view.setLayoutParams(parent.sync.masa.tileParams);
        }
        if(parent.sync.action.equals("baslat")) {
            parent.sync.masa.reloadBoard();
        }
    }
}
