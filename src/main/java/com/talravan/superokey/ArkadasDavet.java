/*
 * Builds an invite-a-friend screen, mostly in code, on top of the activity_arkadasdavet layout.
 * onCreate reads the user name, display name, treasure count and share link from the
 * SuperOkeyUserDataNew preferences. It closes at once if the link is empty, and otherwise sizes
 * its views from the screen metrics. The header row, link box and bottom button row all hang off
 * rootLayout, so addInviteButtons must run only after onCreate has set rootLayout and
 * buttonHeight. The share button sends the stored link in a text intent and logs an analytics
 * event, and both buttons play a clip through the SoundPool that onDestroy releases.
 */
package com.talravan.superokey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.util.Locale;

public class ArkadasDavet extends AppCompatActivity {
	
	/**
	 * Goes through super.onBackPressed, so it leaves the screen even though onKeyDown blocks the
	 * hardware back key.
	 */
	public void GeriDon(View view){super.onBackPressed();}
	
    RelativeLayout.LayoutParams pointsLayoutParams;
    /**
     * All four are set once in onCreate from the display metrics and then read by
     * addInviteButtons.
     */
    int unitSize,screenWidth,screenHeight,buttonHeight;
    EditText linkEdit;
    /**
     * An empty value ends the activity in onCreate before any listener is attached, so the share
     * button and the text watcher only ever see a non-empty link.
     */
    String shortLink="";
	
    /**
     * Builds a bottom-right row holding a close button and a share button and adds it to
     * rootLayout.
     */
    public void addInviteButtons(){
        LinearLayout.LayoutParams actionLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
    	// Both buttons share these params, so each gets an eighth of buttonHeight as side margin;
    	// a buttonHeight of 72 gives 9 pixels.
    	actionLayoutParams.setMargins(buttonHeight/8, 0, buttonHeight/8, 0);
    	LinearLayout actionLayout=new LinearLayout(this);
        RelativeLayout.LayoutParams actionActionLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	actionActionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	actionActionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	actionActionLayoutParams.setMargins(0,0,20,20);
        actionLayout.setLayoutParams(actionActionLayoutParams);
        actionLayout.setAlpha(0.9f);
        Button goBackButton= new Button(this,null, R.style.ButtonText);
    	goBackButton.setBackgroundResource(R.drawable.green_button);
    	goBackButton.setGravity(Gravity.CENTER);
    	goBackButton.setTextColor(Color.WHITE);
    	goBackButton.setText(getString(R.string.ilgilenmiyorum));
    	goBackButton.setTypeface(null, Typeface.BOLD);
    	// buttonHeight/12 is integer division before it becomes sp: 72 gives 6sp.
    	goBackButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonHeight/12);
        Bitmap goBackIcon= BitmapFactory.decodeResource(getResources(), R.drawable.goback);
        // buttonHeight*2/5 is integer math before Math.round, so the icon side is rounded down: 72
        // gives 144/5 = 28 pixels.
        BitmapDrawable goBackIconDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(goBackIcon, Math.round(buttonHeight*2/5), Math.round(buttonHeight*2/5), true));
        goBackButton.setCompoundDrawablesWithIntrinsicBounds(goBackIconDrawable, null, null, null);
        goBackButton.setLayoutParams(actionLayoutParams);
        goBackButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
				playSound(R.raw.okeymessage);
				// Closes the screen without sharing anything.
				finish();
        	}
        });
        actionLayout.addView(goBackButton);
 		Button inviteButton= new Button(this,null, R.style.ButtonText);
		inviteButton.setBackgroundResource(R.drawable.yellow_button);
		inviteButton.setGravity(Gravity.CENTER);
		inviteButton.setTextColor(Color.WHITE);
		inviteButton.setText(getString(R.string.hizlipaylas));
		inviteButton.setTypeface(null, Typeface.BOLD);
		inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonHeight/12);
        Bitmap inviteIcon= BitmapFactory.decodeResource(getResources(), R.drawable.fri);
        BitmapDrawable inviteIconDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(inviteIcon, Math.round(buttonHeight*2/5), Math.round(buttonHeight*2/5), true));
        inviteButton.setCompoundDrawablesWithIntrinsicBounds(inviteIconDrawable, null, null, null);
        inviteButton.setLayoutParams(actionLayoutParams);
		inviteButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
				playSound(R.raw.okeymessage);
				String shareMessage;
				try {
  				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
					// The message is the localized offer text, a blank line, then the link.
					shareMessage =getString(R.string.teklif)+"\n\n"+shortLink;
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					// If starting the intent throws, the catch below also skips the analytics
					// event, so only share screens that actually opened are counted.
					startActivityForResult(sendIntent, 1453);
					Bundle params = new Bundle();
					params.putString("action", "InviteOpened");
					params.putString("label", "InviteOpened");
					params.putLong("value", 1);
					analytics.logEvent("Invites", params);
				} catch (Exception e) {
				 
				}
			}
		});
		actionLayout.addView(inviteButton);
		// rootLayout must already be set, which holds because onCreate calls this method last.
		rootLayout.addView(actionLayout);
    }
 
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);	
        // The screen is built again, so the views that onCreate builds in code are added again.
        recreate();
    }
	
