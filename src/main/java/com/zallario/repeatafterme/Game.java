/*
 * Runs a memory game in which a random sequence of colored buttons is replayed and the player must
 * tap it back in order. generateGame picks the easy, normal or hard layout from mode, gives each
 * shown button a distinct note, builds notePlayer and seeds the sequence. playCombination then
 * replays the sequence through chained completion callbacks, each posting the next step on
 * handler. The touch listener checks each press against combination[count], grows the sequence
 * after a full correct round, or saves a new best score and opens GameOver. The flags block and
 * exit gate touch input and pending replay steps.
 */
package com.zallario.repeatafterme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

public class Game extends TrackingActivity {
	
	 /**
	  * Plays the button notes; its callback is swapped per step so each finished note drives the
	  * next replay step, or does nothing once the replay is over.
	  */
	 PlayApi notePlayer;
	 PlayApi buzzerPlayer;
	 /**
	  * Callback with empty bodies, installed when no follow-up to a sound is wanted.
	  */
	 PlayApi.Callbacks callbackUser;
	 PlayApi.Callbacks callback;
	 /**
	  * While true, onTouch ignores every event; it is set during replays and during the 1500 ms
	  * pause after a round.
	  */
	 boolean block;
	 /**
	  * 0 shows two buttons, 1 shows four, and any value above 1 shows six; it also selects
	  * backgrounds and the range of new sequence entries.
	  */
	 int mode;
	 Button red;
	 Button blue;
	 Button green;
	 Button yellow;
	 Button pink;
	 Button aqua;
	 TextView level;
	 /**
	  * Rounds completed; shown in level and compared with the stored best when the game ends.
	  */
	 int score;
	 /**
	  * Index in combination of the press the player must make next; reset to 0 after each finished
	  * round.
	  */
	 int count;
	 /**
	  * Raw resource ids per button slot, indexed by color (0 red up to 5 aqua); slots of buttons
	  * not shown stay 0.
	  */
	 int[] sounds;
	 /**
	  * Indices into RAW already given to a button, so no two buttons share a note.
	  */
	 int[] notes;
	 /**
	  * Sequence of color indices to repeat; it only grows, by one entry per round.
	  */
	 int[] combination;
	 /**
	  * Set by onPause and FinishHim so delayed replay steps do nothing after the screen is left.
	  */
	 public boolean exit = false;
     public boolean volume = true;
    FrameLayout layout;
     private Handler handler;

	 /**
	  * Nine raw resource names; getSound picks distinct entries and resolves them with
	  * getIdentifier.
	  */
	 public static String[] RAW = {
		   "afour",
		   "asharpfour",
		   "bfour",
		   "cfive",
		   "csharpfive",
		   "dfive",
		   "dsharpfive",
		   "gsharpfour",
		   "efive"
		};

