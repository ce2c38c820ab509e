/*
 * Plays key-press sounds for the calculator from a SoundPool held by a bound service. onCreate
 * builds the pool and loads 31 clips in a fixed order. playSound finds a key's position in
 * keyNames and passes that position to play as the sound ID, so keyNames must keep the same order
 * as loadSounds. Clients reach the service through SoundBinder, and every playSound call rereads
 * the speech, wabg and piano settings, so a change applies on the next key press.
 */
package com.lanvora.calculator;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanvora.calculator.secure.EncryptedPreferences;

public class SoundService extends Service {
	/**
	 * Read from preferences on every playSound call, with its last value as the default; sound
	 * plays only when it is 1.
	 */
	int speechEnabled;
    private final IBinder binder = new SoundBinder();
    
	private String[] soundKeys;
	/**
	 * A name's position is its sound ID: index 0 "null" never plays, 1 to 19 are the calculator
	 * clips, and 20 to 31 are the doubled keys for the piano clips, in the same order as
	 * loadSounds.
	 */
	private static final String[] keyNames = { "null", "C", "A", "DEL", "÷", ".", "8", "=",
            "5", "4", "-", "×", "9", "1", "+", "7", "6","3","2","0","11","22", "33", "44", "55", "66", "77", "88","99","00","..","==" };
private	 int soundCount = 0;
	
	public SoundPool soundPool;
	private boolean soundOn = true;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Bound clients call getService to reach this instance directly.
	 */
	class SoundBinder extends Binder {
		SoundService getService() {
			Log.d("TAg===>","backPlay1 ok");
			return SoundService.this;
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
			// Allows up to 5 clips to play at once on the music stream.
			soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC, 5);
			soundKeys = new String[50];
		
			
			loadSounds(this);
			
			Log.d("TAg===>","backPlay11 ok");
	
	}
	public void loadSounds(Context context) {
      
        loadSound(context, R.raw.clear, "C");
        loadSound(context, R.raw.ac, "A");
        loadSound(context, R.raw.delete, "DEL");
        loadSound(context, R.raw.divide, "div");
        loadSound(context, R.raw.point, ".");
        loadSound(context, R.raw.num8, "eight");
        loadSound(context, R.raw.equal, "equal");
        loadSound(context, R.raw.num5, "five");
        loadSound(context, R.raw.num4, "four");
        loadSound(context, R.raw.minus, "minus");
        loadSound(context, R.raw.multiply, "mul");
        loadSound(context, R.raw.num9, "nine");
        loadSound(context, R.raw.num1, "one");
        loadSound(context, R.raw.plus, "plus");
        loadSound(context, R.raw.num7, "seven");
        loadSound(context, R.raw.num6, "six");
        loadSound(context, R.raw.num3, "three");
        loadSound(context, R.raw.num2, "two");
        loadSound(context, R.raw.num0, "zero");
        
        loadSound(context, R.raw.piano1, "one");
        loadSound(context, R.raw.piano2, "two");
        loadSound(context, R.raw.piano3, "three");
        loadSound(context, R.raw.piano4, "four");
        loadSound(context, R.raw.piano5, "five");
        loadSound(context, R.raw.piano6, "six");
        loadSound(context, R.raw.piano7, "seven");
        loadSound(context, R.raw.piano8, "eight");
        loadSound(context, R.raw.piano9, "nine");
        loadSound(context, R.raw.piano0, "zero");
        loadSound(context, R.raw.piano10, ".");
        loadSound(context, R.raw.piano11, "equal");
       
    }

    public void loadSound(Context context, int rawId, String key) {
        soundPool.load(context, rawId, 1);
        // soundCount is incremented before the store, so the first key lands at index 1 and index
        // 0 stays empty; with 50 slots, a 50th load would run past the array.
        ++soundCount;
        soundKeys[soundCount] = key;
    }

	
	public void playSound(Activity activity, String key) 
	{
		int soundID = 0;
		EncryptedPreferences pre = new EncryptedPreferences(this,"setting_infos", MODE_PRIVATE);
		 speechEnabled =pre.getInt("speech", speechEnabled);
		 int wabg=pre.getInt("wabg", 0);
		 int piano=pre.getInt("piano", 0);
		 	if(speechEnabled==1){
		     
		 	String mappedKey=key;
		 	
        for (int i = 0; i < keyNames.length; i++) 
        {
        	// With wabg on, clear ("C") plays the A clip, ID 2.
        	if(wabg==1)
        	{
        			if(mappedKey.equals("C"))
        			{mappedKey="A";}
        		
        	}
        	String pianoKeys[] = {"0","1","2","3","4","5","6","7","8","9",".","="};
     		 // With piano on, a digit, point or equals sign is doubled once: "5" becomes "55",
     		 // which matches index 24, the piano5 clip. On later outer passes "55" matches no
     		 // single-character key, so it is not doubled again.
     		 for (int j = 0; j < pianoKeys.length; j++) {
     			 	if(piano==1)
     			 	{
		 	             if(mappedKey.equals(pianoKeys[j]))
		 		            	{mappedKey=pianoKeys[j]+pianoKeys[j];}
	 		            } 
     		}
        	
        	
            // Each name appears only once in keyNames, so at most one index matches.
            if (keyNames[i].equals(mappedKey))
            {
            	soundID=i;
            	
            }
        }
        
        // A key missing from keyNames leaves soundID at 0, and nothing plays. Otherwise the clip
        // plays once at full volume on both sides, with priority 0, no loop and normal rate.
        if(soundID!=0)
			soundPool.play(soundID, 1, 1, 0, 0, 1);}

	}
	@Override
	public void onDestroy() {	
		super.onDestroy();
		// Frees all loaded clips when the service ends.
		soundPool.release();
	}

}
