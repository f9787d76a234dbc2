/*
 * Runs the main menu screen: it restores the saved game mode, difficulty, rating flag and music
 * setting from separate SharedPreferences files, shows the matching high score, and launches
 * GamePlay with the chosen settings. Touch listeners on the start, mode and difficulty buttons
 * play a click, dim the button and push a spring toward its pressed value on press, then act on
 * release; mode and difficulty changes are written back at once. Most buttons also roll a random
 * chance to load an interstitial ad, and the start button rolls one for a rewarded video; each ad
 * is shown as soon as its load callback fires. A background audio service is started or stopped in
 * step with the music preference across onCreate, onPause, onResume and onDestroy. The springs and
 * btnSound are created after the listeners are attached, but no touch can reach a listener before
 * onCreate returns.
 */
package com.torrerex.perfectpianomagictiles;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Random;

public class MainMenu extends Activity implements RewardedVideoAdListener {
	//making game boolean to limited
	private Boolean isLimited = true;
	/**
	 * Holds the difficulty name that is saved to preferences and passed to GamePlay; after a
	 * change it is the title-cased label, for example "Medium".
	 */
	private String difficultyLevelText = "medium";
	/**
	 * These are the per-difficulty values sent to GamePlay as the "difficultyLevel" extra,
	 * stepping down by 5000 from easy to insane.
	 */
	private int easy = 30000;
	private int medium = 25000;
	private int hard = 20000;
	private int insane = 15000;
	
	/**
	 * Starts at medium, so a stored difficulty name that matches no level still leaves a valid
	 * value here.
	 */
	private int difficultyLevel = medium;
	
	//declaring sound playback for buttons
	private MediaPlayer btnSound;
	
	//determine music state of the game
	private boolean isMusicOn;
	
	//connect buttons to these views
    private Button start_btn;
    /**
     * Shows "Limited" or "Endless"; the touch handler compares this text, not isLimited, to choose
     * the next mode.
     */
    private Button gameType;
    /**
     * Its text decides both the next level in the cycle and which high-score file setHighScoreText
     * reads.
     */
    private Button difficultyLvl; 
	private Button rateUsBtn;
	private Button shareBtn;
	private Button musicBtn;
	private Button youtubeBtn;
	
	//declare high score text_View
	private TextView high_score;
	
	//SharedPreferences
	private boolean hasRated;
	/**
	 * Reassigned to whichever preference file is about to be read or written, so every use reopens
	 * the file it needs first.
	 */
	private SharedPreferences sp;
	
	//Intent for background service
	private Intent playbackServiceIntent;
	
	//Spring for animation
	private Spring springStartBtn;
	/**
	 * Each spring rests at 0 and is driven to 1 while its button is pressed.
	 */
	private Spring springTypeBtn;
	private Spring springDifficultyBtn;
	/**
	 * One SpringConfig built from these two values is shared by all three springs.
	 */
	private static double TENSION = 2000;
	private static double DAMPER = 75; 
	
	//play store url
	private Uri uriApp ;
	private Uri uriProfile;
	
	//Ad
	private AdView mAdView;
	private InterstitialAd mInterstitial;
	private RewardedVideoAd mAd;
	private Uri mUrl;
    private String mTitle;
    private String mDescription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		
		// A market-scheme link to this package; both rate handlers fall back to a web store link
		// when no app can open it.
		uriApp = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		uriProfile = Uri.parse("market://search?q=pub:Sample Studio");
		
		//applying custom font to text
		Typeface appFontGothicBold = Typeface.createFromAsset(getAssets(), "fonts/gothic_bold.TTF");
		
		mUrl = Uri.parse("http://studio.example");
        mTitle = "Colot Tiles Switch";
        mDescription = "This is a highly fun and super addictive game suited for all ages.";
		
		//connect buttons to these views
	    start_btn = findViewById(R.id.start_btn);
	    rateUsBtn = findViewById(R.id.rateUsBtn);
	    shareBtn = findViewById(R.id.shareBtn);
	    youtubeBtn = findViewById(R.id.youtubeBtn);
	    musicBtn = findViewById(R.id.musicBtn);
	    high_score = findViewById(R.id.high_score);
	    gameType = findViewById(R.id.game_type_tv);
	    difficultyLvl = findViewById(R.id.difficulty_lvl);
	    
	    //icon font for the round buttons, bold font for the high score
	    Typeface appFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome_webfont.ttf");
	    rateUsBtn.setTypeface(appFont);
		shareBtn.setTypeface(appFont);
		musicBtn.setTypeface(appFont);
		youtubeBtn.setTypeface(appFont);
		high_score.setTypeface(appFontGothicBold);
		
