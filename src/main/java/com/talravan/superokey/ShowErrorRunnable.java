/*
 * UI-thread error handler for a ResponseParser request. For "tasal" or "tasat" it shows the
 * matching error text. It then puts the request's view back at its margins, shows the action
 * button and panel, hides the loading indicators and clears moveLock. Any exception stops the
 * remaining steps silently.
 */
package com.talravan.superokey;

import android.view.View;
import android.widget.RelativeLayout;

class ShowErrorRunnable implements Runnable {

    private final ResponseParser parser;

    ShowErrorRunnable(ResponseParser parser) {
        this.parser = parser;
    }

    @Override
    public void run() {
        try{
            if(parser.request.type.equals("tasal")){parser.request.owner.showError(parser.request.owner.getString(R.string.hatatasalma));}
            if(parser.request.type.equals("tasat")){parser.request.owner.showError(parser.request.owner.getString(R.string.hatatasatma));}
            // Unlike the SyncRunnable-based runnables, this step does not check moveLock before
            // moving the view.
            if(parser.request.view != null){
                parser.request.owner.tileParams = new RelativeLayout.LayoutParams(parser.request.owner.tileWidth, parser.request.owner.tileHeight);
                parser.request.owner.tileParams.setMargins(parser.request.marginLeft, parser.request.marginTop, 0, 0);
                parser.request.view.bringToFront();
                parser.request.view.setLayoutParams(parser.request.owner.tileParams);
            }
            parser.request.owner.actionButton.setVisibility(View.VISIBLE);
            parser.request.owner.actionPanel.setVisibility(View.VISIBLE);
            parser.request.owner.loadingView.setVisibility(View.INVISIBLE);
            parser.request.owner.loadingOverlay.setVisibility(View.INVISIBLE);
            // moveLock is cleared last, so if anything above throws it stays set.
            parser.request.owner.moveLock = 0;
        } catch (Exception e){}
    }
}
