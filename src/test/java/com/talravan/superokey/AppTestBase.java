package com.talravan.superokey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.Auth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** The host's part for the tests: the server stand-in, a device of its own for each test, and waiting for the app's threads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h480dp-land")
public abstract class AppTestBase {
    /**
     * Counts devices across tests in one run; together with nanoTime, it keeps each test's
     * ANDROID_ID distinct.
     */
    static int devices;
    Application app;
    String device;

    @Before
    public void setUpHost() throws Exception {
        GameServer.start();
        // These server settings are static and outlive a test, so each test sets them again.
        GameServer.botDelayMillis = 0;
        GameServer.pileSize = 48;
        GameServer.supportedVersions = ",1,";
        // The billing flow reports USER_CANCELED, and sign-in is cleared, unless a test changes
        // them.
        BillingClient.flowResponse = BillingClient.BillingResponseCode.USER_CANCELED;
        Auth.GoogleSignInApi.signOut(null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app = RuntimeEnvironment.getApplication();
        device = "device-" + ++devices + "-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
    }

    /** A GET to one of the app's hosts, through the same setting the app uses. */
    static JSONObject call(String url) throws Exception {
        // A reply other than 2xx makes openStream throw. The body is read as UTF-8 JSON.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** A new guest account for a device of its own; its reply. */
    static JSONObject newAccount() throws Exception {
        // The device id differs on every call, so each call gives a fresh account not tied to this
        // test's device.
        return call("https://backend.example/okey/versionnew2.php?ufs=g_&pid=g_&d=other-" + System.nanoTime());
    }

    /** Stores a new account for this device as Start does, and returns its id. */
    String signIn() throws Exception {
        JSONObject reply = call("https://backend.example/okey/versionnew2.php?ufs=g_&pid=g_&d=" + device);
        // These are the keys Masa reads for userId and userToken.
        prefs().edit().putString("Username", reply.getString("pid")).putString("Adim", reply.getString("pn"))
                .putString("FBEToken", reply.getString("fbetoken")).commit();
        return reply.getString("pid");
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE);
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** Runs the main looper while the app's threads answer, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            // Gives up after 600 rounds of at least 120 ms each, about 72 seconds.
            assertTrue("waited for " + what, tries < 600);
            idle();
        }
    }

    Intent nextStarted(Class<?> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            // Started activities of other types are taken off the queue and lost while waiting.
            next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName());
        });
        return next[0];
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Turns the device to portrait, a change the screens handle themselves; the screen after it. */
    static <T extends Activity> T rotate(ActivityController<T> screen) throws InterruptedException {
        // Copies the current configuration so only the orientation changes.
        Configuration portrait = new Configuration(screen.get().getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        screen.configurationChange(portrait);
        idle();
        // The activity is read after the change, so the caller gets the one in place, whether it
        // was kept or recreated.
        return screen.get();
    }

    /** The first view under root showing the text, or null. */
    static View withText(View root, String text) {
        // Matches the trimmed text exactly. Visibility is not checked.
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The first view under root of the type, or null. */
    static <T extends View> T first(View root, Class<T> type) {
        // Searches depth-first, and root itself counts.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static boolean requested(String part) {
        // Reads under the list's lock. A match is any request containing part as a substring.
        synchronized (GameServer.requests) {
            for (String r : GameServer.requests) if (r.contains(part)) return true;
        }
        return false;
    }
}
