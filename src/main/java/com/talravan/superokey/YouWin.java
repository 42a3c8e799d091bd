/*
 * Shows a reward screen that counts a point total up from the old points to old points plus
 * reward, while a looping sound plays, a frame animation runs and chip images scatter near the
 * bottom. onCreate reads both numbers from the launching intent, picks a count duration from the
 * reward size, builds the views in code and posts countTask, which reschedules itself every 100 ms
 * on the main thread and reads the current value back from tvPoints' text each time. When the
 * target is reached the animation stops, the number zooms and finishTask closes the screen 2 s
 * later. At the same time a background thread fetches a rank with openStream and
 * convertStreamToString and, if a JSON "sira" value arrives, puts it into the header on the UI
 * thread. onDestroy removes both pending runnables and releases the player.
 */
package com.talravan.superokey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;


public class YouWin extends AppCompatActivity {
	TextView tvHeader;
	TextView tvPoints;
	/**
	 * Amount added to the old points, read from the "award" extra; it also selects toplamsuretik
	 * and sets the per-tick step.
	 */
	int reward = 0;
	/**
	 * Overwritten in onCreate by reward tier; only its hundredth is used, as the number of 100 ms
	 * ticks the count-up aims for, so 2000 means about 20 ticks.
	 */
	int toplamsuretik=2000;

    /**
     * Starting value of the counter, read from the "oldpoints" extra; the count ends at eskipuanim
     * + reward.
     */
    int eskipuanim;
	RelativeLayout ekran;

	private Handler finishHandler;
	private Runnable finishTask;

	private Handler countHandler;
	private Runnable countTask;

    Animation zoomAnim;
    AnimationDrawable frameAnimation;
    ImageView iwRain;

    /**
     * Pixel sizes read once in onCreate; every text size, margin and chip position below is a
     * fraction of them.
     */
    int screenWidth, screenHeight;

	/**
	 * Shared by playLoop, countTask and onDestroy, each of which checks it for null before
	 * stopping it.
	 */
	MediaPlayer mp;
    String username = null;
    String fbetoken = "";
    String deviceid = "";


    /**
     * If reading fails part way, whatever was read so far is returned; the stream is closed in
     * every case, so callers must not reuse it.
     */
    private static String convertStreamToString(InputStream is) {
        /*
        * To convert the InputStream to String we use the
        * BufferedReader.readLine()
        * method. We iterate until the BufferedReader return
        * null which means
        * there's no more data to read. Each line will
        * appended to a StringBuilder
        * and returned as String.
        */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // readLine already drops line endings, so this removes the "\n" added per line and any
        // stray "\r\n", leaving a single line with no breaks.
        return sb.toString().replaceAll("(\r\n|\n)","");
    }

    /**
     * Groups digits for the device locale after parseScore, e.g. "1234567" gives "1,234,567" in an
     * English locale and "1.234.567" in a German one; null or "" gives "0", and other non-numeric
     * text throws NumberFormatException.
     */
    public String formatNumber(String snayi)
    {
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        return formatter.format(parseScore(snayi));
    }



    /**
     * Any previous player is stopped and released before a new one is created, so two loops never
     * play at once. The new sound loops until it is stopped.
     */
    public void playLoop(int loopID) {
        if(mp!=null) {
            mp.setLooping(false);
            mp.stop();
            mp.reset();
            mp.release();
        }
        mp = MediaPlayer.create(this, loopID);
        mp.setLooping(true);
        mp.start();
    }

