/*
 * Renderer that buffers touch events and system messages from other threads and replays them on
 * the GL thread once per frame, then drives the game through BaseMainActivity. Each push goes into
 * one of two lists, chosen by messageArrayIndex under a lock on Object.class; onDrawFrame flips
 * the index and drains the other list. The game is initialized on the first onSurfaceCreated, and
 * input, resizing and rendering are ignored before that and after a finalize event. Pause, resume
 * and text calls go straight to static native methods.
 */
package com.ralnomex.sknights.common;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLES2Renderer implements GLSurfaceView.Renderer {
	
	private BaseMainActivity baseMainActivity = null;
	private boolean firstRender = true;
	private double previousTimeMillis;
	private int messageArrayIndex = 0;
	private int width, height;
	private String workingDirectory;	
	
	public boolean stopFrameTime = false;
	private double signinTime = 0.0;
	private double zalvovanInitTime = 0.0;
	
	/**
	 * Each queue gets two lists, one for each value of messageArrayIndex, which starts at 0.
	 */
	GLES2Renderer(BaseMainActivity mainActivity, int width, int height, String workingDirectory)
	{
		motionEventArray.add(new ArrayList<MyMotionEvent>());
		motionEventArray.add(new ArrayList<MyMotionEvent>());
		
		systemMessageArray.add(new ArrayList<MySystemMessage>());
		systemMessageArray.add(new ArrayList<MySystemMessage>());
		
		baseMainActivity = mainActivity;
		this.width = width;
		this.height = height;
		this.workingDirectory = workingDirectory;

		this.previousTimeMillis = System.currentTimeMillis();
		firstRender = true;
		isEngineFinalized = false;
		isEngineInitialized = false;
	}
	
	public boolean IsGameFinalized()
	{
		return isEngineFinalized;
	}
	
	public boolean IsGameInitialized()
	{
		return isEngineInitialized;
	}
	
	ArrayList<ArrayList<MyMotionEvent>> motionEventArray = new ArrayList<ArrayList<MyMotionEvent>>(); 
	ArrayList<ArrayList<MySystemMessage>> systemMessageArray = new ArrayList<ArrayList<MySystemMessage>>();
	
	/**
	 * The arrays are stored without copying, and onTouchEvent may rewrite action entries in place;
	 * each has one entry per pointer, so all four have the same length.
	 */
	public void PushMotionEvent(int[] action, float[] x, float[] y, int []pointerId)
	{
		
		synchronized (Object.class) {
			MyMotionEvent mme = new MyMotionEvent();
			mme.action = action;
			mme.x = x;
			mme.y = y;
			mme.pointerId = pointerId;
			
			motionEventArray.get(messageArrayIndex).add(mme);			
	    }
		
	}
	
	public void PushSystemMessage( String msg, String key, String value )
	{
		synchronized (Object.class) {
			MySystemMessage msm = new MySystemMessage();
			msm.msg = msg;
			msm.key = key;
			msm.value = value;
			
			systemMessageArray.get(messageArrayIndex).add(msm);					
		}
	}
	
	private  int 		maxMultiTouch = 5; 
	private  float 	    mPreviousX = 0;
	private  float 	    mPreviousY = 0;	
	private  float[]    mPreviousArrayX;
	private  float[]    mPreviousArrayY;
	
	private void onTouchEvent(MyMotionEvent mme)
    {   		
		// This guard also drops the 112233 finalize event before initialization, so
		// isEngineFinalized stays false until the game has started.
		if( isEngineFinalized == true || isEngineInitialized == false )
    		return;
		
		if( mme == null )
			return;
		
    	// A single pointer goes to OnTouchEvent with its delta from the last position; several
    	// pointers go to OnTouchEvent2 as per-pointer arrays.
    	if( mme.action.length == 1 )
    	{
			float x 	 = mme.x[0];
			float y 	 = mme.y[0];
			int action = mme.action[0];
			
			switch( action )
			{
				// Finalize signal from SignalFinalizeGame: FinalizeGame runs once, and every later
				// event and frame is ignored.
				case 112233:
					if( isEngineInitialized == true && isEngineFinalized == false )
					{
						baseMainActivity.FinalizeGame();
					}
					
					isEngineFinalized = true;
					return;
				case MotionEvent.ACTION_DOWN:
					// A press sets the delta to zero: DOWN at (100, 200) sends dx 0, and a
					// following MOVE to (110, 195) sends dx 10, dy -5.
					mPreviousX = x;
					mPreviousY = y;
					
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture is passed on as a release.
					action = MotionEvent.ACTION_UP;
					break;
			}	
			
			baseMainActivity.OnTouchEvent(action, x, y, x-mPreviousX, y-mPreviousY);
			mPreviousX = x;
			mPreviousY = y;
    	}
    	else if( mme.action.length > 1 )
    	{
			float[] dx 	 = new float[mme.action.length];
			float[] dy 	 = new float[mme.action.length];
			// The previous positions last from event to event; a new pointer count starts them at
			// the current positions, so its first deltas are 0.
			if( mPreviousArrayX == null || mPreviousArrayX.length != mme.action.length )
			{
				mPreviousArrayX = mme.x.clone();
				mPreviousArrayY = mme.y.clone();
			}
			
			for( int i = 0; i < mme.action.length; i++ )
			{	
				int action = mme.action[i];
				
				switch( action )
				{	
					case 112233:
						if( isEngineInitialized == true && isEngineFinalized == false )
						{
							baseMainActivity.FinalizeGame();
						}
						
						isEngineFinalized = true;
						return;
					case MotionEvent.ACTION_DOWN:
						mPreviousArrayX[i] = mme.x[i];
						mPreviousArrayY[i] = mme.y[i];
						
						break;
					case MotionEvent.ACTION_CANCEL:
						// Rewritten in the event's own array, which OnTouchEvent2 then receives.
						mme.action[i] = MotionEvent.ACTION_UP;
						break;
				}
				dx[i] = mme.x[i] - mPreviousArrayX[i];
				dy[i] = mme.y[i] - mPreviousArrayY[i];
				mPreviousArrayX[i] = mme.x[i];
				mPreviousArrayY[i] = mme.y[i];

			}
			
			baseMainActivity.OnTouchEvent2(mme.pointerId, mme.action, mme.x, mme.y, dx, dy);			
    	}   	
	}
    
    @Override
    public void onDrawFrame(GL10 gl) {   	
		
		// The index flips before draining, so pushes made during this frame go to the other list.
		// The flip takes the pushes' lock, so no push is still adding to the list drained here.
		int currentMessageArrayIndex;
		synchronized (Object.class) {
			currentMessageArrayIndex = messageArrayIndex;
			
			if( messageArrayIndex == 0 )
			{
				messageArrayIndex = 1;
			}
			else
			{
				messageArrayIndex = 0;
			}
		}
				
		
		ArrayList<MySystemMessage> sysMsgArray = systemMessageArray.get(currentMessageArrayIndex);				
		ArrayList<MyMotionEvent>  mmeArray	= motionEventArray.get(currentMessageArrayIndex);
		
		// System messages are handled before the touches queued in the same frame.
		if( sysMsgArray != null )
		{
			for( int i = 0 ; i < sysMsgArray.size(); i++ )
			{
				
				MySystemMessage msm = sysMsgArray.get(i);
				
				if( msm != null )
				{
					BaseMainActivity.OnGameSystemMessageStatic(msm.msg, msm.key, msm.value);
				}
			}

			sysMsgArray.clear();
		}

		if( mmeArray != null ) 
		{

		    for( int i = 0; i < mmeArray.size(); i++ )
		    {
		    	MyMotionEvent mme = mmeArray.get(i);
		    	onTouchEvent(mme);
		    }
		    
		    mmeArray.clear();    		
		}
    	
		if( isEngineFinalized == true || isEngineInitialized == false )
    		return;
    	       	
    	double currentTimeMillis = System.currentTimeMillis();
    	
    	if( firstRender == true )
    	{
    		previousTimeMillis = currentTimeMillis;
    		firstRender = false;
    	}
    	
    	// Frame time in seconds: frames at 1000 ms and 1016 ms give 0.016. The first frame, and
    	// any frame while stopFrameTime is set, gives 0; the timestamp still advances, so resuming
    	// causes no jump.
    	double deltaTime = stopFrameTime ? 0 : (currentTimeMillis - previousTimeMillis) / 1000;
    	
    	
    	baseMainActivity.RenderGame(deltaTime);
    	
    	previousTimeMillis = currentTimeMillis;
    }

	
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
    	if( isEngineFinalized == true || isEngineInitialized == false )
    		return;
    	
    	// Portrait sizes are dropped: 1080x1920 is ignored, while 1920x1080 reaches
    	// OnGameScreenResize.
    	if( width < height )
    	{
    		return;
    	}
    	
    	baseMainActivity.OnGameScreenResize(width, height);
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// Later calls come after the GL context was lost and recreated, so only the recreation is
    	// reported; the first call initializes the game with the constructor's size and directory.
    	if( isEngineInitialized == true )
    	{
    		baseMainActivity.OnGameGLContextRecreated();
    	}
    	else
    	{
    		baseMainActivity.InitializeGame(width, height, workingDirectory);
    		isEngineInitialized = true;
    	}
	}
	
	/**
	 * This pair and handleOnPause/handleOnResume call the same natives.
	 */
	public void onPause()
	{
		nativeOnPause();
	}
	
	public void onResume()
	{
		nativeOnResume();
	}
	

	public void handleOnPause() {
        nativeOnPause();
    }

    public void handleOnResume() {
        nativeOnResume();
    }

    public void handleInsertText(final String pText) {
        nativeInsertText(pText);
    }

    public void handleDeleteBackward() {
        nativeDeleteBackward();
    }

    public String getContentText() {
        return nativeGetContentText();
    }
	
    private static native void nativeOnPause();
    private static native void nativeOnResume();
    private static native void nativeInsertText(final String pText);
    private static native void nativeDeleteBackward();
    private static native String nativeGetContentText();	
	
	/**
	 * Parallel per-pointer arrays from one touch event, or the single-entry finalize signal.
	 */
	public class MyMotionEvent
	{
		public int[] action;
		public float[] x;
		public float[] y;
		public int[] pointerId;
	}
	
	public class MySystemMessage
	{
		String msg;
		String key;
		String value;
	}
	

	private boolean isEngineFinalized = false;
	private boolean isEngineInitialized = false;
}
