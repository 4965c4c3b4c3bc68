/*
 * Main menu screen: the play handler restarts the button's frame animation, plays a short beep if
 * it is not already playing and opens ButtonsCode, while the credits handler opens CreditsCode.
 * onDestroy stops and releases the animation and player through closeObjects.
 */
package com.raldarix.truck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class MainActivity extends Activity {

	ImageView imagePlay;
	/**
	 * Obtained from the play button's background after the animation drawable is set on it, so it
	 * controls that button's frames.
	 */
	AnimationDrawable playAnimation;
	
	MediaPlayer mPlayerBeep;
	
	Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//INITIALIZE PLAY BUTTON		
		imagePlay = findViewById(R.id.btnPlay);
        // Set the Animation Drawable as the background resource for the View
		imagePlay.setBackgroundResource(R.drawable.play_bttn_animation);
		
        // Get the background, which has been compiled to an AnimationDrawable object.
		playAnimation = (AnimationDrawable)imagePlay.getBackground();		
		
		// Created once and reused on every play tap until closeObjects releases it.
		mPlayerBeep = MediaPlayer.create(this, R.raw.boing_poing);	
	
	}//END ON CREATE*************************	

	public void gotoButtons(View v)
	{
		// Stopping first makes start replay from the first frame even if the previous run is still
		// going.
		playAnimation.stop();
		playAnimation.start();		
		// A second tap during the beep lets the current beep finish instead of restarting it.
		if (!mPlayerBeep.isPlaying() )
		{
			mPlayerBeep.start();
		}	
    	i = new Intent(getApplicationContext(), ButtonsCode.class);
		startActivity(i);
	}
	
	public void gotoCredits(View v)
	{
    	i = new Intent(getApplicationContext(), CreditsCode.class);
    	startActivity(i);
	}
	
	/**
	 * Pauses rather than releases, so the same player can be started again.
	 */
	public void reset()
	{
		if (playAnimation != null) { playAnimation.stop(); }
		if( mPlayerBeep != null && mPlayerBeep.isPlaying())	{ mPlayerBeep.pause(); }
	}

    @Override
    public void onPause() {  
        super.onPause(); // Always call the superclass method first  
    }  

	@Override
	public void onStop() 
	{
		super.onStop();
	}  
	
	public void closeObjects()
	{
	    // Each finally block nulls its field even if stop or release throws, so closeObjects never
	    // touches a released object twice.
	    if (  playAnimation != null ) 	
		{
			try
	        {
				playAnimation.stop();
			}
	        finally
	        {
	        	playAnimation = null;
            }
		} 
		
		if (  mPlayerBeep != null ) 
		{
			try
	        {
				if (  mPlayerBeep.isPlaying() )
					mPlayerBeep.stop(); 
				mPlayerBeep.release();      
			}
	        finally
	        {
	        	mPlayerBeep = null;
            }
		} 
		
    	finish(); 
		
	}	

	@Override  
	public void onDestroy() 
	{
		super.onDestroy();
		closeObjects();
	}  
				
	
}//END CLASS FILE
