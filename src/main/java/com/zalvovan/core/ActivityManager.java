/*
 * Process-wide holder of the game's current activity and application context. Once setActivity has
 * been given an activity, it also counts resumed activities by listening to its application's
 * lifecycle callbacks.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds the game's current activity and the application context for the SDK core.
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();

	private Activity activity;
	private Context applicationContext;
	private Application watchedApplication;
	private int resumedActivities;

	public static ActivityManager getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * A null activity clears the activity but keeps the last application context; a non-null one
	 * refreshes the context and starts watching its application.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		if (activity != null) {
			applicationContext = activity.getApplicationContext();
			watch(activity.getApplication());
		}
	}

	/** True while one of the game's activities is resumed; push messages use it to tell in-game from background. */
	public boolean isForeground() {
		// The count covers only resumes and pauses after watch() registered, so an activity that
		// was already resumed at that point is not counted.
		return resumedActivities > 0;
	}

	private void watch(Application application) {
		// Registers at most once per application, so repeated setActivity calls add no duplicate
		// callbacks that would double the count.
		if (application == null || application == watchedApplication) {
			return;
		}
		watchedApplication = application;
		// A newly watched application starts from zero.
		resumedActivities = 0;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityResumed(Activity a) { resumedActivities++; }
			@Override public void onActivityPaused(Activity a) { resumedActivities--; }
			@Override public void onActivityCreated(Activity a, Bundle state) { }
			@Override public void onActivityStarted(Activity a) { }
			@Override public void onActivityStopped(Activity a) { }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
			@Override public void onActivityDestroyed(Activity a) { }
		});
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}
}
