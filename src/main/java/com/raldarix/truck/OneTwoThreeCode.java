/*
 * Counting screen with ten truck images: tapping truck n speaks the number n, then 750 ms later
 * plays that truck's sound effect and runs a move animation on it. Each tap handler sets a
 * zero-based index, plays the number through mMediaPlayer, appends the index to mPendingTrucks and
 * posts mMoveTruck on mHandler. The runnable removes the oldest index, plays the matching aMusic
 * clip through mMusicPlayer and animates the matching view. onPause pauses both players and
 * cancels animations; onStop drops queued moves, releases both players and finishes the activity.
 */
package com.raldarix.truck;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.LinkedList;

public class OneTwoThreeCode extends Activity 
{    
    //DEBUG CODE****************************
	public static final boolean debug = true;
	//**************************************
	public int iWidth;	//screen width
	public int iHeight;	//screen height

	
    /**
     * Views are numbered 1 to 10, one above the zero-based index held in iTruck.
     */
    ImageView imgTruck1;
    ImageView imgTruck2;
    ImageView imgTruck3;
    ImageView imgTruck4;
    ImageView imgTruck5;
    ImageView imgTruck6;
    ImageView imgTruck7;
    ImageView imgTruck8;
    ImageView imgTruck9;
    ImageView imgTruck10;
    ImageView imgPrev;
	
    /**
     * Kept in fields only so reset can cancel them; each stays null until its truck has moved
     * once.
     */
    Animation myRotateTruck1;
    Animation myRotateTruck2;
    Animation myRotateTruck3;
    Animation myRotateTruck4;
    Animation myRotateTruck5;
    Animation myRotateTruck6;
    Animation myRotateTruck7;
    Animation myRotateTruck8;
    Animation myRotateTruck9;
    Animation myRotateTruck10;
	
	
    /**
     * Numbers and effects use separate players, so a number spoken by a later tap does not cut off
     * an effect that is still playing.
     */
    MediaPlayer mMediaPlayer;
    MediaPlayer mMusicPlayer;
	
	/**
	 * Shared by the tap handlers and the runnable as a zero-based index into both sound arrays;
	 * the runnable overwrites it with the index it dequeues.
	 */
	int iTruck = 0;
	int iAni = 0;	
    	
    //Number sounds played by mMediaPlayer
	Object[] aNumber = { 
			R.raw.number_one, R.raw.number_two, R.raw.number_three, R.raw.number_four,
			R.raw.number_five, R.raw.number_six, R.raw.number_seven, R.raw.number_eight,
			R.raw.number_nine, R.raw.number_ten};
	
