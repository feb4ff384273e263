/*
 * Boots the game inside one activity. onCreate loads the SDK settings from the game's XML into
 * net.zalvovan.Configuration, creates the SDK session and copies the assets into the working
 * directory. It then builds a frame that holds a hidden Cocos2dxEditText under the GL view, whose
 * GLES2Renderer drives the native engine. The lifecycle callbacks pass on to the GL view and the
 * session, and finish() waits until the render thread has finalized the engine before the activity
 * really finishes. The static sBaseMainActivity lets static callers reach the running activity and
 * its view.
 */
package com.ralnomex.sknights.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnomex.sknights.R;

import net.zalvovan.Configuration;
import net.zalvovan.Session;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/**
 * Sets the game going: SDK settings and session, asset copy, the GL view with its renderer and the
 * hidden edit text. The engine is the native library "game"; the renderer calls its entry points
 * below on the render thread.
 */
public abstract class BaseMainActivity extends Activity
{
	/**
	 * The native methods below bind to this library, so it is loaded when the class is
	 * initialized, before any of them can be called.
	 */
	static
	{
		System.loadLibrary("game");
	}

	/**
	 * Set in onCreate; PushSystemMessageStatic reads it and does nothing while it or its view is
	 * still null.
	 */
	public static BaseMainActivity sBaseMainActivity = null;

	private CustomGLSurfaceView glSurfaceView = null;
	private GLES2Renderer renderer = null;
	/**
	 * Makes finish() signal the render thread only once, though finish() calls itself again every
	 * 16 ms until the engine is finalized.
	 */
	private boolean finalizeSignaled = false;

	/** Where the assets are copied and what the engine is initialized with. */
	public abstract String GetWorkingDirectory();

	/** The SDK settings, R.xml.nmconfiguration of the game. */
	public abstract XmlPullParser GetNMConfigurationXML();

	public abstract void Logger_getInstance_e(String tag, String message);

	public abstract int Get_R_Drawable_Ic_Launcher();

	public static native void SetAndroidModule(int module);
	public static native void SetRegistrationID(String registrationId);
	public static native void OnGameSystemMessageStatic(String msg, String key, String value);

	public native void InitializeGame(int width, int height, String workingDirectory);
	public native void RenderGame(double deltaTime);
	public native void OnTouchEvent(int action, float x, float y, float dx, float dy);
	public native void OnTouchEvent2(int[] pointerId, int[] action, float[] x, float[] y, float[] dx, float[] dy);
	public native void OnGameScreenResize(int width, int height);
	public native void OnGameGLContextRecreated();
	public native void FinalizeGame();

	/**
	 * Queues a system message for the engine; it arrives on the next frame, before that frame's
	 * touches.
	 */
	public static void PushSystemMessageStatic(String msg, String key, String value)
	{
		if (sBaseMainActivity != null && sBaseMainActivity.glSurfaceView != null)
		{
			sBaseMainActivity.glSurfaceView.PushSystemMessage(msg, key, value);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Published first so that static calls made during the rest of setup find the activity,
		// though pushed messages are still dropped until the GL view exists below.
		sBaseMainActivity = this;

		// The SDK gets its context and its settings before the session is created.
		Configuration.setContext(this);
		LoadNMConfiguration();
		Session.createSession(this);

		// The working directory must exist before the asset copy writes into it.
		new File(GetWorkingDirectory()).mkdirs();
		new AssetCopier(this, "", false).DoCopy();

		FrameLayout layout = new FrameLayout(this);
		Cocos2dxEditText editText = new Cocos2dxEditText(this);
		// The edit text stays hidden; it is added first, so the GL view added later lies above it,
		// and the GL view gets a reference to it.
		editText.setVisibility(View.INVISIBLE);
		layout.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The renderer takes the display's full size in pixels and the working directory, the same
		// values that InitializeGame takes.
		renderer = new GLES2Renderer(this, metrics.widthPixels, metrics.heightPixels, GetWorkingDirectory());
		glSurfaceView = new CustomGLSurfaceView(this, null);
		glSurfaceView.setId(R.id.GLES2_OUTPUT);
		// GLSurfaceView needs the client version set before setRenderer, which also starts the
		// render thread.
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setCocos2dxEditText(editText);
		// The same renderer object is both the view's input target and its renderer.
		glSurfaceView.SetInputRenderer(renderer);
		glSurfaceView.setRenderer(renderer);
		layout.addView(glSurfaceView);
		setContentView(layout);
	}

	/**
	 * Hands the settings of GetNMConfigurationXML() to the SDK: one element each under the root,
	 * e.g. &lt;zone&gt;real&lt;/zone&gt;.
	 */
	private void LoadNMConfiguration()
	{
		XmlPullParser parser = GetNMConfigurationXML();
		try
		{
			// Walks every parser event; only START_TAGs at depth 2, the root's direct children,
			// count as settings, and the root and deeper elements are skipped.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlPullParser.START_TAG || parser.getDepth() != 2)
					continue;

				String name = parser.getName();
				// nextText reads the element's text and leaves the parser on its END_TAG, so the
				// loop's next() moves on to the following element.
				String value = parser.nextText().trim();
				// Unknown names are read and ignored; useLog and usePush are true only for "true"
				// in any letter case, and any other text gives false.
				if (name.equals("gameCode"))
					Configuration.setGameCode(value);
				else if (name.equals("zone"))
					Configuration.setZone(value);
				else if (name.equals("market"))
					Configuration.setMarket(value);
				else if (name.equals("useLog"))
					Configuration.setUseLog(Boolean.parseBoolean(value));
				else if (name.equals("usePush"))
					Configuration.setUsePush(Boolean.parseBoolean(value));
				else if (name.equals("gmc2Url"))
					Configuration.setGMC2Url(value);
			}
		}
		catch (Exception e)
		{
			// A parse error stops the reading: settings already set stay, later ones are never
			// set, and onCreate carries on.
			Log.e("BaseMainActivity", "nmconfiguration", e);
		}
	}

	/**
	 * Leaving the game: the render thread runs FinalizeGame on its next frame, and the activity
	 * finishes once it has (at once when the engine was never initialized).
	 */
	@Override
	public void finish()
	{
		// Finishes at once when there is no renderer, when the engine never initialized, or when
		// it has already been finalized.
		if (renderer == null || !renderer.IsGameInitialized() || glSurfaceView.IsGameFinalized())
		{
			super.finish();
			return;
		}

		if (!finalizeSignaled)
		{
			finalizeSignaled = true;
			glSurfaceView.SignalFinalizeGame();
		}
		// Polls: finish() runs again on the UI thread after 16 ms, and repeats until
		// IsGameFinalized returns true.
		glSurfaceView.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 16);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// GLSurfaceView must be told of resume and pause so it can restart or stop its render
		// thread and GL context.
		glSurfaceView.onResume();
		// Each call forwarded to the session checks getInstance() for null first.
		if (Session.getInstance() != null)
			Session.getInstance().onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		glSurfaceView.onPause();
		if (Session.getInstance() != null)
			Session.getInstance().onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (Session.getInstance() != null)
			Session.getInstance().onStop();
	}

	@Override
	protected void onDestroy()
	{
		// The session is torn down before the activity's own destroy runs.
		if (Session.getInstance() != null)
			Session.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getInstance() != null)
			Session.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (Session.getInstance() != null)
			Session.getInstance().onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (Session.getInstance() != null)
			Session.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (Session.getInstance() != null)
			Session.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
