/*
 * GL surface view that passes touches, pause and resume, and frame-time control to a GLES2Renderer
 * set through SetInputRenderer, and shows or hides a Cocos2dxEditText that stands in for the soft
 * keyboard. The static openIMEKeyboard and closeIMEKeyboard post messages to a handler made in the
 * constructor, so keyboard work runs on that handler's thread. Text edits go back to the renderer
 * on the GL thread through queueEvent. Each new view replaces the static instance, handler and
 * text wrapper, so static calls act on the latest view. Touch, pause, resume and frame-time calls
 * do nothing until a renderer is set.
 */
package com.ralnomex.sknights.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.ralnomex.sknights.R;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxTextInputWraper;

public class CustomGLSurfaceView extends GLSurfaceView {
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	private Cocos2dxEditText mCocos2dxEditText;
	private static Cocos2dxTextInputWraper sCocos2dxTextInputWraper;
	private static Handler sHandler;
	private GLES2Renderer renderer = null;
	
	public CustomGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mCustomGLSurfaceView = this;
		sCocos2dxTextInputWraper = new Cocos2dxTextInputWraper(this);

		// A Handler built without a Looper binds to the looper of the thread that constructs it,
		// normally the UI thread.
		sHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case HANDLER_OPEN_IME_KEYBOARD:
					if (null != CustomGLSurfaceView.this.mCocos2dxEditText) {
						CustomGLSurfaceView.this.mCocos2dxEditText.setVisibility(View.VISIBLE);
					}

					// The text watcher is detached while the field is cleared and refilled with
					// the current content, so these programmatic edits are not reported as typing;
					// setOriginText records the starting text before the watcher is reattached.
					if (null != CustomGLSurfaceView.this.mCocos2dxEditText && CustomGLSurfaceView.this.mCocos2dxEditText.requestFocus()) {
						CustomGLSurfaceView.this.mCocos2dxEditText.SetKeyboardType(msg.arg1);
						
						CustomGLSurfaceView.this.mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
						CustomGLSurfaceView.this.mCocos2dxEditText.setText("");
						final String text = (String) msg.obj;
						CustomGLSurfaceView.this.mCocos2dxEditText.append(text);
						sCocos2dxTextInputWraper.setOriginText(text);
						CustomGLSurfaceView.this.mCocos2dxEditText.addTextChangedListener(sCocos2dxTextInputWraper);
						
						final InputMethodManager imm = (InputMethodManager) mCustomGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						CustomGLSurfaceView.this.mCocos2dxEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
						imm.showSoftInput(CustomGLSurfaceView.this.mCocos2dxEditText, 0);
						Log.d("GLSurfaceView", "showSoftInput");
					}
					break;

