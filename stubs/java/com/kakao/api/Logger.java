// Stand-in for the Kakao SDK v1 logger: writes to the Android log.
package com.kakao.api;

public class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void e(String tag, String message) {
        android.util.Log.e("Kakao" + tag, message);
    }
}
