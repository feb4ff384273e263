/*
 * Renders the game on the GL thread and moves input from other threads onto it. Touches and system
 * messages are pushed into one of two lists per kind under a shared lock. Each onDrawFrame flips
 * the active list, delivers the drained system messages to MainActivity, replays the touches with
 * their deltas, and renders one frame with the elapsed time. onSurfaceCreated initializes the game
 * on first use, and a touch with action 112233 finalizes it; frames, touches and resizes are
 * ignored outside that window. Text and pause calls go straight to native functions.
 */
package com.ralnomex.sknights;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLES2Renderer implements GLSurfaceView.Renderer {

    private int maxMultiTouch = 5;


    /**
     * Last single-touch position, used for the next event's delta.
     */
    private float mPreviousX = 0;
    private float mPreviousY = 0;
    /**
     * Last multi-touch positions, indexed by position in the event rather than by pointer id.
     */
    private float[] mPreviousArrayX;
    private float[] mPreviousArrayY;
    private MainActivity mainActivity = null;
    private boolean firstRender = true;
    private boolean isEngineFinalized = false;
    private boolean isEngineInitialized = false;
    private int width;
    private int height;
    private String workingDirectory;
    /**
     * When true, frames are rendered with dt 0 while the clock still advances, so resuming does
     * not produce one large step.
     */
    public boolean stopFrameTime = false;
    private double zalvovanInitTime = 0.0;
    private double signinTime = 0.0;
    private double previousTimeMillis;

    /**
     * One input event as parallel arrays, one slot per pointer.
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

    /**
     * Selects which of the two lists of each kind receives pushes; it is 0 or 1 and changes only
     * in onDrawFrame.
     */
    private int messageArrayIndex = 0;

    /**
     * Each kind has a list being filled and a list being drained, so the constructor must create
     * both entries.
     */
    ArrayList<ArrayList <MyMotionEvent>> motionEventArray = new ArrayList<ArrayList<MyMotionEvent>>();
    ArrayList<ArrayList <MySystemMessage>> systemMessageArray;

    GLES2Renderer(MainActivity mainActivity, int width, int height, String workingDirectory) {

        motionEventArray.add(new ArrayList<MyMotionEvent>());
        motionEventArray.add(new ArrayList<MyMotionEvent>());

        systemMessageArray = new ArrayList<ArrayList <MySystemMessage>>();
        systemMessageArray.add(new ArrayList<MySystemMessage>());
        systemMessageArray.add(new ArrayList<MySystemMessage>());

        this.mainActivity = mainActivity;
        this.width = width;
        this.height = height;
        this.workingDirectory = workingDirectory;
        this.previousTimeMillis = System.currentTimeMillis();
        this.firstRender = true;
        this.isEngineFinalized = false;
        this.isEngineInitialized = false;
    }

    public boolean IsGameFinalized()
    {
        return this.isEngineFinalized;
    }
    public boolean IsGameInitialized()
    {
        return this.isEngineInitialized;
    }
    public void PushMotionEvent(int[] action, float[] x, float[] y, int[] pointerId) {

        // Pushes and the frame flip share the Object class monitor. The arrays are stored by
        // reference, not copied, so the caller's arrays are what the GL thread later reads and may
        // rewrite.
        synchronized(Object.class)
        {
            MyMotionEvent myMotionEvent = new MyMotionEvent();
            myMotionEvent.action = action;
            myMotionEvent.x = x;
            myMotionEvent.y = y;
            myMotionEvent.pointerId = pointerId;
            this.motionEventArray.get(this.messageArrayIndex).add(myMotionEvent);
        }
    }


    public void PushSystemMessage(String msg, String key, String value)  {

        synchronized(Object.class)
        {
            MySystemMessage systemMessage = new MySystemMessage();
            systemMessage.msg = msg;
            systemMessage.key = key;
            systemMessage.value = value;
            this.systemMessageArray.get(this.messageArrayIndex).add(systemMessage);
        }
    }

    /**
     * Touches count only after initialization and before finalization. A touch pushed before
     * onSurfaceCreated is dropped, while system messages from that time are still delivered.
     */
    private void onTouchEvent(MyMotionEvent mem) {

        if (this.isEngineFinalized || !this.isEngineInitialized || mem == null)
            return;

        int numTouch = mem.action.length;

        if (numTouch == 1)
        {
            // Single Touch
            // MotionEvent reports input details from the touch screen
            // and other input controls. In this case, you are only
            // interested in events where the touch position changed.

            float x = mem.x[0];
            float y = mem.y[0];

            int action = mem.action[0];
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // touch began
                    this.mPreviousX = x;
                    this.mPreviousY = y;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled touch is reported as ACTION_UP.
                    action = MotionEvent.ACTION_UP;
                    break;
                case 112233: // internal event which defines game termination.
                    // Finalization is reported to MainActivity once; after that the flag stops all
                    // later touches and frames.
                    if (this.isEngineInitialized && !this.isEngineFinalized) {
                        this.mainActivity.FinalizeGame();
                    }
                    this.isEngineFinalized = true;
                    return;
                default:
                    break;
            }

            // Deltas are taken against the previous event, and ACTION_DOWN resets the previous
            // point first. A press at (100, 200) reports (0, 0), and a move to (110, 195) then
            // reports (10, -5).
            mainActivity.OnTouchEvent(action, x, y, x - mPreviousX, y
                    - mPreviousY);



            this.mPreviousX = x;
            this.mPreviousY = y;
        }
        else if (numTouch > 1)
        {
            // Multi Touch
            float[] dx = new float[numTouch];
            float[] dy = new float[numTouch];

            // The previous positions last from event to event; a new pointer count starts them at
            // the current positions, so its first deltas are 0.
            if (this.mPreviousArrayX == null || this.mPreviousArrayX.length != numTouch) {
                this.mPreviousArrayX = mem.x.clone();
                this.mPreviousArrayY = mem.y.clone();
            }

            // Positions are handled in turn. ACTION_CANCEL is rewritten in the event's own array,
            // so the array passed to OnTouchEvent2 carries ACTION_UP. A 112233 at any position
            // returns at once without calling OnTouchEvent2.
            for (int i = 0; i < mem.action.length; i++)
            {
                int action = mem.action[i];
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // touch began
                        this.mPreviousArrayX[i] = mem.x[i];
                        this.mPreviousArrayY[i] = mem.y[i];
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled touch is reported as ACTION_UP.
                        mem.action[i] = MotionEvent.ACTION_UP;
                        break;
                    case 112233: // internal event which defines game termination.
                        if (this.isEngineInitialized && !this.isEngineFinalized) {
                            this.mainActivity.FinalizeGame();
                        }
                        this.isEngineFinalized = true;
                        return;
                    default:
                        break;
                }

                // For two pointers moving from x (50, 300) to (55, 290), dx is (5, -10).
                dx[i] = mem.x[i] - this.mPreviousArrayX[i];
                dy[i] = mem.y[i] - this.mPreviousArrayY[i];

                this.mPreviousArrayX[i] = mem.x[i];
                this.mPreviousArrayY[i] = mem.y[i];
            }

            this.mainActivity.OnTouchEvent2(mem.pointerId, mem.action, mem.x, mem.y, dx, dy);
        }
    }

    private static native void nativeOnPause();
    private static native void nativeOnResume();
    private static native void nativeDeleteBackward();
    private static native void nativeInsertText(String pText);
    private static native String nativeGetContentText();


    @Override
    public void onDrawFrame(GL10 arg0) {
        // The index is flipped first so new pushes go to the other list while this one is drained.
        // The flip takes the pushes' lock, so no push is still adding to the list drained here.
        // System messages are delivered before touches.
        int arrIndex;
        synchronized(Object.class)
        {
            arrIndex = this.messageArrayIndex;
            if (this.messageArrayIndex == 0)
            {
                this.messageArrayIndex = 1;
            }
            else
            {
                this.messageArrayIndex = 0;
            }
        }

        ArrayList<MySystemMessage> systemMessageArrayLocal = this.systemMessageArray.get(arrIndex);
        ArrayList<MyMotionEvent> motionEventArrayLocal = this.motionEventArray.get(arrIndex);

        if (systemMessageArrayLocal != null) {
            for (int i = 0; i < systemMessageArrayLocal.size(); i++)
            {
                MySystemMessage systemMessage = systemMessageArrayLocal.get(i);

                if (systemMessage != null)
                {
                    // Delivered through a static MainActivity method, whether or not the game is
                    // initialized or finalized.
                    MainActivity.OnGameSystemMessageStatic(systemMessage.msg, systemMessage.key, systemMessage.value);
                }
            }

            systemMessageArrayLocal.clear();
        }

        if (motionEventArrayLocal != null) {
            for (int i = 0; i < motionEventArrayLocal.size(); i++) {
                MyMotionEvent mem = motionEventArrayLocal.get(i);
                this.onTouchEvent(mem);
            }
            motionEventArrayLocal.clear();
        }

        // Input is drained above even when no frame is rendered, so the lists do not grow before
        // initialization or after finalization.
        if (this.isEngineFinalized || !this.isEngineInitialized)
        {
            return;
        }

        double dt = 0.0f;
        double curTimeMillis = System.currentTimeMillis();

        // The first rendered frame measures from itself and gets dt 0. Later frames use seconds
        // since the previous frame, e.g. 1000 ms to 1016 ms gives 0.016.
        if (this.firstRender) {
            this.previousTimeMillis = curTimeMillis;
            firstRender = false;
        }

        dt = (curTimeMillis - previousTimeMillis) / 1000.0f;
        mainActivity.RenderGame(this.stopFrameTime ? 0.0f : dt);

        this.previousTimeMillis = curTimeMillis;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (this.isEngineFinalized || !this.isEngineInitialized)
            return;

        // resizing should be done when width is larger than height, which means landscape.
        if (width >= height)
        {
            // A 1920x1080 surface is passed on, while a 1080x1920 one is ignored.
            mainActivity.OnGameScreenResize(width, height);
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A later surface creation comes with a newly created GL context, so the game is told to
        // rebuild rather than being initialized again.
        if (this.isEngineInitialized)
            mainActivity.OnGameGLContextRecreated();
        else {
            mainActivity.InitializeGame(this.width, this.height, this.workingDirectory);
            this.isEngineInitialized = true;
        }
    }


    /**
     * onPause and handleOnPause call the same native function, as do the two resume methods.
     */
    public void onPause() {
        this.nativeOnPause();
    }

    public void onResume() {
        this.nativeOnResume();
    }

    public void handleOnPause() {
        this.nativeOnPause();
    }

    public void handleOnResume() {
        this.nativeOnResume();
    }

    /**
     * The view calls this on the GL thread through queueEvent.
     */
    public void handleInsertText(String pText) {
        this.nativeInsertText(pText);
    }

    public void handleDeleteBackward() {
        this.nativeDeleteBackward();
    }

    public String getContentText() {
        return this.nativeGetContentText();
    }
}
