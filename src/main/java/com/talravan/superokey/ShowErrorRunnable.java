package com.talravan.superokey;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Reports a failed tile draw or discard, puts the tile back, shows the action controls again and
 * clears moveLock.
 */
class ShowErrorRunnable implements Runnable {

    private final ResponseParser parser;

    ShowErrorRunnable(ResponseParser parser) {
        this.parser = parser;
    }

    @Override
    public void run() {
        try{
            if(parser.request.action.equals("tasal")){parser.request.masa.showError(parser.request.masa.getString(R.string.hatatasalma));}
            if(parser.request.action.equals("tasat")){parser.request.masa.showError(parser.request.masa.getString(R.string.hatatasatma));}
            // Unlike the other recovery runnables, this repositions the tile whatever the moveLock
            // value is.
            if(parser.request.view != null){
                parser.request.masa.tileParams = new RelativeLayout.LayoutParams(parser.request.masa.tileWidth, parser.request.masa.tileHeight);
                parser.request.masa.tileParams.setMargins(parser.request.marginLeft, parser.request.marginTop, 0, 0);
                parser.request.view.bringToFront();
                parser.request.view.setLayoutParams(parser.request.masa.tileParams);
            }
            parser.request.masa.actionButton.setVisibility(View.VISIBLE);
            parser.request.masa.actionPanel.setVisibility(View.VISIBLE);
            parser.request.masa.loadingView.setVisibility(View.INVISIBLE);
            parser.request.masa.loadingOverlay.setVisibility(View.INVISIBLE);
            // moveLock is cleared last, after the controls are visible again, so later syncs may
            // change the table again.
            parser.request.masa.moveLock = 0;
        } catch (Exception e){}
    }
}
