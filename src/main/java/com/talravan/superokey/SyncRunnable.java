/*
 * Performs one table sync. It shows progress, requests the table state for masa's user, table,
 * device and last message, and then posts a UI runnable chosen by the outcome. A null stream leads
 * to NetworkFailRunnable. A body containing both "o1t" and "o4t" goes to ParseResponseRunnable,
 * and any other body goes to PlaceViewHideRunnable. The action, view and margins held here are
 * read by all of those runnables.
 */
package com.talravan.superokey;

import android.view.View;

import java.io.InputStream;

class SyncRunnable implements Runnable {

    /**
     * action selects behaviour in the posted runnables ("baslat", "yenile", "tasal", "tasat"). The
     * view, if not null, is placed back at marginLeft/marginTop after the sync.
     */
    final String action;
    final View view;
    final int marginLeft;
    final int marginTop;
    final Masa masa;

    SyncRunnable(Masa masa, String action, View view, int marginLeft, int marginTop) {
        this.masa = masa;
        this.action = action;
        this.view = view;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
    }

    @Override
    public void run() {
        // Posted first, so the progress indicator is queued before any result runnable.
        masa.runOnUiThread(new ShowProgressRunnable(this));

        // The current time in milliseconds is added last, so two requests made in different
        // milliseconds never share a URL.
        String url = "https://game-server.example/okey/sync.php?ufs=" + masa.userId
                + "&fbetoken=" + masa.userToken + "&d=" + masa.deviceId + "&m=" + masa.tableId + "&f=" + masa.firstSync
                + "&k=" + masa.userId + "&sm=" + masa.lastMessageId + "&utsm=" + System.currentTimeMillis();
        // Fetch the current table state from the server
        InputStream is = masa.openUrl(url);
        if(is == null) {
            masa.runOnUiThread(new NetworkFailRunnable(this));
        } else {
            String response = Masa.readStream(is);
            // This is only a substring check: a body containing both keys but holding invalid JSON
            // is still passed on, and ParseResponseRunnable's JSONException branch handles it.
            if(response.contains("o1t") && response.contains("o4t")){
                masa.runOnUiThread(new ParseResponseRunnable(this, response));
            } else {
                masa.runOnUiThread(new PlaceViewHideRunnable(this));
            }
        }
    }
}