		//restore value of gametype
        sp = getSharedPreferences("gameType", MODE_PRIVATE);
        // The default of true means a first launch starts in Limited mode.
        isLimited = sp.getBoolean("gameType",true);
        //restore value of hasRated
        sp = getSharedPreferences("hasRated", MODE_PRIVATE);
        // The default of false keeps the feedback dialog appearing on each launch until the user
        // taps Sure.
        hasRated = sp.getBoolean("hasRated",false);
        if(isLimited){
        	gameType.setText("Limited");
        }else{
        	gameType.setText("Endless");
        }
        
      //restore value of difficulty level
        sp = getSharedPreferences("difficultyLvl", MODE_PRIVATE);
        // Saved names are title-cased ("Medium") while the default is lower case; equalsIgnoreCase
        // accepts both. If the stored text matches no branch, difficultyLevel keeps its medium
        // default.
        difficultyLevelText = sp.getString("difficultyLvl","medium");
        if(difficultyLevelText.equalsIgnoreCase("easy")){
        	difficultyLevel = easy;
        	difficultyLvl.setText("easy");
    	}else if(difficultyLevelText.equalsIgnoreCase("medium")){
    		difficultyLevel = medium;
    		difficultyLvl.setText("medium");
    	}else if(difficultyLevelText.equalsIgnoreCase("hard")){
    		difficultyLevel = hard;
    		difficultyLvl.setText("hard");
    	}else if(difficultyLevelText.equalsIgnoreCase("insane")){
    		difficultyLevel = insane;
    		difficultyLvl.setText("insane");
    	}
        // Replaces the lower-case text set by the matching branch, so the label shows the stored
        // casing, for example "Medium".
        difficultyLvl.setText(difficultyLevelText);
        
	    //using a method for setting our highscores
	    setHighScoreText();
	    
