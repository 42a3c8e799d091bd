/*
 * Robolectric tests that drive the rules page, the friends list, the invite screen, the win screen
 * and the two messaging services. Each test sets the stage by signing in and seeding shared
 * preferences, then builds the activity or service. Views filled from the server are awaited with
 * waitFor, and checks read views, started intents and posted notifications. The default locale is
 * global to the JVM, so tests that change it restore it in a finally block; otherwise later tests
 * would run in that locale.
 */
package com.talravan.superokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

public class ScreensTest extends AppTestBase {

    @Test
    public void howToPlayShowsTheRulesInTheDeviceLanguage() throws Exception {
        // With no account and nothing stored yet, the page still renders and shows a 0.
        assertNotNull(withText(start(HowToPlay.class, new Intent()).getWindow().getDecorView(), "0"));
        signIn();
        // The stored 1234 comes back as 1,234, so the page formats this text as a grouped number
        // rather than showing it verbatim.
        prefs().edit().putString("Adim", "Ada").putString("Hazine", "1234").commit();
        HowToPlay page = rotate(Robolectric.buildActivity(HowToPlay.class, new Intent()).setup());
        View root = page.getWindow().getDecorView();
        assertNotNull(withText(root, "Ada"));
        assertNotNull(withText(root, "1,234"));
        // Under the default English locale the English rules file is the one loaded.
        assertEquals("file:///android_asset/oyunkurallari_en.html", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The button labelled tmm closes the page.
        withText(root, page.getString(R.string.tmm)).performClick();
        assertTrue(page.isFinishing());

        // Saved so the finally block can put it back even if the assertion fails.
        Locale before = Locale.getDefault();
        // The language code alone, here tr, is enough to pick the _tr rules file.
        Locale.setDefault(new Locale("tr"));
        try {
            HowToPlay turkish = start(HowToPlay.class, new Intent());
            assertEquals("file:///android_asset/oyunkurallari_tr.html", shadowOf((WebView) turkish.findViewById(R.id.webView1)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void friendsAreListedByRankWithTheInviteButton() throws Exception {
        String me = signIn();
        String friend = newAccount().getString("pid");
        // Accepting the invitation links the two accounts: the new friend's id goes in ufs and k,
        // and this user's id goes in invid.
        call("https://game-api.example/okey/invitationaccepted.php?ufs=" + friend + "&k=" + friend + "&invid=" + me);
        prefs().edit().putString("ShortLink", "https://invite-link.example/abc").commit();
        Arkadaslarim friends = start(Arkadaslarim.class, new Intent());
        // Rows arrive after the server answers, so the test waits for exactly one.
        waitFor("the friends", () -> friends.friendsList.getChildCount() == 1);
        // The friends request must carry this user's id and the stored FBEToken.
        assertTrue(requested("friends.php?ufs=" + me + "&fbetoken=" + prefs().getString("FBEToken", "") + "&"));
        View row = friends.friendsList.getChildAt(0);
        // The single friend is ranked 1., and the chip count is shown grouped.
        assertNotNull(withText(row, "1."));
        assertNotNull(withText(row, "1,000"));
        // The header is shown because the list is not empty.
        assertEquals(View.VISIBLE, friends.textHead.getVisibility());
        View root = friends.getWindow().getDecorView();
        // The yenidavet button opens the invite screen.
        withText(root, friends.getString(R.string.yenidavet)).performClick();
        nextStarted(ArkadasDavet.class);
        withText(root, friends.getString(R.string.tmm)).performClick();
        assertTrue(friends.isFinishing());
    }

    @Test
    public void noFriendsShowTheEmptyTextAndNoInviteButton() throws Exception {
        signIn();
        Arkadaslarim friends = start(Arkadaslarim.class, new Intent());
        // With no friends, the empty text appears, no rows are added and the invite button is
        // absent.
        waitFor("the empty text", () -> friends.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(0, friends.friendsList.getChildCount());
        assertEquals(null, withText(friends.getWindow().getDecorView(), friends.getString(R.string.yenidavet)));
    }

    @Test
    public void theInviteScreenSharesTheStoredLink() throws Exception {
        signIn();
        prefs().edit().putString("ShortLink", "https://invite-link.example/abc").commit();
        // The stored ShortLink is what the screen shows, and it must still be there after rotate.
        ArkadasDavet invite = rotate(Robolectric.buildActivity(ArkadasDavet.class, new Intent()).setup());
        EditText link = first(invite.getWindow().getDecorView(), EditText.class);
        assertEquals("https://invite-link.example/abc", link.getText().toString());
        // TYPE_NULL makes the link field read-only while it still shows the text.
        assertEquals(InputType.TYPE_NULL, link.getInputType());
        withText(invite.getWindow().getDecorView(), invite.getString(R.string.hizlipaylas)).performClick();
        // The share is started for a result, so it appears in the for-result queue.
        Intent share = shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link follows a message and a blank line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttps://invite-link.example/abc"));
    }

    @Test
    public void theInviteScreenClosesWithoutALink() throws Exception {
        signIn();
        // With no ShortLink stored, the screen finishes during create alone.
        assertTrue(Robolectric.buildActivity(ArkadasDavet.class).create().get().isFinishing());
    }

    @Test
    public void theWinScreenCountsUpShowsTheRankAndCloses() throws Exception {
        signIn();
        // A 600-chip award on 400 old points should end at 1,000.
        YouWin win = start(YouWin.class, new Intent().putExtra("award", 600).putExtra("oldpoints", 400));
        // The count starts at the old points, padded with a space on each side.
        assertEquals(" 400 ", win.tvPoints.getText().toString());
        idle();
        // One idle pass moves 400 to 420, a step of 20 for this award.
        assertEquals(" 420 ", win.tvPoints.getText().toString());
        // Any digit in the header means the rank from siralama.php has arrived.
        waitFor("the rank", () -> win.tvHeader.getText().toString().matches(".*\\d.*"));
        assertTrue(requested("siralama.php"));
        // The screen closes itself once the count is done.
        waitFor("the win screen to close", win::isFinishing);
        assertEquals(" 1,000 ", win.tvPoints.getText().toString());
    }

    @Test
    public void theWinScreenCountsUpWithTheDeviceLocalesGrouping() throws Exception {
        signIn();
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            YouWin win = start(YouWin.class, new Intent().putExtra("award", 600).putExtra("oldpoints", 1000));
            idle();
            // French grouping puts a non-digit separator in the number, so only the digits are
            // compared: 1000 plus one step of 20 gives 1020.
            assertEquals("1020", win.tvPoints.getText().toString().replaceAll("\\D", ""));
            // After a single step the screen is still counting, so it has not closed.
            assertFalse(win.isFinishing());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void smallAwardsStepByOneAndOnlyCongratulate() throws Exception {
        signIn();
        YouWin win = start(YouWin.class, new Intent().putExtra("award", 5).putExtra("oldpoints", 10));
        idle();
        assertEquals(" 11 ", win.tvPoints.getText().toString());
        waitFor("the header", () -> win.tvHeader.getText().length() > 0);
        assertEquals(win.getString(R.string.tebrikler), win.tvHeader.getText().toString());
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensStart() throws Exception {
        Bundle data = new Bundle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with an empty data bundle posts no notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(manager).getNotification(0));
        data.putString("body", "Your table is ready");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Once a body is present, notification id 0 is posted with that body as its text.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Your table is ready", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens Start.
        assertEquals(Start.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aNewMessagingTokenIsStored() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("token-42");
        // The new token is stored under FirebaseToken.
        assertEquals("token-42", prefs().getString("FirebaseToken", ""));
    }
}
