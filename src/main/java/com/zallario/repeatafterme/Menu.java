/*
 * Runs the start screen for Game. Three mode buttons pick easy, normal or hard, and each mode
 * shows a looping demo that lights its colored buttons in turn. The play button launches Game with
 * the chosen mode and sound setting. setMode is the single switch point: it stops the old mode's
 * demo, swaps button highlights and backgrounds, shows that mode's stored high score and starts
 * the new demo. Every demo step is posted on the one shared handler, so clearing that handler, as
 * stop calls and onPause do, halts any running demo. Share buttons hand off to Api, and Facebook
 * results come back through onActivityResult.
 */
package com.zallario.repeatafterme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.zallario.snapi.Api;

public class Menu extends TrackingActivity implements View.OnClickListener{

	ImageView play;
	/**
	 * Current mode: 0 easy, 1 normal, 2 hard. It is also the suffix of the high-score key and the
	 * "type" extra sent to Game, and it starts at normal.
	 */
	int mode = 1;
	/**
	 * Sound setting passed to Game as the "volume" extra; starts true and flips on each
	 * sound-button tap.
	 */
	boolean volume = true;
	Button sound;
	TextView highScore;
	PlayApi player;
	ImageButton easyButton, normalButton, hardButton;
	FrameLayout easyLayout, normalLayout, hardLayout;
	/**
	 * Created in onCreate, so demo steps run on the UI thread. One handler serves all three modes,
	 * so removing its callbacks cancels whichever demo is pending.
	 */
	private Handler handler;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu);

	        handler = new Handler();
	        
		
	        play = (ImageView) findViewById(R.id.play);
	        play.setOnClickListener(new View.OnClickListener() {

	  		  public void onClick(View v) {
	  			if (R.id.play == v.getId()){
	  				// Stops the current mode's demo and resets its buttons to unlit before
	  				// leaving, so no step fires while Game is in front.
	  				if (mode == 0) {
	  					startEasyAnimation(0, true);
	  				} else if (mode == 1){
	  					startNormalAnimation(0, true);
	  				} else if (mode == 2){
	  					startHardAnimation(0, true);
	  				}
	  				// Mode goes out as "type" and the sound setting as "volume".
	  				Intent newActivity = new Intent(Menu.this, Game.class);
	  				newActivity.putExtra("type", mode);
	  				newActivity.putExtra("volume", volume);
	  				startActivity(newActivity);
	  			}
	  	  	}
	  		  
		});
		
	        // PlayApi takes an array of raw resource IDs indexed by note; slot 0 is the click
	        // sound, looked up by name at run time, and a 0 ID (resource not found) is skipped by
	        // PlayApi.
	        int[] click = new int[1];
	        click[0] = getResources().getIdentifier("raw/click", null, getPackageName());
	        
	        // No callback is given, so PlayApi installs its own no-op listener.
	        player = new PlayApi(this, null, volume, click);
	        
	        sound = (Button) findViewById(R.id.sound);
			
		sound.setOnClickListener(new View.OnClickListener() {

	  		  public void onClick(View v) {
	  			if (R.id.sound == v.getId()){
	  				// Only turning sound on plays the click, as audible feedback; turning it off
	  				// is silent.
	  				if (volume) {
	  					volume = false;
	  					v.setBackgroundResource(R.drawable.sound_off);
	  				} else {
	  					volume = true;
	  					v.setBackgroundResource(R.drawable.sound_on);
	  					player.play(0);
	  				}
	  			}
	  	  	}
	  		  
		});
		
		highScore = (TextView) findViewById(R.id.hs);
		
		easyButton = (ImageButton) findViewById(R.id.mode1);
		normalButton = (ImageButton) findViewById(R.id.mode2);
		hardButton = (ImageButton) findViewById(R.id.mode3);
		
		easyButton.setOnClickListener(this);
		normalButton.setOnClickListener(this);
		hardButton.setOnClickListener(this);
		
		easyLayout = (FrameLayout) findViewById(R.id.easy);
		normalLayout = (FrameLayout) findViewById(R.id.normal);
		hardLayout = (FrameLayout) findViewById(R.id.hard);
		
		// Highlights the default mode and starts its demo; onResume calls setMode again, which
		// restarts that demo from its first step.
		setMode(mode);
		
		ImageButton vkButton = (ImageButton) findViewById(R.id.vkButton);
		ImageButton twiButton = (ImageButton) findViewById(R.id.twiBut);
		ImageButton fbButton = (ImageButton) findViewById(R.id.fbBut);

		// Shared by all three share buttons; Api reports success or failure through it, and each
		// outcome just shows a toast.
		final Api.Listener callback = new Api.Listener(){

			public void onComplete(String output) {

				Api.showToast(Menu.this, getResources().getString(R.string.success));

			}

			public void onError(String error) {
                
				Api.showToast(Menu.this, "An error has occurred. Please try again later.");
            
			}
 
        };
        final String appName = this.getPackageName();
        // Store link built from the package name, so it follows the installed app's ID.
        final String url = "http://play.google.com/store/apps/details?id=" + appName;
        final String message = getResources().getString(R.string.sharing_message);
        
        View.OnClickListener click_listener = new View.OnClickListener(){

        	public void onClick(View v) {
        		// Each share button picks the network name and image passed to Api; the link and
        		// message are the same for all.
        		switch(v.getId()){
        			case R.id.fbBut: new Api(Menu.this, callback, "Facebook", url, message, "http://apps.company.example/apps/repeatafterme/images/ico150.png");
        			break;
        			case R.id.vkButton: new Api(Menu.this, callback, "VK", url, message, "VK_IMAGE_ID");
        			break;
        			case R.id.twiBut: new Api(Menu.this, callback, "Twitter", url, message, "http://apps.company.example/apps/repeatafterme/images/ico150.png");
        			break;
        		}
			}
            
        };
        vkButton.setOnClickListener(click_listener);
		fbButton.setOnClickListener(click_listener);
		twiButton.setOnClickListener(click_listener);
		
	}

		/**
		 * Hides all three mode backgrounds; setMode then shows only the selected one.
		 */
		private void hideBgs() {
			easyLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.GONE);
			hardLayout.setVisibility(View.GONE);
		}
		
		/**
		 * One step of the easy demo. Each call first resets both buttons to unlit; with stop true
		 * it also cancels every pending handler step and ends. Otherwise it lights the button at
		 * pos and schedules the next position 1500 ms later, so the calls form a chain alternating
		 * blue (0) and red (1).
		 */
		private void startEasyAnimation(final int pos, boolean stop){
			
			Button blueBut = (Button)findViewById(R.id.bluee);
			Button redBut = (Button)findViewById(R.id.rede);

			blueBut.setBackgroundResource(R.drawable.bluee);
			redBut.setBackgroundResource(R.drawable.rede);
			
			if (stop){
				handler.removeCallbacksAndMessages(null);
			}
			else{
				int pos2 = pos;
				switch (pos){
					case 0: blueBut.setBackgroundResource(R.drawable.blueep); pos2 = 1;
					break;
					case 1: redBut.setBackgroundResource(R.drawable.redep); pos2 = 0;
					break;
				}
				final int pos3 = pos2;
				// The short-lived thread only posts to the handler, so the delayed step still runs
				// on the handler's UI thread, where touching views is allowed.
				Thread t = 	new Thread(new Runnable() 
				{
		     		public void run() 
		     		{
		     			
		     			handler.postDelayed(new Runnable() {
	     					
	     					public void run() {
	     						startEasyAnimation(pos3, false);
			 				}
	     					
	     				}, 1500);
		
		     		}
		     	});
				t.start();
			}
		}
		
		/**
		 * Same chain as the easy demo over four buttons, lit in the order blue, red, yellow,
		 * green; after green (pos 3) it wraps to 0.
		 */
		private void startNormalAnimation(final int pos, boolean stop){
			
			Button blueBut = (Button)findViewById(R.id.bluen);
			Button redBut = (Button)findViewById(R.id.redn);
			Button greenBut = (Button)findViewById(R.id.greenn);
			Button yellowBut = (Button)findViewById(R.id.yellown);

			blueBut.setBackgroundResource(R.drawable.bluen);
			redBut.setBackgroundResource(R.drawable.redn);
			greenBut.setBackgroundResource(R.drawable.greenn);
			yellowBut.setBackgroundResource(R.drawable.yellown);
			
			if (stop){
				handler.removeCallbacksAndMessages(null);
			}
			else{
				int pos2 = pos;
				switch (pos){
					case 0: blueBut.setBackgroundResource(R.drawable.bluenp); pos2 = 1;
					break;
					case 1: redBut.setBackgroundResource(R.drawable.rednp); pos2 = 2;
					break;
					case 2: yellowBut.setBackgroundResource(R.drawable.yellownp); pos2 = 3;
					break;
					case 3: greenBut.setBackgroundResource(R.drawable.greennp); pos2 = 0;
					break;
				}
				final int pos3 = pos2;
				Thread t = 	new Thread(new Runnable() 
				{
		     		public void run() 
		     		{
		     			
		     			handler.postDelayed(new Runnable() {
	     					
	     					public void run() {
	     						startNormalAnimation(pos3, false);
			 				}
	     					
	     				}, 1500);
		
		     		}
		     	});
				t.start();
			}
		}
		
		/**
		 * Same chain over six buttons, lit in the order blue, yellow, red, aqua, green, pink,
		 * wrapping from 5 to 0. Example: pos 2 lights red and schedules pos 3 (aqua) 1500 ms
		 * later.
		 */
		private void startHardAnimation(final int pos, boolean stop){
			
			Button blueBut = (Button)findViewById(R.id.blueh);
			Button redBut = (Button)findViewById(R.id.redh);
			Button greenBut = (Button)findViewById(R.id.greenh);
			Button yellowBut = (Button)findViewById(R.id.yellowh);
			Button pinkBut = (Button)findViewById(R.id.pinkh);
			Button aquaBut = (Button)findViewById(R.id.aquah);

			blueBut.setBackgroundResource(R.drawable.blueh);
			redBut.setBackgroundResource(R.drawable.redh);
			greenBut.setBackgroundResource(R.drawable.greenh);
			yellowBut.setBackgroundResource(R.drawable.yellowh);
			pinkBut.setBackgroundResource(R.drawable.pinkh);
			aquaBut.setBackgroundResource(R.drawable.aquah);
			
			if (stop){
				handler.removeCallbacksAndMessages(null);
			}
			else{
				int pos2 = pos;
				switch (pos){
					case 0: blueBut.setBackgroundResource(R.drawable.bluehp); pos2 = 1;
					break;
					case 1: yellowBut.setBackgroundResource(R.drawable.yellowhp); pos2 = 2;
					break;
					case 2: redBut.setBackgroundResource(R.drawable.redhp); pos2 = 3;
					break;
					case 3: aquaBut.setBackgroundResource(R.drawable.aquahp); pos2 = 4;
					break;
					case 4: greenBut.setBackgroundResource(R.drawable.greenhp); pos2 = 5;
					break;
					case 5: pinkBut.setBackgroundResource(R.drawable.pinkhp); pos2 = 0;
					break;
				}
				final int pos3 = pos2;
				Thread t = 	new Thread(new Runnable() 
				{
		     		public void run() 
		     		{
		     			
		     			handler.postDelayed(new Runnable() {
	     					
	     					public void run() {
	     						startHardAnimation(pos3, false);
			 				}
	     					
	     				}, 1500);
		
		     		}
		     	});
				t.start();
			}
		}
		
		
		/**
		 * The first block still reads the old value of mode to undo its highlight and stop its
		 * demo, which is why mode is assigned only after it. Example: with mode 1, setMode(2)
		 * resets the normal button, stops the normal demo, sets mode to 2, shows the score under
		 * "HS2" and starts the hard demo. With the same mode it stops and restarts that demo from
		 * step 0.
		 */
		private void setMode(int newMode){
			
			hideBgs();
			
			if (mode == 0){
				easyButton.setBackgroundResource(R.drawable.modes_under);
				startEasyAnimation(0, true);
			}
			else if (mode == 1){
				normalButton.setBackgroundResource(R.drawable.modes_under);
				startNormalAnimation(0, true);
			}
			else if (mode == 2){
				hardButton.setBackgroundResource(R.drawable.modes_under);
				startHardAnimation(0, true);
			}
			
			mode = newMode;
			
			// High score is stored as a string under "HS" plus the mode number; it shows "0" when
			// none is saved.
			String score = getDefaults("HS" + String.valueOf(mode), this);
			highScore.setText(getResources().getString(R.string.hs)+": "+score);
			
			
			// Values outside 0..2 fall through, leaving no mode highlighted and no background
			// shown.
			switch (newMode){
				case 0: easyButton.setBackgroundResource(R.drawable.modes_under_switched);
					startEasyAnimation(0, false);
					easyLayout.setVisibility(View.VISIBLE);
				break;
				case 1: normalButton.setBackgroundResource(R.drawable.modes_under_switched);
					startNormalAnimation(0, false);
					normalLayout.setVisibility(View.VISIBLE);
				break;
				case 2: hardButton.setBackgroundResource(R.drawable.modes_under_switched);
					startHardAnimation(0, false);
					hardLayout.setVisibility(View.VISIBLE);
				break;
			}
			
		}
		


		/**
		 * Handles the three mode buttons, each mapped to its mode number.
		 */
		public void onClick(View v) {
			
			switch (v.getId()){
			case R.id.mode1: setMode(0);
			break;
			case R.id.mode2: setMode(1);
			break;
			case R.id.mode3: setMode(2);
			break;
		}
		
		}
		
		
		/**
		 * Stores a string in the app's default preferences, the same store getDefaults reads;
		 * commit writes synchronously before returning.
		 */
		public static void setDefaults(String key, String value, Context context) {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString(key, value);
	        editor.commit();
	    }

	    /**
	     * Returns "0" for a missing key, so an unset high score displays as 0.
	     */
	    public static String getDefaults(String key, Context context) {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        return prefs.getString(key, "0");
	    }

		public void FinishHim(){
			super.finish();
		}
		
		@Override
		protected void onPause() {
			// Stops the demo, which onResume restarts.
			handler.removeCallbacksAndMessages(null);
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			// Releases the sound pool; the player must not be used after this.
			player.release();
			super.onDestroy();
		}
		
		@Override
		protected void onResume() {
			// Restarts the current mode's demo, which onPause cancelled.
			setMode(mode);
			super.onResume();
		}
		
		@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Forwards the result to the active Facebook session, if any, so a login started from
	        // sharing can complete; with no session the result is ignored.
	        Session session = Session.getActiveSession();
	        if (session != null) {
	            session.onActivityResult(this, requestCode, resultCode, data);
	        }
	    }
		
}