    /**
     * Returns a buffered body stream only for HTTP 200; any other status, a timeout or any
     * exception yields null, which the caller treats as "no data". Closing the stream is left to
     * the caller.
     */
    public InputStream openStream(final String _url) {
        InputStream istream = null;
        int responseCode ;
        try {
            URL targetUrl =new URL(_url);
            HttpURLConnection httpConnection = (HttpURLConnection)targetUrl.openConnection();
            // Each timeout is one second, so a slow server quickly produces null rather than
            // blocking the thread for long.
            httpConnection.setConnectTimeout(1000);
            httpConnection.setReadTimeout(1000);
            httpConnection.setRequestMethod("GET");
            responseCode = httpConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                istream = new BufferedInputStream(httpConnection.getInputStream());
            }
        } catch (Exception exception) {
        }
        return istream;
    }

    /**
     * Treats null or "" as 0; anything else goes to Integer.parseInt, so a leading sign is
     * accepted while other characters or values beyond int range throw NumberFormatException.
     */
    public int parseScore(String stscore)
    {
        if(stscore==null || stscore.equals(""))
            stscore = "0";
        return Integer.parseInt(stscore);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changing the configuration builds the screen again, views built in code included.
        recreate();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // On every API level except 26 the screen is forced to landscape; on 26 the orientation is
        // left unchanged.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

		setContentView(R.layout.activity_youwin);

		FirebaseAnalytics.getInstance(this);

        // The stored username (null if absent) and token ("" if absent) are only used as query
        // parameters for the rank request.
        SharedPreferences prefs = getSharedPreferences("SuperOkeyUserDataNew", MODE_PRIVATE);
        username = prefs.getString("Username", null);
        fbetoken = prefs.getString("FBEToken", "");

        deviceid  = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		Intent i = getIntent();
		// Missing extras give 0 for both values.
		reward = i.getIntExtra("award", 0);
        eskipuanim = i.getIntExtra("oldpoints", 0);

        // Bounds are inclusive: 100 maps to 2000, 101 and 1000 to 3000, 5000 to 6000, anything
        // larger to 10000; zero or negative rewards also get 2000.
        if (reward <= 100)
            toplamsuretik = 2000;
        else if (reward <= 1000)
            toplamsuretik = 3000;
        else if (reward <= 5000)
            toplamsuretik = 6000;
        else
            toplamsuretik = 10000;

        zoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);

		ekran=(RelativeLayout)findViewById(R.id.Ekran);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        iwRain = new ImageView(this);
        iwRain.setBackgroundResource(R.drawable.rain);
        // Full width and 19/20 of the screen height, anchored at the top since no rule is added.
        RelativeLayout.LayoutParams rainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight*19/20);
        iwRain.setLayoutParams(rainParams);
        iwRain.setOnTouchListener(null);
        ekran.addView(iwRain);

        // The rain background must be an AnimationDrawable, otherwise this cast throws.
        frameAnimation = (AnimationDrawable) iwRain.getBackground();
        frameAnimation.start();



        tvHeader = new TextView(this);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // For a 1080 px tall screen this gives a 77 px top margin and 60 px text.
        headerParams.setMargins(0, screenHeight/14, 0, 0);
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight/18);
        tvHeader.setTypeface(null, Typeface.BOLD);
        tvHeader.setTextColor(Color.parseColor("#fffe99"));
        tvHeader.setGravity(Gravity.CENTER);
        tvHeader.setLayoutParams(headerParams);
        tvHeader.setText("");
        ekran.addView(tvHeader);

        tvPoints = new TextView(this);
        RelativeLayout.LayoutParams pointsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pointsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // For a 1080 px tall screen the text is 108 px high with a 77 px bottom margin.
        pointsParams.setMargins(0, 0, 0, screenHeight / 14);
        tvPoints.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 10);
        tvPoints.setTypeface(null, Typeface.BOLD);
        tvPoints.setBackgroundColor(Color.BLACK);
        tvPoints.setTextColor(Color.WHITE);
        tvPoints.setAlpha(0.5f);
        tvPoints.setGravity(Gravity.CENTER);
        tvPoints.setLayoutParams(pointsParams);
        // The spaces on both sides are padding; countTask strips them together with the grouping
        // separators when reading the value back.
        tvPoints.setText(" " + formatNumber(eskipuanim+"") + " ");
        ekran.addView(tvPoints);

        playLoop(R.raw.counting);


		// Posted once, when the count-up ends; onDestroy removes it if it is still pending.
		finishHandler = new Handler();
		finishTask = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};

        // Counts the points up step by step, scattering chips, until the new total is reached
        countHandler = new Handler();
        countTask = new Runnable() {
            @Override
            public void run() {
                // Once finish() has been called, further ticks change nothing and do not
                // reschedule.
                if (!isFinishing()) {
                    int point = 0;
                    try {
                        // The displayed text carries locale grouping separators and padding
                        // spaces, so every character that is not a digit is stripped before
                        // parsing it back to a number. If the text still cannot be parsed, the
                        // activity finishes and point stays 0 for this tick.
                        point = parseScore(tvPoints.getText().toString().replaceAll("\\P{Nd}", ""));
                    } catch (NumberFormatException e) {
                        finish();
                    }
                    // Example: reward 500 gives toplamsuretik 3000, 3000/100 = 30 ticks, step
                    // 500/30 = 16, so from 1000 the counter shows 1016, 1032 and so on.
                    int step = (reward / (toplamsuretik / 100));
                    // Keeps the counter moving when the reward is smaller than the tick count,
                    // e.g. 15/20 = 0 becomes 1. With reward 0 the first tick already meets the
                    // target.
                    if (step == 0) step = 1;
                    tvPoints.setText(" " + formatNumber((point + step) + "") + " ");

                    // Overshoot from the last step is hidden by writing the exact target: with
                    // 1000 + 500 and step 16, after 1496 the next sum is 1512, which is replaced
                    // by 1500.
                    if (((point + step) >= (reward + eskipuanim)))
                    {
                        tvPoints.setText(" " + formatNumber((reward + eskipuanim) + "") + " ");
                        frameAnimation.stop();
                        iwRain.setVisibility(View.GONE);
                        tvPoints.startAnimation(zoomAnim);
                        // No new countTask is posted in this branch, so the loop ends here and the
                        // screen closes two seconds later.
                        finishHandler.postDelayed(finishTask, 2000);
                        // The player is only stopped and reset here; release happens in onDestroy.
                        if(mp!=null) {
                            mp.setLooping(false);
                            mp.stop();
                            mp.reset();
                        }
                    } else {
                        // Three chips are added per tick and never removed, so they pile up until
                        // the screen closes; each picks one of five images uniformly via
                        // nextInt(5)+1.
                        Random rnd = new Random();
                        final ImageView iwc = new ImageView(YouWin.this);
                        final RelativeLayout.LayoutParams paramscip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int ri = rnd.nextInt(5) + 1;
                        if (ri == 1)
                            iwc.setImageResource(R.drawable.cip1);
                        if (ri == 2)
                            iwc.setImageResource(R.drawable.cip2);
                        if (ri == 3)
                            iwc.setImageResource(R.drawable.cip3);
                        if (ri == 4)
                            iwc.setImageResource(R.drawable.cip4);
                        if (ri == 5)
                            iwc.setImageResource(R.drawable.cip5);
                        int cipdim = screenHeight/12;
                        paramscip.width = cipdim;
                        paramscip.height = cipdim;
                        // x falls in [cipdim/4, screenWidth - cipdim) and y in the bottom fifth;
                        // for 1920x1080, cipdim is 90, x is 22 to 1829 and y is 864 to 989.
                        paramscip.setMargins(rnd.nextInt(screenWidth - cipdim - cipdim / 4) + cipdim / 4, rnd.nextInt(screenHeight - cipdim - screenHeight * 8 / 10) + screenHeight * 8 / 10, 0, 0);
                        iwc.setLayoutParams(paramscip);
                        ekran.addView(iwc);

                        final ImageView iwc2 = new ImageView(YouWin.this);
                        final RelativeLayout.LayoutParams paramscip2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        rnd = new Random();
                        ri = rnd.nextInt(5) + 1;
                        if (ri == 1)
                            iwc2.setImageResource(R.drawable.cip1);
                        if (ri == 2)
                            iwc2.setImageResource(R.drawable.cip2);
                        if (ri == 3)
                            iwc2.setImageResource(R.drawable.cip3);
                        if (ri == 4)
                            iwc2.setImageResource(R.drawable.cip4);
                        if (ri == 5)
                            iwc2.setImageResource(R.drawable.cip5);

                        paramscip2.width = cipdim;
                        paramscip2.height = cipdim;
                        paramscip2.setMargins(rnd.nextInt(screenWidth - cipdim - cipdim / 4) + cipdim / 4, rnd.nextInt(screenHeight - cipdim - screenHeight * 8 / 10) + screenHeight * 8 / 10, 0, 0);
                        iwc2.setLayoutParams(paramscip2);
                        ekran.addView(iwc2);

                        final ImageView iwc3 = new ImageView(YouWin.this);
                        final RelativeLayout.LayoutParams paramscip3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        rnd = new Random();
                        ri = rnd.nextInt(5) + 1;
                        if (ri == 1)
                            iwc3.setImageResource(R.drawable.cip1);
                        if (ri == 2)
                            iwc3.setImageResource(R.drawable.cip2);
                        if (ri == 3)
                            iwc3.setImageResource(R.drawable.cip3);
                        if (ri == 4)
                            iwc3.setImageResource(R.drawable.cip4);
                        if (ri == 5)
                            iwc3.setImageResource(R.drawable.cip5);

                        paramscip3.width = cipdim;
                        paramscip3.height = cipdim;
                        paramscip3.setMargins(rnd.nextInt(screenWidth - cipdim - cipdim / 4) + cipdim / 4, rnd.nextInt(screenHeight - cipdim - screenHeight * 8 / 10) + screenHeight * 8 / 10, 0, 0);
                        iwc3.setLayoutParams(paramscip3);
                        ekran.addView(iwc3);

                        // Children added later draw on top, so the points box is raised again
                        // after this tick's chips to stay visible.
                        tvPoints.bringToFront();

                        countHandler.postDelayed(countTask, 100);
                    }
                }
            }
        };
        // Starts the count 100 ms after creation; each later tick is scheduled by countTask
        // itself.
        countHandler.postDelayed(countTask, 100);

        // The request runs off the main thread because Android rejects network access there; every
        // view change goes back through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                // A null username ends up as the text "null" in the query; the current time makes
                // each request URL different.
                final String scuri = "https://games-server.example/okey/siralama.php?ufs="+username+"&fbetoken="+ fbetoken+"&d="+deviceid+"&k="+username + "&utsm=" + System.currentTimeMillis();
                InputStream sistream = openStream(scuri);
                // With no stream (non-200, timeout or error) the header keeps its empty text.
                if (sistream != null) {
                    String result = convertStreamToString(sistream);
                    try {
                        JSONObject dataJsonObj = new JSONObject(result);
                        // getString throws JSONException when "sira" is missing, which leads to
                        // the plain congratulation header.
                        final String siran = dataJsonObj.getString("sira");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Rewards above 10 get one of five randomly chosen messages with
                                // "xxx" replaced by the rank; rewards of 10 or less get the plain
                                // message without the rank.
                                if(reward > 10)
                                {
                                    int pick = new Random().nextInt(5)+1;
                                    if(pick==1)
                                        tvHeader.setText(getString(R.string.cokiyi1).replace("xxx",siran));
                                    else if(pick==2)
                                        tvHeader.setText(getString(R.string.cokiyi2).replace("xxx",siran));
                                else  if(pick==3)
                                        tvHeader.setText(getString(R.string.cokiyi3).replace("xxx",siran));
                                else  if(pick==4)
                                        tvHeader.setText(getString(R.string.cokiyi4).replace("xxx",siran));
                                else
                                        tvHeader.setText(getString(R.string.cokiyi5).replace("xxx",siran));

                                }
                                else
                                {
                                    tvHeader.setText(getString(R.string.tebrikler));
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // Any parse failure or other exception sets the plain congratulation text,
                        // so the header never stays empty once a body was received.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvHeader.setText(getString(R.string.tebrikler));
                            }
                        });
                    }
                    catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvHeader.setText(getString(R.string.tebrikler));
                            }
                        });
                    }
                }
            }
        }).start();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both runnables are removed so neither touches views or calls finish after the activity
		// is destroyed.
		finishHandler.removeCallbacks(finishTask);
        countHandler.removeCallbacks(countTask);
        // The counting sound is stopped here in case the activity is closed before the count-up
        // ends, and its player is released.
        if(mp!=null){
            mp.setLooping(false);
            mp.stop();
            mp.reset();
            mp.release();
        }
	}

	/**
	 * Only delegates to the superclass; no key is handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
