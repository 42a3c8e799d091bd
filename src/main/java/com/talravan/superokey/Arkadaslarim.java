/*
 * Shows the signed-in player's friends as a ranked, scrollable list with avatars and treasure
 * counts. onCreate reads the stored username, display name, token, treasure count and share link
 * from shared preferences, sizes every view from the screen dimensions and builds a score bar,
 * spinner, header, empty-state text and scroll list before calling addActionButtons and then
 * loadFriends. loadFriends fetches a JSON list over HTTP on a worker thread and posts one row per
 * entry to the UI thread, and loadAvatar downloads an entry's picture on its own thread when a
 * picture URL is given. A failed fetch or parse shows a red toast from showToast and closes the
 * screen. One SoundPool plays a tap sound through playSound and is released in onDestroy.
 */
package com.talravan.superokey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Arkadaslarim extends AppCompatActivity {

	    /**
	     * Used once in onCreate to report this screen's name.
	     */
	    FirebaseAnalytics mFirebaseAnalytics;
	    /**
	     * Created in onCreate with room for one stream, used by playSound and released in
	     * onDestroy, so playSound must not run before onCreate.
	     */
	    private SoundPool soundPool;
	    private AudioManager audioManager;
	    int screenWidth;
	    int screenHeight;
	    /**
	     * Derived in onCreate from the width: on a 1920x1080 landscape screen panelWidth is 640
	     * and itemHeight is 128, and most sizes on this screen scale from these two values.
	     */
	    int panelWidth;
	    int itemHeight;
	    RelativeLayout rootLayout;
	    LinearLayout scoreBar;
	    /**
	     * Read from preferences with a null default; it is sent twice in the friends request and
	     * shown in the score bar when no display name is stored.
	     */
	    String username;
	    String displayName;
	    /**
	     * Parsed from the stored string in onCreate and only displayed, through treasureText.
	     */
	    int           treasureCount;
	    TextView      treasureText;
	    /**
	     * Holds the score bar's params first, then is replaced by a new params object for the
	     * spinner container, so after onCreate it refers to the spinner's layout.
	     */
	    RelativeLayout.LayoutParams scoreBarLayoutRules;
	    ProgressBar progressBar;
	    LinearLayout progressContainer;
	    TextView emptyText ;
	    TextView textHead;
	    /**
	     * Half the pixel height; it sizes row text, avatars, the row icons and the avatar size
	     * sent with each picture request.
	     */
	    int halfScreenHeight;
	    ScrollView  scrollView;   
	    LinearLayout friendsList; 
        /**
         * These three start empty and are overwritten in onCreate before loadFriends builds its
         * request; shortLink also decides whether the invite button appears.
         */
        String androidId="";
		String fbeToken="";
		String shortLink="";

	    /**
	     * Takes a View, the shape of a click handler, and hands straight to the superclass back
	     * handling.
	     */
	    public void GeriDon(View v) {
	        
	    	super.onBackPressed();
	    
	    }
	 
	    /**
	     * Reads the stream line by line and joins the lines with no separator, so a body of "{"
	     * then "\"a\":1}" becomes "{\"a\":1}". A read error is printed and whatever was read up to
	     * then is returned; the stream is closed in every case.
	     */
	    private static String convertStreamToString(InputStream is) {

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
	        // Removes the newline appended after each line as well as any line break that remained
	        // inside the text.
	        return sb.toString().replaceAll("(\r\n|\n)", "");
	    }
	 
		 /**
		  * Builds the bottom-right bar with the back button and, when a share link is stored, the
		  * invite button. Both buttons share one params object and the same sizing, so changing
		  * itemHeight resizes them together.
		  */
		 public void addActionButtons(){ 
		          
			 	// Each button is itemHeight tall with itemHeight/8 of side margin: 128 gives a
			 	// 16-pixel margin.
			 	LinearLayout.LayoutParams buttonParams = 
			 			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
		        buttonParams.setMargins(itemHeight/8,0,itemHeight/8,0); 
		        
		        	LinearLayout  buttonsLayout  = new LinearLayout(this);
					 RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 // Pins the bar to the bottom-right corner, 20 pixels in from each edge.
					 buttonsParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
					 buttonsParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT); 
					 buttonsParams.setMargins(0, 0, 20, 20);
					 buttonsLayout.setLayoutParams(buttonsParams);
					
					 buttonsLayout.setAlpha(0.9f);
		    		final Button backButton = new Button(Arkadaslarim.this,null,R.style.ButtonText);
			        backButton.setBackgroundResource(R.drawable.green_button);
			        backButton.setGravity(Gravity.CENTER_HORIZONTAL |
			            Gravity.CENTER);
			        backButton.setTextColor(Color.WHITE); 
			        backButton.setText(getString(R.string.tmm)); 
			        backButton.setTypeface(null, Typeface.BOLD);
			        // Integer division sets the text size in sp: itemHeight 128 gives 10sp.
			        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,itemHeight/12);
			      	      Bitmap backBmp = BitmapFactory.decodeResource(getResources(),R.drawable.goback);     
			      	      // The icon is scaled to a square two fifths of itemHeight: 128*2/5 is 51
			      	      // pixels.
			      	      Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backBmp,itemHeight*2/5, itemHeight*2/5, true));
			      	        	 
			      	    	backButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
			      	        backButton.setLayoutParams(buttonParams); 
			      	        
			      	      
			      	      // Plays the tap sound and closes this screen, returning to whatever
			      	      // started it.
			      	      backButton.setOnClickListener(new View.OnClickListener() { 
						          public void onClick(View v) {
									   playSound(R.raw.okeymessage);
						          
						        	  finish();
						          }
						        });  
			        
			        
			      	buttonsLayout.addView(backButton);
			      	 
			        final Button inviteButton = new Button(Arkadaslarim.this,null,R.style.ButtonText);
			        inviteButton.setBackgroundResource(R.drawable.yellow_button);
			        inviteButton.setGravity(Gravity.CENTER_HORIZONTAL |
			            Gravity.CENTER);
			        inviteButton.setTextColor(Color.WHITE); 
			        inviteButton.setText(getString(R.string.yenidavet)); 
			        inviteButton.setTypeface(null, Typeface.BOLD);
			        inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,itemHeight/12);
			      	      Bitmap inviteBmp = BitmapFactory.decodeResource(getResources(),R.drawable.fri);     
			      	      Drawable drawable2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(inviteBmp,itemHeight*2/5, itemHeight*2/5, true));
			      	        	 
			      	    	inviteButton.setCompoundDrawablesWithIntrinsicBounds(drawable2,null,null,null);
			      	    	inviteButton.setLayoutParams(buttonParams); 
			      	        
			      	    	
			      	      
			      	    	// Opens the invite screen and finishes this one, so going back from
			      	    	// the invite screen does not return here.
			      	    	inviteButton.setOnClickListener(new View.OnClickListener() { 
						          public void onClick(View v) {  playSound(R.raw.okeymessage);	
						        	  Intent intent = 
									        new Intent(Arkadaslarim.this, 
									        		ArkadasDavet.class);
									       startActivity(intent);
									        finish();
						          }
						        });  
					
			      	    	// the invite button is only offered when a share link is stored
			      	    	if (shortLink.length()>0){buttonsLayout.addView(inviteButton);}
			      	    	
			        
			        // The bar is added after the scroll view, and a RelativeLayout draws later
			        // children on top, so the buttons sit over the list where they overlap.
			        rootLayout.addView(buttonsLayout); 
	 }
	    
	    /**
	     * Parses with parseScore, so null or empty prints as "0", then groups digits for the
	     * device locale: "1234567" becomes "1,234,567" under US English and "1.234.567" under
	     * Turkish. A value that parseScore cannot parse throws NumberFormatException out of this
	     * method.
	     */
	    public String formatNumber(String num){
	    	Locale currentLocale = Locale.getDefault();
	 		NumberFormat nf = NumberFormat.getNumberInstance(currentLocale);
	 		return nf.format(parseScore(num));
	    }
	    @Override
		  protected void onResume() {
		      super.onResume(); 
		   
		  }
	    /**
	     * Takes the picture URL from the view's tag and downloads it on a new thread with
	     * 10-second connect and read timeouts; the bitmap is set on the UI thread. On any IO
	     * failure or undecodable data the view keeps its placeholder image.
	     */
	    public void loadAvatar(final ImageView imageView) {
	      
	        Thread thread = new Thread(new Runnable() {

	            @Override 
	    	    public void run() {
	            	
	            	String url = imageView.getTag().toString();
	            	// Tags containing this marker are never fetched, so those rows keep the
	            	// placeholder.
	            	if(url.contains("fbegames:")) return;
	            	
	            	// Appends the requested size with "&" when a query string already exists,
	            	// otherwise with "?": halfScreenHeight 540 gives sz=45.
	            	if(url.contains("?")) url += "&sz=" + halfScreenHeight/12;
	            	else   url += "?sz=" + halfScreenHeight/12;
	            			
	                Bitmap downloaded = null;
	                try {
	                	URL url2 = new URL(url);
	                	HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
	                	urlConnection.setReadTimeout(10000);
	                	urlConnection.setConnectTimeout(10000);
	                	urlConnection.connect();  
	                	InputStream in = urlConnection.getInputStream();
	                	BufferedInputStream b_in = new BufferedInputStream(in);
	                	// decodeStream yields null for data it cannot decode; that null is
	                	// filtered out below.
	                	downloaded = BitmapFactory.decodeStream(b_in); 
	                	b_in.close();
	                	in.close();
	                } catch(IOException ex)
	                {
	                }
	                final Bitmap bitmap = downloaded;
	                Arkadaslarim.this.runOnUiThread(
                        new Runnable() {
                            public void run() {
                            	// Skips views that are no longer attached, such as rows of a
                            	// screen that was recreated while the download ran.
                            	if(!(imageView == null || imageView.getParent() == null) && bitmap !=null)
                                imageView.setImageBitmap(bitmap);}
                        });
	            }
	            
	            
	        });

	        thread.start(); 
	    }
	    
	        /**
	         * Runs the friends request on a background thread. Each entry of the "sonuc" array
	         * becomes one row in friendsList. Every view change is posted to the UI thread, because
	         * views can't be touched from this thread.
	         */
	        public void loadFriends() {   

	        Thread thread = new Thread(new Runnable() {

	            @Override 
	    	    public void run() {  
	            	
	            	// Builds the query by plain concatenation; username goes into two parameters
	            	// and the current time in milliseconds makes each request URL different.
	            	String url = "https://api.example/okey/friends.php?"; 

	    url += "ufs=" + username;
	    url += "&fbetoken="+ fbeToken;
	    url += "&d=" + androidId;
	    url += "&k=" + username;
	    url += "&utsm=" + System.currentTimeMillis();
		    // Null means the connection failed or the status was not 200, which leads to the
		    // toast-and-finish branch at the end.
		    InputStream responseStream = fetchStream(url);
			 if(   responseStream !=null){
                    
                        String response = convertStreamToString(responseStream);
           			
           			try {
           				
           				JSONObject json = new JSONObject(response) ; 
           				
           					// The "sonuc" value is read as a string and parsed again as an array;
           					// array order gives each friend's rank.
           					JSONArray jArray = new JSONArray(json.getString("sonuc"));  
        			        for (int i = 0; i < jArray.length(); i++) {  
        			        JSONObject jObject = new JSONObject(jArray.getString(i));
        			        // Ranks count from 1, so the first array entry shows as rank 1.
        			        final int rank =i + 1;
        			       final String paddedRank;
        			        // rank numbers are padded so the columns line up
        					if (rank < 10) {
					        	  paddedRank = "  ".concat(""+rank);
					          } else if (rank < 100) {
					        	  paddedRank = " ".concat(""+rank);
					          } else {
					        	  paddedRank = "".concat(""+rank);
					          }
					        	  // One Runnable is posted per entry; the UI thread runs posted
					        	  // Runnables in order, so rows appear in array order and the
					        	  // summary posted after the loop runs only after every row is
					        	  // built.
					        	  runOnUiThread(new Runnable() {
										    
									    @Override
									    public void run() {
									    	
									    	// A missing "p", "u" or "c" key throws JSONException
									    	// here; rows already added stay while the screen
									    	// finishes.
									    	try {	
	    									    LinearLayout row = new LinearLayout(Arkadaslarim.this);
	        			
	                                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									    	                              rowParams.setMargins(0,0, 0, 10);
									    	                              row.setLayoutParams(rowParams);
									    	                              row.setGravity(Gravity.CENTER_VERTICAL);
									    	                              // With a weight sum of 10 and the name given weight
									    	                              // 10, the name takes all leftover width while rank,
									    	                              // avatar and chips keep their natural widths.
									    	                              row.setWeightSum(10);
									                                      row.setBackgroundColor(Color.parseColor("#004400"));
									    	                              row.setOrientation(LinearLayout.HORIZONTAL);
			       
									    	                              TextView rankText = new TextView(Arkadaslarim.this);
									    	                              LinearLayout.LayoutParams rankParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									    	                              rankParams.setMargins(10,0, 0, 0);
									    	                              rankText.setLayoutParams(rankParams);
									    	                              rankText.setText(paddedRank+".");
            
            rankText.setTextColor(Color.WHITE);
            rankText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            
            // Text size in sp is halfScreenHeight/40: 540 gives 13sp.
            rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP,halfScreenHeight/40);  
            
            rankText.setSingleLine();
            row.addView(rankText);
  
            // The avatar is a square halfScreenHeight/5 on each side, 108 pixels for 540, and
            // shows the placeholder photo until loadAvatar replaces it.
            CircularImageView imageView = new CircularImageView(Arkadaslarim.this); 
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
  		    		 halfScreenHeight/5, halfScreenHeight/5);
            imageViewParams.setMargins(10,0, 10, 0);
            imageView.setLayoutParams(imageViewParams);
           imageView.setImageResource(R.drawable.photo);
    		// The tag carries the picture URL to loadAvatar; an empty value starts no download.
    		imageView.setTag(jObject.getString("p"));
    		if(!jObject.getString("p").equals("")){loadAvatar(imageView);} 
    			 
            row.addView(imageView); 
        										                              
        										                              TextView nameText = new TextView(Arkadaslarim.this);
        										                              LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10.0f);
        										                              nameParams.setMargins(0,0, 0, 0);
        										                              nameText.setLayoutParams(nameParams);
        										                              nameText.setText(jObject.getString("u"));

									            nameText.setTextColor(Color.WHITE);
									            nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
									             
									            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,halfScreenHeight/40);
									            nameText.setSingleLine();
									            row.addView(nameText);

									            TextView chipsText = new TextView(Arkadaslarim.this);
									            LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									            chipsParams.setMargins(0,0, 10, 0);
									            chipsText.setLayoutParams(chipsParams);
									            String realTreasure = formatNumber(jObject.getString("c"));
									            chipsText.setText(realTreasure + " ");
									            chipsText.setTextColor(Color.parseColor("#fffe99"));

									            chipsText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
									             
									            chipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,halfScreenHeight/40);
									            chipsText.setSingleLine();
									            float mDensity = getResources().getDisplayMetrics().scaledDensity;
									           
									            // halfScreenHeight/30 is divided as integers before
									            // scaling by density: 540/30 is 18, times a scaled
									            // density of 3 gives a 54-pixel icon.
									            int iconSize = (int) ((mDensity)*(halfScreenHeight/30));
									            // The icon bitmap is decoded again for every row.
									            final Bitmap treasure = BitmapFactory.decodeResource(getResources(),R.drawable.hazine); 
									            chipsText.setCompoundDrawablesWithIntrinsicBounds(
									            		null,null, new BitmapDrawable(getResources(),
												    			Bitmap.createScaledBitmap(treasure,iconSize,iconSize,true))
												    			,null);  
									            row.addView(chipsText);
									            friendsList.addView(row);    	 
									        } catch (JSONException e) {
									 			showToast(getString(R.string.sorunolustu));
								        		finish();
									  	        }
									    }
									});
					        }
					        // Runs after all row Runnables: it hides the spinner, then shows the
					        // list and header when at least one row was added, or the empty-state
					        // text when none was.
					        runOnUiThread(new Runnable() {
								    
							    @Override
							    public void run() {
									progressContainer.setVisibility(View.GONE);progressBar.setVisibility(View.GONE);
						        	if(friendsList.getChildCount()>0){
						        		emptyText.setVisibility(View.GONE);
						        		friendsList.setVisibility(View.VISIBLE);
						        	textHead.setVisibility(View.VISIBLE);
						        	}else{
						        		emptyText.setVisibility(View.VISIBLE);
						        		friendsList.setVisibility(View.GONE);
						        	textHead.setVisibility(View.GONE);
						        	}
							
							    }
							});
        			        } catch (JSONException e) {
					   			showToast(getString(R.string.sorunolustu));
				        		finish();
           			}catch (Exception e) {
				    	showToast(getString(R.string.sorunolustu));
		        		finish();
    			}	   
				 
                    }else{
    			// Reached when fetchStream returned null.
    			showToast(getString(R.string.sorunolustu));
         		finish();
			   		}
	  				  
					 
	            }
	            
	            
	        });
	        thread.start();
	  

	    }
	     
             /**
              * Posts to the UI thread, so worker threads can call it. The background tint and
              * white text are applied inside a try: if the toast has no view or no message
              * TextView, the exception is swallowed and the toast is shown without styling.
              */
             public void showToast(final String toast)
             {
            	 
                 runOnUiThread(new Runnable() {
                     public void run()
                     {
                    		Toast toaster = Toast.makeText(Arkadaslarim.this, 
  				        		toast, Toast.LENGTH_SHORT);
  				      	  	 toaster.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				      	  				try{
				      	  					View view = toaster.getView();
				      	  					Drawable drawable = view.getBackground();
				      	  					drawable.setColorFilter(Color.parseColor("#dd0000"), PorterDuff.Mode.SRC_IN);
				      	  					TextView  text = (TextView) view.findViewById(android.R.id.message);
				      	  					text.setTextColor(Color.WHITE); 
										}catch(Exception e){}
				   					toaster.show();
                     }
                 });
             }

	    /**
	     * Sends a GET with 1-second connect and read timeouts and returns a buffered stream only
	     * for status 200; any other status or any exception returns null. The caller owns the
	     * returned stream, and convertStreamToString closes it.
	     */
	    public InputStream fetchStream(String url) {  
	        InputStream stream = null;
	        try {

	            URL url2 = new URL(url);
	            HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
	            urlConnection.setConnectTimeout(1000);
	            urlConnection.setReadTimeout(1000);
	            urlConnection.setRequestMethod("GET");
	            if (urlConnection.getResponseCode() == 200) {

	                stream = new BufferedInputStream(urlConnection.getInputStream());
	            }
	        }
	        catch (Exception e) {
	        }
	        return stream; 
	    }
	    

	    /**
	     * Maps null and "" to 0; anything else goes to Integer.parseInt, which throws
	     * NumberFormatException for non-digits or values outside int range such as "3000000000".
	     */
	    public int parseScore(String score) { 
	    	
	        if (score == null || score.equals("")) {score="0";}
	        return Integer.parseInt(score); 
	    }
        
        /**
         * Every configuration change that reaches this method rebuilds the whole activity, so all
         * views are rebuilt for the new size and the friends list is requested again.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);        

                this.recreate();
        }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState); 
	        this.setContentView(R.layout.activity_arkadaslarim);
	    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	        
	        mFirebaseAnalytics.setCurrentScreen(this, "Okey-Arkadaslarim", null);
		 // Sent as the "d" parameter of the friends request.
		 androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);  
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
		// One stream at a time on the music channel, matching the volume control stream set just
		// above.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	   	 // The username default is null, while the other keys default to empty strings or "0".
	   	 SharedPreferences prefs = getSharedPreferences("SuperOkeyUserDataNew", Context.MODE_PRIVATE);
		 username = prefs.getString("Username", null);
		  fbeToken=  prefs.getString("FBEToken","");
		 displayName = prefs.getString("Adim","");
		 treasureCount = parseScore(prefs.getString("Hazine","0"));
		 shortLink=prefs.getString("ShortLink","");
		 
		 rootLayout = (RelativeLayout)findViewById(R.id.Ekran);

		    
	        DisplayMetrics metrics = new DisplayMetrics(); 
	        getWindowManager().getDefaultDisplay().getMetrics(metrics); 
	        this.screenWidth = metrics.widthPixels; 
	        this.screenHeight = metrics.heightPixels;
	        
			// With 1920x1080 this gives 540, and panelWidth 640 and itemHeight 128 below.
			this.halfScreenHeight = this.screenHeight/2;
		    
 			  panelWidth = screenWidth / 3;
		    itemHeight = panelWidth / 5;

		           // panelWidth/15 is already an integer division, so rounding has no effect: 640
		           // gives 42.
		           int padSize =  Math.round(panelWidth/15);

 			scoreBar = new LinearLayout(this); 
	 	     scoreBar.setAlpha(0.9f);
			     // The score bar is panelWidth wide and a fifth of that tall: 640 by 128 pixels.
			     scoreBarLayoutRules = 	new RelativeLayout.LayoutParams(   
	 	        		panelWidth,panelWidth/5);  
	 	    scoreBarLayoutRules.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
	 	   	scoreBarLayoutRules.setMargins(20,0,0,0);
	 	      scoreBar.setLayoutParams(scoreBarLayoutRules); 
 		      scoreBar.setBackgroundResource(R.drawable.puanbg);
 		      scoreBar.setOrientation(LinearLayout.HORIZONTAL); 
 		     rootLayout.addView(scoreBar); 
 		              
 		          LinearLayout scoreElement = new LinearLayout(this); 
 		           LinearLayout.LayoutParams lnLParams = new LinearLayout.LayoutParams(   
 		                   LinearLayout.LayoutParams.MATCH_PARENT, 
 		                   LinearLayout.LayoutParams.MATCH_PARENT);
 		          scoreElement.setLayoutParams(lnLParams);
 		          scoreElement.setPadding( padSize , 10, padSize, 0);
 		          scoreElement.setOrientation(LinearLayout.HORIZONTAL); 
 		          scoreBar.addView(scoreElement);  
 		            
		         TextView scoreElementText = new TextView(this);
 		           String usernameStr = username;
 		          // show the stored display name if there is one, otherwise the username, cut to 9 characters
 		          if(displayName.equals("")){
	
 		        	// Names over 9 characters are cut and marked: "playername123" shows as
 		        	// "playernam...".
 		        	if(usernameStr.length()>9){
 		        		usernameStr=usernameStr.substring(0, 9)+"...";
 		        	}else{usernameStr=""+usernameStr;}
        	  }else{
 		        	  if(displayName.length()>9){
 		        	  usernameStr=""+displayName.substring(0, 9)+"...";	  
 		        	  }else{usernameStr=""+displayName;}
        	  }
 		         scoreElementText.setText(usernameStr); 
 		         // Text size in sp is panelWidth/42: 640 gives 15sp.
 		         scoreElementText.setTextSize(TypedValue.COMPLEX_UNIT_SP,panelWidth/42);  
 		          scoreElementText.setSingleLine();
 		         scoreElementText.setTextColor(Color.WHITE);
 		        scoreElementText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
 		        // The name and the treasure text both carry weight 0.4, so extra width in the bar
 		        // is split evenly between them.
 		        scoreElementText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,0.4f));
 		        scoreElement.addView(scoreElementText);
 		           
 		         float mDensity = getResources().getDisplayMetrics().scaledDensity;
 		         // panelWidth/30 is an integer before scaling: 640 gives 21, times density 3 gives
 		         // 63 pixels.
 		         int iconSize = (int) ((mDensity)*(panelWidth/30));
		  		          
 		         final Bitmap treasure = BitmapFactory.decodeResource(getResources(),R.drawable.hazine);     
 		       Drawable drawable = new BitmapDrawable(getResources(), 
 		    	   Bitmap.createScaledBitmap(treasure, iconSize, iconSize, true));
 		          
 		        treasureText = new TextView(this);
	        	 // The int goes back through formatNumber as a string to get locale digit
	        	 // grouping.
	        	 treasureText.setText(formatNumber(""+treasureCount) +" ");
 		         treasureText.setTextColor(Color.parseColor("#fffe99"));
 		        treasureText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
 		       treasureText.setTextSize(TypedValue.COMPLEX_UNIT_SP,panelWidth/42);  
 		      treasureText.setSingleLine();
 		         treasureText.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
 		        LinearLayout.LayoutParams lpView = 
 		        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,0.4f);
 		         treasureText.setLayoutParams(lpView);
 		        scoreElement.addView(treasureText);
 		        
	        progressBar =new ProgressBar(Arkadaslarim.this,null,
	        		android.R.attr.progressBarStyleLarge);
	            progressContainer =new LinearLayout(Arkadaslarim.this);
	            // A new params object is assigned, so the score bar keeps the params already set
	            // on it and only the spinner gets these.
	            scoreBarLayoutRules = new RelativeLayout.LayoutParams(
	                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            scoreBarLayoutRules.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            scoreBarLayoutRules.addRule(RelativeLayout.CENTER_VERTICAL); 
	            scoreBarLayoutRules.setMargins(0,0, 0, 0);
	            progressContainer.setLayoutParams(scoreBarLayoutRules);
	            progressContainer.addView(progressBar);
	            
	            // The spinner stays visible until the summary Runnable hides it or the screen
	            // finishes on failure.
	            progressContainer.setVisibility(View.VISIBLE);
	            progressBar.setVisibility(View.VISIBLE);
	            
	            rootLayout.addView(progressContainer);
		    
	        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
			RelativeLayout.LayoutParams imageParams =
	    			 new RelativeLayout.LayoutParams(screenHeight/7,screenHeight/7);
	    	 imageParams.setMargins(0,20,20,0);
	    	 imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	 imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	         imageView.setLayoutParams(imageParams); 
	         
			TextView textView = (TextView) findViewById(R.id.textView1);
			RelativeLayout.LayoutParams textParams =
	    			 new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,screenHeight/7);
			// The right margin clears the image plus a gap: the image ends 174 pixels from the
			// right edge on a 1080-high screen, and the text ends 194 pixels from it.
			textParams.setMargins(0,20,40+screenHeight/7,0);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textView.setLayoutParams(textParams); 

            textView.setTextColor(Color.WHITE); 
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
           textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,panelWidth/32);  
		    
		    ImageView tilesImage = new ImageView(this);
		    RelativeLayout.LayoutParams tilesParams =
	    			 new RelativeLayout.LayoutParams(screenHeight/6*240/64,screenHeight/6);
		    tilesImage.setImageResource(R.drawable.taslar);
		    tilesImage.setAlpha(0.9f);
		       tilesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    tilesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	
		    tilesImage.setLayoutParams(tilesParams); 

		rootLayout.addView(tilesImage); 

		  emptyText = new TextView(this);
		   RelativeLayout.LayoutParams emptyTextLayoutRules = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		   emptyTextLayoutRules.setMargins(40,0,40,0); 
		   emptyTextLayoutRules.addRule(RelativeLayout.CENTER_IN_PARENT); 
		   emptyText.setText(getString(R.string.arkadasyok));
		   
		   emptyText.setLayoutParams(emptyTextLayoutRules); 
		   emptyText.setTextColor(Color.WHITE);
		   // Hidden until the summary Runnable finds no rows.
		   emptyText.setVisibility(View.GONE);
           emptyText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

       		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP,panelWidth/32);  
		       
		rootLayout.addView(emptyText);
		

		textHead = new TextView(this);
		   RelativeLayout.LayoutParams textHeadLayoutRules = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		   // Placed itemHeight below the top and hidden until at least one row exists.
		   textHeadLayoutRules.setMargins(20,itemHeight, 20, 0); 
		   textHeadLayoutRules.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
		   textHead.setText(getString(R.string.kazandirdiklari));
		   
		   textHead.setLayoutParams(textHeadLayoutRules); 
		   textHead.setTextColor(Color.WHITE);
		   textHead.setVisibility(View.GONE);
		   textHead.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		       		textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP,panelWidth/44);  
		       		rootLayout.addView(textHead);
		
		 
		   scrollView = new ScrollView(this);
	       RelativeLayout.LayoutParams scrollViewLayoutRules = new RelativeLayout.LayoutParams(   
	       	         RelativeLayout.LayoutParams.MATCH_PARENT,
	       	     screenHeight*3/5);
	       
	       	  scrollViewLayoutRules.addRule(RelativeLayout.CENTER_IN_PARENT);
	       	  
	       	  scrollViewLayoutRules.setMargins(20, screenHeight/5, 20, screenHeight/5);
	        scrollView.setLayoutParams(scrollViewLayoutRules);
	        scrollView.setScrollbarFadingEnabled(false);

        	scrollView.setVerticalScrollBarEnabled(false);
        	scrollView.setHorizontalScrollBarEnabled(false);
        	rootLayout.addView(scrollView);
        	 friendsList = new LinearLayout(this);  
             LinearLayout.LayoutParams scrollViewContainerLayoutRules = new LinearLayout.LayoutParams(   
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          	  scrollViewContainerLayoutRules.setMargins(0, 0, 0, 0);
                      friendsList .setLayoutParams(scrollViewContainerLayoutRules);
                      friendsList .setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                      // Hidden until the summary Runnable sees rows, so the spinner shows alone
                      // while loading.
                      friendsList .setVisibility(View.GONE);
                      friendsList .setOrientation(LinearLayout.VERTICAL);
              
              scrollView.addView(friendsList); 
              
		// These must run after all the views above exist: loadFriends posts Runnables that use
		// friendsList, the spinner, emptyText and textHead.
		addActionButtons();
	        loadFriends(); 
    }
	    /**
	     * Each call loads the sound again and replaces the pool's single load listener, so only
	     * the sound whose id matches the latest load is played when loading completes. Every
	     * loaded sample is unloaded then, and the pool is released with the screen.
	     */
	    public void playSound(int sound){ 
	    
	    	// The id returned here is the one played when loading finishes.
	    	final int soundId = soundPool.load(this, sound, 1);
		      soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				  @Override
				  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					  // The current music-stream volume is read at load completion and passed as
					  // both left and right volume.
					  int volume = audioManager.getStreamVolume(
				      AudioManager.STREAM_MUSIC);
				    Arkadaslarim.this.soundPool.play(soundId, volume, volume, 1, 0, 1f);
				    // The sample is unloaded right after play, so each tap loads the sound again.
				    soundPool.unload(sampleId);
				  }
				});
	    	}
	    
		  @Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {
		            // Passes every key to the default handling, so Back behaves as normal.
		            return super.onKeyDown(keyCode, event);
		 }
		  @Override
		    public void onStart() {
		      super.onStart(); 
		    }

		  @Override
		    public void onStop() {
		      super.onStop(); 
		   }

		  @Override
		    protected void onDestroy() {
		      super.onDestroy();
		      // Frees the pool's native resources when the screen goes away.
		      soundPool.release();
		   }
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        
	        // Inflates the "main" menu resource into the options menu.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        

	        // Returning false leaves every menu selection unhandled by this screen.
	        return false;
	    }
	}