	    //******************* applying on touch listeners to views *********************
		start_btn.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release the spring returns to rest and GamePlay starts with the difficulty
				// value, its name and the mode flag as extras.
				if(event.getAction() == MotionEvent.ACTION_UP){
					setRewardedVideo();
					start_btn.setAlpha( 1f );
					scaleAnimation(springStartBtn, 0);
					Intent intent = new Intent(getApplicationContext(), GamePlay.class);
					intent.putExtra("difficultyLevel", difficultyLevel);
					intent.putExtra("difficultyLevelText", difficultyLevelText);
					intent.putExtra("isLimited", isLimited);
					startActivity(intent);
		    		overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnSound.start();
					start_btn.setAlpha(0.5f);
					scaleAnimation(springStartBtn, 1);
				}
				// Returning false leaves the event to the Button's own touch handling, which keeps
				// the later events of the gesture, ACTION_UP included, reaching this listener.
				return false;
			}
		});
		
		gameType.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					setInterstitial();
					scaleAnimation(springTypeBtn, 0);
					// Flips the mode by reading the label (Limited to Endless and back) and saves
					// the new flag under "gameType"; commit() writes synchronously.
					if(gameType.getText().toString().equalsIgnoreCase("Limited")){
						gameType.setAlpha(1f);
						gameType.setText("Endless");
						isLimited = false;
						sp = getSharedPreferences("gameType", MODE_PRIVATE);
				        Editor editor = sp.edit();
				        editor.putBoolean("gameType", false);
				        editor.commit();
					}else if(gameType.getText().toString().equalsIgnoreCase("Endless")){
						gameType.setText("Limited");
						gameType.setAlpha(1f);
						isLimited = true;
						sp = getSharedPreferences("gameType", MODE_PRIVATE);
				        Editor editor = sp.edit();
				        editor.putBoolean("gameType", true);
				        editor.commit();
					}
					gameType.setAlpha(1f);
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnSound.start();
					gameType.setAlpha(0.5f);
					scaleAnimation(springTypeBtn, 1);
				}
				return false;
			}
		});
		
		difficultyLvl.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					setInterstitial();
					scaleAnimation(springDifficultyBtn, 0);
					// Cycles easy, medium, hard, insane, then easy again. Each branch sets an
					// upper-case label, toTitleCase turns it into the stored name (for example
					// "HARD" becomes "Hard"), the name is saved, and the high score for the new
					// level is shown.
					if(difficultyLvl.getText().toString().equalsIgnoreCase("easy")){
						difficultyLevel = medium;
						difficultyLvl.setText("MEDIUM");
						difficultyLevelText = toTitleCase(difficultyLvl);
				    	difficultyLvl.setAlpha(1f);
				    	sp = getSharedPreferences("difficultyLvl", MODE_PRIVATE);
				        Editor editor = sp.edit();
				        editor.putString("difficultyLvl", "Medium");
				        editor.commit();
				        setHighScoreText();
					}else if(difficultyLvl.getText().toString().equalsIgnoreCase("medium")){
			    		difficultyLevel = hard;
			    		difficultyLvl.setText("HARD");
			    		difficultyLevelText = toTitleCase(difficultyLvl);
			    		difficultyLvl.setAlpha(1f);
			    		sp = getSharedPreferences("difficultyLvl", MODE_PRIVATE);
				        Editor editor = sp.edit();
				        editor.putString("difficultyLvl", "Hard");
				        editor.commit();
				        setHighScoreText();
			    	}else if(difficultyLvl.getText().toString().equalsIgnoreCase("hard")){
			    		difficultyLevel = insane;
			    		difficultyLvl.setText("INSANE");
			    		difficultyLevelText = toTitleCase(difficultyLvl);
			    		difficultyLvl.setAlpha(1f);
			    		sp = getSharedPreferences("difficultyLvl", MODE_PRIVATE);
				        Editor editor = sp.edit();
				        editor.putString("difficultyLvl", "Insane");
				        editor.commit();
				        setHighScoreText();
			    	}else if(difficultyLvl.getText().toString().equalsIgnoreCase("insane")){
			    		difficultyLevel = easy;
			    		difficultyLvl.setText("EASY");
			    		difficultyLevelText = toTitleCase(difficultyLvl);
			    		difficultyLvl.setAlpha(1f);
			    		sp = getSharedPreferences("difficultyLvl", MODE_PRIVATE);
				        Editor editor = sp.edit();
				        editor.putString("difficultyLvl", "Easy");
				        editor.commit();
				        setHighScoreText();
			    	}
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnSound.start();
					difficultyLvl.setAlpha(0.5f);
					scaleAnimation(springDifficultyBtn, 1);
				}
				return false;
			}
		});
		
		rateUsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSound.start();
				setInterstitial();
				// Uses the same store-then-web fallback as the feedback dialog, but this path does
				// not set hasRated.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uriApp);
				try {
					startActivity(goToMarket);
		            Toast.makeText(getApplicationContext(), "Thank you for showing interest in rating our application", Toast.LENGTH_LONG).show();
				} catch (ActivityNotFoundException e) {
				    startActivity(new Intent(Intent.ACTION_VIEW, 
				        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
			}
		});
		
		
		shareBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				btnSound.start();
				setInterstitial();
				String shareBody = "Hey i found this game quite Interesting. Give it a try. I am sure you will like it too!" +
						"\nhttp://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing Android App");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				// The empty chooser title leaves the system to show its own default title.
				startActivity(Intent.createChooser(sharingIntent, ""));
			}
		}); 
		
		youtubeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setInterstitial();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.youtube.com/channel/CHANNEL_ID"));
				startActivity(intent);
				
				Toast.makeText(getApplicationContext(), "Subscribe to our channel and always stay updated!", Toast.LENGTH_LONG).show();
			}
		});  
		
		musicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setInterstitial();
				// Reads the saved flag rather than the field, then inverts it: on becomes off
				// (saved false, off colour, service stopped) and off becomes on (saved true, on
				// colour, service started).
				sp = getSharedPreferences("music", MODE_PRIVATE);
		        isMusicOn = sp.getBoolean("music",true);
		        if(isMusicOn ){
		        	sp = getSharedPreferences("music", MODE_PRIVATE);
		            Editor editor = sp.edit();
		            editor.putBoolean("music", false);
		            editor.commit();
		            musicBtn.setTextColor(Color.parseColor("#ee5d64"));
		        	stopService(playbackServiceIntent);
		        	
		        }else{
		        	sp = getSharedPreferences("music", MODE_PRIVATE);
		            Editor editor = sp.edit();
		            editor.putBoolean("music", true);
		            editor.commit();
		            musicBtn.setTextColor(Color.parseColor("#35e2f2"));
		        	startService(playbackServiceIntent);
		        }
			}
		});	    
	    
	    
	    //******************* adding spring effect to buttons***************************
		 // Create a system to run the physics loop for a set of springs.
	    SpringSystem springSystem = SpringSystem.create();
	 	// Add a spring to the system.
		SpringConfig config = new SpringConfig(TENSION, DAMPER);
		// The update listener maps the spring value to scale = 1 - 0.3 * value, so the pressed
		// value 1 gives 0.7 and the rest value 0 gives 1.0, with in-between sizes while the spring
		// moves.
		springStartBtn = springSystem.createSpring();
		springStartBtn.setSpringConfig(config);
		springStartBtn.addListener(new SimpleSpringListener() {
		    @Override
		    public void onSpringUpdate(Spring spring) {
		      float value = (float) spring.getCurrentValue();
		      float scale = 1f - (value * 0.3f);
		      start_btn.setScaleX(scale);
		      start_btn.setScaleY(scale);
		    }
		});

		springTypeBtn = springSystem.createSpring();
		springTypeBtn.setSpringConfig(config);
		springTypeBtn.addListener(new SimpleSpringListener() {
		    @Override
		    public void onSpringUpdate(Spring spring) {
		      float value = (float) spring.getCurrentValue();
		      float scale = 1f - (value * 0.3f);
		      gameType.setScaleX(scale);
		      gameType.setScaleY(scale);
		    }
		});
		
		springDifficultyBtn = springSystem.createSpring();
		springDifficultyBtn.setSpringConfig(config);
		springDifficultyBtn.addListener(new SimpleSpringListener() {
		    @Override
		    public void onSpringUpdate(Spring spring) {
		      float value = (float) spring.getCurrentValue();
		      float scale = 1f - (value * 0.3f);
		      difficultyLvl.setScaleX(scale);
		      difficultyLvl.setScaleY(scale);
		    }
		});
		
	    //making an start service intent variable
	    playbackServiceIntent = new Intent(this, ColorTilesBackgroundAudioService.class);
	    //Initiating the btnSound player
 		btnSound = MediaPlayer.create(MainMenu.this, R.raw.click);
 		
 		//restore the value of music
        sp = getSharedPreferences("music", MODE_PRIVATE);
        // The default of true means music plays on a first launch.
        isMusicOn = sp.getBoolean("music",true);
        if(isMusicOn){
        	musicBtn.setTextColor(Color.parseColor("#35e2f2"));
        	startService(playbackServiceIntent);
        }else{
        	stopService(playbackServiceIntent);
        	musicBtn.setTextColor(Color.parseColor("#ee5d64"));
        }
        
        // Initiate  banner ad
	    mAdView = findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    //ask for feedback on each launch until the user has rated
	    if (!hasRated)
	    	showAlertDialog();
	    
	    // Get an instance of the Mobile Ads SDK.
	    mAd = MobileAds.getRewardedVideoAdInstance(this);
	    mAd.setRewardedVideoAdListener(this);
	    //Initiating the Interstitial ad
        initInterstitial();
	}
	
	private void loadRewardedVideoAd() {
	    // Each call requests a fresh ad; on success onRewardedVideoAdLoaded shows it.
	    mAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
	            new AdRequest.Builder().build());
	}
	
	/**
	 * Builds a feedback dialog that cannot be cancelled by back or outside taps, so only its two
	 * buttons close it. Sure saves hasRated as true before opening the store, so the dialog stops
	 * appearing even when the web fallback is used; Perhaps Later only dismisses it, and it
	 * appears again on the next launch.
	 */
	private void showAlertDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setTitle("We Await Your Feedback!");
	    alertDialogBuilder
	            .setMessage("Would you be kind enough to comfort us with your precious feedback?")
	            .setPositiveButton("Sure",
	            new DialogInterface.OnClickListener()  {
	                @Override
					public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uriApp);
						try {
							sp = getSharedPreferences("hasRated", MODE_PRIVATE);
							Editor edit = sp.edit();
							edit.putBoolean("hasRated", true);
							edit.commit();
							startActivity(goToMarket);
				            Toast.makeText(getApplicationContext(), "Thank you for showing interest in rating our application", Toast.LENGTH_LONG).show();
						} catch (ActivityNotFoundException e) {
						    startActivity(new Intent(Intent.ACTION_VIEW, 
						        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
						}
	                }
	            }).setNegativeButton("Perhaps Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		// show it
		alertDialog.show();
	}
	
	
	private void setRewardedVideo() {
		Random r = new Random();
        // nextInt(25) returns 0 to 24 and only 11 to 24 pass, so about 14 presses in 25 (56%) load
        // a rewarded video.
        int chance = r.nextInt( 25 );
        Log.i("chance RewardedVideo",""+chance);
        if(chance > 10){
        	loadRewardedVideoAd();
        	Log.i("loading RewardedVideo",""+chance);
        }
	}
	
	/**
	 * The listener shows the interstitial the moment it loads, so a call to loadInterstitial
	 * amounts to showing an ad once it is ready.
	 */
	private void initInterstitial(){
		// Initiating the Interstitial ad
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitial.setAdListener(new ToastAdListener(this) {  
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				showInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.i("onAdFailedToLoad","onAdFailedToLoad");
			}
		});
	}
	
	//loading interstitial ad
	public void loadInterstitial() {
        mInterstitial.loadAd(new AdRequest.Builder().build());
    }
	
	//show interstitial ad
	public void showInterstitial() {
	    // Shows only when a loaded ad is held; the same check guards the rewarded ad at its load
	    // callback.
	    if (mInterstitial.isLoaded()) {
	        mInterstitial.show();
	    }
	}
	
	private void setInterstitial() {
		Random r = new Random();
        // Only 16 to 24 out of 0 to 24 pass, so about 9 taps in 25 (36%) load an interstitial.
        int chance = r.nextInt( 25 );
        Log.i("chance Interstitial",""+chance);
        if(chance > 15){
        	loadInterstitial();
        	Log.i("Loading Interstitial..",""+chance);
        }
	}
	
	/**
	 * Picks the preference file and key from the difficulty label (for example "gameScoreHard"); a
	 * missing score shows as "0", and a label that matches no level leaves the shown score
	 * unchanged.
	 */
	private void setHighScoreText(){
		if(difficultyLvl.getText().toString().equalsIgnoreCase("easy")){
			sp = getSharedPreferences("gameScoreEasy", MODE_PRIVATE);
	        String highScore = sp.getString("gameScoreEasy","0");
		    high_score.setText(highScore);
		}else if(difficultyLvl.getText().toString().equalsIgnoreCase("medium")){
			sp = getSharedPreferences("gameScoreMedium", MODE_PRIVATE);
	        String highScore = sp.getString("gameScoreMedium","0");
	        high_score.setText(highScore);
		}else if(difficultyLvl.getText().toString().equalsIgnoreCase("hard")){
			sp = getSharedPreferences("gameScoreHard", MODE_PRIVATE);
	        String highScore = sp.getString("gameScoreHard","0");
	        high_score.setText(highScore);
		}else if(difficultyLvl.getText().toString().equalsIgnoreCase("insane")){
			sp = getSharedPreferences("gameScoreInsane", MODE_PRIVATE);
	        String highScore = sp.getString("gameScoreInsane","0");
	        high_score.setText(highScore);
		}
	}		
	
	//Converting text to lowercase and starting with uppercase
	private String toTitleCase( TextView v ) {
		// Splits on single spaces, upper-cases each word's first letter and lower-cases the rest,
		// so "INSANE" becomes "Insane"; an empty label yields one empty word and returns "".
		String[] words = v.getText().toString().split( " " );
		StringBuilder sb = new StringBuilder();
		if ( words[0].length() > 0 ) {
			sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
			for ( int i = 1; i < words.length; i++ ) {
				sb.append(" ");
				sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
			}
		}
		return sb.toString();
	}
	
	//function to apply animation
	private void scaleAnimation(Spring s, float f) {
		// The spring animates from its current value toward the new end value, and its update
		// listener turns each step into a scale.
		s.setEndValue(f);
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//stop service
        if(isMyServiceRunning(ColorTilesBackgroundAudioService.class)){
        	stopService(playbackServiceIntent);
        }
		mAd.destroy();
	}
	
	//checking if service is running
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names against every running service the manager
            // reports.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
	@Override
	protected void onPause() {
		mAd.pause();
        mAdView.pause();
		// Uses the field, which onCreate and onResume set from the saved preference; onResume
		// starts the service again when music is on.
		if(isMusicOn) {
	         stopService(playbackServiceIntent);   
		}
        super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the high score again on each return to the menu, so a score saved while away is
		// shown.
		setHighScoreText();
		sp = getSharedPreferences("music", MODE_PRIVATE);
        isMusicOn = sp.getBoolean("music",true);
		if(isMusicOn){
	    	startService(playbackServiceIntent);
		}
        mAd.resume();
        mAdView.resume();
	}

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the rewarded video as soon as it loads, when a loaded ad is held.
        if (mAd.isLoaded()) {
            mAd.show();
        }
    }

	/**
	 * Left empty like the callbacks below; no reward is granted or tracked here.
	 */
	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {
		
	}


	@Override
	public void onRewardedVideoAdClosed() {
		
	}

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
}