//FIREBASE
	FirebaseAnalytics analytics;	
//FIREBASE

    private SoundPool soundPool;
    private AudioManager audioManager;
    String username,displayName;
    int treasure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arkadasdavet);

//FIREBASE
		analytics = FirebaseAnalytics.getInstance(this);
		// Reports this activity to analytics under a fixed screen name.
		analytics.setCurrentScreen(this, "Okey-ArkadasDavet", null);
//FIREBASE

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A pool of one stream, so a new clip stops one still playing when both have the same
        // priority.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);

        SharedPreferences preferences = getSharedPreferences("SuperOkeyUserDataNew", MODE_PRIVATE);
        username = preferences.getString("Username", "");
        displayName= preferences.getString("Adim", "");
        // Hazine is stored as a string; an empty value gives 0, but non-numeric text makes
        // Integer.parseInt throw and onCreate fail.
        treasure= parseIntOrZero(preferences.getString("Hazine","0"));
		shortLink=preferences.getString("ShortLink","");
		// With no link there is nothing to share; returning after finish keeps the rest of
		// onCreate from building views.
		if (shortLink.length()==0) {
			finish();
			return;
		}
		rootLayout=(RelativeLayout)findViewById(R.id.Ekran);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth=metrics.widthPixels;
        screenHeight=metrics.heightPixels;
        // Integer division throughout: a 1080-pixel-wide screen gives a unitSize of 360 and a
        // buttonHeight of 72.
        unitSize=screenWidth/3;
        buttonHeight=unitSize/5;
        //HEADER ROW
        int headerrowpadding=Math.round(unitSize/15);
        pointsBar=new LinearLayout(this);
        pointsBar.setAlpha(0.9f);
        // The bar is unitSize wide and unitSize/5 tall, the same height as buttonHeight.
        pointsLayoutParams=new RelativeLayout.LayoutParams(unitSize, unitSize/5);
        pointsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pointsLayoutParams.setMargins(20,0,0,0);
        pointsBar.setLayoutParams(pointsLayoutParams);
        pointsBar.setBackgroundResource(R.drawable.puanbg);
        pointsBar.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(pointsBar);
        LinearLayout pointsLayout=new LinearLayout(this);
        pointsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pointsLayout.setPadding(headerrowpadding, 10, headerrowpadding, 0);
        pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        pointsBar.addView(pointsLayout);
        TextView usernamePointsText=new TextView(this);
        // The header shows displayName when it is non-empty and falls back to username otherwise. Either
        // one is cut to its first 9 characters with "..." added, so "abcdefghijk" becomes
        // "abcdefghi...". username is read only when displayName is empty.
        usernamePointsText.setText(""+ (displayName.equals("")? ( (username.length()<=9) ? username: (username.substring(0,9)+"...") ) :( (displayName.length()<=9) ? displayName: (displayName.substring(0,9)+"...") ) ));
        usernamePointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, unitSize/42);
        usernamePointsText.setSingleLine();
        usernamePointsText.setTextColor(Color.WHITE);
        usernamePointsText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        usernamePointsText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,0.4f));
        pointsLayout.addView(usernamePointsText);
        // unitSize/30 is integer division done before scaling by the font density: 360 gives 12,
        // and a scaledDensity of 3 makes the icon 36 pixels.
        int iconSize=(int)(unitSize/30 * getResources().getDisplayMetrics().scaledDensity);
        Bitmap treasureIcon= BitmapFactory.decodeResource(getResources(), R.drawable.hazine);
        BitmapDrawable treasureIconDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(treasureIcon, iconSize, iconSize, true));
        treasureText=new TextView(this);
        // formatNumber parses the value again and adds the default locale's grouping, so 12345
        // shows as 12,345 in an English locale.
        treasureText.setText(formatNumber(""+treasure)+" ");
        treasureText.setTextColor(Color.parseColor("#fffe99"));
        treasureText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        treasureText.setTextSize(TypedValue.COMPLEX_UNIT_SP, unitSize/42);
        treasureText.setSingleLine();
        treasureText.setCompoundDrawablesWithIntrinsicBounds(null, null, treasureIconDrawable, null);
        LinearLayout.LayoutParams treasureTextParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,0.4f);
        treasureText.setLayoutParams(treasureTextParams);
        pointsLayout.addView(treasureText);
        //HEADER ROW
        ImageView logo=(ImageView)findViewById(R.id.imageView1);
        // The logo is a square a seventh of screenHeight wide, 20 pixels from the right. The
        // title's right margin of 40 plus that width leaves a 20-pixel gap between the two.
        RelativeLayout.LayoutParams logoParams=new RelativeLayout.LayoutParams(screenHeight/7,screenHeight/7);
        logoParams.setMargins(0, 20, 20, 0);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logo.setLayoutParams(logoParams);
        TextView titleText=(TextView)findViewById(R.id.textView1);
        RelativeLayout.LayoutParams titleParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,screenHeight/7);
        titleParams.setMargins(0, 20, 40+screenHeight/7, 0);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleText.setLayoutParams(titleParams);
        titleText.setTextColor(Color.parseColor("#ff9900"));
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, unitSize/24);
        ImageView stones=new ImageView(this);
        // Keeps a 240:64 width-to-height ratio; a screenHeight of 1080 gives a height of 180 and a
        // width of 180*240/64 = 675 pixels.
        RelativeLayout.LayoutParams stonesParams=new RelativeLayout.LayoutParams(screenHeight/6*240/64,screenHeight/6);
        stones.setImageResource(R.drawable.taslar);
        stones.setAlpha(0.9f);
        stonesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        stonesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        stones.setLayoutParams(stonesParams);
        rootLayout.addView(stones);

        //OTHERS ADDED TO BOARD
        TextView content= new TextView(this);
        RelativeLayout.LayoutParams contentParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(20, screenHeight/5, 20, 0);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        content.setLayoutParams(contentParams);
        content.setTextColor(Color.WHITE);
        content.setText(getString(R.string.arkadasdavet1));
        content.setGravity(Gravity.CENTER);
        // Text size follows the screen height: 1080 pixels gives 15sp.
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, screenHeight/70);
        rootLayout.addView(content);
        linkEdit=new EditText(this);
        RelativeLayout.LayoutParams linkParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        linkParams.setMargins(20, 0, 20, screenHeight/5);
        linkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linkParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linkEdit.setLayoutParams(linkParams);
        linkEdit.setBackgroundResource(R.drawable.rounded_corner);
        linkEdit.setSelectAllOnFocus(true);
        linkEdit.setPadding(20,20,20,20);
        linkEdit.setTextColor(Color.parseColor("#ff9900"));
        linkEdit.setText(shortLink);
        linkEdit.setTextIsSelectable(true);
        // TYPE_NULL keeps the soft keyboard from opening, while setTextIsSelectable above still
        // allows selecting and copying.
        linkEdit.setInputType(InputType.TYPE_NULL); 
        linkEdit.setTypeface(null, Typeface.BOLD);
        linkEdit.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        linkEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, unitSize/32);
        // A tap refocuses the box so select-all-on-focus marks the whole link, then simulates a
        // long press to bring up the text selection actions.
        linkEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					linkEdit.clearFocus();
					linkEdit.requestFocus();
					linkEdit.requestFocusFromTouch();
					linkEdit.performLongClick();
				} catch (Exception e) {
				}
			}
		});
        // keeps the link read-only: any edit is replaced by the stored link
        linkEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				try {
					// setText below fires this watcher again, but the nested pass finds the text
					// equal to shortLink and does nothing, so the restore happens once.
					if (!linkEdit.getText().toString().equals(shortLink)) {
						linkEdit.setText(shortLink);
						linkEdit.clearFocus();
						linkEdit.requestFocus();
						linkEdit.requestFocusFromTouch();
						linkEdit.performLongClick();
					}
				} catch (Exception e) {
				}
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			// Repeats the check in afterTextChanged, so whichever callback sees a change first
			// restores the link and the other finds nothing to undo.
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				try {
					if (!linkEdit.getText().toString().equals(shortLink)) {
						linkEdit.setText(shortLink);
						linkEdit.clearFocus();
						linkEdit.requestFocus();
						linkEdit.requestFocusFromTouch();
						linkEdit.performLongClick();
					}
				} catch (Exception e) {
				}
			}
        });
		rootLayout.addView(linkEdit);     
        addInviteButtons();
    }

    TextView treasureText;
    RelativeLayout rootLayout;
    LinearLayout pointsBar;

    public String formatNumber(String str)
    {
    	// Null and empty strings show as 0; the number is grouped according to the default locale.
    	return NumberFormat.getNumberInstance(Locale.getDefault()).format(parseIntOrZero(str));
    }

    /**
     * Loads the clip on every call and plays it from the load-complete listener, because SoundPool
     * can't play a sample before loading finishes.
     */
    public void playSound(int soundId){
        final int id = soundPool.load(this, soundId, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i2) {
                int volume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
        		soundPool.play(id,volume, volume, 1, 0, 1f);
            }
        }); 
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool is created before the empty-link check in onCreate, so it exists here even when
        // the screen closed at once.
        soundPool.release();
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item unhandled here.
        return false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    // the back key is ignored on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than back goes to the superclass as usual.
        return (keyCode != KeyEvent.KEYCODE_BACK) && super.onKeyDown(keyCode, event);
    }

    public int parseIntOrZero(String a){
        // Null and empty both become 0; any other text goes straight to Integer.parseInt, which
        // throws NumberFormatException on non-digits.
        return Integer.parseInt(a==null || a.equals("")? "0" : a);
    }

}