     @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);	
		 // The title feature has to be requested before setContentView, which comes after it here.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.activity_play);
		 
		 handler = new Handler();
		 count = 0;
		 score = 0;
		 combination = new int[0];
		 notes = new int[0];
	     block = true;
	     exit = false;
	     level = (TextView)findViewById(R.id.level);
	     Intent intent = getIntent();
	     // The type extra is read through toString and parseInt, so an Integer or a numeric String
	     // both give the mode.
	     mode = Integer.parseInt(intent.getExtras().get("type").toString());
        volume = intent.getBooleanExtra("volume",true);


        // The buzzer resource is looked up by name and becomes the only entry of buzzerPlayer,
        // index 0, which is the index played on a wrong press.
        int buzzer = getResources().getIdentifier("raw/buzzer", null, getPackageName());
        int[] buzzerSounds = {buzzer};

        callbackUser = new PlayApi.Callbacks() {
		    @Override
		    public void onComplete(String message) {
		
		    }
		
		    @Override
		    public void onError(String message) {
		
		    }
		};
        buzzerPlayer = new PlayApi(this, callbackUser,volume, buzzerSounds);

        // generateGame must run first, since it finds the buttons and builds notePlayer that
        // deSelectButtons and the rest of the code use.
        generateGame(mode);
        deSelectButtons();
     
	 }
	
	 // Plays the stored sequence note by note, then hands input back to the user
	 private void playCombination(int playCount) {
		// The last note has been replayed: input opens and notePlayer stops driving the chain.
		if (playCount >= combination.length){
			// Clearing block lets the player start tapping; the empty user callback keeps the
			// player's own notes from restarting the replay chain.
			block = false;
			notePlayer.changeCallback(callbackUser);
		} else{
			// tocall is captured by the callback below, so each finished note schedules exactly
			// the following index.
			final int tocall = playCount + 1;
    		callback = new PlayApi.Callbacks() { 
 			    @Override
 			    public void onComplete(String message) {
 			    	deSelectButtons();
 			    	// The thread only posts to handler, which was created on the main thread in
 			    	// onCreate, so the 250 ms delayed step and its view changes run on the main
 			    	// thread.
 			    	Thread thread = new Thread(new Runnable(){
 		                @Override
 		                public void run() {
 		                	handler.postDelayed(new Runnable(){
 		                        @Override
 		                        public void run() {
 		                        	// exit is checked when the delay ends, so a pause or finish
 		                        	// during the gap ends the replay.
 		                        	if (exit == false) { playCombination(tocall); }
		                        }
 		                    }, 250);
 		                }
 		            });
 		            thread.start();
				}
	
 				@Override
 				public void onError(String message) {
 					
 				}
 			};
 			// The callback is installed before play so that this note's completion triggers the
 			// next step.
 			notePlayer.changeCallback(callback);
 	    	// Shows the pressed look on the button for this color; the released look returns
 	    	// through deSelectButtons when the note completes.
 	    	switch (combination[playCount]) {
		        case 0:   SelectBut(red, combination[playCount], false);    break;  
		        case 1:   SelectBut(blue, combination[playCount], false);      break;  
		        case 2:   SelectBut(green, combination[playCount], false);    break;  
		        case 3:   SelectBut(yellow, combination[playCount], false);      break; 
		        case 4:   SelectBut(pink, combination[playCount], false);    break;
		        case 5:   SelectBut(aqua, combination[playCount], false);      break;
     		}
 	    	// The color index is also the slot of sounds that generateGame filled for that button.
 	    	notePlayer.play(combination[playCount]);

 	    	}
		}
		
	 /**
	  * Finds the layout and buttons for the mode, gives each button a sound and builds notePlayer.
	  * Example: mode 1 fills slots 2 and 3, then 0 and 1, and leaves 4 and 5 at 0.
	  */
	 private void generateGame(int mode) {
		 int redId = 0;
		 int blueId = 0;
		 int greenId = 0;
		 int yellowId = 0;
		 int pinkId = 0;
		 int aquaId = 0;
		 sounds = new int[6];
		
		    int layId = 0;
    		 // Easy uses only red and blue, so the other ids stay 0 and are never looked up.
    		 if (mode > 0) {
    			 if (mode > 1) {
	        	 layId = R.id.hard;
	        	 redId=R.id.redh;
	        	 blueId=R.id.blueh;
	        	 greenId=R.id.greenh;
	        	 yellowId=R.id.yellowh;
	        	 pinkId=R.id.pinkh;
	        	 aquaId=R.id.aquah;
    			 } else {
	        	 layId = R.id.normal;
	        	 redId=R.id.redn;
	        	 blueId=R.id.bluen;
	        	 greenId=R.id.greenn;
	        	 yellowId=R.id.yellown;
    			 }
    		 } else {
	        	 layId = R.id.easy;
	        	 redId=R.id.rede;
	        	 blueId=R.id.bluee;
    		 }
    	 red = (Button) findViewById(redId);
         blue = (Button) findViewById(blueId);
          if (mode > 0) {
             if (mode > 1) {
            	 pink = (Button) findViewById(pinkId);
                 aqua = (Button) findViewById(aquaId);
            	 sounds[4] = getSound();
            	 sounds[5] = getSound();
                 pink.setOnTouchListener(new ClickOnBut());
                 aqua.setOnTouchListener(new ClickOnBut());
             }
        	 green = (Button) findViewById(greenId);
             yellow = (Button) findViewById(yellowId);
             sounds[2] = getSound();
        	 sounds[3] = getSound();
             green.setOnTouchListener(new ClickOnBut());
             yellow.setOnTouchListener(new ClickOnBut());
          }
          sounds[0] = getSound();
          sounds[1] = getSound();
          red.setOnTouchListener(new ClickOnBut());
          blue.setOnTouchListener(new ClickOnBut());
        
         // Only the chosen layout is made visible.
         layout = (FrameLayout) findViewById(layId);
         layout.setVisibility(View.VISIBLE);
       
	    
	        // This first callback starts the replay from index 0 once notePlayer reports
	        // completion.
	        callback = new PlayApi.Callbacks() { 
			    @Override
			    public void onComplete(String message) {
		    		if (exit == false) { playCombination(0); }
			    }
				@Override
				public void onError(String message) {	
				}
			};
			// notePlayer is built only after every used slot of sounds has been filled.
			notePlayer = new PlayApi(this, callback, volume, sounds);
			
	        // Seeds the sequence with one entry so the first replay has a note to play.
	        addToCombination();	
		
	}

	// Picks a random note that is not yet used by another button
	private int getSound(){
		// Draws RAW indices until one is unused; generateGame calls this at most six times against
		// nine names, so a free index always remains.
		int raw = 0;
		do {
			Random rand = new Random();
			raw = rand.nextInt(RAW.length);
		} while (findInt(notes, raw) == true); 
		notes = addElement(notes, raw);
		return getResources().getIdentifier("raw/"+RAW[raw], null, getPackageName());
	}
	
    /**
     * One touch handler serves every game button and tells them apart by view id, which is why the
     * ids of all three layouts are checked.
     */
    public class ClickOnBut implements View.OnTouchListener{

        @Override
        public boolean onTouch(final View v, MotionEvent event){
        	// Returning false while blocked declines the whole gesture, so no ACTION_UP for it
        	// reaches this listener.
        	if (block){
      			return false;
        		}
        	switch (event.getAction()) {
        	
        	case MotionEvent.ACTION_DOWN: {  
        		deSelectButtons();
        		// The expected color is read before the checks; a press is correct only when the
        		// view belongs to that color.
        		final int color = combination[count];
        		
        		if (((v.getId() == R.id.rede) || (v.getId() == R.id.redn) || (v.getId() == R.id.redh))&&(combination[count] == 0)){
            	// count advances before the round check. Example: with combination {1, 0}, the
            	// second correct press makes count 2, equal to the length, and ends the round.
            	count++;
            	notePlayer.play(color);
    			SelectBut(v, color, false);
            	// Round complete: input is blocked, the score rises, the sequence grows by one,
            	// and after 1500 ms the button is released and the replay starts from 0.
            	if (count >= combination.length){
            		count = 0;
            		block = true;
            		score++;
            		level.setText(String.valueOf(score));
            		addToCombination();
            		// The new thread only posts to handler, so the code run after 1500 ms executes
            		// on the main thread.
            		Runnable runnable = new Runnable() {
     		            @Override
     		            public void run() {
     		            	handler.postDelayed(new Runnable(){
     		                    @Override
     		                    public void run() {		                         
     		                    		deSelectButtons();
     		                    		// v is the button pressed last; its pressed look stays
     		                    		// through the pause and is reset here before the replay.
     		                    		SelectBut(v, color, true);
     		                    		block = true;
     		                    		if (exit == false) { playCombination(0); }
   		                        }
     		                }, 1500);
     		            }
     		        };
     		        Thread thread = new Thread(runnable);
     		        thread.start();
            	}
            	} else { if(((v.getId() == R.id.bluee) || (v.getId() == R.id.bluen)|| (v.getId() == R.id.blueh))&&(combination[count] == 1)){
                	count++;
                	notePlayer.play(color);
        			SelectBut(v, color, false);
                	if (count >= combination.length){
                		count = 0;
                		block = true;
                		score++;
                		level.setText(String.valueOf(score));
                		addToCombination();
                		Runnable runnable = new Runnable() {
         		            @Override
         		            public void run() {
         		            	handler.postDelayed(new Runnable(){
         		                    @Override
         		                    public void run() {		                         
         		                    		deSelectButtons();
         		                    		SelectBut(v, color, true);
         		                    		block = true;
         		                    		if (exit == false) { playCombination(0); }
       		                        }
         		                }, 1500);
         		            }
         		        };
         		        Thread thread = new Thread(runnable);
         		        thread.start();
                    	} 
             } else { if(((v.getId() == R.id.greenn) || (v.getId() == R.id.greenh))&&(combination[count] == 2)){
            	 	count++;
                    notePlayer.play(color);
        			SelectBut(v, color, false);
                	if (count >= combination.length){
                		count = 0;
                		block = true;
                		score++;
                		level.setText(String.valueOf(score));
                		addToCombination();
                		Runnable runnable = new Runnable() {
         		            @Override
         		            public void run() {
         		            	handler.postDelayed(new Runnable(){
         		                    @Override
         		                    public void run() {		                         
         		                    		deSelectButtons();
         		                    		SelectBut(v, color, true);
         		                    		block = true;
         		                    		if (exit == false) { playCombination(0); }
       		                        }
         		                }, 1500);
         		            }
         		        };
         		        Thread thread = new Thread(runnable);
         		        thread.start();
                    	} 
             } else { if(((v.getId() == R.id.yellown) || (v.getId() == R.id.yellowh))&&(combination[count] == 3)){
            	 	count++;
                	notePlayer.play(color);
        			SelectBut(v, color, false);
                    if (count >= combination.length){
                    	count = 0;
                    	block = true;
                		score++;
                		level.setText(String.valueOf(score));
                    	addToCombination();
                    	Runnable runnable = new Runnable() {
         		            @Override
         		            public void run() {
         		            	handler.postDelayed(new Runnable(){
         		                    @Override
         		                    public void run() {		                         
         		                    		deSelectButtons();
         		                    		SelectBut(v, color, true);
         		                    		block = true;
         		                    		if (exit == false) { playCombination(0); }
       		                        }
         		                }, 1500);
         		            }
         		        };
         		        Thread thread = new Thread(runnable);
         		        thread.start();
                    	} 
             } else { if((v.getId() == R.id.pinkh)&&(combination[count] == 4)){ 
            	 		count++;
                       	notePlayer.play(color);
            			SelectBut(v, color, false);
                       	if (count >= combination.length){
                       		count = 0;
                       		block = true;
                       		score++;
                       		level.setText(String.valueOf(score));
                       		addToCombination();
                       		Runnable runnable = new Runnable() {
            		            @Override
            		            public void run() {
            		            	handler.postDelayed(new Runnable(){
            		                    @Override
            		                    public void run() {		                         
            		                    		deSelectButtons();
            		                    		SelectBut(v, color, true);
            		                    		block = true;
            		                    		if (exit == false) { playCombination(0); }
          		                        }
            		                }, 1500);
            		            }
            		        };
            		        Thread thread = new Thread(runnable);
            		        thread.start();
                       	} 
             } else { if((v.getId() == R.id.aquah)&&(combination[count] == 5)){
            	 	count++;
                    notePlayer.play(color);
        			SelectBut(v, color, false);
                    if (count >= combination.length){
                    	count = 0;
                    	block = true;
                    	score++;
                    	level.setText(String.valueOf(score));
                    	addToCombination();
                    	Runnable runnable = new Runnable() {
         		            @Override
         		            public void run() {
         		            	handler.postDelayed(new Runnable(){
         		                    @Override
         		                    public void run() {		                         
         		                    		deSelectButtons();
         		                    		SelectBut(v, color, true);
         		                    		block = true;
         		                    		if (exit == false) { playCombination(0); }
       		                        }
         		                }, 1500);
         		            }
         		        };
         		        Thread thread = new Thread(runnable);
         		        thread.start();
                    	} 
                    } else {
                    // Wrong button: the game is over
                    buzzerPlayer.play(0);
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                    // Reached when the pressed view does not belong to the expected color.
                    Intent newActivity1 = new Intent(Game.this, GameOver.class);
                    // The best score is kept per mode under a key such as HS1 for normal; the hs
                    // extra is added only when this score is higher.
                    int HS = Integer.parseInt(Menu.getDefaults("HS" + String.valueOf(mode), Game.this));
	        		if (score > HS){
	        			Menu.setDefaults("HS" + String.valueOf(mode), String.valueOf(score), Game.this);
                         newActivity1.putExtra("hs", true);
	        		} 
                     newActivity1.putExtra("volume", volume);
        	 		newActivity1.putExtra("scores", score);
        	 		newActivity1.putExtra("type", mode);
        	 		// GameOver is started before this screen finishes, and returning false ends
        	 		// handling of this gesture.
        	 		startActivity(newActivity1);
                    FinishHim();
                    return false;
                    }
                    }}}}}

        	// Returning true keeps this gesture's events coming, so its ACTION_UP reaches the
        	// branch below.
        	return true; }
        	case MotionEvent.ACTION_UP: {
        		 
        		// 7 marks a view that matches no game button; in that case nothing is restored.
        		int color2 = 7;
        		if ((v.getId() == R.id.rede) || (v.getId() == R.id.redn)|| (v.getId() == R.id.redh)) {color2 = 0;} else {
        		if ((v.getId() == R.id.bluee) || (v.getId() == R.id.bluen)|| (v.getId() == R.id.blueh)) {color2 = 1;} else {
        		if ((v.getId() == R.id.greenn) || (v.getId() == R.id.greenh)) {color2 = 2;} else {
        		if ((v.getId() == R.id.yellown) || (v.getId() == R.id.yellowh)) {color2 = 3;}
        		if (v.getId() == R.id.pinkh) {color2 = 4;} else { 
					if (v.getId() == R.id.aquah) {color2 = 5;}}}}}
        			 final int color = color2;
        			 if (color != 7) {
           		      // After 150 ms the released look returns, so even a quick tap shows its
           		      // pressed look briefly.
           		      Runnable runnable = new Runnable() {
        		            @Override
        		            public void run() {
        		            	handler.postDelayed(new Runnable(){
        		                    @Override
        		                    public void run() {		                         
        		                    		SelectBut(v, color, true);
      		                        }
        		                }, 150);
        		            }
        		        };
        		        Thread thread = new Thread(runnable);
        		        thread.start(); }
        			 return true;
        		}
        		
           		
        	default: return false;
			}            
		}
	}
	
   // Sets the pressed or the released background of a button
   private void SelectBut(View v, int color, boolean released) {
	   int redBackground = 0;
	   int blueBackground = 0;
	   int greenBackground = 0;
	   int yellowBackground = 0;
	   int pinkBackground = 0;
	   int aquaBackground = 0;
	   // Pressed drawables end in p; colors absent from the current mode keep 0.
	   if (released == false){
		   if (mode > 0){
			   if (mode > 1){
				   redBackground = R.drawable.redhp;
				   blueBackground = R.drawable.bluehp;
				   greenBackground = R.drawable.greenhp;
				   yellowBackground = R.drawable.yellowhp;
				   pinkBackground = R.drawable.pinkhp;
				   aquaBackground = R.drawable.aquahp;
			   } else {
				   redBackground = R.drawable.rednp;
				   blueBackground = R.drawable.bluenp;
				   greenBackground = R.drawable.greennp;
				   yellowBackground = R.drawable.yellownp;
			   }
		   } else {
			   redBackground = R.drawable.redep;
			   blueBackground = R.drawable.blueep;
		   }
	   } else {
		   if (mode > 0){
			   if (mode > 1){
				   redBackground = R.drawable.redh;
				   blueBackground = R.drawable.blueh;
				   greenBackground = R.drawable.greenh;
				   yellowBackground = R.drawable.yellowh;
				   pinkBackground = R.drawable.pinkh;
				   aquaBackground = R.drawable.aquah;
			   } else {
				   redBackground = R.drawable.redn;
				   blueBackground = R.drawable.bluen;
				   greenBackground = R.drawable.greenn;
				   yellowBackground = R.drawable.yellown;
			   }
		   } else {
			   redBackground = R.drawable.rede;
			   blueBackground = R.drawable.bluee;
		   }
	   }
		
	   	int result = 0;
	   	switch (color) {
	        case 0: result = redBackground; break;
	        case 1: result = blueBackground; break; 
	        case 2: result = greenBackground; break; 
	        case 3: result = yellowBackground; break; 
	        case 4: result = pinkBackground; break; 
	        case 5: result = aquaBackground; break;    
     	}
	   	// A 0 result, such as color 4 in normal mode or a color outside 0 to 5, leaves the
	   	// background unchanged.
	   	if (result != 0){
	   		v.setBackgroundResource(result);}	
	}
		
	/**
	 * New entries cover only the buttons shown: 0 to 1 in easy, 0 to 3 in normal, 0 to 5 in hard;
	 * any mode other than 1 or 2 gets the easy range.
	 */
	private void addToCombination() {
		int max = 2;
		if (mode == 1) {max = 4;} else {
		if (mode == 2) {max = 6;}}
        Random rand = new Random();
    	int result = rand.nextInt(max);
    	combination = addElement(combination, result);
	}
	
    /**
     * Returns a new array one longer with add placed last, leaving input as it was; for example
     * {2, 0} and 5 give {2, 0, 5}.
     */
    public static int[] addElement(int[] input, int add) {
    	int[] return_array = new int[input.length+1];
    	for (int i = 0; i < input.length; i++) {
    	return_array[i] = input[i];
    	}
    	return_array[input.length] = add;
    	return return_array;
    }
    
    /**
     * Linear search that stops at the first match; an empty array gives false.
     */
    public boolean findInt(int[] array, int keyword) {
    	boolean ret = false;
    	for (int i = 0; i < array.length; i++){
    		if (array[i] == keyword){
    			ret = true;
    			break;
    		}
    	}
        return ret;
    }
    
