/*
 * Tests the launch screen, Start, against the local GameServer, one test per outcome of its
 * version check. A supported version stores a guest account and opens Home. An unsupported version
 * offers the store and exits. No answer, or a reply without the versions key, shows a tap-to-retry
 * status. Earlier accounts of the device show a picker that leads to Google sign-in. An invite
 * link stores the inviting friend. Changes to GameServer.supportedVersions, the okey.server
 * property and the security manager are made per test, and the last two are restored in finally
 * blocks.
 */
package com.talravan.superokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import gameserver.GameServer;

public class StartTest extends AppTestBase {

    /**
     * Builds Start through the base class helper with the given intent.
     */
    Start launch(Intent intent) {
        return start(Start.class, intent);
    }

    @Test
    public void aSupportedVersionStoresTheAccountAndOpensHome() throws Exception {
        Start start = launch(new Intent(Intent.ACTION_MAIN));
        // On a first launch, Home is told to show sign-in.
        Intent home = nextStarted(Home.class);
        assertEquals("ok", home.getStringExtra("ShowSignIn"));
        String user = prefs().getString("Username", "");
        assertTrue(user.startsWith("g_"));
        assertFalse(prefs().getString("Adim", "").isEmpty());
        assertFalse(prefs().getString("FBEToken", "").isEmpty());
        // The fallbacks differ from the expected values, so each check proves the key was written
        // at sign-up.
        assertEquals(0, prefs().getInt("pbef", -1));
        assertEquals(1, prefs().getInt("messaging", 0));
        assertEquals(0, prefs().getInt("DisAds", -1));
        assertEquals(1, prefs().getInt("KampanyaGoster", 0));
        // The toast is shown after the sign-in completes, so the test waits for it.
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Signed in as " + prefs().getString("Adim", ""), ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
    }

    @Test
    public void earlierAccountsOfTheDeviceShowThePicker() throws Exception {
        // Registering a version call for this device first gives it earlier accounts, so this
        // launch shows the picker instead of signing in.
        call("https://backend.example/okey/versionnew2.php?ufs=g_&pid=g_&d=" + device);
        ActivityController<Start> screen = Robolectric.buildActivity(Start.class, new Intent(Intent.ACTION_MAIN)).setup();
        Start start = screen.get();
        LinearLayout rows = start.findViewById(R.id.oldusers);
        // The three rows are the hangihesap header, then two more; the third row holds an account
        // with three children.
        waitFor("the picker", () -> rows.getChildCount() == 3);
        assertEquals(View.VISIBLE, start.findViewById(R.id.oldusersscroll).getVisibility());
        assertEquals(start.getString(R.string.hangihesap), ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).getText().toString());
        LinearLayout account = (LinearLayout) rows.getChildAt(2);
        assertEquals(3, account.getChildCount());
        assertTrue(((TextView) account.getChildAt(1)).getText().toString().contains("Chips: 1,000"));
        // No account is stored until one is picked.
        assertEquals("", prefs().getString("Username", ""));

        // The chip count 3000000000.5 exceeds the int range and has a fraction, and it must still
        // show as 3,000,000,000.5.
        start.showOldUsers(new JSONArray().put(new JSONObject().put("u", "Rich").put("p", "").put("t", "guest").put("c", "3000000000.5")));
        idle();
        LinearLayout rich = (LinearLayout) rows.getChildAt(rows.getChildCount() - 1);
        assertTrue(((TextView) rich.getChildAt(1)).getText().toString().contains("Chips: 3,000,000,000.5"));

