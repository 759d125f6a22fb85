/*
 * Plays short sounds from an Android SoundPool of up to six streams, indexed by note number. The
 * constructor loads the given raw resources and reports through the callback when the last one has
 * loaded. play stops any current note, starts the requested one on the handler's thread and
 * schedules stop 250 ms later, which ends the stream and calls onComplete. The playing and volume
 * flags are static, so all instances share them.
 */
package com.zallario.repeatafterme;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

public class PlayApi implements SoundPool.OnLoadCompleteListener{

    private SoundPool soundPool;
    /**
     * Caps both simultaneous streams and the number of note slots; sounds beyond six are not
     * loaded.
     */
    final int MAX_STREAMS = 6;
    private int[] soundIDs;
    private Callbacks callback;
    
    private static final String LOGTAG = "PLAY API";

    protected static boolean playing = false;
    public static boolean volume = false;
    
    public static final int duration = 250;

    /**
     * Holds the last loaded sample ID until the first play, then the ID of the stream that stop
     * will end.
     */
    private int playingID;
    
    private Handler handler;
    
    public interface Callbacks {

        public void onComplete(String output);
        
        public void onError(String error);
    }
    
    public PlayApi(Context ctx, Callbacks callback, boolean _volume, int[] sounds){
    	
    	this.handler = new Handler();
    	
    	PlayApi.volume = _volume;
    	
    	// A null callback gets a no-op listener, so later callback calls need no null check.
    	changeCallback(callback == null ? new Callbacks() {
    		public void onComplete(String output) {}
			public void onError(String error) {}
 
        }	:	callback);
    	
        soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
        
        soundIDs = new int[MAX_STREAMS];
        
        // Slots keep their index from sounds; a zero resource ID leaves that slot at 0.
        for (int i = 0; i < sounds.length && i < MAX_STREAMS; i++){
        	if (sounds[i] != 0){
        		soundIDs[i] = soundPool.load(ctx, sounds[i], 1);
        		// This is the last load's sample ID, so {click} gives 1 and onLoadComplete
        		// reports once. play later overwrites it with a stream ID.
        		this.playingID = soundIDs[i];
        	}
        }
        
    }
    
    public void changeCallback(Callbacks callback) {
        Log.i(LOGTAG, "change callback");
        if (callback != null){
        	this.callback = callback;
        }
    }
    
    /**
     * note indexes soundIDs and must be 0..5, otherwise the posted runnable throws on the
     * handler's thread.
     */
    public void play(final int note){
    	
    	stop();
    	Thread t = 	new Thread(new Runnable() 
     	{
     		public void run() 
     		{
     			// Both posts go from one thread to the same handler, so the note starts before
     			// stop is queued and the 250 ms timer counts from playback.
     			handler.post(new Runnable() 
     	    	{
     	    		public void run() 
     	    		{
     	    			// With volume off nothing sounds, but playing is still set, so stop still
     	    			// reports completion.
     	    			if (PlayApi.volume){	    		
     	    				playingID = soundPool.play(soundIDs[note], 1F, 1F, 0, 0, 1F);
     	    			}
     	    			PlayApi.playing = true;
     	    				
     	    		}
     	    	});
	
     			handler.post(stop);
     		}
     	});
    	t.start();
     

    }
    
    // Stops the current sound after the note duration
    Runnable stop = new Runnable()
    {
		public void run() 
		{
			handler.postDelayed(new Runnable() {
				
				public void run() {
					stop();
					
				}
				
			}, PlayApi.duration);
			
		}
    	
    };
    
    public void stop(){
        // The flag is cleared first, so a second stop call for the same note does nothing.
        if ( PlayApi.playing )
        {
            PlayApi.playing = false;
            // Also drops any pending delayed stop, so an early stop from play leaves no stale
            // timer for the next note.
            handler.removeCallbacksAndMessages(null);
            if (!PlayApi.volume){
                	callback.onComplete("Playing finished with no volume");
            }
            else 
            {
            	soundPool.stop(playingID);
            	callback.onComplete("Playing finished with volume");
            }
            
        }
    }

    // Frees the sound pool; the player plays nothing after this.
    public void release(){
        soundPool.release();
    }

	public void onLoadComplete(SoundPool sp, int sampleId, int status) {
		
		// Only the load whose ID matches playingID triggers the callback.
		if (playingID == sampleId){
			callback.onComplete(sampleId+" sounds loaded");
		}
		
	}
    
}
