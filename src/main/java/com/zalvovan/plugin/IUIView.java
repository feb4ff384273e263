package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.UIView;

/**
 * A UI plug-in that UIView routes to: it owns a range of show locations and hears the session's
 * state changes and the activity's lifecycle.
 */
public interface IUIView {
    void setLocation(int base, int upper);

    void show(int location, UIView.UIViewListener listener);

    void close();

    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int status);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);
}
