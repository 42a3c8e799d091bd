/*
 * Shows the game rules in a WebView, picking the Turkish or English HTML asset by device language,
 * on a screen with a score bar (stored player name and treasure), an image of tiles, a logo and a
 * back button. onCreate reads the saved player data, derives every size from the screen metrics,
 * then lays out the views; addBackButton needs ekran and unit to be set, so it runs last in
 * onCreate. One SoundPool is created in onCreate, used by playSound and released in onDestroy. A
 * configuration change rebuilds the whole activity.
 */
package com.talravan.superokey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.util.Locale;

public class HowToPlay extends AppCompatActivity{

	WebView webView;
	String username, displayName;
	int treasure;
	TextView treasureView;
	LinearLayout scoreLayout;
	private SoundPool soundPool;
	private AudioManager audioManager;
	RelativeLayout.LayoutParams scoreParams;
	RelativeLayout ekran;
	/**
	 * kolonGenisligi is a third of the screen width and unit a fifth of that, so a width of 1080
	 * gives 360 and 72.
	 */
	int unit, kolonGenisligi, ekranYukseklik;
	int ekranGenislik;
	FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Goes back the same way as the system Back key.
	 */
	public void GeriDon(View v) 
	{
		super.onBackPressed();
	}

	public void addBackButton()
	{
		// The button is one unit high with an eighth of a unit on each side, so a unit of 72 gives
		// 9-pixel margins.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT,unit);
		buttonParams.setMargins(unit/8, 0, unit/8, 0);
		LinearLayout mainLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mainLayoutParams.setMargins(0,0, 20, 20);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setAlpha(0.9f);		

		Button back = new Button(this, null,R.style.ButtonText);
		back.setBackgroundResource(R.drawable.yellow_button);
		back.setGravity(Gravity.CENTER);
		back.setTextColor(Color.WHITE);
		back.setText(getString(R.string.tmm));
		back.setTypeface(null, Typeface.BOLD);
		// Integer division sets the text size, so a unit of 72 gives 6 sp.
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, unit/12);

		Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.goback);
		// The back icon is a square two fifths of a unit wide, 28 pixels for a unit of 72.
		Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, unit*2/5, unit*2/5, true);
		Drawable drawable = new BitmapDrawable(getResources(), bMapScaled);
		back.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		back.setLayoutParams(buttonParams);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.okeymessage);
				HowToPlay.this.finish();	
			}
		});

		mainLayout.addView(back);
		ekran.addView(mainLayout);

	}


	public String formatNumber(String value) 
	{
		Locale currentLocale = Locale.getDefault();
		// Adds the locale's grouping, so "1234567" reads "1,234,567" under an English locale.
		return NumberFormat.getNumberInstance(currentLocale).format(parseIntOrZero(value));
	}

	public void playSound(int res) 
	{
		// Each call loads the clip again, and the listener plays it only once loading has
		// finished, because an ID cannot be played before its load completes.
		final int soundID = soundPool.load(this, res, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) 
			{
				int streamVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				HowToPlay.this.soundPool.play(soundID, streamVolume, streamVolume, 1, 0, 1f);

			}
		});

	}

	public int parseIntOrZero(String num) {
		// Null and empty text count as 0, while other text that is not a whole number makes
		// parseInt throw NumberFormatException.
		if(num==null || num.equals(""))
			num="0";

		return Integer.parseInt(num);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// The screen is built again, so the views added in onCreate and their sizes follow the new
		// screen metrics.
		recreate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howtoplay);
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setCurrentScreen(this, "Okey-HowToPlay", null);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		// The same preferences file holds the Firebase token saved by the messaging service;
		// Hazine is stored as text and parsed here.
		SharedPreferences user =this.getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE); 
		username=user.getString("Username", "");
		displayName=user.getString("Adim", "");
		treasure=parseIntOrZero(user.getString("Hazine", "0"));


		ekran=(RelativeLayout)findViewById(R.id.Ekran);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		
		ekranGenislik=width;
		ekranYukseklik =height;

		kolonGenisligi = width/3;
		unit=kolonGenisligi/5;

		// kolonGenisligi/15 is already an integer division, so a column of 360 gives 24 pixels of
		// padding.
		int padstd=Math.round(kolonGenisligi/15);

		scoreLayout = new LinearLayout(HowToPlay.this);
		scoreLayout.setAlpha(0.9f);
		// The score bar is one column wide and one unit high, 360 by 72 for a 1080-pixel-wide
		// screen.
		scoreParams = new RelativeLayout.LayoutParams(kolonGenisligi,kolonGenisligi/5);
		scoreParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scoreParams.setMargins(20, 0, 0,0);
		scoreLayout.setLayoutParams(scoreParams);
		scoreLayout.setBackgroundResource(R.drawable.puanbg);
		scoreLayout.setOrientation(LinearLayout.HORIZONTAL);
		ekran.addView(scoreLayout);//scoreArea  ekle


		LinearLayout scoreLayout2 = new LinearLayout(HowToPlay.this);
		LinearLayout.LayoutParams mainparam =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		scoreLayout2.setLayoutParams(mainparam);
		scoreLayout2.setPadding(padstd, 10, padstd, 0);
		scoreLayout2.setOrientation(LinearLayout.HORIZONTAL);
		scoreLayout.addView(scoreLayout2);//scoreArea2  ekle


		TextView nick = new TextView(HowToPlay.this);
		// When displayName is empty, the Username value is used, and a missing Username shows
		// nothing. Either name is cut to 9 characters plus "...".
		nick.setText(""+ (displayName.equals("")?
						(username.length()<=9?username:username.substring(0,9)+"..."):
						(displayName.length()<=9?displayName:displayName.substring(0,9)+"...")));
		

		// The name and the treasure use the same size, 360/42 = 8 sp for a 360-pixel column.
		nick.setTextSize(TypedValue.COMPLEX_UNIT_SP,kolonGenisligi/42);
		nick.setSingleLine();
		nick.setTextColor(Color.WHITE);
		nick.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams nickLayoutParams =new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
		nick.setLayoutParams(nickLayoutParams);
		scoreLayout2.addView(nick);//nick  ekle


		float d= this.getResources().getDisplayMetrics().scaledDensity;

		// Integer division comes first, so a 360 column with a scaledDensity of 3 gives 12 × 3 =
		// 36 pixels, which keeps the icon in step with the text scale.
		int size=(int)(d*(kolonGenisligi/30));
		Bitmap  bMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hazine);
		Bitmap  bMapScaled = Bitmap.createScaledBitmap(bMap, size, size, true);
		Drawable  drawable=new BitmapDrawable(this.getResources(),bMapScaled);

		treasureView = new TextView(HowToPlay.this);
		// The trailing space keeps the number apart from the icon drawn on its right.
		treasureView.setText(formatNumber(""+treasure)+ " ");
		treasureView.setTextColor(Color.parseColor("#fffe99"));
		treasureView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		treasureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, kolonGenisligi/42);
		treasureView.setSingleLine();
		treasureView.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable, null);

		LinearLayout.LayoutParams treasureViewLayoutParams =new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
		treasureView.setLayoutParams(treasureViewLayoutParams);
		scoreLayout2.addView(treasureView);//treasureView  ekle

		webView = (WebView) findViewById(R.id.webView1);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {  
			// jelly bean or above
			webView.setBackgroundColor(Color.TRANSPARENT);
		}
		// Consuming the long press, together with setLongClickable(false), keeps text selection
		// and the context menu out of the rules page.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		webView.setLongClickable(false);
		// The rules take the middle four sixths of the screen height between margins of one sixth,
		// so a height of 1920 gives 1280 pixels with 320 above and below.
		RelativeLayout.LayoutParams WebParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
				,ekranYukseklik*4/6);
		WebParams.setMargins(20,ekranYukseklik/6,20,ekranYukseklik/6);
		webView.setLayoutParams(WebParams);

		ImageView logo = (ImageView) findViewById(R.id.imageView1);
		RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(ekranYukseklik/7,ekranYukseklik/7);
		Params.setMargins(0, 20, 20,0);
		Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logo.setLayoutParams(Params);

		TextView about = (TextView) findViewById(R.id.textView1);
		RelativeLayout.LayoutParams Params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,ekranYukseklik/7);
		// The right margin is the logo's width plus 40, which puts the text just left of the logo
		// (its 20-pixel margin plus a 20-pixel gap).
		Params2.setMargins(0, 20, ekranYukseklik/7+40,0);
		Params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		about.setLayoutParams(Params2);
		about.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		about.setTextSize(TypedValue.COMPLEX_UNIT_SP,kolonGenisligi/32);

		Locale currentLocale = Locale.getDefault();
		

		// Only the language code "tr" selects the Turkish rules, and every other language gets the
		// English page.
		if(currentLocale.getLanguage().toString().equals("tr"))
			webView.loadUrl("file:///android_asset/oyunkurallari_tr.html");

		else
			webView.loadUrl("file:///android_asset/oyunkurallari_en.html");

		ImageView taslarImageView = new ImageView(HowToPlay.this);
		// The tiles image is one sixth of the screen height tall and keeps a 240:64 ratio, so a
		// height of 1920 gives 320 by 1200 pixels.
		RelativeLayout.LayoutParams taslar = new RelativeLayout.LayoutParams(ekranYukseklik/6*240/64,ekranYukseklik/6);
		taslarImageView.setImageResource(R.drawable.taslar);
		taslarImageView.setAlpha(0.9f);

		taslar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		taslar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		taslarImageView.setLayoutParams(taslar);
		ekran.addView(taslarImageView);

		addBackButton();
	}	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		}
		// No item is handled, so every selection is reported as not consumed.
		return false;
	}

	@Override
	protected void onResume() {   
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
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