        // After rotate the picker again has three rows, without the row added above.
        LinearLayout turned = rotate(screen).findViewById(R.id.oldusers);
        waitFor("the picker after turning", () -> turned.getChildCount() == 3);
    }

    @Test
    public void anUnsupportedVersionSendsToTheStoreAndCloses() throws Exception {
        // Only 999 is listed, so the check fails and the store dialog is shown.
        GameServer.supportedVersions = ",999,";
        Start start = launch(new Intent(Intent.ACTION_MAIN));
        waitFor("the store dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.yeniver), shadowOf(dialog).getMessage().toString());
        SecurityManager before = System.getSecurityManager();
        // Pressing the store button calls System.exit; this manager turns the exit into an
        // exception so the test JVM survives. Its empty checkPermission allows everything else,
        // including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        boolean exited = false;
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(exited);
        assertTrue(start.isFinishing());
        // The store intent points at this app's store page, and the account stored before the
        // verdict is kept.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.talravan.superokey", store.getDataString());
        assertFalse(prefs().getString("Username", "").isEmpty());
    }

    @Test
    public void noAnswerOffersATapThatRestarts() throws Exception {
        String server = System.getProperty("okey.server");
        // Nothing listens on port 1 of the loopback address, so the request gets no answer.
        System.setProperty("okey.server", "127.0.0.1:1");
        Start start;
        try {
            start = launch(new Intent(Intent.ACTION_MAIN));
            TextView status = start.findViewById(R.id.status);
            waitFor("the retry text", () -> status.getText().length() > 0);
        } finally {
            System.setProperty("okey.server", server);
        }
        // The status is looked up again, because the earlier variable ends with the try block.
        TextView status = start.findViewById(R.id.status);
        assertEquals(start.getString(R.string.tekrar2), status.getText().toString());
        // A tap on the retry text closes this screen and starts a new Start.
        status.performClick();
        assertTrue(start.isFinishing());
        assertEquals(Start.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleSignInFromTheAccountDialogRegistersAndOpensHome() throws Exception {
        call("https://backend.example/okey/versionnew2.php?ufs=g_&pid=g_&d=" + device);
        Start start = launch(new Intent(Intent.ACTION_MAIN));
        LinearLayout rows = start.findViewById(R.id.oldusers);
        waitFor("the picker", () -> rows.getChildCount() == 3);
        ((LinearLayout) rows.getChildAt(1)).getChildAt(0).performClick();
        start.getSignInButton().performClick();
        Intent signIn = shadowOf(start).getNextStartedActivityForResult().intent;
        // These extras stand for the profile the sign-in returns.
        Intent account = new Intent().putExtra("id", "google-" + device).putExtra("givenName", "Ada").putExtra("familyName", "Lovelace")
                .putExtra("email", "ada@example.org").putExtra("idToken", "token-1").putExtra("photoUrl", "https://game-api.example/photos/ada.png");
        shadowOf(start).receiveResult(signIn, Activity.RESULT_OK, account);
        nextStarted(Home.class);
        // The stored name is the given name and family name joined by a space.
        assertEquals("Ada Lovelace", prefs().getString("Adim", ""));
        // The signup request carries the account id in pn.
        assertTrue(requested("signupnew.php") && requested("&pn=google-" + device));
        String user = prefs().getString("Username", "");
        assertFalse(user.isEmpty());

        // The earlier dialog is dismissed so that the latest one is the account dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        start.showAccountDialog();
        // Confirming signs out: Username is cleared and Start is launched again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", prefs().getString("Username", ""));
        assertEquals(Start.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInviteLinkStoresTheFriend() throws Exception {
        // A link without the superokey parameter stores no friend.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite-link.example/tobR/")));
        idle();
        assertFalse(prefs().contains("MyFriendID"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite-link.example/tobR/?superokey=g_42"));
        launch(intent);
        // The superokey value is stored as MyFriendID.
        waitFor("the friend", () -> prefs().contains("MyFriendID"));
        assertEquals("g_42", prefs().getString("MyFriendID", ""));
    }

    @Test
    public void aReplyMissingAKeyOffersTheRetry() throws Exception {
        // With no versions value, the reply lacks that key, and Start shows the retry text without
        // storing an account.
        GameServer.supportedVersions = null;
        Start start = launch(new Intent(Intent.ACTION_MAIN));
        TextView status = start.findViewById(R.id.status);
        waitFor("the retry text", () -> status.getText().length() > 0);
        assertEquals(start.getString(R.string.tekrar2), status.getText().toString());
        assertEquals("", prefs().getString("Username", ""));
    }
}
