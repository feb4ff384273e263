package com.ralnomex.sknights.common;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
    public ErrorListener() {}

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so MediaPlayer then calls its completion
        // listener.
        return false;
    }
}