				case HANDLER_CLOSE_IME_KEYBOARD:
					if (null != CustomGLSurfaceView.this.mCocos2dxEditText) {
						CustomGLSurfaceView.this.mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
						final InputMethodManager imm = (InputMethodManager) mCustomGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(CustomGLSurfaceView.this.mCocos2dxEditText.getWindowToken(), 0);

						CustomGLSurfaceView.this.mCocos2dxEditText.setVisibility(View.INVISIBLE);
						CustomGLSurfaceView.this.mCocos2dxEditText.SetKeyboardType(msg.arg1);
						
						// Gives focus back to this view once the edit field is hidden.
						requestFocus();
						Log.d("GLSurfaceView", "HideSoftInput");
					}
					break;
				}
			}
		};	
		
		try
		{
			getHolder().addCallback(this);
			
			View.inflate(context, R.id.GLES2_OUTPUT, null);   			
		}
		catch (Exception e)
		{
		}
		
	}
	
	public void SetInputRenderer(GLES2Renderer rend)
	{
		renderer = rend;
	}
	
	/**
	 * Queues a one-pointer event with action 112233, which the renderer's touch handling treats as
	 * the signal to call FinalizeGame; the method returns true even when there is no renderer.
	 */
	public boolean SignalFinalizeGame()
	{
		if( renderer != null )
		{						
			int action[] = new int[1];
			float x[] 	 = new float[1];
			float y[] 	 = new float[1];
			int pointerId[] = new int[1];
			
			action[0] = 112233;
			x[0] = 0;
			y[0] = 0;
			pointerId[0] = 0;
			
			renderer.PushMotionEvent(action, x, y, pointerId);			
		}
		
		return true;
	}
	
	/**
	 * With no renderer, the game counts as finalized.
	 */
	public boolean IsGameFinalized()
	{
		if( renderer != null )
		{
			return renderer.IsGameFinalized();
		}
		else
			return true;
	}

	/**
	 * The renderer's pause runs after the GL thread is paused, and its resume runs before the GL
	 * thread restarts; both run on the caller's thread, not through queueEvent.
	 */
	@Override
	public void onPause() {
		super.onPause();

		handleOnPause();
	}

	@Override
	public void onResume()
	{
		handleOnResume();		
		super.onResume();
	}

	private void handleOnPause() {
		
		if( renderer != null )
		{
			renderer.onPause();
		}
	}

	private void handleOnResume() {
		
		if( renderer != null )
		{
			renderer.onResume();
		}
	}	
	
	public void PauseFrameTime()
	{
		if( renderer != null )
		{
			renderer.stopFrameTime = true;
		}

	}
	
	public void ResumeFrameTime()
	{
		if( renderer != null )
		{
			renderer.stopFrameTime = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if( renderer != null )
		{
			int action = motionEvent.getAction();
			// Every pointer gets the same raw getAction value, pointer-index bits included, along
			// with its own position and ID; the view always consumes the event.
			int[] action_array = new int[motionEvent.getPointerCount()];
			float[] x = new float[motionEvent.getPointerCount()];
			float[] y = new float[motionEvent.getPointerCount()];
			int[] pointerId = new int[motionEvent.getPointerCount()];
			
			for( int i = 0; i < motionEvent.getPointerCount(); i++ ){
				action_array[i] = motionEvent.getAction(); 
				x[i] = motionEvent.getX(i);
				y[i] = motionEvent.getY(i);
				pointerId[i] = motionEvent.getPointerId(i);
			}
			
			renderer.PushMotionEvent(action_array, x, y, pointerId);
		}
		
		return true;
	}
	
	public void PushSystemMessage( String msg, String key, String value )
	{
		if( renderer != null )
		{
			renderer.PushSystemMessage(msg, key, value);
		}
	}
	

	private static CustomGLSurfaceView mCustomGLSurfaceView = null;
	
	public static void openIMEKeyboard(int keyboardType) {

		final Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		// Reads the current text from the renderer on the calling thread before posting.
		msg.obj = mCustomGLSurfaceView.getContentText();
		msg.arg1 = keyboardType;
		sHandler.sendMessage(msg);
	}

	public static void closeIMEKeyboard(int keyboardType) {

		final Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		msg.arg1 = keyboardType;
		sHandler.sendMessage(msg);
	}

	public void insertText(final String pText) {
		// Runs on the GL thread, where the renderer's native text calls are made.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.handleInsertText(pText);
			}
		});
	}

	public void deleteBackward() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.handleDeleteBackward();
			}
		});
	}

	private String getContentText() {
		return renderer.getContentText();
	}

	public Cocos2dxEditText getCocos2dxEditText() {
		return this.mCocos2dxEditText;
	}

	/**
	 * Connects the field's editor actions to the shared text wrapper and links the field back to
	 * this view; passing null only clears the reference.
	 */
	public void setCocos2dxEditText(final Cocos2dxEditText pCocos2dxEditText) {
		this.mCocos2dxEditText = pCocos2dxEditText;
		if (null != this.mCocos2dxEditText && null != sCocos2dxTextInputWraper) {
			this.mCocos2dxEditText.setOnEditorActionListener(sCocos2dxTextInputWraper);
			this.mCocos2dxEditText.setCocos2dxGLSurfaceView(this);
			requestFocus();
		}
	}
}