    //Music played by mMusicPlayer
 	Object[] aMusic = { 
 			R.raw.mexican_jumping_bean, R.raw.boing_comical, R.raw.honk_honk, R.raw.slide_whistle_descend,
 			R.raw.marimba_flutter_high,	R.raw.fart, R.raw.muted_trumpet, R.raw.trumpet_sad,
 			R.raw.marimba_flutter_low, R.raw.siren_whistle_long};
	
    
/**
 * Created during construction on the main thread, so mMoveTruck runs on the UI thread where views
 * may be touched.
 */
private Handler mHandler = new Handler();
	// Trucks tapped and not yet moved, in the order their delayed runs fire
	private LinkedList<Integer> mPendingTrucks = new LinkedList<Integer>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.onetwothree_layout);
 
		//get screen attributes
		@SuppressWarnings("deprecation")
    	DisplayMetrics DM = getBaseContext().getResources().getDisplayMetrics();
    	// Read once here; only the width decides the sizing below, for example 1080 pixels
    	// enlarges every truck and 720 leaves the layout sizes alone.
    	iWidth = DM.widthPixels;
    	iHeight = DM.heightPixels;
        
    	    		
        //Media Player
        mMediaPlayer = MediaPlayer.create(this, R.raw.number_one );    //specify a resource for your application

        //Media Player
        mMusicPlayer = MediaPlayer.create(this, R.raw.mexican_jumping_bean );    //specify a resource for your application

        //Add TRUCK 1
		imgTruck1 = findViewById(R.id.truck1);
		// The view's own LayoutParams are changed and set back so the view lays out again at a
		// fixed 180 by 180 pixels, regardless of screen density.
		if ( iWidth > 1000 )
		{
			ViewGroup.LayoutParams params1 = imgTruck1.getLayoutParams();
			params1.width=180;
			params1.height=180;
			imgTruck1.setLayoutParams(params1);			
		}			

		//Add TRUCK 2
		imgTruck2 = findViewById(R.id.truck2);
		if ( iWidth > 1000 )
		{	
	 		ViewGroup.LayoutParams params2 = imgTruck2.getLayoutParams();
			params2.width=180;
			params2.height=180;
			imgTruck2.setLayoutParams(params2);        			
		}			

		//Add TRUCK 3
		imgTruck3 = findViewById(R.id.truck3);
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params3 = imgTruck3.getLayoutParams();
			params3.width=180;
			params3.height=180;
			imgTruck3.setLayoutParams(params3);
		}	
		
		//Add TRUCK 4
		imgTruck4 = findViewById(R.id.truck4);
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params4 = imgTruck4.getLayoutParams();
			params4.width=180;
			params4.height=180;
			imgTruck4.setLayoutParams(params4);
		}	
			
		//Add TRUCK 5
		imgTruck5 = findViewById(R.id.truck5);
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params5 = imgTruck5.getLayoutParams();
			params5.width=180;
			params5.height=180;
		 	imgTruck5.setLayoutParams(params5);			        			
		}	
		
		//Add TRUCK 6
		imgTruck6 = findViewById(R.id.truck6);
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params6 = imgTruck6.getLayoutParams();
			params6.width=180;
			params6.height=180;
			imgTruck6.setLayoutParams(params6);
		}	

			
		//Add TRUCK 7
		imgTruck7 = findViewById(R.id.truck7);
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params7 = imgTruck7.getLayoutParams();
			params7.width=180;
			params7.height=180;
			imgTruck7.setLayoutParams(params7);
		}	

		//Add TRUCK 8
		imgTruck8 = findViewById(R.id.truck8);
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params8 = imgTruck8.getLayoutParams();
			params8.width=180;
			params8.height=180;
			imgTruck8.setLayoutParams(params8);
		}	
		
		
		//Add TRUCK 9
		imgTruck9 = findViewById(R.id.truck9);
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params9 = imgTruck9.getLayoutParams();
			params9.width=180;
			params9.height=180;
			imgTruck9.setLayoutParams(params9);
		}	
		
		//Add TRUCK 10
		imgTruck10 = findViewById(R.id.truck10);
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params10 = imgTruck10.getLayoutParams();
			params10.width=180;
			params10.height=180;
			imgTruck10.setLayoutParams(params10);			
		}	
				
		imgPrev = findViewById(R.id.previous);		
		// The back button gets a smaller fixed size of 100 by 100 pixels.
		if ( iWidth > 1000 )
		{	
			ViewGroup.LayoutParams params11 = imgPrev.getLayoutParams();
			params11.width=100;
			params11.height=100;
			imgPrev.setLayoutParams(params11);
		}
		
        // debug is a constant true, so the width always goes to standard output.
        if (debug == true)
        	System.out.println("===== * Width * =====" + iWidth);
    }

    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }  
    