/**
 * Resets each button present in the current mode to its released look; easy touches only red and
 * blue.
 */
private void deSelectButtons() {
		   if (mode > 0){
			   if (mode > 1){
		    	SelectBut(pink, 4, true);
		    	SelectBut(aqua, 5, true);
			   }
		    SelectBut(green, 2, true);
		    SelectBut(yellow, 3, true);}

		    SelectBut(red, 0, true);
		    SelectBut(blue, 1, true);	    
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event finishes the game; the key is still passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
		    FinishHim();
		}                   
	    return super.onKeyDown(keyCode, event);  
	}

	@Override
	protected void onDestroy() {
		// Both players are released only here; onPause just stops notePlayer.
		buzzerPlayer.release();
		notePlayer.release();
		super.onDestroy();
	}

	@Override 
	protected void onPause() {
        // exit makes pending delayed steps skip their replay, and onResume reads it to reopen
        // input.
        exit = true;
        notePlayer.stop();
		super.onPause();
	}
	
	@Override 
	protected void onResume() {
		// onResume also runs right after onCreate, where exit is false, so input stays blocked
		// until the first replay ends. After onPause, input opens; a replay cut off by onPause is
		// not restarted here.
		if (exit) { block = false; }
        exit = false;
		super.onResume();
	}

    public void FinishHim() {
        // Setting exit first stops any replay step still waiting on handler.
        exit = true;
        notePlayer.stop();
        super.finish();
    }


}
