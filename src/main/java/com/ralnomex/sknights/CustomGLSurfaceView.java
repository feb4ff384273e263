/*
 * A GLSurfaceView that forwards touches, system messages and pause or resume to a GLES2Renderer,
 * and drives an on-screen keyboard for text entry. Touches and system messages are queued on the
 * renderer and handled on its next draw pass. Text edits are posted to the GL thread with
 * queueEvent. The keyboard is opened and closed through static methods that post to a handler
 * created in the constructor. For those to work, the latest constructed view needs its edit field
 * set and a renderer attached through SetInputRenderer.
 */
package com.ralnomex.sknights;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxTextInputWraper;

public class CustomGLSurfaceView extends GLSurfaceView {

    private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    /**
     * Static references to the most recently constructed view and its helpers, read by the static
     * keyboard methods.
     */
    private static CustomGLSurfaceView mCustomGLSurfaceView;
    private static Handler sHandler;
    private static Cocos2dxTextInputWraper sCocos2dxTextInputWraper;
    private Cocos2dxEditText mCocos2dxEditText;
    private GLES2Renderer	renderer = null;

    public CustomGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCustomGLSurfaceView = this;
        sCocos2dxTextInputWraper = new Cocos2dxTextInputWraper(this);

        // The Handler binds to the looper of the thread running the constructor, so keyboard
        // messages run on that thread whichever thread posts them.
        sHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_OPEN_IME_KEYBOARD:
                        if (null != mCocos2dxEditText) {
                            // Open keyboard faster, add view visible
                            mCocos2dxEditText.setVisibility(View.VISIBLE);
                        }
                        // The keyboard opens only if the field takes focus. The text watcher is
                        // detached while the field is refilled with the current text, so the
                        // refill is not reported back as typing, and is reattached afterwards.
                        if (null != mCocos2dxEditText && mCocos2dxEditText.requestFocus()) {
                            mCocos2dxEditText.SetKeyboardType(msg.arg1);
                            mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
                            mCocos2dxEditText.setText("");
                            String text = (String) msg.obj;
                            mCocos2dxEditText.append(text);
                            sCocos2dxTextInputWraper.setOriginText(text);
                            mCocos2dxEditText.addTextChangedListener(sCocos2dxTextInputWraper);
                            InputMethodManager imm = (InputMethodManager) mCustomGLSurfaceView.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            mCocos2dxEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                            imm.showSoftInput(mCocos2dxEditText, 0);
                            Log.d("GLSurfaceView", "showSoftInput");
                        }
                        break;
                    case HANDLER_CLOSE_IME_KEYBOARD:
                        // Closing detaches the watcher first so edits to the hidden field are not
                        // forwarded, then returns focus to this view.
                        if (null != mCocos2dxEditText) {
                            mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
                            InputMethodManager imm = (InputMethodManager) mCustomGLSurfaceView.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mCocos2dxEditText.getWindowToken(), 0);
                            mCocos2dxEditText.setVisibility(View.INVISIBLE);
                            mCocos2dxEditText.SetKeyboardType(msg.arg1);
                            requestFocus();
                            Log.d("GLSurfaceView", "HideSoftInput");
                        }
                        break;
                }
            }
        };

        try
        {
            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
            inflate(context, R.id.GLES2_OUTPUT, null);
        }
        catch (Exception e)
        {

        }
    }

    // Stores the renderer that receives the input events
    public void SetInputRenderer (GLES2Renderer	renderer) {
        this.renderer = renderer;
    }

    /**
     * Queues a one-pointer event whose action is 112233, which the renderer takes as the end of
     * the game: it finalizes once and then ignores later touches and frames. Does nothing without
     * a renderer and always returns true.
     */
    public boolean SignalFinalizeGame()
    {
        if (this.renderer != null)
        {
            int[] action = {112233};
            float[] x = {0};
            float[] y = {0};
            int[] id = {0};
            this.renderer.PushMotionEvent(action, x, y , id);
        }
        return true;
    }

    /**
     * With no renderer, the game counts as finalized.
     */
    public boolean IsGameFinalized()
    {
        if (this.renderer != null)
            return this.renderer.IsGameFinalized();
        else
            return true;
    }

    /**
     * The renderer's native pause runs after the GL thread is paused; on resume, the native resume
     * runs before the GL thread restarts.
     */
    @Override
    public void onPause() {
        super.onPause();

        this.handleOnPause();
    }

    @Override
    public void onResume() {
        this.handleOnResume();

        super.onResume();
    }

    private void handleOnPause() {
        if (this.renderer != null)
            this.renderer.onPause();
    }
    private void handleOnResume() {
        if (this.renderer != null)
            this.renderer.onResume();
    }

    /**
     * Sets a flag read on each drawn frame; while it is set, the game is rendered with a zero time
     * step.
     */
    public void PauseFrameTime()
    {
        if (this.renderer != null)
            this.renderer.stopFrameTime = true;
    }

    public void ResumeFrameTime()
    {
        if (this.renderer != null)
            this.renderer.stopFrameTime = false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        // Without a renderer, touches are dropped but still reported as handled.
        if (this.renderer != null)
        {
            int i = (e.getAction() & MotionEvent.ACTION_MASK);

            int[] action = new int[e.getPointerCount()];
            float[] x = new float[e.getPointerCount()];
            float[] y = new float[e.getPointerCount()];
            int[] id = new int[e.getPointerCount()];

            // Each pointer gets the event's full action value, including any pointer-index bits,
            // with its own position and pointer id; the renderer reads the arrays by position, not
            // by id.
            for (int n = 0; n < e.getPointerCount(); n++) {
                action[n] = e.getAction();
                x[n] = e.getX(n);
                y[n] = e.getY(n);
                id[n] = e.getPointerId(n);
            }

            this.renderer.PushMotionEvent(action, x, y, id);
        }

        return true;
    }

    public void PushSystemMessage(String msg, String key, String value)
    {
        if (this.renderer != null)
            this.renderer.PushSystemMessage(msg, key, value);
        return;
    }


    /**
     * Sends the renderer's current text with the keyboard type in arg1, so the edit field opens
     * prefilled.
     */
    public static void openIMEKeyboard(int type)
    {
        Message msg = new Message();
        msg.what = HANDLER_OPEN_IME_KEYBOARD;
        msg.obj = mCustomGLSurfaceView.getContentText();
        msg.arg1 = type;
        sHandler.sendMessage(msg);
    }

    public static void closeIMEKeyboard(int type)
    {
        Message msg = new Message();
        msg.what = HANDLER_CLOSE_IME_KEYBOARD;
        msg.arg1 = type;
        sHandler.sendMessage(msg);
    }

    /**
     * Runs the native insert on the GL thread through queueEvent rather than on the caller's
     * thread; deleteBackward does the same.
     */
    public void insertText(final String pText) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                CustomGLSurfaceView.this.renderer.handleInsertText(pText);
            }
        });
    }

    public void deleteBackward() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                CustomGLSurfaceView.this.renderer.handleDeleteBackward();
            }
        });
    }

    private String getContentText() {
        return this.renderer.getContentText();
    }

    public Cocos2dxEditText getCocos2dxEditText() {
        return this.mCocos2dxEditText;
    }

    /**
     * Wires the field to send editor actions to the shared input wrapper and back to this view,
     * then takes focus; a null field is stored but not wired.
     */
    public void setCocos2dxEditText(Cocos2dxEditText pCocos2dxEditText) {
        this.mCocos2dxEditText = pCocos2dxEditText;
        if (null != this.mCocos2dxEditText && null != sCocos2dxTextInputWraper) {
            this.mCocos2dxEditText.setOnEditorActionListener(sCocos2dxTextInputWraper);
            this.mCocos2dxEditText.setCocos2dxGLSurfaceView(this);
            this.requestFocus();
        }
    }
}
