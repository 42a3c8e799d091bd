package com.talravan.superokey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/**
 * The app's start, as a phone would run it: the server stand-in, the device's ANDROID_ID, the
 * launcher activity Start, the main looper run while the app's threads answer, and each activity
 * the app asks for started with the intent it gave. It prints the visible texts of the screen it
 * reaches and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp-land")
public class AppRunner {

    /** Runs the app from the launcher until no screen has opened for quietMillis. */
    static Activity run(Intent launch, long quietMillis) throws Exception {
        GameServer.start();
        // Gives every media source a 60-second length so the app's sounds can be prepared under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        List<Activity> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(Start.class, launch).setup().get());
        Activity shown = null;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < quietMillis) {
            // Runs 100 ms of looper time, then sleeps 20 ms of real time so the app's own threads
            // can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Each started activity is built with the intent the app gave and put on top.
                screens.add(Robolectric.buildActivity(type, next).setup().get());
            }
            // a finished screen uncovers the one below it
            while (screens.size() > 1 && screens.get(screens.size() - 1).isFinishing()) screens.remove(screens.size() - 1);
            Activity top = screens.get(screens.size() - 1);
            if (top != shown) {
                shown = top;
                // The quiet period starts again whenever the top screen changes.
                last = System.currentTimeMillis();
            }
        }
        return shown;
    }

    static void texts(View view, StringBuilder out) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void start() throws Exception {
        // Stops once no new screen has come up for 8 seconds.
        Activity screen = run(new Intent(Intent.ACTION_MAIN), 8000);
        View root = screen.getWindow().getDecorView();
        StringBuilder out = new StringBuilder(screen.getClass().getSimpleName() + "\n");
        texts(root, out);
        System.out.println(out);
        // NATIVE graphics mode makes this draw real pixels. The target directory must already
        // exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