//**************************************************************************************
//**************************************************************************************	
    
    public void playSound( int iNumberId )
    {
    			// Index 0 plays aNumber[0], the first number clip. Any failure, including a bad
    			// index or a released player, is caught and printed, so a tap never crashes the
    			// screen.
    			try 
    	    	{		
    				// reset returns the player to its idle state, which setDataSource needs;
    				// without it a second tap would throw and only print a stack trace.
    				mMediaPlayer.reset();						
    		       	AssetFileDescriptor afd = getResources().openRawResourceFd((Integer) aNumber[iNumberId]);
    		    	if (afd != null)
    		    	{
    				    	// The offset and length pick the raw clip out of the packaged file;
    				    	// the descriptor can be closed as soon as setDataSource returns.
    				    	mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()); 
    				    	afd.close();
    				    	// prepare runs synchronously, so start can follow at once without a
    				    	// prepared listener.
    				    	mMediaPlayer.prepare();
    				    	if ( !mMediaPlayer.isPlaying())
    				    	{
    				    		mMediaPlayer.start();   //then calls the method to start playing
    				    	}
    			    	}	
    		    		    	        	
    	    	}catch (Exception ex) 
    	    	{ ex.printStackTrace(); }		
    		
	}// end methodcall
    


	/**
	 * Same reset, load, prepare and start sequence as playSound, but over aMusic and mMusicPlayer;
	 * index 2 plays aMusic[2].
	 */
	public void playMusic( int iMusicId )
    {
    			try 
    	    	{		
    				mMusicPlayer.reset();						
    		       	AssetFileDescriptor afd = getResources().openRawResourceFd((Integer) aMusic[iMusicId]);
    		    	if (afd != null)
    		    	{
    			    		mMusicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()); 
    			    		afd.close();
    			    		mMusicPlayer.prepare();
				    	if ( !mMusicPlayer.isPlaying())
				    	{
				    		mMusicPlayer.start();   //then calls the method to start playing
				    	}
    			    	}	
    		    		    	        	
    	    	}catch (Exception ex) 
    	    	{ ex.printStackTrace(); }		
    		
	}// end methodcall  
	
	/**
	 * Starts whatever player is passed in; playSound and playMusic start their players themselves
	 * after a synchronous prepare.
	 */
	public void onPrepared(MediaPlayer player) 
	{
	      player.start();
	}
	
    
	
	public void moveNumber1(View view)
    {
		// Each handler queues its index before posting. The runnable takes the oldest queued index
		// when it fires 750 ms later, so each tap inside that window moves its own truck.
		iTruck = 0;
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		// Each tap adds one queue entry and one delayed post, so queued indices and pending runs
 		// stay equal in number. Example: tapping truck 1 and then truck 4 within 750 ms queues [0,
 		// 3]; the first run moves truck1 and the second moves truck4.
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }

	public void moveNumber2(View view)
    {
		// Same sequence as moveNumber1 with index 1, so the second number is spoken and truck2
		// moves later.
		iTruck = 1;
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }
	
	public void moveNumber3(View view)
    {
		iTruck = 2; 
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }

	public void moveNumber4(View view)
    {
		iTruck = 3; 
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }

	public void moveNumber5(View view)
    {
		iTruck = 4; 
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }

	public void moveNumber6(View view)
    {
		iTruck = 5; 
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }

	public void moveNumber7(View view)
    {
		iTruck = 6; 
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }

	public void moveNumber8(View view)
    {
		iTruck = 7;		
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }

	public void moveNumber9(View view)
    {
		iTruck = 8; 		
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }

	public void moveNumber10(View view)
    {
		iTruck = 9; 		
		playSound(iTruck);
		mPendingTrucks.add(iTruck);
 		mHandler.postDelayed(mMoveTruck, 750);  // Sets delay time
    }
	
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    }

    
    //previous page method
    public void goPrevious(View view)
    {
    	// Leaving triggers onPause and onStop, which pause and then release both players.
    	finish();    //goes to the previous activity on the stack
    }
    
	// Plays the truck's music and starts its move animation
	private Runnable mMoveTruck = new Runnable() 
	{
	    public void run() 
	    {
	    	// poll takes the head of the queue, so runs, which all wait the same delay, handle
	    	// taps in tap order. closeObjects clears the queue together with removing posted runs,
	    	// keeping the two in step.
	    	iTruck = mPendingTrucks.poll();
	    	playMusic( iTruck );  
	  		
	  		// Converts the zero-based index to the one-based truck number: index 0 selects truck1,
	  		// index 9 selects truck10.
	  		iAni = iTruck+1;
			if (iAni == 1) 
			{
				// Each run loads a fresh Animation into the field, replacing the previous one, so
				// reset cancels only the latest animation for each truck.
				imgTruck1 = findViewById(R.id.truck1);
				myRotateTruck1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck1.startAnimation(myRotateTruck1);				
			}
			else if(iAni == 2)
			{
				imgTruck2 = findViewById(R.id.truck2);
				myRotateTruck2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck2.startAnimation(myRotateTruck2);
			}
			else if(iAni == 3)
			{
				imgTruck3 = findViewById(R.id.truck3);
				myRotateTruck3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck3.startAnimation(myRotateTruck3);
			}
			else if(iAni == 4)
			{
				imgTruck4 = findViewById(R.id.truck4);
				myRotateTruck4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck4.startAnimation(myRotateTruck4);
			}
			else if(iAni == 5)
			{
				imgTruck5 = findViewById(R.id.truck5);
				myRotateTruck5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck5.startAnimation(myRotateTruck5);
			}
			else if(iAni == 6)
			{
				imgTruck6 = findViewById(R.id.truck6);
				myRotateTruck6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck6.startAnimation(myRotateTruck6);
			}
			else if(iAni == 7) 
			{
				imgTruck7 = findViewById(R.id.truck7);
				myRotateTruck7 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck7.startAnimation(myRotateTruck7);
			}
			else if(iAni == 8)
			{
				imgTruck8 = findViewById(R.id.truck8);
				myRotateTruck8 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck8.startAnimation(myRotateTruck8);
			}
			else if(iAni == 9)
			{
				imgTruck9 = findViewById(R.id.truck9);
				myRotateTruck9 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck9.startAnimation(myRotateTruck9);
			}
			else if(iAni == 10)
			{
				imgTruck10 = findViewById(R.id.truck10);
				myRotateTruck10 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.onetwothree_move);
				imgTruck10.startAnimation(myRotateTruck10);
			}
	    }
	};	
	

    @Override  
    public void onPause() 
    {  
        super.onPause(); // Always call the superclass method first  
        // Pausing instead of releasing leaves both players prepared; onStop does the release.
        reset();
    }  


    public void reset()
    {
		// The isPlaying checks avoid pausing a player that is idle or stopped, and the null checks
		// cover calls after closeObjects has released them.
		if ( mMusicPlayer != null && mMusicPlayer.isPlaying()) 
		{
			mMusicPlayer.pause();
		}
		if ( mMediaPlayer != null && mMediaPlayer.isPlaying()) 
		{
			mMediaPlayer.pause();
		}
		// Each animation is cancelled only if its truck has moved at least once.
		if ( myRotateTruck1 != null) 
		{
			myRotateTruck1.cancel();
		}	
		if ( myRotateTruck2 != null) 
		{
			myRotateTruck2.cancel();
		}
		if ( myRotateTruck3 != null) 
		{
			myRotateTruck3.cancel();
		}
		if ( myRotateTruck4 != null) 
		{
			myRotateTruck4.cancel();			
		}
		if ( myRotateTruck5 != null) 
		{
			myRotateTruck5.cancel();
		}		
		if ( myRotateTruck6 != null) 
		{
			myRotateTruck6.cancel();
		}
		if ( myRotateTruck7 != null) 
		{
			myRotateTruck7.cancel();
		}
		if ( myRotateTruck8 != null) 
		{
			myRotateTruck8.cancel();
		}	
		if ( myRotateTruck9 != null) 
		{
			myRotateTruck9.cancel();
		}
		if ( myRotateTruck10 != null) 
		{
			myRotateTruck10.cancel();
		}	
    }

	@Override    
	public void onStop() 
	{
		super.onStop();
		closeObjects();
	}
	

	public void closeObjects()
	{
		//drop any pending animation
  		mHandler.removeCallbacks(mMoveTruck);
  		mPendingTrucks.clear();

		if ( mMediaPlayer != null ) 
		{
			try
	        {   
				if ( mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				mMediaPlayer.release();
				// Set to null inside the try, so if stop or release throws the field keeps its old
				// reference and the exception is only printed.
				mMediaPlayer = null;
			}					      
			catch (Exception ex) 
	    	{
				ex.printStackTrace();
			}
		}
		
		if ( mMusicPlayer != null ) 
		{
			try
	        {   
				if ( mMusicPlayer.isPlaying()) 
					mMusicPlayer.stop();
				mMusicPlayer.release();
				mMusicPlayer = null;
			}					      
			catch (Exception ex) 
	    	{
				ex.printStackTrace();
			}
        }		
    	// Stopping always ends the activity, so returning to this screen creates it again through
    	// onCreate.
    	finish(); //goes to the previous activity on the stack
	}
	
    
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The activity is already being destroyed here; the call does not run the cleanup in
		// closeObjects.
		finish();
	}	
	

}//CLOSE CLASS FILE
